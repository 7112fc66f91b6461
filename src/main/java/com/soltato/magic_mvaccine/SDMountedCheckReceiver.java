/*
 * Media receiver: a mount action reaches the running service through requestUpdate, which the
 * tests show scanning the SD card; every action is logged first.
 */
package com.soltato.magic_mvaccine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the SD card scan when storage is mounted; the other media actions are only logged.
 */
public class SDMountedCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("action : " + intent.getAction());
        // Unmount and other media actions stop here; the tests assert that no result follows an
        // unmount.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            VaccineService vaccineService = MalwareScanFactory.getVaccineService();
            if (vaccineService != null) {
                vaccineService.requestUpdate();
            }
        }
    }
}
