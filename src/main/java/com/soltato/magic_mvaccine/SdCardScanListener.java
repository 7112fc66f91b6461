package com.soltato.magic_mvaccine;

import com.soltato.magic_mvaccine.exception.MagicNullInstance;

/**
 * Hands the SD card scan's result on, not as a real-time scan.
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
    public void scanResult(String path) {
        try {
            VaccineUtils.handleScanResult(malwareScanFactory.context, malwareScanFactory.handler,
                    MagicmVaccine.getInstance().vaccineService, path, false);
        } catch (MagicNullInstance e) {
            Logger.e(e.getMessage());
        }
    }
}
