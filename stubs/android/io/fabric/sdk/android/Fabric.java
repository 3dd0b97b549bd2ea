// Stand-in for Fabric's entry point: Fabric.with(context, kits) starts the kits; the stand-in kits
// (Crashlytics) report nothing, so there is nothing to start.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
