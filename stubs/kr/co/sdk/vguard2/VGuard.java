/*
 * Stand-in for the third-party scanning engine, which can't be had here. Its update server is the
 * engine maker's licensed one, so Update always refuses with ERROR_LICENSE. The rooting check looks
 * at the device for real, and the scan detects files that hold the standard EICAR test string.
 */
package kr.co.sdk.vguard2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class VGuard {
    public enum UpdateResult { ERROR_SOCKET, ERROR_TIMEOUT, ERROR_LICENSE, ERROR_UNKNOWN }

    /** Progress of Checkup: the number of files first, then the index of each file scanned. */
    public interface CheckupListener {
        void onTotal(int total);
        void onProgress(int progress);
    }

    public static final int SCAN_INSTALLED_APPS = 0x1;
    public static final int SCAN_EXTERNAL_STORAGE = 0x2;
    /** Code bits of RootedCheck. */
    public static final int ROOTED_TEST_KEYS = 0x1;
    public static final int ROOTED_SU_BINARY = 0x2;

    // Split in two so that this source file is not itself taken for the test file.
    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$"
            + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    private static final String EICAR_NAME = "EICAR-Test-File";
    private static final String[] SU_FOLDERS = {"/system/bin/", "/system/xbin/", "/sbin/",
            "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/",
            "/data/local/", "/vendor/bin/"};

    private static final VGuard instance = new VGuard();

    public static VGuard getInstance() {
        return instance;
    }

    public UpdateResult Update(Context context) {
        return UpdateResult.ERROR_LICENSE;
    }

    /** 0 when there is no sign of root, else the ROOTED_ bits that were found. */
    public int RootedCheck(int mode, int option) {
        int code = 0;
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            code |= ROOTED_TEST_KEYS;
        }
        for (String folder : SU_FOLDERS) {
            if (new File(folder, "su").exists()) {
                code |= ROOTED_SU_BINARY;
            }
        }
        return code;
    }

    public boolean RootedCheck(int mode) {
        return RootedCheck(mode, 0) != 0;
    }

    /**
     * Scans the files that the flags select; returns "" when clean, else one "name\tpath" line
     * per detection.
     */
    public String Checkup(Context context, int flags, CheckupListener listener) {
        List<File> files = new ArrayList<>();
        if ((flags & SCAN_INSTALLED_APPS) != 0) {
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                if (info.sourceDir != null) {
                    files.add(new File(info.sourceDir));
                }
            }
        }
        if ((flags & SCAN_EXTERNAL_STORAGE) != 0) {
            collectApks(Environment.getExternalStorageDirectory(), files);
        }
        listener.onTotal(files.size());
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            result.append(ScanFile(files.get(i).getPath()));
            listener.onProgress(i + 1);
        }
        return result.toString();
    }

    public String ScanFile(String path) {
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            if (new String(bytes, StandardCharsets.ISO_8859_1).contains(EICAR)) {
                return EICAR_NAME + "\t" + path + "\n";
            }
        } catch (IOException | RuntimeException e) {
            // A file that can't be read holds nothing to report.
        }
        return "";
    }

    public ArrayList<ScanData> Checkup_ResultToList(String result) {
        ArrayList<ScanData> list = new ArrayList<>();
        for (String line : result.split("\n")) {
            int tab = line.indexOf('\t');
            if (tab > 0) {
                list.add(new ScanData(line.substring(0, tab), line.substring(tab + 1)));
            }
        }
        return list;
    }

    private static void collectApks(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectApks(child, out);
            } else if (child.getName().toLowerCase().endsWith(".apk")) {
                out.add(child);
            }
        }
    }
}
