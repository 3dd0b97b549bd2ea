// Stand-in for the VK SDK's VKScope: the permission names a login asks for.
package com.vk.sdk;

public final class VKScope {

    public static final String EMAIL = "email";
    public static final String WALL = "wall";
    public static final String PHOTOS = "photos";
    public static final String OFFLINE = "offline";

    private VKScope() {
    }
}
