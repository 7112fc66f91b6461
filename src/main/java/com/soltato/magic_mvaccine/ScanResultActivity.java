/*
 * Lists detected malware and lets the user remove each item or leave with the rest still present.
 * Every launch or new intent goes through handleIntent, which closes the screen when asked to or
 * when MalwareDataManager holds no malware, and otherwise builds a RecyclerView over that list.
 * The adapter drops entries as deletions succeed and calls sendResult, which posts the outcome to
 * the VaccineService on the main looper and then finishes. Close and back both open a confirmation
 * that, if accepted, reports USER_CANCEL with the remaining items.
 */
package com.soltato.magic_mvaccine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltato.magic_mvaccine.exception.MagicNullInstance;

import java.util.ArrayList;

public class ScanResultActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * When this boolean extra is true, an incoming intent only closes the activity, so a caller
     * can dismiss a running instance by sending an intent with it set, which arrives through
     * onNewIntent.
     */
    public static final String EXTRA_FINISH_RESULT = "EXTRA_FINISH_RESULT";
    private ScanResultAdapter adapter;
    private DSSearchResourceID searchResourceID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("called");
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("called");
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_FINISH_RESULT, false)) {
            Logger.d("is "+EXTRA_FINISH_RESULT);
            finish();
            return;
        }
        // With an empty list there is nothing to show, so the activity closes without posting any
        // result.
        if (MalwareDataManager.getInstance().getMalwareList().size()>0) {
            Logger.d("start startInit");
            showScanResults();
        }else {
            Logger.d("malwareList size = 0, finish Affinity");
            finish();
        }
    }
    private void showScanResults(){
        Logger.d("called");
        // The theme is set before setContentView so that the inflated layout picks it up.
        setTheme(R.style.VaccineTheme);
        searchResourceID = new DSSearchResourceID(this);
        // Resource IDs are looked up by name at run time through DSSearchResourceID, not taken
        // from generated R constants.
        setContentView(searchResourceID.getLayoutResourceID("activity_scan_result"));
        RecyclerView rView = findViewById(searchResourceID.getResourceID("asr_recyclerView"));
        rView.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        rView.setLayoutManager(lm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, lm.getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(searchResourceID.getDrawableResourceID("shape_scan_result_list")));
        rView.addItemDecoration(dividerItemDecoration);
        adapter = new ScanResultAdapter(this,MalwareDataManager.getInstance().getMalwareList());
        rView.setAdapter(adapter);
        findViewById(searchResourceID.getResourceID("asr_close_btn")).setOnClickListener(this);
    }

    /**
     * A non-null scanData posts a detected result carrying those items, and null posts the plain
     * result. The activity finishes only when the service is found; otherwise it stays open and
     * only logs.
     */
    final void sendResult(final MagicResult result, ArrayList<ScanData> scanData) {
        Logger.d("called");
        try {
            VaccineService vaccineService = MagicmVaccine.getInstance().vaccineService;
            if (vaccineService != null){
                Logger.d("sendResult : "+result.getMsg());
                if (scanData != null){
                    VaccineUtils.postDetectedResult(vaccineService, new Handler(Looper.getMainLooper()), result, scanData);
                }else
                    VaccineUtils.postResult(vaccineService, new Handler(Looper.getMainLooper()), result);
                finish();
                overridePendingTransition(0,0);
            }else Logger.d("service is null");
        } catch (MagicNullInstance e) {
            if (Logger.isDebuggable())
                e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == searchResourceID.getResourceID("asr_close_btn")){
            showCancelDialog();
        }
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    private void showCancelDialog(){
        // With no items left, nothing happens, so close and back do nothing once the list has been
        // emptied.
        if (adapter.items.size()>0){
            new AlertDialog.Builder(this)
                    .setMessage("악성코드가 모두 제거되지 않았습니다.\n악성코드를 지우지 않고 계속 진행하시겠습니까?")
                    .setCancelable(false)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Accepting reports USER_CANCEL together with the malware still
                            // listed.
                            sendResult(MagicResult.USER_CANCEL, adapter.items);
                        }
                    })
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("called");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("called");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.d("called");
    }

}
