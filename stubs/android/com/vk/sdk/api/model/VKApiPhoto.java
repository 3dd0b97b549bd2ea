// Stand-in for the VK SDK's VKApiPhoto: an uploaded photo (id and owner).
package com.vk.sdk.api.model;

public class VKApiPhoto extends VKAttachments.VKApiAttachment {

    public int id;
    public int owner_id;

    public VKApiPhoto(int id, int ownerId) {
        this.id = id;
        this.owner_id = ownerId;
    }
}
