/*
 * Runs a bound service that owns the scanning state. Clients in the same process bind, get the
 * instance through the binder, and set options and a listener before calling startScanning.
 * startScanning builds a VaccineFactory and runs the default scan. When real-time scanning is on,
 * it also starts a repeating alarm, the package and media receivers, or both, depending on the
 * scan level. Later requests go through that factory and only log while it is null.
 * stopMonitoring, which onDestroy also runs, tears down the alarm and both receivers.
 */
package com.soltato.magic_mvaccine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.soltato.magic_mvaccine.option.MagicmVaccineOptions;

public final class VaccineService extends Service {

    /**
     * onBind hands this same binder to every client, and getService returns the outer instance, so
     * callers use the service's methods directly.
     */
    private IBinder binder = new VaccineServiceBinder();
    MagicmVaccineOptions             options;
    MagicmVaccineListener vaccineListener;
    AppInstalledReceiver             appInstalledReceiver;
    private SDMountedCheckReceiver            sdCardReceiver;

    VaccineFactory             factory;

    //ROOTING_CHECK
    private AlarmManager alarmManager;
    private Intent                  alarmIntent;
    private PendingIntent alarmPendingIntent;

    /**
     * Busy flag. scanInstalledApp sets it true, and VaccineUtils clears it before results reach
     * the listener; isDoInProcess reports it.
     */
    private boolean doInProcess;

    class VaccineServiceBinder extends Binder {
        VaccineService getService() {
            Logger.d("called");
            return VaccineService.this;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.d("called");
    }

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        Logger.d("called");
        return this.binder;
    }

    public final boolean isDoInProcess() {
        return doInProcess;
    }

    /**
     * Requires setOptions to have run, because options is read without a null check. With
     * notifications on and real-time scan off, every change of the flag, true or false, removes
     * the ongoing notification. With real-time scan on, the notification stays shown.
     */
    public final void setDoInProcess(boolean doInProcess) {
        Logger.d("doInProcess : " + doInProcess);
        this.doInProcess = doInProcess;

        if (this.options.isUseNotification()) {
            if(!this.options.isUseRealTimeScan()) {
                VaccineUtils.cancelNotification(this);
            }
        }

    }

    void setOptions(MagicmVaccineOptions options) {
        this.options = options;
    }

    public final MagicmVaccineOptions getOptions() {
        return this.options;
    }

    void setVaccineListener(MagicmVaccineListener mVaccineListener) {
        this.vaccineListener = mVaccineListener;
    }

    public final MagicmVaccineListener getVaccineListener() {
        return this.vaccineListener;
    }

    /**
     * Does nothing until both setOptions and setVaccineListener have run. Each call replaces
     * factory with a new one, so later stop, scan and update requests go to the latest factory.
     */
    void startScanning() {
        Logger.d("called");
        if (this.options == null || this.vaccineListener == null) {
            Logger.d("options == null || vaccineListener == null");
            return;
        }

        this.factory = new VaccineFactory(this);
        this.factory.startScanType(VaccineFactory.TYPE_DEFAULT);
        // Without real-time scan only the default scan runs, and no alarm or receivers are set up.
        if (this.options.isUseRealTimeScan()) {
            boolean isRootingCheckOnly = false;
            int scanLevel = this.options.getScanLevel();
            switch (scanLevel) {
                case MagicmVaccineOptions.ROOTING_CHECK: {
                    Logger.d("ScanLevel : ROOTING_CHECK");
                    startAlarm();
                    isRootingCheckOnly = true;
                    break;
                }
                case MagicmVaccineOptions.MALWARE_SCAN: {
                    Logger.d("ScanLevel : MALWARE_SCAN");
                    break;
                }
                // Matches only the exact combined value. Any other combination falls to default,
                // where isRootingCheckOnly stays false.
                case MagicmVaccineOptions.ROOTING_CHECK | MagicmVaccineOptions.MALWARE_SCAN: {
                    Logger.d(
                        "ScanLevel : ROOTING_CHECK | MALWARE_SCAN");
                    startAlarm();
                    break;
                }
                default:
                    break;
            }
            // Only ROOTING_CHECK skips the install and SD card receivers. MALWARE_SCAN, both levels
            // together and any unknown level register them, and both together also start the alarm.
            if (!isRootingCheckOnly) {
                registerAppInstalledReceiver();
                registerSdCardReceiver();
            } else {
                Logger.d("Do Not Malware Scan");
            }
            return;
        } else {
            Logger.d("Not Use RealTimeScan");
            return;
        }
    }

    /**
     * Starts TYPE_ROOTING_CHECK on the existing factory. It neither unregisters receivers nor
     * cancels the alarm; stopMonitoring does that.
     */
    void stopScanning() {
        Logger.d("called");
        if (this.factory != null) {
            this.factory.startScanType(VaccineFactory.TYPE_ROOTING_CHECK);
        } else {
            Logger.d("VaccineFactory is null");
        }
    }

