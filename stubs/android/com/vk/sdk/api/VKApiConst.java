// Stand-in for the VK SDK's VKApiConst: request parameter names.
package com.vk.sdk.api;

public final class VKApiConst {

    public static final String ATTACHMENTS = "attachments";
    public static final String MESSAGE = "message";

    private VKApiConst() {
    }
}
