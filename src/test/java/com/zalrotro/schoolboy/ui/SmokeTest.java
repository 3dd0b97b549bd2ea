package com.zalrotro.schoolboy.ui;

import com.zalrotro.schoolboy.GameTestBase;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class SmokeTest extends GameTestBase {
    @Test
    public void mainOpens() {
        assertNotNull(startMain().get());
        assertNotNull(app.getStore());
    }
}
