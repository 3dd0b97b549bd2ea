/*
 * Links the game to VK: login, syncing the VK profile to the game's server, and sharing images to
 * the user's wall. A static pending Callable joins runWhenLoggedIn() to onActivityResult():
 * without a session the action is stored, login starts, and the action runs once a token arrives.
 * Sharing runs from a Picasso image load, through a caption drawn on a copy, a wall photo upload
 * and a wall post with a link and random text, to a share task reported with the post id. Failures
 * on that path post a sticky HideVkSharingLoadingEvent and show the error.
 */
package com.zalrotro.schoolboy.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.exceptions.NetworkException;
import com.zalrotro.schoolboy.model.SBShare;
import com.zalrotro.schoolboy.task.ShareTask;
import com.zalrotro.schoolboy.task.TaskManager;
import com.zalrotro.schoolboy.ui.MainActivity;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.zalrotro.schoolboy.utils.UiUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class VkHelper {


    public static final String SELFIE = "selfi.jpg";
    /**
     * Tag under which TaskManager starts both kinds of share task.
     */
    public static final String SHARE_TASK = "SHARE_TASK";
    public static final String SELFIE_TASK = "SELFIE_TASK";

    /**
     * Action to run once login succeeds; a newer runWhenLoggedIn() replaces it, and login() clears
     * it.
     */
    private static Callable task;

    /**
     * Picasso keeps a target only weakly: the level-up image's target is held here until it loads
     * or fails.
     */
    private static Target imageTarget;

    private static VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {

        }
    };

    /**
     * Starts token tracking, then initializes the SDK with the given context.
     */
    public static void init(Context context) {
        vkAccessTokenTracker.startTracking();
        VKSdk.initialize(context);
    }

    /**
     * Clears any pending action so a plain login does not rerun an earlier share.
     */
    public static void login(final MainActivity activity) {
        task = null;
        loginInternal(activity);
    }

    private static void loginInternal(MainActivity activity) {
        VKSdk.login(activity, VKScope.EMAIL, VKScope.WALL, VKScope.PHOTOS, VKScope.OFFLINE);
    }

    /**
     * wakeUpSession is called before isLoggedIn is checked, so a stored session can count as
     * logged in. When logged in, the action runs at once on the calling thread and any exception
     * is shown to the user; otherwise login starts and onActivityResult() later runs the stored
     * action.
     */
    public static void runWhenLoggedIn(MainActivity activity, Callable action) {
        task = action;
        VKSdk.wakeUpSession(activity);
        boolean loggedIn = VKSdk.isLoggedIn();

        if (loggedIn) {
            try {
                action.call();
            } catch (Exception e) {
                UiUtils.showException(activity, e);
            }
        } else {
            loginInternal(activity);
        }

    }

    /**
     * Only reached if the activity forwards its results here, because the SDK calls the login
     * callback only through VKSdk.onActivityResult. Saving the user id sits in its own try, so a
     * failure there still lets the toast, the profile sync and the pending action go ahead.
     */
    public static void onActivityResult(final MainActivity activity, int requestCode, int resultCode, Intent data) {
        VKCallback<VKAccessToken> vkAccessTokenVKCallback = new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(final VKAccessToken res) {
                try {
                    // An empty userId leaves the previously stored id in place.
                    if (!TextUtils.isEmpty(res.userId)) {
                        App.getInstance().getUserDataManager().setVkUserId(res.userId);
                    }
                } catch (Exception ignored) {
                }
                try {
                    Toast.makeText(App.getInstance(), R.string.success_vk_enter, Toast.LENGTH_SHORT).show();
                    // updateProfile only starts a request and returns, so the pending action may
                    // run before the server has the profile.
                    VkHelper.updateProfile(activity, res);
                    // The task is not cleared after it runs; only login() or the next
                    // runWhenLoggedIn() replaces it.
                    if (task != null) {
                        task.call();
                    }
                } catch (Exception e) {
                    UiUtils.showException(activity, e);
                }
            }

            @Override
            public void onError(VKError error) {
                UiUtils.showVkError(activity, error);
            }
        };

        VKSdk.onActivityResult(requestCode, resultCode, data, vkAccessTokenVKCallback);
    }

    /**
     * Posts the message with its attachments; the model class makes the response parse as
     * VKWallPostResult, so the listener gets post_id. Only errors hide the loading state here; on
     * success that is left to the listener.
     */
    public static void postWall(VKAttachments attachments, String message, final MainActivity activity, final SuccessPostListener listener) {
        VKRequest vkRequest = VKApi.wall().post(VKParameters.from(
                VKApiConst.ATTACHMENTS, attachments, VKApiConst.MESSAGE, message));
        vkRequest.setModelClass(VKWallPostResult.class);
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                final VKWallPostResult parsedModel = (VKWallPostResult) response.parsedModel;
                listener.onSuccess(parsedModel);
            }

            @Override
            public void onError(VKError error) {
                // Sticky, so a subscriber that registers after the error still receives it.
                EventBus.getDefault().postSticky(new MainActivity.HideVkSharingLoadingEvent());
                UiUtils.showVkError(activity, error);
            }
        });
    }

    private static void updateProfile(final MainActivity activity, final VKAccessToken vkAccessToken) {
        // Called without user ids, so the list holds the logged-in user, read at index 0 below.
        VKRequest vkRequest = VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name, photo_50,photo_100, photo_200, sex"));
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(final VKResponse response) {

                // Keeps the server call off the thread that delivers the VK response.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VKList list = (VKList) response.parsedModel;
                            final VKApiUserFull vkApiUserFull = (VKApiUserFull) list.get(0);

                            // 0 maps to "empty", 1 to "female", and any other value to "male".
                            String sex = vkApiUserFull.sex == 0 ? "empty" : vkApiUserFull.sex == 1 ? "female" : "male";

                            // Missing photo URLs are replaced by placeholder strings, so vkAuth
                            // never receives null photos.
                            if (vkApiUserFull.photo_50 == null) {
                                vkApiUserFull.photo_50 = "no_photo_50";
                            }
                            if (vkApiUserFull.photo_100 == null) {
                                vkApiUserFull.photo_100 = "no_photo_100";
                            }
                            if (vkApiUserFull.photo_200 == null) {
                                vkApiUserFull.photo_200 = "no_photo_200";
                            }

                            App.getInstance().getApi().vkAuth(
                                    vkApiUserFull.id,
                                    vkAccessToken.email,
                                    vkAccessToken.accessToken,
                                    vkApiUserFull.first_name,
                                    vkApiUserFull.last_name,
                                    sex,
                                    vkApiUserFull.photo_50,
                                    vkApiUserFull.photo_100,
                                    vkApiUserFull.photo_200);
                        } catch (Exception e) {
                            UiUtils.showException(activity, e);
                        }
                    }
                }).start();
            }


            @Override
            public void onError(VKError error) {
                // Errors are shown to the user; the profile is not sent to the server.
                super.onError(error);
                UiUtils.showVkError(activity, error);
            }
        });

    }


    /**
     * Attaches the uploaded photo and the configured share link, with one text picked at random
     * from the share texts.
     */
    public static void postPhotoToWall(final MainActivity activity, SBShare data, VKApiPhoto photo, final boolean selfie) {
        VKApiLink link = new VKApiLink(data.getLink());
        String message = CodeUtils.getRandomItem(data.getTexts());
        VkHelper.postWall(new VKAttachments(photo, link), message, activity, new SuccessPostListener() {
            @Override
            public void onSuccess(VKWallPostResult parsedModel) {
                App instance = App.getInstance();

                // Level and VK user id are read when the post succeeds, not when sharing began;
                // both share kinds run under the same SHARE_TASK tag.
                int level = instance.getGameManager().getCurrentLevel().getLevel();
                String vkUserId = instance.getUserDataManager().getVkUserId();
                if (selfie) {
                    TaskManager.instance.startTask(ShareTask.selfieTask(parsedModel.post_id, level, vkUserId), SHARE_TASK);
                } else {
                    TaskManager.instance.startTask(ShareTask.newLevelTask(parsedModel.post_id, level, vkUserId), SHARE_TASK);
                }
            }
        });
    }

    /**
     * Wrapped in a Callable so runWhenLoggedIn() can defer the upload until login completes.
     */
    public static void uploadPhoto(final MainActivity activity, final Bitmap bitmap, final boolean selfie) {
        // The upload is JPEG at quality 0.9, and on completion the first returned photo is posted
        // to the wall with the share data read from the config at that moment.
        Callable upload = new Callable() {
            @Override
            public Object call() throws Exception {
                VKRequest vkRequest = VKApi.uploadWallPhotoRequest(
                        new VKUploadImage(bitmap, VKImageParameters.jpgImage(0.9f)), 0L, 0);
                vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                        VKPhotoArray photoArray = (VKPhotoArray) response.parsedModel;
                        VKApiPhoto photo = photoArray.get(0);
                        App app = App.getInstance();

                        SBShare data = app.getUserDataManager().getConfig().getShareData();
                        postPhotoToWall(activity, data, photo, selfie);
                    }

                    @Override
                    public void onError(VKError error) {
                        super.onError(error);
                        // Shows the error and hides the loading state, so the post step is never
                        // reached.
                        UiUtils.showVkError(activity, error);
                        EventBus.getDefault().postSticky(new MainActivity.HideVkSharingLoadingEvent());
                    }

                    @Override
                    public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                        super.onProgress(progressType, bytesLoaded, bytesTotal);
                    }

                    @Override
                    public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                        super.attemptFailed(request, attemptNumber, totalAttempts);
                    }
                });

                return null;
            }
        };

        VkHelper.runWhenLoggedIn(activity, upload);
    }

    /**
     * A null or empty url does nothing, not even hiding the loading state. The target is kept in
     * the static field, so Picasso does not drop it before it fires.
     */
    public static void uploadPhoto(final MainActivity activity, String url, final boolean selfie) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(activity).load(url).into(imageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imageTarget = null;
                    // A mutable RGB_565 copy is needed, because Canvas can only draw into a
                    // mutable bitmap.
                    Bitmap secondBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                    String text = activity.getString(R.string.selfie_remark);
                    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTextSize(CodeUtils.dpToPx(12));
                    textPaint.setColor(ContextCompat.getColor(activity, R.color.gray2));
                    int margin = CodeUtils.dpToPx(16);

                    // Text wraps one margin short of each side, matching the left offset below.
                    StaticLayout staticLayout = new StaticLayout(text, textPaint,
                            secondBitmap.getWidth() - 2 * margin, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);
                    Canvas canvas = new Canvas(secondBitmap);
                    canvas.save();
                    // The text block's bottom ends one margin above the lower edge. For example, a
                    // 600px-high bitmap with a 32px margin and 50px-tall text puts the text's top
                    // at 600 - 32 - 50 = 518.
                    canvas.translate(margin, secondBitmap.getHeight() - margin - staticLayout.getHeight());
                    staticLayout.draw(canvas);

                    // The captioned copy goes through the bitmap overload, so it waits for login
                    // if needed.
                    VkHelper.uploadPhoto(activity, secondBitmap, selfie);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // Releases the held target, hides the loading state and reports a network
                    // failure.
                    imageTarget = null;
                    EventBus.getDefault().postSticky(new MainActivity.HideVkSharingLoadingEvent());
                    UiUtils.showException(activity, new NetworkException());
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

        }
    }

    /**
     * Called by postWall only on success, with the parsed wall post result.
     */
    public interface SuccessPostListener {
        void onSuccess(VKWallPostResult parsedModel);
    }
}
