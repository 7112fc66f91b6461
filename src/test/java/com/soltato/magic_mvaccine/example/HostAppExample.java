/*
 * Runs the SDK end to end under Robolectric: two apps are installed, the real VaccineService is
 * created and registered as the answer to binding, and MagicmVaccine.start is called with result
 * UI turned off. All three listener callbacks go through print, which counts them in answers. The
 * test then drives the main looper until the first answer arrives or the rounds run out, and calls
 * release last.
 */
package com.soltato.magic_mvaccine.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.soltato.magic_mvaccine.MagicResult;
import com.soltato.magic_mvaccine.MagicmVaccine;
import com.soltato.magic_mvaccine.MagicmVaccineListener;
import com.soltato.magic_mvaccine.ScanData;
import com.soltato.magic_mvaccine.SdkTestBase;
import com.soltato.magic_mvaccine.VaccineService;
import com.soltato.magic_mvaccine.option.MagicmVaccineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * A host app that runs a level 104 scan over two installed apps, one of whose APK holds the EICAR
 * test string, and prints what comes back. Robolectric plays Android's part in binding the service.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    /**
     * Number of callbacks received so far; the wait loop stops as soon as this is non-zero.
     */
    private int answers;

    @Test
    public void scanInstalledApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestBase.installApp("com.example.infected", true);
        SdkTestBase.installApp("com.example.clean", false);
        VaccineService service = Robolectric.buildService(VaccineService.class).create().get();
        // Registered before start, so that when the SDK binds to VaccineService, Robolectric hands
        // back this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VaccineService.class), service.onBind(null));

        MagicmVaccine sdk = new MagicmVaccine(app);
        sdk.start(new MagicmVaccineOptions.Builder(104, false).setUseResultUI(false).build(),
                new MagicmVaccineListener() {
                    public void OnSuccess(MagicResult result) {
                        print("OnSuccess", result, null);
                    }

                    public void OnFailure(MagicResult result) {
                        print("OnFailure", result, null);
                    }

                    public void OnDetected(MagicResult result, ArrayList<ScanData> list) {
                        print("OnDetected", result, list);
                    }
                });
        // At most 100 rounds: each one advances the paused main looper's clock by 100 ms, which
        // runs posted work such as the connection and callbacks, then sleeps 20 ms of real time.
        // That caps the wait at about 10 s of looper time and 2 s of real sleep.
        for (int i = 0; i < 100 && answers == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Reached whether or not a callback arrived, because the loop only bounds the wait.
        sdk.release();
    }

    /**
     * Called by all three callbacks, with list null for OnSuccess and OnFailure. It prints the
     * result and its message, then the count and the name and path of each detection.
     */
    private void print(String callback, MagicResult result, ArrayList<ScanData> list) {
        answers++;
        System.out.println(callback + ": " + result + " (" + result.getMsg() + ")");
        if (list != null) {
            System.out.println("  " + list.size() + " item(s)");
            for (ScanData data : list) {
                System.out.println("  " + data.getMalwareName() + " at " + data.getPath());
            }
        }
    }
}
