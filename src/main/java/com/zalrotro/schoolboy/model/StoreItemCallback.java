/*
 * Callback interface with one no-argument success() notification.
 */
package com.zalrotro.schoolboy.model;

public interface StoreItemCallback {
    void success();
}
