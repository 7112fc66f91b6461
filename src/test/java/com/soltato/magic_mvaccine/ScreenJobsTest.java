/*
 * Exercises the SDK's screens under Robolectric: activities the SDK starts are taken from the
 * application's started-activity queue and built by hand, dialogs are answered through
 * ShadowAlertDialog, and the main looper is idled after each tap so posted work runs.
 * openResultScreen and tapRowAndOpenDeleter chain the scan, the result list and the uninstall step
 * for the tests that reuse them.
 */
package com.soltato.magic_mvaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltato.magic_mvaccine.option.MagicmVaccineOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Jobs 5 to 9: the scan dialog, intro popup, notification, result screen and deletion. */
public class ScreenJobsTest extends SdkTestBase {

    @Test
    public void progressDialogShowsTheScanAndClosesAfterTheResult() throws Exception {
        installApp("com.example.bad", true);
        start(options(104).setUseProgressBar(true).build());
        // With the progress bar option the scan starts ScanDialog; Robolectric only records the
        // start, so the test builds the activity from that intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ScanDialog dialog = Robolectric.buildActivity(ScanDialog.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Back is ignored while the scan runs.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());

        waitFor(() -> !results.isEmpty());
        ProgressBar bar = dialog.findViewById(R.id.lipu_pb);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's maximum is the number of installed apps, and it ends full.
        assertEquals(app.getPackageManager().getInstalledApplications(0).size(), bar.getMax());
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals(MagicResult.DETECTED, results.get(0));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void introPopupIsACentredToast() throws Exception {
        start(options(102).setUseIntro(true).build());
        waitFor(() -> !results.isEmpty());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        assertNotNull(ShadowToast.getLatestToast().getView());
    }

    @Test
    public void notificationShowsWhileScanningAndGoesWithTheResult() throws Exception {
        start(options(102).setUseNotification(true).build());
        Notification shown = notification();
        assertNotNull(shown);
        // The scan notification is ongoing and titled with the app_name string while the scan
        // runs, and it is removed once the result arrives.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.app_name),
                shown.extras.getString(Notification.EXTRA_TITLE));
        waitFor(() -> !results.isEmpty());
        assertNull(notification());
    }

    @Test
    public void realTimeNotificationStaysOnSuccessButGoesOnFailure() throws Exception {
        // In real-time mode the notification outlives a successful start-up scan.
        start(new MagicmVaccineOptions.Builder(102, true)
                .setUseResultUI(false).build());
        waitFor(() -> !results.isEmpty());
        assertNotNull(notification());
        sdk.release();
        // results still holds the first run's entry, so the failure lands at index 1; an update
        // failure removes the notification.
        start(new MagicmVaccineOptions.Builder(102, true)
                .setPassUpdateResult(false).build());
        waitFor(() -> results.size() == 2);
        assertEquals(MagicResult.UPDATE_ERROR_LICENSE, results.get(1));
        assertNull(notification());
    }

    @Test
    public void resultScreenListsDetectionsAndAsksBeforeLeaving() throws Exception {
        ScanResultActivity screen = openResultScreen();
        RecyclerView list = screen.findViewById(R.id.asr_recyclerView);
        // The single infected APK gives one row with the engine's name, the APK path and a loaded
        // icon.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("EICAR-Test-File",
                ((TextView) row.findViewById(R.id.lsrl_malware_name_tv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.lsrl_malware_path_tv)).getText().toString()
                .endsWith("com.example.bad.apk"));
        assertNotNull(((ImageView) row.findViewById(R.id.lsrl_malware_iv))
                .getDrawable());

        // Closing asks for confirmation; the negative answer keeps the screen open and sends no
        // result.
        screen.findViewById(R.id.asr_close_btn).performClick();
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        assertTrue(results.isEmpty());

