// Stand-in for the VK SDK's VKApiLink: a link attached to a wall post.
package com.vk.sdk.api.model;

public class VKApiLink extends VKAttachments.VKApiAttachment {

    public String url;

    public VKApiLink(String url) {
        this.url = url;
    }
}
