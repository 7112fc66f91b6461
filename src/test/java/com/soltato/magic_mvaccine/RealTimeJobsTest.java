/*
 * Drives the real-time side of the SDK through Robolectric: each test starts the service, fires
 * alarms or broadcasts as Android would, and checks what reaches the recording listener.
 * startRealTime discards the start-up scan's report so later assertions see only what the trigger
 * caused, and receivers counts dynamically registered receivers to show when monitoring is on or
 * off.
 */
package com.soltato.magic_mvaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.soltato.magic_mvaccine.option.MagicmVaccineOptions;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 10 to 13 and 15: real-time monitoring and the service's other operations. */
public class RealTimeJobsTest extends SdkTestBase {

    /**
     * Waits for the start-up scan's result, lets it finish, then clears both lists; the alarm and
     * receiver checks below rely on these options built with true as the second argument.
     */
    private VaccineService startRealTime(int level, boolean useResultUI) throws Exception {
        VaccineService service = start(new MagicmVaccineOptions.Builder(level, true)
                .setUseResultUI(useResultUI).build());
        waitFor(() -> !results.isEmpty());
        settle();
        results.clear();
        detectedLists.clear();
        return service;
    }

    @Test
    public void rootingAlarmReportsOnlyWhenRooted() throws Exception {
        startRealTime(102, false);
        // At level 102 neither the install nor the mount receiver is registered; level 110
        // registers both, as releaseStopsMonitoring shows.
        assertEquals(0, receivers(AppInstalledReceiver.class)
                + receivers(SDMountedCheckReceiver.class));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(30000, alarm.getIntervalMs());

        // With default build tags the check finds nothing and, unlike the start-up scan, reports
        // nothing.
        alarms.fireAlarm(alarm);
        settle();
        assertTrue(results.isEmpty());

        // Build tags containing test-keys make the check report ROOTING_DEVICE with detail code
        // "1".
        ShadowBuild.setTags("test-keys");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitFor(() -> !results.isEmpty());
        assertEquals(MagicResult.ROOTING_DEVICE, results.get(0));
        assertEquals("1", results.get(0).detailMsg);
    }

    @Test
    public void installedAppIsScannedByTheRealTimeRules() throws Exception {
        startRealTime(104, true);
        installApp("com.example.clean", false);
        app.sendBroadcast(added("com.example.clean"));
        settle();
        assertTrue(results.isEmpty());

        // Without overlay permission the infected install goes to the listener with one detection,
        // even though the result screen is enabled.
        installApp("com.example.bad", true);
        app.sendBroadcast(added("com.example.bad"));
        waitFor(() -> !results.isEmpty());
        assertEquals(MagicResult.DETECTED, results.get(0));
        assertEquals(1, detectedLists.get(0).size());

        // Once overlays may be drawn, the same broadcast opens ScanResultActivity instead.
        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(added("com.example.bad"));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ScanResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mountedStorageStartsTheSdCardScan() throws Exception {
        startRealTime(104, false);
        String path = writeSdCardApk("Download/bad.apk", true).getPath();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        settle();
        assertTrue(results.isEmpty());

        // Mounting triggers the SD card scan, which finds the file written above.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        waitFor(() -> !results.isEmpty());
        assertEquals(MagicResult.DETECTED, results.get(0));
        assertEquals(path, detectedLists.get(0).get(0).getPath());
    }

    @Test
    public void stopScanningRunsTheRootingCheck() throws Exception {
        start(options(102).build());
        waitFor(() -> !results.isEmpty());
        // stopScanning runs a rooting check, so with test-keys tags a second result,
        // ROOTING_DEVICE, follows the start-up RESULT_OK.
        ShadowBuild.setTags("test-keys");
        sdk.stopScanning();
        waitFor(() -> results.size() == 2);
        assertEquals(MagicResult.ROOTING_DEVICE, results.get(1));
    }

    @Test
    public void scanInstalledAppReportsADetection() throws Exception {
        start(options(102).build());
        waitFor(() -> !results.isEmpty());
        String path = installApp("com.example.bad", true);
        sdk.scanInstalledApp(path);
        // Index 1 for the result but 0 for the list: the start-up RESULT_OK came through OnSuccess
        // and added no list.
        waitFor(() -> results.size() == 2);
        assertEquals(MagicResult.DETECTED, results.get(1));
        assertEquals(path, detectedLists.get(0).get(0).getPath());
        assertFalse(sdk.isDoInProcess());
    }

    @Test
    public void requestUpdateScansTheSdCard() throws Exception {
        start(options(102).build());
        waitFor(() -> !results.isEmpty());
        writeSdCardApk("bad.apk", true);
        sdk.requestUpdate();
        waitFor(() -> results.size() == 2);
        // Even at level 102, requestUpdate scans the SD card and reports the one infected file.
        assertEquals(Arrays.asList(MagicResult.RESULT_OK, MagicResult.DETECTED), results);
        assertEquals(1, detectedLists.get(0).size());
    }

    @Test
    public void releaseStopsMonitoring() throws Exception {
        startRealTime(110, true);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Real-time mode posts the ongoing notification under id 92910.
        assertNotNull(shadowOf(notifications).getNotification(92910));
        assertEquals(2, receivers(AppInstalledReceiver.class)
                + receivers(SDMountedCheckReceiver.class));

        sdk.release();
        // The service was created through the controller, so the test destroys it itself to run
        // onDestroy.
        serviceController.destroy();
        assertEquals(Collections.emptyList(),
                shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms());
        assertEquals(0, receivers(AppInstalledReceiver.class)
                + receivers(SDMountedCheckReceiver.class));
        assertNull(shadowOf(notifications).getNotification(92910));
    }

    @Test
    public void serviceDestroyedBeforeItGetsOptions() {
        // Destroying a service that never got options must not fail, and it leaves no alarm
        // scheduled.
        serviceController.destroy();
        assertEquals(Collections.emptyList(),
                shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms());
    }

    private static Intent added(String packageName) {
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
    }

    private int receivers(Class<?> type) {
        int count = 0;
        // Counts receivers registered at run time whose object is of the given class.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (type.isInstance(wrapper.broadcastReceiver)) {
                count++;
            }
        }
        return count;
    }
}
