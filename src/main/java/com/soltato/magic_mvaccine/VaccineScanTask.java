/*
 * Runs the default scan on a worker thread: it may show the intro popup, updates the VGuard
 * engine, and then runs the checks chosen by the scan level. An update error is posted as a
 * MagicResult and ends the task unless the options say to pass it. Results are posted through the
 * factory's main-thread Handler.
 */
package com.soltato.magic_mvaccine;

import com.soltato.magic_mvaccine.option.MagicmVaccineOptions;

import kr.co.sdk.vguard2.VGuard;

class VaccineScanTask implements Runnable{
    final VaccineFactory factory;
    VaccineScanTask(final VaccineFactory factory){
        this.factory= factory;
    }
    @Override
    public void run() {
        // The intro popup appears only when the progress bar is off and the intro is on. It is
        // posted to the Handler because a Toast needs the main thread.
        if (!factory.options.isUseProgressBar() && factory.options.isUseIntro()){
            Logger.d("called");
            factory.handler.post(new VaccineIntroPopup(factory));
        }

        VGuard.UpdateResult updateResult = updateVGuard();
        MagicResult result = null;

        // Any other update result leaves result null, and the scan proceeds.
        switch (updateResult){
            case ERROR_SOCKET:
                result = MagicResult.UPDATE_ERROR_NETWORKT;
                break;
            case ERROR_TIMEOUT:
                result = MagicResult.UPDATE_ERROR_NETWORK_TIME_OUT;
                break;
            case ERROR_LICENSE:
                result = MagicResult.UPDATE_ERROR_LICENSE;
                break;
            case ERROR_UNKNOWN:
                result = MagicResult.UPDATE_ERROR_UNKNOWN;
                break;
        }

        // For example, ERROR_TIMEOUT with pass-update off posts UPDATE_ERROR_NETWORK_TIME_OUT and
        // stops. With pass-update on, the error is ignored and scanning continues.
        if (result != null && !factory.options.isPassUpdateResult()){
            VaccineUtils.postResult(factory.vaccineService, factory.handler, result);
            return;
        }

        // Scan levels are bit flags, so the combined case runs both steps. A level that matches no
        // case posts nothing.
        switch (factory.options.getScanLevel()){
            case MagicmVaccineOptions.ROOTING_CHECK:
                String rootingCheckResult = VaccineFactory.getRootingCheckResult();
                if (!"0".equalsIgnoreCase(rootingCheckResult)){
                    MagicResult mr = MagicResult.ROOTING_DEVICE;
                    mr.detailMsg = rootingCheckResult;
                    VaccineUtils.postResult(factory.vaccineService, factory.handler, mr);
                }else {
                    VaccineUtils.postResult(factory.vaccineService, factory.handler, MagicResult.RESULT_OK);
                }
                break;
            case MagicmVaccineOptions.MALWARE_SCAN:
                factory.malwareScanFactory.startScan();
                break;
            case MagicmVaccineOptions.ROOTING_CHECK | MagicmVaccineOptions.MALWARE_SCAN:
                // The rooting check, then the malware scan regardless of its result.
                String result1 = VaccineFactory.getRootingCheckResult();
                if (!"0".equalsIgnoreCase(result1)){
                    MagicResult mr = MagicResult.ROOTING_DEVICE;
                    mr.detailMsg = result1;
                    VaccineUtils.postResult(factory.vaccineService, factory.handler, mr);
                }
                factory.malwareScanFactory.startScan();
                break;
        }
    }
    private VGuard.UpdateResult updateVGuard(){
        VGuard.UpdateResult updateResult = VGuard.getInstance().Update(factory.context);
        Logger.d("UpdateResult : "+updateResult.toString());
        return updateResult;
    }
}
