/*
 * Static helpers that turn scan output into listener callbacks, result screens and notifications.
 * handleScanResult clears the service's busy flag and treats short or star-prefixed output as
 * clean. Other output is parsed through VGuard into ScanData, stored in MalwareDataManager, and
 * then either ScanResultActivity is opened or the detection list is posted. Callbacks go through
 * the given Handler, so listener methods run on that handler's thread. createNotificationChannel
 * sets the shared channel name that showNotification relies on, and showNotification and
 * cancelNotification share one notification id.
 */
package com.soltato.magic_mvaccine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.soltato.magic_mvaccine.option.MagicmVaccineOptions;

import java.util.ArrayList;

import kr.co.sdk.vguard2.VGuard;

final class VaccineUtils {

    private static String channelName;
    /**
     * showNotification and cancelNotification must use the same id, or the ongoing notification
     * could not be removed.
     */
    private static final int notificationId = 92910;

    private VaccineUtils() {
    }

    /**
     * The null checks run on the handler thread when the Runnable executes, not at post time. The
     * busy flag is cleared before the callback, so a listener that starts another scan sees the
     * service idle. Result types other than the three below are dropped after the flag is cleared.
     */
    protected static void postResult(final VaccineService vaccineService, final Handler handler,
                                     final MagicResult magicResult) {
        Logger.d("MagicResult : " + magicResult.getMsg());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (vaccineService != null) {
                    MagicmVaccineListener listener = vaccineService.getVaccineListener();
                    if (listener != null) {
                        vaccineService.setDoInProcess(false);
                        if (magicResult.type.equals(MagicResultType.OnSuccess)) {
                            listener.OnSuccess(magicResult);
                        } else if (magicResult.type.equals(MagicResultType.OnFailure)) {
                            // A failure removes the ongoing notification before the listener hears
                            // of it.
                            cancelNotification(vaccineService);
                            listener.OnFailure(magicResult);
                        } else if (magicResult.type.equals(MagicResultType.OnDetected)) {
                            // No list is passed here; detections with a ScanData list go through
                            // postDetectedResult.
                            listener.OnDetected(magicResult, null);
                        }
                    } else {
                        Logger.d("MagicmVaccineListener is null");
                    }
                } else {
                    Logger.d("VaccineService is null");
                }
            }
        });
    }

    /**
     * Same dispatch as postResult, but it forwards only OnDetected, with arrayList attached. Any
     * other type is dropped after the busy flag is cleared.
     */
    protected static void postDetectedResult(final VaccineService vaccineService,
                                             final Handler handler,
                                             final MagicResult magicResult,
                                             final ArrayList<ScanData> arrayList) {
        Logger.d("MagicResult : " + magicResult.getMsg());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (vaccineService != null) {
                    MagicmVaccineListener listener = vaccineService.getVaccineListener();
                    if (listener != null) {
                        vaccineService.setDoInProcess(false);
                        if (magicResult.type.equals(MagicResultType.OnDetected)) {
                            listener.OnDetected(magicResult, arrayList);
                        }
                    } else {
                        Logger.d("MagicmVaccineListener is null");
                    }
                } else {
                    Logger.d("VaccineService is null");
                }
            }
        });
    }

    /**
     * Requires the service's options to be set whenever the result is long enough to parse.
     * Example outcomes: "NULL" posts nothing. An empty string, a 10-character string or one
     * starting with "*" posts RESULT_OK on a manual scan and nothing on a real-time scan. Anything
     * longer is parsed and reported as detected.
     */
    protected static void handleScanResult(Context context, Handler handler,
                                           VaccineService vaccineService, String scanResults,
                                           boolean isRealTimeScan) {
        Logger.d("ScanResult : " + scanResults);
        if (vaccineService != null) {
            vaccineService.setDoInProcess(false);
            if (!scanResults.equals("NULL")) {
                MagicmVaccineOptions option = vaccineService.getOptions();
                if (TextUtils.isEmpty(scanResults) || scanResults.length() <= 10 ||
                        scanResults.startsWith("*")) {
                    if (!isRealTimeScan) {
                        postResult(vaccineService, handler, MagicResult.RESULT_OK);
                    }
                    return;
                }

                ArrayList<ScanData> scanDataList = parseScanResults(context, scanResults);
                if (scanDataList != null) {
                    // parseScanResults returns null when VGuard has no instance. Reporting below
                    // still runs and uses whatever list MalwareDataManager already holds.
                    MalwareDataManager.getInstance().addMalware(scanDataList);
                }

                // From Android 10 (API 29), real-time results open the result screen only when
                // overlay permission is granted; otherwise they fall back to postDetectedResult.
                // Below API 29, canDraw stays true.
                if (isRealTimeScan) {
                    boolean canDraw = true;
                    Logger.d("Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        canDraw = Settings.canDrawOverlays(context.getApplicationContext());
                    }
                    if (option.isUseResultUI() && canDraw) {
                        Logger.d("useResultUI");
                        // In App2App mode the listener is also notified, with a null list,
                        // alongside the result screen opening.
                        if (option.isApp2App()) {
                            postResult(vaccineService, handler, MagicResult.DETECTED);
                        }

                        Intent intent = new Intent(context, ScanResultActivity.class);
                        // NEW_TASK is needed because starting an activity from a non-activity
                        // context, such as the service, requires it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else {
                        Logger.d("notUseResultUI");
                        // Sends the whole list held by MalwareDataManager, not only the entries
                        // parsed from this result.
                        postDetectedResult(vaccineService, handler, MagicResult.DETECTED,
                                MalwareDataManager.getInstance().getMalwareList());
                    }
                } else {
                    // Manual scans open the result screen whenever result UI is on; this path
                    // makes no overlay check.
                    if (option.isUseResultUI()) {
                        Logger.d("useResultUI");
                        if (option.isApp2App()) {
                            postResult(vaccineService, handler, MagicResult.DETECTED);
                        }

                        Intent intent = new Intent(context, ScanResultActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else {
                        Logger.d("notUseResultUI");

                        postDetectedResult(vaccineService, handler, MagicResult.DETECTED,
                                MalwareDataManager.getInstance().getMalwareList());
                    }
                }
            }
        }
    }

    /**
     * Returns null when VGuard has no instance or scanResults is empty. Otherwise it returns one
     * ScanData per item of Checkup_ResultToList, each built with the PackageManager; the cast
     * expects every item to be a VGuard ScanData.
     */
    private static ArrayList<ScanData> parseScanResults(Context context, String scanResults) {
        ArrayList<ScanData> detectedList = null;
        if (VGuard.getInstance() != null && !TextUtils.isEmpty(scanResults)) {
            detectedList = new ArrayList<>();
            ArrayList result = VGuard.getInstance().Checkup_ResultToList(scanResults);
            PackageManager packageManager = context.getPackageManager();
            for (int i = 0; i < result.size(); i++) {
                ScanData scanData = new ScanData((kr.co.sdk.vguard2.ScanData) result.get(i), packageManager);
                detectedList.add(scanData);
                Logger.d("Result ScanData : " +
                        scanData.getMalwareName() + "(" + scanData.getPath() + ")");
            }
        }
        return detectedList;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context.getApplicationContext());
    }

    /**
     * The delete list and listener reach DeleteMalwareActivity through its static setters, not
     * intent extras.
     */
    protected static void openDeleteActivity(Context context,
                                             ArrayList<ScanData> delDataList,
                                             VaccineDelListener delListener) {
        Logger.d("called, Delete data size : " + delDataList.size());
        Intent intent = new Intent(context, DeleteMalwareActivity.class);
        context.startActivity(intent);
        DeleteMalwareActivity.setDelDataList(delDataList);
        DeleteMalwareActivity.setDelListener(delListener);
    }

    /**
     * Must run before showNotification on Android 8+ (API 26), because it sets the static
     * channelName used there as the channel id. The same string serves as both id and visible
     * name. Below API 26, channelName stays null, which NotificationCompat does not use on those
     * versions.
     */
    protected static void createNotificationChannel(Context context) {
        Logger.d("called");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelName = "Magic mVaccine";
            NotificationManager mManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(channelName, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(channelName + " Channel");
            channel.enableLights(true);
            channel.setLightColor(Color.GRAY);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(false);

            if (mManager != null) {
                mManager.createNotificationChannel(channel);
            } else {
                Logger.d("NotificationManager is null");
            }
        }
    }

    /**
     * Posts an ongoing, low-priority notification under notificationId. Auto-cancel is off and it
     * is ongoing, so only cancelNotification removes it. Text and icon are looked up by name
     * through DSSearchResourceID, and a missing resource inside the try is logged instead of
     * thrown.
     */
    protected static void showNotification(Context context) {
        Logger.d("called");
        DSSearchResourceID resource = new DSSearchResourceID(context);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String notificationTitle = context.getResources().getString(resource.getStringID("app_name"));
        try {
            NotificationCompat.BigTextStyle mStyle = new NotificationCompat.BigTextStyle();
            String notificationContent = context.getResources()
                    .getString(resource.getStringID("Magic_mVaccine_notification_contents"));
            mStyle.bigText(notificationContent);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelName)
                    .setSmallIcon(resource.getDrawableResourceID("icon"))
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationContent)
                    .setStyle(mStyle)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setContentIntent(pendingIntent);

            NotificationManager mManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            if (mManager != null) {
                mManager.notify(notificationId, mBuilder.build());
            } else {
                Logger.d("NotificationManager is null");
            }
        } catch (Resources.NotFoundException e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Goes through the application context, so the service or any other Context can cancel.
     * Cancelling when nothing is shown has no effect.
     */
    protected static void cancelNotification(Context context) {
        Logger.d("called");
        NotificationManager mManager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (mManager != null) {
            mManager.cancel(notificationId);
        } else {
            Logger.d("NotificationManager is null");
        }
    }

}
