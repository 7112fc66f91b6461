/*
 * Shows a modal progress screen while a malware scan runs, then hands the result on and closes.
 * onCreate builds the layout, init prepares a main-thread Handler and the progress bar, and
 * startScan launches the scan with a listener whose callbacks post every view change through that
 * Handler. When the result arrives, it is passed to VaccineUtils.handleScanResult half a second
 * later, and the activity then finishes without a transition animation.
 */
package com.soltato.magic_mvaccine;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.soltato.magic_mvaccine.exception.MagicNullInstance;

public class ScanDialog extends AppCompatActivity{
    private DSSearchResourceID searchResourceID;
    private Handler handler;
    private VaccineService vaccineService;
    private ProgressBar scanPb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchResourceID = new DSSearchResourceID(this);
        setContentView(searchResourceID.getLayoutResourceID("layout_intro_pop_up"));
        // init must run before startScan, because the listener callbacks use handler and scanPb,
        // which init assigns.
        init();
        startScan();
    }
    private void init(){
        // It is created on the main thread in onCreate, so it is bound to the main looper and the
        // runnables posted to it run on the UI thread.
        handler = new Handler();
        try {
            vaccineService = MagicmVaccine.getInstance().vaccineService;
        }catch (MagicNullInstance e){
            if (Logger.isDebuggable()){
                e.printStackTrace();
            }
        }
        scanPb = findViewById(searchResourceID.getResourceID("lipu_pb"));
        scanPb.setVisibility(View.VISIBLE);
    }
    private void startScan(){
        MalwareScanFactory msf = new MalwareScanFactory(this);
        // The callbacks may arrive on the scan thread, so each one posts its view update through
        // handler instead of touching scanPb directly.
        msf.startScanThread(25, new ScanListener() {
            @Override
            public void totalProgress(final int total) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scanPb.setMax(total);
                    }
                });
            }
            @Override
            public void scanProgress(int progress) {
                updateProgress(progress);
            }
            @Override
            public void scanResult(final String scanResults) {
                // The hand-off waits 500 ms. finish follows handleScanResult, so if the instance
                // lookup throws, the dialog stays open.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VaccineUtils.handleScanResult(ScanDialog.this, handler, MagicmVaccine.getInstance().vaccineService, scanResults, false);
                            finish();
                            overridePendingTransition(0, 0);
                        } catch (MagicNullInstance e) {
                            if (Logger.isDebuggable()) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 500);
            }
        });
    }
    /**
     * Back is consumed with no action, so the user cannot leave this screen while the scan runs.
     */
    @Override
    public void onBackPressed() {
    }
    private void updateProgress(final int progress){
        Logger.d("Progress : "+progress);
        handler.post(new Runnable() {
            @Override
            public void run() {
                scanPb.setProgress(progress);
            }
        });
    }
}
