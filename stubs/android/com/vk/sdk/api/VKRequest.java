// Stand-in for the VK SDK's VKRequest: executeWithListener answers on the main looper for the
// logged-in user: users.get gives that user in a VKList, a wall photo upload one VKApiPhoto in a
// VKPhotoArray, wall.post a VKWallPostResult with a new post id. No session: onError.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;
import com.vk.sdk.api.photo.VKUploadImage;

import java.util.concurrent.atomic.AtomicInteger;

public class VKRequest {

    static final String METHOD_USERS_GET = "users.get";
    static final String METHOD_WALL_POST = "wall.post";
    static final String METHOD_UPLOAD_WALL_PHOTO = "photos.saveWallPhoto";

    private static final AtomicInteger NEXT_POST_ID = new AtomicInteger(1);
    private static final AtomicInteger NEXT_PHOTO_ID = new AtomicInteger(1);

    public enum VKProgressType {
        Download,
        Upload
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }

    public final String methodName;
    private final VKParameters params;
    private Class<?> modelClass;

    VKRequest(String methodName, VKParameters params) {
        this.methodName = methodName;
        this.params = params == null ? new VKParameters() : params;
    }

    public void setModelClass(Class<?> modelClass) {
        this.modelClass = modelClass;
    }

    public void executeWithListener(final VKRequestListener listener) {
        // Answers on the main looper from the current token with no network call, unlike the VK
        // SDK, which sends the request to the VK API.
        new Handler(Looper.getMainLooper()).post(() -> {
            VKAccessToken token = VKAccessToken.currentToken();
            if (token == null) {
                listener.onError(new VKError(VKError.VK_API_ERROR, "User authorization failed: no access token"));
                return;
            }
            Object model;
            try {
                model = answer(token);
            } catch (RuntimeException e) {
                listener.onError(new VKError(VKError.VK_API_ERROR, e.getMessage()));
                return;
            }
            if (modelClass != null && !modelClass.isInstance(model)) {
                listener.onError(new VKError(VKError.VK_API_ERROR, "Cannot parse " + methodName + " as " + modelClass.getName()));
                return;
            }
            listener.onComplete(new VKResponse(this, model));
        });
    }

    private Object answer(VKAccessToken token) {
        int userId = Integer.parseInt(token.userId);
        switch (methodName) {
            case METHOD_USERS_GET: {
                VKApiUserFull user = new VKApiUserFull();
                user.id = userId;
                // The profile is a fixed name made from the user id ("User", then "id" and the
                // id), not the account's real profile as the VK API gives.
                user.first_name = "User";
                user.last_name = "id" + userId;
                VKList<VKApiUserFull> list = new VKList<>();
                list.add(user);
                return list;
            }
            case METHOD_UPLOAD_WALL_PHOTO: {
                VKUploadImage image = (VKUploadImage) params.get("image");
                if (image == null || image.imageData == null) {
                    throw new IllegalArgumentException("no image to upload");
                }
                VKPhotoArray photos = new VKPhotoArray();
                photos.add(new VKApiPhoto(NEXT_PHOTO_ID.getAndIncrement(), userId));
                return photos;
            }
            case METHOD_WALL_POST: {
                VKWallPostResult result = new VKWallPostResult();
                // Post and photo ids come from counters kept for this process, starting at 1, not
                // from VK.
                result.post_id = NEXT_POST_ID.getAndIncrement();
                return result;
            }
            default:
                throw new IllegalArgumentException("Unknown method " + methodName);
        }
    }
}
