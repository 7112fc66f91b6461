/*
 * Stand-in for the third-party scanning engine's detection record, which can't be had here: the
 * name of what was found and the path of the file that holds it.
 */
package kr.co.sdk.vguard2;

public class ScanData {
    private final String malwareName;
    private final String path;

    public ScanData(String malwareName, String path) {
        this.malwareName = malwareName;
        this.path = path;
    }

    public String getMalwareName() {
        return malwareName;
    }

    public String getPath() {
        return path;
    }
}
