/*
 * Shows a selfie loaded from a file path and offers two ways to share it. The VK button shows a
 * progress view and passes the bitmap to `VkHelper.uploadPhoto`. EventBus events then report the
 * result: a "selfie" `ShareEvent` closes the dialog with a toast, while a failure or hide-loading
 * event restores the content. The other button closes the dialog and opens a chooser of every
 * `ACTION_SEND` target except the VK app, attaching the image and a random configured share text.
 * Subscriptions are active only between `onResume` and `onPause`.
 */
package com.zalrotro.schoolboy.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.helper.VkHelper;
import com.zalrotro.schoolboy.model.SBShare;
import com.zalrotro.schoolboy.task.ShareTask;
import com.zalrotro.schoolboy.task.events.FailTaskEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.zalrotro.schoolboy.utils.UiUtils;
import com.dravonor.progressview.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelfieDialog extends NoTitleDialog {

    public static final String TAG = "SelfieDialog";
    public static final String IMAGE_KEY = "IMAGE_KEY";

    /**
     * Assigned in `onViewCreated`; the event handlers use it and can only run after `onResume`,
     * which follows view creation.
     */
    private ProgressView progress;
    private EventBus eventBus = EventBus.getDefault();

    public static SelfieDialog newInstance(String uri) {
        SelfieDialog dialog = new SelfieDialog();
        Bundle args = new Bundle();
        args.putString(IMAGE_KEY, uri);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Sticky delivery means a share result posted while the dialog was paused still arrives on the
     * next register. Removing the sticky event stops it from being delivered again.
     * `dismissAllowingStateLoss` does not throw if the fragment's state was already saved.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ShareTask.ShareEvent event) {
        if("selfie".equals(event.getShareType())) {
            EventBus.getDefault().removeStickyEvent(event);
            dismissAllowingStateLoss();
            Toast.makeText(getActivity(), R.string.share_money_will_be_added, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FailTaskEvent event) {
        // Only failures tagged with the VK share task are handled; other failing tasks are ignored
        // here.
        if(VkHelper.SHARE_TASK.equals(event.getTag())) {
            progress.showContent();
            UiUtils.showException(getActivity(), event.getException());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MainActivity.HideVkSharingLoadingEvent event) {
        eventBus.removeStickyEvent(event);
        progress.showContent();
    }

    /**
     * Unregistering on pause pairs with registering on resume, so handlers never touch views while
     * the dialog is paused.
     */
    @Override
    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(this);
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_selfie;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClose(view);

        progress = (ProgressView) view.findViewById(R.id.progress);

        final String path = getArguments().getString(IMAGE_KEY);
        // `BitmapFactory.decodeFile` returns null when the file cannot be decoded, and in that
        // case the image view shows nothing and the VK upload receives null.
        final Bitmap bitmap = BitmapFactory.decodeFile(path);
        ImageView imageView = (ImageView) view.findViewById(R.id.selfie_image);
        imageView.setImageBitmap(bitmap);

        view.findViewById(R.id.selfie_vk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.showProgress();
                // The cast requires that the host activity is a `MainActivity`.
                VkHelper.uploadPhoto((MainActivity) getActivity(), bitmap, true);
            }
        });

        final SBShare shareData = App.getInstance().
                getUserDataManager().getConfig().getShareData();

        TextView vkText = (TextView) view.findViewById(R.id.selfie_vk_text);
        vkText.setText(shareData.getInfo());

        view.findViewById(R.id.selfie_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();

                String text = "";
                // When the config has no share texts, the text stays at the empty initial value
                // above.
                if(shareData.getTexts() != null && shareData.getTexts().size() > 0) {
                    text = CodeUtils.getRandomItem(shareData.getTexts());
                }

                Intent intent = shareIntent(text, path);

                final List<ResolveInfo> matches = getActivity().getPackageManager().
                        queryIntentActivities(intent, 0);
                // For example, with three matching apps of which one is the VK app, two targeted
                // intents remain. The first becomes the chooser's main intent and the second goes
                // into `EXTRA_INITIAL_INTENTS`. If no targets are left, nothing is started.
                if (!matches.isEmpty()) {
                    // Offer every share target except the VK app, which has its own button
                    List<Intent> targeted = new ArrayList<>();
                    for (ResolveInfo info : matches) {
                        String packageName = info.activityInfo.packageName;
                        if(!packageName.toLowerCase().contains("com.vkontakte.android")) {
                            // Each target needs its own intent because `setComponent` and
                            // `setPackage` make it explicit for that one activity.
                            Intent newIntent = shareIntent(text, path);
                            newIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                            newIntent.setPackage(packageName);
                            targeted.add(newIntent);
                        }
                    }
                    if (!targeted.isEmpty()) {
                        Intent chooser = Intent.createChooser(targeted.remove(0), getActivity().getString(R.string.send_selfi_to));
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targeted.toArray(new Parcelable[]{}));
                        startActivity(chooser);
                    }
                }
            }
        });
    }

    private Intent shareIntent(String text, String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("image/jpeg");
        return intent;
    }
}
