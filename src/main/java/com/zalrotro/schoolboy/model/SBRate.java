/*
 * Server answer for CheckRateTask: a status flag and a delay in seconds, which that task
 * multiplies by 1000 before sleeping.
 */
package com.zalrotro.schoolboy.model;

public class SBRate {
    private boolean status;
    private long delay;

    public long getDelay() {
        return delay;
    }

    public boolean isStatus() {
        return status;
    }
}
