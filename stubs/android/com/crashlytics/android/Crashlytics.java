// Stand-in for the Crashlytics kit: wraps its CrashlyticsCore settings for Fabric.with.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Holds only its core settings; nothing here reports or logs crashes.
 */
public final class Crashlytics {

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static final class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core == null ? new CrashlyticsCore.Builder().build() : core);
        }
    }
}
