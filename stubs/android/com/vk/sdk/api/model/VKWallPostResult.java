// Stand-in for the VK SDK's VKWallPostResult: the id of a new wall post.
package com.vk.sdk.api.model;

public class VKWallPostResult {

    public int post_id;
}
