/*
 * Host callbacks; each MagicResult goes to the method its type names, and the tests record results
 * in arrival order.
 */
package com.soltato.magic_mvaccine;

import java.util.ArrayList;

/**
 * The host app's callbacks. They run on the main thread; OnDetected carries the detections, or
 * null when the result screen shows them.
 */
public interface MagicmVaccineListener {
    void OnSuccess(MagicResult result);
    void OnFailure(MagicResult result);
    void OnDetected(MagicResult result, ArrayList<ScanData> scanDataList);
}
