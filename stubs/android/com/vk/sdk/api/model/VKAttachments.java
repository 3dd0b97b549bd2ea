// Stand-in for the VK SDK's VKAttachments: what a wall post attaches (photos, links).
package com.vk.sdk.api.model;

import java.util.Arrays;

public class VKAttachments extends VKList<VKAttachments.VKApiAttachment> {

    public abstract static class VKApiAttachment {
    }

    public VKAttachments(VKApiAttachment... attachments) {
        addAll(Arrays.asList(attachments));
    }
}
