/*
 * Alarm receiver that looks up the running service and, when it has a factory, asks it for one
 * rooting check.
 */
package com.soltato.magic_mvaccine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The service's 30-second alarm: runs the rooting check, which posts ROOTING_DEVICE when rooted.
 */
public class RootingCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("called");
        VaccineService vaccineService = MalwareScanFactory.getVaccineService();
        // Both checks let the alarm pass quietly when the service is gone or not yet set up.
        if (vaccineService != null && vaccineService.factory != null) {
            vaccineService.factory.startScanType(VaccineFactory.TYPE_ROOTING_CHECK);
        }
    }
}
