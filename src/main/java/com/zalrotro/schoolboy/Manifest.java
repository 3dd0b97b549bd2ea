package com.zalrotro.schoolboy;

public final class Manifest {
    public static final class permission {
        /**
         * Cloud-to-device messaging permission, scoped to com.zalrotro.president rather than this
         * Java package.
         */
        public static final String C2D_MESSAGE = "com.zalrotro.president.permission.C2D_MESSAGE";
    }
}
