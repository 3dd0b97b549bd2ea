// Stand-in for the VK SDK's VKApi: builds the requests the app makes (users.get, wall.post, wall
// photo upload); VKRequest answers them for the logged-in user.
package com.vk.sdk.api;

import com.vk.sdk.api.photo.VKUploadImage;

public final class VKApi {

    private VKApi() {
    }

    public static Users users() {
        return new Users();
    }

    public static Wall wall() {
        return new Wall();
    }

    public static VKRequest uploadWallPhotoRequest(VKUploadImage image, long userId, int groupId) {
        return new VKRequest(VKRequest.METHOD_UPLOAD_WALL_PHOTO,
                VKParameters.from("image", image, "user_id", userId, "group_id", groupId));
    }

    public static final class Users {
        public VKRequest get(VKParameters params) {
            return new VKRequest(VKRequest.METHOD_USERS_GET, params);
        }
    }

    public static final class Wall {
        public VKRequest post(VKParameters params) {
            return new VKRequest(VKRequest.METHOD_WALL_POST, params);
        }
    }
}
