// Stand-in for Google Play services' PendingResult: the stand-in services answer at once, so
// await() hands back the result that is already there.
package com.google.android.gms.common.api;

public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
