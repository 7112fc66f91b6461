package com.soltato.magic_mvaccine;

/**
 * Scan callbacks: total sets the bar maximum, progress the current value, and scanResult reports
 * the final result.
 */
interface ScanListener {
    void totalProgress(int total);
    void scanProgress(int progress);
    void scanResult(String scanResults);
}