        // Back asks the same question; the positive answer closes the screen and reports
        // USER_CANCEL through OnDetected with the one detection.
        screen.onBackPressed();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList(MagicResult.USER_CANCEL), results);
        assertEquals(1, detectedLists.get(0).size());
    }

    @Test
    public void resultScreenClosesAtOnceWithNothingToShowOrWhenAsked() throws Exception {
        start(options(102).build());
        // With an empty malware list the screen finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(ScanResultActivity.class).setup().get().isFinishing());
        // A detection at a path with no file is enough to fill the list; EXTRA_FINISH_RESULT true
        // still makes the screen finish at once.
        MalwareDataManager.getInstance().getMalwareList().add(
                new ScanData(new kr.co.sdk.vguard2.ScanData("x", "/nowhere"),
                        app.getPackageManager()));
        Intent finish = new Intent(app, ScanResultActivity.class)
                .putExtra(ScanResultActivity.EXTRA_FINISH_RESULT, true);
        assertTrue(Robolectric.buildActivity(ScanResultActivity.class, finish).setup().get()
                .isFinishing());
    }

    @Test
    public void deletingTheLastDetectionUninstallsItAndReportsSuccess() throws Exception {
        ScanResultActivity screen = openResultScreen();
        Activity deleter = tapRowAndOpenDeleter(screen);
        // Tapping a row opens DeleteMalwareActivity, which asks the system to uninstall the row's
        // package for a result.
        ShadowActivity.IntentForResult uninstall =
                shadowOf(deleter).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.example.bad", uninstall.intent.getDataString());

        // The package is removed before the result is delivered, as the uninstaller would have
        // done.
        shadowOf(app.getPackageManager()).removePackage("com.example.bad");
        shadowOf(deleter).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        // Idling runs the posted work: the deleter finishes, the list empties,
        // MALWARE_DELETE_SUCCESS is reported and the result screen closes with nothing left.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(deleter.isFinishing());
        assertTrue(MalwareDataManager.getInstance().getMalwareList().isEmpty());
        assertEquals(Arrays.asList(MagicResult.MALWARE_DELETE_SUCCESS), results);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedUninstallKeepsTheRowAndSendsNothing() throws Exception {
        ScanResultActivity screen = openResultScreen();
        Activity deleter = tapRowAndOpenDeleter(screen);
        // A cancelled uninstall leaves the row, the screen and the listener untouched.
        shadowOf(deleter).receiveResult(shadowOf(deleter).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MalwareDataManager.getInstance().getMalwareList().size());
        assertFalse(screen.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void detectedPlainFileIsDeleted() throws Exception {
        // The file is on the SD card and is not an installed package; the deleter removes the file
        // itself and hands the listener set by setDelListener an empty list.
        File file = writeSdCardApk("bad.apk", true);
        final ArrayList<ArrayList<ScanData>> answers = new ArrayList<>();
        DeleteMalwareActivity.setDelDataList(new ArrayList<>(Collections.singletonList(
                new ScanData(new kr.co.sdk.vguard2.ScanData("x", file.getPath()),
                        app.getPackageManager()))));
        DeleteMalwareActivity.setDelListener(answers::add);
        Robolectric.buildActivity(DeleteMalwareActivity.class).setup();
        assertFalse(file.exists());
        assertEquals(0, answers.get(0).size());
    }

    private ScanResultActivity openResultScreen() throws Exception {
        installApp("com.example.bad", true);
        start(options(104).setUseResultUI(true).build());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ScanResultActivity screen = Robolectric.buildActivity(ScanResultActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Idling lets the RecyclerView lay out its rows before tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private Activity tapRowAndOpenDeleter(ScanResultActivity screen) {
        RecyclerView list = screen.findViewById(R.id.asr_recyclerView);
        // The click starts an activity from the screen, which the shadow records for the test to
        // build.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(DeleteMalwareActivity.class, intent).setup().get();
    }

    private static void answerDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs what the button's handler posted before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // 92910 is the id the scan notification is posted under; null means none is showing.
        return shadowOf(manager).getNotification(92910);
    }
}
