/*
 * Holds a fixed set of scan settings assembled through the nested Builder. A caller creates a
 * Builder with the scan level and real-time flag, chains any optional setters, then calls build,
 * which copies the builder's current values into a new options object readable only through final
 * getters.
 */
package com.soltato.magic_mvaccine.option;

public final class MagicmVaccineOptions {
    public static final int ROOTING_CHECK = 0b01100110;
    public static final int MALWARE_SCAN = 0b01101000;

    private int scanLevel;
    private boolean useRealTimeScan;
    private boolean useIntro;
    private boolean useResultUI;
    private boolean useNotification;
    private boolean useProgressBar;
    private boolean passUpdateResult;
    private boolean app2App;

    public final int getScanLevel() { return this.scanLevel; }
    public final boolean isUseRealTimeScan() { return this.useRealTimeScan; }
    public final boolean isUseIntro() { return this.useIntro; }
    public final boolean isUseResultUI() { return this.useResultUI; }
    public final boolean isUseNotification() { return this.useNotification; }
    public final boolean isUseProgressBar() { return this.useProgressBar; }
    public final boolean isPassUpdateResult() { return this.passUpdateResult; }
    public final boolean isApp2App() { return this.app2App; }

    /**
     * Copies every builder field once, so setter calls made on the same builder after build do not
     * change this object.
     */
    private MagicmVaccineOptions (Builder builder) {
        scanLevel = builder.scanLevel;
        useRealTimeScan = builder.useRealTimeScan;
        useIntro = builder.useIntro;
        useResultUI = builder.useResultUI;
        useNotification = builder.useNotification;
        useProgressBar = builder.useProgressBar;
        passUpdateResult = builder.passUpdateResult;
        app2App = builder.app2App;
    }

    /**
     * Only scanLevel and useRealTimeScan must be given up front; every other setting starts from
     * the defaults below, and each setter returns this so calls can be chained.
     */
    public static class Builder {
        private int scanLevel;
        private boolean useRealTimeScan;
        /**
         * Unless overridden: intro off, result UI on, notification on, progress bar off, pass
         * update result on, app2App off.
         */
        private boolean useIntro = false;
        private boolean useResultUI = true;
        private boolean useNotification = true;
        private boolean useProgressBar = false;
        private boolean passUpdateResult = true;
        private boolean app2App = false;

        /**
         * The scan level is stored as given, with no range or flag check.
         */
        public Builder(int scanLevel, boolean useRealTimeScan) {
            this.scanLevel = scanLevel;
            this.useRealTimeScan = useRealTimeScan;
        }

        public Builder setUseIntro(boolean useIntro) {
            this.useIntro = useIntro;
            return this;
        }

        public Builder setUseResultUI(boolean useResultUI) {
            this.useResultUI = useResultUI;
            return this;
        }

        public Builder setUseNotification(boolean useNotification) {
            this.useNotification = useNotification;
            return this;
        }

        public Builder setPassUpdateResult(boolean passUpdateResult) {
            this.passUpdateResult = passUpdateResult;
            return this;
        }

        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        public Builder setApp2App(boolean app2App) {
            this.app2App = app2App;
            return this;
        }

        /**
         * Can be called more than once; each call returns a separate snapshot of the builder's
         * state at that moment.
         */
        public MagicmVaccineOptions build() {
            return new MagicmVaccineOptions(this);
        }
    }
}
