/*
 * Dispatches a scan request by type code and holds the context, service, options, scan engine and
 * main-thread Handler that its tasks share. The constructor takes the service and its options from
 * the MagicmVaccine instance; if that lookup throws, both stay null. startScanType marks the
 * service busy for the default and SD card types. It hands the default scan to a VaccineScanTask
 * on a new thread and the SD card scan to MalwareScanFactory, and it runs the rooting check
 * inline, posting any rooted result through the Handler.
 */
package com.soltato.magic_mvaccine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.soltato.magic_mvaccine.exception.MagicNullInstance;
import com.soltato.magic_mvaccine.option.MagicmVaccineOptions;

import kr.co.sdk.vguard2.VGuard;

final class VaccineFactory {
    /**
     * These are the type codes accepted by startScanType; any other value matches no case and does
     * nothing.
     */
    static final int TYPE_DEFAULT = 9011;
    static final int TYPE_ROOTING_CHECK = 9012;
    static final int TYPE_SCAN_INSTALLED_APP = 9013;
    static final int TYPE_SCAN_SD_CARD = 9014;

    VaccineService vaccineService;

    MagicmVaccineOptions options;

    final Context context;
    final MalwareScanFactory malwareScanFactory;

    final Handler handler;
    VaccineFactory(@NonNull final Context context){
        this.context = context;
        try {
            this.vaccineService = MagicmVaccine.getInstance().vaccineService;
            this.options = vaccineService.getOptions();
        } catch (MagicNullInstance e) {
            if (Logger.isDebuggable()){
                e.printStackTrace();
            }
        }
        this.malwareScanFactory = new MalwareScanFactory(context);
        // It is bound to the main looper, so results and popups posted from worker threads run on
        // the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    final void startScanType(final int type){
        switch (type){
            case TYPE_DEFAULT:
                if (vaccineService != null){
                    vaccineService.setDoInProcess(true);
                }
                Logger.d("Type : TYPE_DEFAULT");
                runDefaultScan();
                break;
            case TYPE_SCAN_SD_CARD:
                if (vaccineService != null){
                    vaccineService.setDoInProcess(true);
                }
                Logger.d("Type : TYPE_SCAN_SD_CARD");
                Logger.d("called");
                malwareScanFactory.startScanThread(2, new SdCardScanListener(malwareScanFactory));
                break;
            case TYPE_SCAN_INSTALLED_APP:
                Logger.d("Type : TYPE_SCAN_INSTALLED_APP, path : EMPTY");
                break;
            case TYPE_ROOTING_CHECK:
                Logger.d("Type : TYPE_ROOTING_CHECK");
                String result = getRootingCheckResult();
                // "0" from the check means not rooted. Any other text, including an exception
                // message or its absence, is posted as ROOTING_DEVICE with that text as its detail.
                if (!"0".equalsIgnoreCase(result)){
                    MagicResult mr = MagicResult.ROOTING_DEVICE;
                    mr.detailMsg = result;
                    VaccineUtils.postResult(vaccineService, handler, mr);
                }
                break;
        }
    }
    private void startInstalledAppScan(String path){
        if (vaccineService != null){
            vaccineService.setDoInProcess(true);
        }
        Logger.d("Type : TYPE_SCAN_INSTALLED_APP, path : "+path);
        scanPath(path);
    }
    private void runDefaultScan(){
        // Without the instance lookup there are no options and no service to report to.
        if (options == null){
            return;
        }
        // With notifications on, the channel is created before the notification is shown.
        if (options.isUseNotification()){
            VaccineUtils.createNotificationChannel(context);
            VaccineUtils.showNotification(context);
        }
        // The update and the scan run on their own thread, off the caller's thread.
        new Thread(new VaccineScanTask(this)).start();
    }
    private void scanPath(String path){
        malwareScanFactory.scanPath(path);
    }

    private VGuard.UpdateResult updateVGuard(){
        VGuard.UpdateResult updateResult = VGuard.getInstance().Update(context);
        Logger.d("UpdateResult : "+updateResult.toString());
        return updateResult;
    }

    /**
     * Boolean form of the check; an exception leaves the result false.
     */
    private static boolean isRooted(){
        boolean ret = false;
        try {
            ret = VGuard.getInstance().RootedCheck(0);
            Logger.d("RootingCheck : "+ret);
        }catch (Exception e){
            if (Logger.isDebuggable()){
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * Returns the check's integer code as text. On any exception it returns the exception's
     * message instead, which can be null.
     */
    static String getRootingCheckResult(){
        String result;
        try {
            // For example, a return of 0 gives "0", the not-rooted value that callers compare
            // against.
            result = Integer.toString(VGuard.getInstance().RootedCheck(0, 0));
            Logger.d("RootingCheck : "+result);
        }catch (Exception e){
            e.printStackTrace();
            result = e.getMessage();
        }
        return result;
    }
    private void showIntroPopup(){
        Logger.d("called");
        // The popup is posted to the main looper because it builds a Toast.
        handler.post(new VaccineIntroPopup(this));
    }
}