    /**
     * Marks the service busy through the factory's own service reference before handing path to
     * the malware scanner. isDoInProcess then reads true until VaccineUtils handles the result.
     */
    void scanInstalledApp(String path) {
        Logger.d("called");
        if (this.factory != null) {
            if (this.factory.vaccineService != null) {
                this.factory.vaccineService.setDoInProcess(true);
            }
            Logger.d("Type : TYPE_SCAN_INSTALLED_APP, path : " + path);
            this.factory.malwareScanFactory.scanPath(path);
        } else {
            Logger.d("VaccineFactory is null");
        }
    }

    void requestUpdate() {
        Logger.d("called");
        if (this.factory != null) {
            this.factory.startScanType(VaccineFactory.TYPE_SCAN_SD_CARD);
        } else {
            Logger.d("VaccineFactory is null");
        }
    }

    /**
     * Each step either checks its own state or rebuilds it, so calling this when monitoring never
     * started, or calling it twice, only logs.
     */
    final void stopMonitoring() {
        cancelAlarm();
        unregisterAppInstalledReceiver();
        unregisterSdCardReceiver();
    }

    /**
     * Schedules RootingCheckReceiver every 30000 ms, with the first firing 30 s from now; RTC
     * alarms do not wake a sleeping device. A repeat call uses the same request code 0 and an
     * equal intent, so FLAG_UPDATE_CURRENT reuses the PendingIntent and setRepeating replaces the
     * alarm instead of adding one.
     */
    final void startAlarm() {
        this.alarmManager = (AlarmManager) getApplicationContext().
                getSystemService(Context.ALARM_SERVICE);
        this.alarmIntent = new Intent(this, RootingCheckReceiver.class);
        this.alarmPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
            this.alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        this.alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 30000, 30000,
            this.alarmPendingIntent);
        Logger.d("Set Alarm");
    }

    /**
     * Rebuilds any missing piece with the same request code, intent and flags as startAlarm. The
     * recreated PendingIntent then matches the scheduled one, so the cancel works even when these
     * fields are empty. Exceptions are logged and swallowed, and the fields are cleared either
     * way, so the next startAlarm starts fresh.
     */
    private void cancelAlarm() {
        try {
            if (this.alarmManager == null) {
                this.alarmManager = (AlarmManager) getApplicationContext().
                        getSystemService(Context.ALARM_SERVICE);
            }
            if (this.alarmIntent == null) {
                this.alarmIntent = new Intent(this, RootingCheckReceiver.class);
            }
            if (this.alarmPendingIntent == null) {
                this.alarmPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                        0, this.alarmIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            this.alarmManager.cancel(this.alarmPendingIntent);
            this.alarmPendingIntent.cancel();
            Logger.d("Cancel Alarm");
        } catch (Exception e) {
            if (Logger.isDebuggable()) {
                e.printStackTrace();
            }
            Logger.d("Cancel Alarm Failed by " + e.getMessage());
        }
        this.alarmManager = null;
        this.alarmIntent = null;
        this.alarmPendingIntent = null;
    }

    /**
     * The null check keeps a repeated startScanning from registering a duplicate receiver. The
     * package data scheme is needed for PACKAGE_ADDED broadcasts to match the filter.
     */
    private void registerAppInstalledReceiver() {
        if (this.appInstalledReceiver == null) {
            this.appInstalledReceiver = new AppInstalledReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addDataScheme("package");
            registerReceiver(this.appInstalledReceiver, intentFilter);
            Logger.d("set app installed receiver");
        }
    }

    private void unregisterAppInstalledReceiver() {
        Logger.d("called");
        // Clearing the field lets a later register call add the receiver again. It also keeps
        // unregisterReceiver from running twice on the same receiver, which throws
        // IllegalArgumentException.
        if (this.appInstalledReceiver != null) {
            unregisterReceiver(this.appInstalledReceiver);
            this.appInstalledReceiver = null;
        }
    }

    private void registerSdCardReceiver() {
        if (this.sdCardReceiver == null) {
            this.sdCardReceiver = new SDMountedCheckReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
            intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
            intentFilter.addAction("android.intent.action.MEDIA_EJECT");
            intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
            intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
            intentFilter.addAction("android.intent.action.MEDIA_NOFS");
            intentFilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
            intentFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
            intentFilter.addAction("android.intent.action.UMS_CONNECTED");
            intentFilter.addAction("android.intent.action.UMS_DISCONNECTED");
            // Media broadcasts carry a file URI, so without this scheme none of the actions above
            // would match.
            intentFilter.addDataScheme("file");
            registerReceiver(this.sdCardReceiver, intentFilter);
            Logger.d("set SD Card Mount receiver");
        }
    }

    private void unregisterSdCardReceiver() {
        Logger.d("called");
        if (this.sdCardReceiver != null) {
            unregisterReceiver(this.sdCardReceiver);
            this.sdCardReceiver = null;
        }
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        Logger.d("called");
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        Logger.d("called");
        return super.onUnbind(intent);
    }

    @Override
    public final void onRebind(Intent intent) {
        super.onRebind(intent);
        Logger.d("called");
    }

    /**
     * With real-time scan on, setDoInProcess keeps the notification shown, so it is removed here.
     * The null check covers a service destroyed before setOptions.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.d("called");
        stopMonitoring();
        if (this.options != null && this.options.isUseRealTimeScan()) {
            VaccineUtils.cancelNotification(this);
        }
    }
}
