/*
 * Public wrapper over the engine's scan record: the malware name and path are copied once at
 * construction, and the package manager is kept to load an icon on demand.
 */
package com.soltato.magic_mvaccine;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One detection as the host sees it: the engine's name and path, and the logo of the APK there.
 */
public class ScanData {
    private final String malwareName;
    private final String path;
    private final PackageManager packageManager;

    ScanData(kr.co.sdk.vguard2.ScanData data, PackageManager packageManager) {
        this.malwareName = data.getMalwareName();
        this.path = data.getPath();
        this.packageManager = packageManager;
    }

    public String getMalwareName() {
        return malwareName;
    }

    public String getPath() {
        return path;
    }

    /** The icon of the APK at the path, or the default icon when it has none. */
    public Drawable getMalwareLogo() {
        // getPackageArchiveInfo parses the file; a plain file that is not an APK yields null and
        // falls through to the default icon.
        PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
        if (info != null && info.applicationInfo != null) {
            ApplicationInfo app = info.applicationInfo;
            // Pointing both source fields at the archive lets loadIcon read the icon from a file
            // that is not installed.
            app.sourceDir = path;
            app.publicSourceDir = path;
            return app.loadIcon(packageManager);
        }
        return packageManager.getDefaultActivityIcon();
    }
}
