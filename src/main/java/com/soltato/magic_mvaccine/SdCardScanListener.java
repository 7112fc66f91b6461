/*
 * Scan callback for scans that are not real-time: totals and progress are only logged, and the
 * final result string goes to VaccineUtils.handleScanResult with the factory's context and
 * handler.
 */
package com.soltato.magic_mvaccine;

/**
 * Hands a scan's result on, not as a real-time scan: the SD card scan's, and the default scan's
 * without a progress bar.
 */
final class SdCardScanListener implements ScanListener {
    private final MalwareScanFactory malwareScanFactory;

    SdCardScanListener(MalwareScanFactory malwareScanFactory) {
        this.malwareScanFactory = malwareScanFactory;
    }

    @Override
    public void totalProgress(int total) {
        Logger.d("Total : " + total);
    }

    @Override
    public void scanProgress(int progress) {
        Logger.d("Progress : " + progress);
    }

    @Override
    public void scanResult(String scanResults) {
        // The service is looked up when the result arrives, so it is null if the service has gone
        // by then.
        VaccineUtils.handleScanResult(malwareScanFactory.context, malwareScanFactory.handler,
                MalwareScanFactory.getVaccineService(), scanResults, false);
    }
}
