/*
 * Covers SDK setup and the start-up scan at each level: every test calls start with options from
 * SdkTestBase, waits on the recording listener and compares results in arrival order. A restart
 * within a test goes through release first, and result indexes keep counting because the lists are
 * not cleared.
 */
package com.soltato.magic_mvaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soltato.magic_mvaccine.exception.MagicNullInstance;
import com.soltato.magic_mvaccine.option.MagicmVaccineOptions;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

/** Jobs 1 to 4 and 14: setting the SDK up and the default scan by level. */
public class ScanJobsTest extends SdkTestBase {

    @Test
    public void setUpBindsTheServiceWithOptionsAndListener() {
        try {
            MagicmVaccine.getInstance();
            fail("getInstance before creation");
        } catch (MagicNullInstance expected) {
        }
        MagicmVaccineOptions options = options(102).build();
        VaccineService service = start(options);
        // The bound service is the controller's instance, and it holds the very options and
        // listener objects passed in.
        assertSame(serviceController.get(), service);
        assertSame(options, service.getOptions());
        assertSame(listener, service.getVaccineListener());
    }

    @Test
    public void rootingLevelReportsOkOrTheCheckCode() throws Exception {
        start(options(102).build());
        waitFor(() -> results.size() == 1);
        assertEquals(MagicResult.RESULT_OK, results.get(0));

        // test-keys anywhere among the comma-separated tags is enough to report rooting.
        ShadowBuild.setTags("release-keys,test-keys");
        sdk.release();
        start(options(102).build());
        waitFor(() -> results.size() == 2);
        assertEquals(MagicResult.ROOTING_DEVICE, results.get(1));
        assertEquals("1", results.get(1).detailMsg);
    }

    @Test
    public void malwareLevelCleanReportsOk() throws Exception {
        installApp("com.example.clean", false);
        start(options(104).build());
        waitFor(() -> !results.isEmpty());
        // settle makes sure no second result follows the RESULT_OK.
        settle();
        assertEquals(Arrays.asList(MagicResult.RESULT_OK), results);
    }

    @Test
    public void malwareLevelDetectionGoesToListenerOrResultScreen() throws Exception {
        String path = installApp("com.example.bad", true);
        installApp("com.example.clean", false);
        start(options(104).build());
        waitFor(() -> !results.isEmpty());
        assertEquals(MagicResult.DETECTED, results.get(0));
        assertEquals(1, detectedLists.get(0).size());
        // Only the infected APK is listed; the clean one installed beside it is not.
        assertEquals(path, detectedLists.get(0).get(0).getPath());

        sdk.release();
        start(options(104).setUseResultUI(true).build());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), started.getComponent().getClassName());
        settle();
        // With the result screen on, the activity opens and no further callback arrives, so the
        // count stays at the first run's one.
        assertEquals(1, results.size());
    }

    @Test
    public void bothLevelReportsRootingThenScansForMalware() throws Exception {
        ShadowBuild.setTags("test-keys");
        installApp("com.example.bad", true);
        start(options(110).build());
        waitFor(() -> results.size() == 2);
        // Level 110 reports rooting first, then the malware result.
        assertEquals(Arrays.asList(MagicResult.ROOTING_DEVICE, MagicResult.DETECTED), results);
    }

    @Test
    public void updateRefusalStopsTheScanUnlessPassed() throws Exception {
        installApp("com.example.bad", true);
        start(options(104).setPassUpdateResult(false).build());
        waitFor(() -> !results.isEmpty());
        settle();
        // With passUpdateResult false, the refused update ends with UPDATE_ERROR_LICENSE alone,
        // and no scan fills the malware list.
        assertEquals(Arrays.asList(MagicResult.UPDATE_ERROR_LICENSE), results);
        assertTrue(MalwareDataManager.getInstance().getMalwareList().isEmpty());
    }

    @Test
    public void busyFlagHoldsWhileScanning() throws Exception {
        start(options(102).build());
        // Because the connection is made at once, the scan is already running when start returns.
        assertTrue(sdk.isDoInProcess());
        waitFor(() -> !results.isEmpty());
        assertFalse(sdk.isDoInProcess());
        // RESULT_OK comes through OnSuccess, so no detection list was recorded.
        assertTrue(detectedLists.isEmpty());
    }
}
