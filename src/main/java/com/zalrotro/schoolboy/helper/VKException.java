/*
 * Checked exception that carries a VK SDK error for callers to read back.
 */
package com.zalrotro.schoolboy.helper;

import com.vk.sdk.api.VKError;

public class VKException extends Exception {

    private final VKError vkError;

    public VKException(VKError vkError) {this.vkError = vkError;}

    public VKError getVkError() {
        return vkError;
    }
}
