/*
 * JSON model pairing a level number with an xp amount.
 */
package com.zalrotro.schoolboy.model;

public class SBLevel {
    // API Class
    private int level;
    private int xp;

    public int getLevel() {
        return level;
    }

    public int getXp() {
        return xp;
    }
}
