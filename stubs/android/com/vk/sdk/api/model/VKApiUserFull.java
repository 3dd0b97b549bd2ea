// Stand-in for the VK SDK's VKApiUserFull: the profile fields users.get answers.
package com.vk.sdk.api.model;

public class VKApiUserFull {

    public int id;
    public String first_name;
    public String last_name;
    /** 0 unknown, 1 female, 2 male. */
    public int sex;
    public String photo_50;
    public String photo_100;
    public String photo_200;
}
