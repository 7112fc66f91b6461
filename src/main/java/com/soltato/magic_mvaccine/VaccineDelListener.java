/*
 * Callback that reports which of the requested items are still present after deletion.
 */
package com.soltato.magic_mvaccine;

import java.util.ArrayList;

interface VaccineDelListener {
    void delResult(ArrayList<ScanData> remainingList);
}
