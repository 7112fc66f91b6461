package com.soltato.magic_mvaccine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltato.magic_mvaccine.exception.MagicNullInstance;

/**
 * Starts the SD card scan when storage is mounted; the other media actions are only logged.
 */
public class SDMountedCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("action : " + intent.getAction());
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            try {
                VaccineService vaccineService = MagicmVaccine.getInstance().vaccineService;
                if (vaccineService != null) {
                    vaccineService.requestUpdate();
                }
            } catch (MagicNullInstance e) {
                Logger.e(e.getMessage());
            }
        }
    }
}
