/*
 * JSON model carrying a single build number read from the build key.
 */
package com.zalrotro.schoolboy.model;

public class SBInfo {
    // API Class
    private int build;

    public int getBuild() {
        return build;
    }
}
