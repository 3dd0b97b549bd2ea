/*
 * Lets callers ask whether a screen is currently in its resumed state.
 */
package com.zalrotro.schoolboy.ui;

public interface ActivityState {
    boolean isResumedActivity();
}
