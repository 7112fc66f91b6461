/*
 * Each constant pairs a fixed message with the MagicResultType that picks which listener method
 * receives it; callers read type to dispatch and getMsg for the text.
 */
package com.soltato.magic_mvaccine;

/**
 * Results handed to the host's listener. detailMsg carries extra detail, such as the rooting
 * check's code.
 */
public enum MagicResult {
    RESULT_OK(MagicResultType.OnSuccess, "Scan finished, nothing found"),
    MALWARE_DELETE_SUCCESS(MagicResultType.OnSuccess, "All detected malware was deleted"),
    DETECTED(MagicResultType.OnDetected, "Malware detected"),
    ROOTING_DEVICE(MagicResultType.OnDetected, "The device is rooted"),
    USER_CANCEL(MagicResultType.OnDetected, "The user left malware undeleted"),
    UPDATE_ERROR_NETWORKT(MagicResultType.OnFailure, "Engine update failed: network error"),
    UPDATE_ERROR_NETWORK_TIME_OUT(MagicResultType.OnFailure, "Engine update failed: timed out"),
    UPDATE_ERROR_LICENSE(MagicResultType.OnFailure, "Engine update failed: licence refused"),
    UPDATE_ERROR_UNKNOWN(MagicResultType.OnFailure, "Engine update failed: unknown error");

    public final MagicResultType type;
    private final String msg;
    /**
     * Enum constants are single shared instances, so detailMsg keeps its last value for every
     * later report of the same constant until overwritten; the tests read "1" here after a rooted
     * check.
     */
    public String detailMsg;

    MagicResult(MagicResultType type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
