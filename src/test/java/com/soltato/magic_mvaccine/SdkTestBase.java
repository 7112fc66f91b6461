/*
 * Shared harness: before each test the service is created through a Robolectric controller and
 * registered as the binder bindService returns, so MagicmVaccine.start connects synchronously and
 * start can hand back the bound service. The listener appends every callback to results and copies
 * each detection list into detectedLists, while waitFor and settle advance the main looper and
 * real time so background scans can post. After each test the SDK is released.
 */
package com.soltato.magic_mvaccine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.soltato.magic_mvaccine.option.MagicmVaccineOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.sdk.vguard2.VGuard;

/**
 * Plays the host app: Robolectric binds VaccineService as Android would, and the listener records
 * each result in the order it came.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    protected ServiceController<VaccineService> serviceController;
    protected MagicmVaccine sdk;
    /**
     * Results from all callbacks in arrival order; never cleared within a test, so restarts keep
     * adding.
     */
    protected final List<MagicResult> results = new ArrayList<>();
    protected final List<ArrayList<ScanData>> detectedLists = new ArrayList<>();

    protected final MagicmVaccineListener listener = new MagicmVaccineListener() {
        @Override
        public void OnSuccess(MagicResult result) {
            results.add(result);
        }

        @Override
        public void OnFailure(MagicResult result) {
            results.add(result);
        }

        @Override
        public void OnDetected(MagicResult result, ArrayList<ScanData> list) {
            results.add(result);
            // Each list is copied, so later changes to the SDK's list do not alter what was
            // recorded; null stays null.
            detectedLists.add(list == null ? null : new ArrayList<>(list));
        }
    };

    @Before
    public void bindServiceThroughRobolectric() {
        app = RuntimeEnvironment.getApplication();
        // Detections are kept by MalwareDataManager's instance, so it is emptied to start each
        // test with none.
        MalwareDataManager.getInstance().getMalwareList().clear();
        serviceController = Robolectric.buildService(VaccineService.class).create();
        // The binder comes from the created service's own onBind, which MagicmVaccine casts to
        // VaccineServiceBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VaccineService.class), serviceController.get().onBind(null));
        // Connected at once, so that no queued result runs before the test looks.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    @After
    public void releaseSdk() {
        if (sdk != null) {
            // release clears the static instance and unbinds, so the next test starts without a
            // leftover SDK.
            sdk.release();
        }
    }

    protected VaccineService start(MagicmVaccineOptions options) {
        sdk = new MagicmVaccine(app);
        sdk.start(options, listener);
        // Non-null here only because the connection is delivered during bindService.
        return sdk.vaccineService;
    }

    /** Runs the main looper, its clock going on, until the condition holds or 5 s of waiting. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each advancing the looper clock by 100 ms and sleeping 10 ms so scan
        // threads can run: about 5 s of real time and 50 s of looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // A condition still false after the last round fails with the message timed out.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets running scans end, so that nothing more can come. */
    protected static void settle() throws InterruptedException {
        // The real sleep lets background threads finish first; the following second of looper time
        // delivers what they posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static MagicmVaccineOptions.Builder options(int level) {
        // Notification and result screen are off, so every result reaches the listener directly.
        return new MagicmVaccineOptions.Builder(level, false).setUseNotification(false)
                .setUseResultUI(false);
    }

    /** Installs an app whose APK file holds the test string when infected. */
    public static String installApp(String packageName, boolean infected) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The APK is only a small text file in the app's files directory; the shadow package
        // manager records its path as sourceDir, which AppInstalledReceiver reads.
        File apk = writeFile(new File(app.getFilesDir(), packageName + ".apk"), infected);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return apk.getPath();
    }

    protected static File writeSdCardApk(String name, boolean infected) throws IOException {
        return writeFile(new File(Environment.getExternalStorageDirectory(), name), infected);
    }

    private static File writeFile(File file, boolean infected) throws IOException {
        // Parent folders are made so names such as Download/bad.apk can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ISO_8859_1 writes each character as one byte, so the test string appears in the file
            // unchanged.
            out.write(("PK apk body " + (infected ? VGuard.EICAR : "clean"))
                    .getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }
}
