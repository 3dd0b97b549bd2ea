// Stand-in for the ru.lenovo banner_2 ad call made when the launcher opens: it shows nothing.
package ru.lenovo;

import android.app.Activity;

public final class banner_2 {

    private banner_2() {
    }

    public static void lenovo(Activity activity) {
    }
}
