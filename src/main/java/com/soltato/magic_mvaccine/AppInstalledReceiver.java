/*
 * Reacts to a package-added broadcast by finding the new app's APK path and handing it to the
 * running VaccineService for a scan. Nothing happens when no service is running or when the
 * package can no longer be found.
 */
package com.soltato.magic_mvaccine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Scans the APK of a newly installed app through the service, by the real-time rules.
 */
public class AppInstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast's data is a package: URI, so its scheme-specific part is the bare package
        // name.
        String packageName = intent.getData().getSchemeSpecificPart();
        Logger.d("installed : " + packageName);
        try {
            String path = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            VaccineService vaccineService = MalwareScanFactory.getVaccineService();
            if (vaccineService != null) {
                vaccineService.scanInstalledApp(path);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package removed before this lookup throws NameNotFoundException; the message is
            // logged and no scan starts.
            Logger.e(e.getMessage());
        }
    }
}
