// Stand-in for the VK SDK's VKPhotoArray: the photos a photo upload answers.
package com.vk.sdk.api.model;

public class VKPhotoArray extends VKList<VKApiPhoto> {
}
