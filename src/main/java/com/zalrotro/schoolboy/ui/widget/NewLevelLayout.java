/*
 * Builds a new-level overlay showing the current level number from GameManager, an icon for each
 * name in the user's new-actions set, and a share button labelled with the revenue amount from the
 * config. startAnimation(parent) records the open time and starts the fade, the rotating rays and
 * the coin animation. When the fade ends, the view removes itself unless a share has started. Taps
 * call dismiss, which does nothing during the first CLOSE_BLOCK_TIME milliseconds. While attached,
 * the view listens on the default EventBus for share results, the end of VK loading and task
 * failures.
 */
package com.zalrotro.schoolboy.ui.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.helper.VkHelper;
import com.zalrotro.schoolboy.model.GameManager;
import com.zalrotro.schoolboy.model.SBShare;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.task.ShareTask;
import com.zalrotro.schoolboy.task.events.FailTaskEvent;
import com.zalrotro.schoolboy.ui.MainActivity;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.zalrotro.schoolboy.utils.UiUtils;
import com.dravonor.progressview.ProgressView;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewLevelLayout extends RelativeLayout {

    /**
     * Minimum time in milliseconds, here four seconds, between startAnimation and a dismiss that
     * takes effect.
     */
    final private static long CLOSE_BLOCK_TIME = 4000;
    private Animation fadeInOut;
    private ValueAnimator valueAnimator;
    private EventBus eventBus = EventBus.getDefault();
    private ProgressView progressView;
    /**
     * Set to true once an upload starts. It keeps the fade's end from removing the view, and it
     * lets dismiss remove it instead.
     */
    private boolean sharing = false;
    /**
     * Written by startAnimation, which must run before dismiss, because dismiss also cancels the
     * valueAnimator created there.
     */
    private long openMils;

    public NewLevelLayout(Context context) {
        super(context);
        init(context);
    }

    public NewLevelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewLevelLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.new_level_layout, this, true);
        // Both managers are read when the view is constructed, so the level and items shown are
        // those current at creation, not when the animation starts.
        GameManager gameManager = App.getInstance().getGameManager();
        UserDataManager userManager = App.getInstance().getUserDataManager();

        TextView text = (TextView) findViewById(R.id.new_level_text);
        text.setText(String.valueOf(gameManager.getCurrentLevel().getLevel()));
        TextView contentAvailable = (TextView) findViewById(R.id.new_level_content_available);
        Set<String> items = userManager.getNewActions().getSet();
        int padding = CodeUtils.dpToPx(5);
        // Each name in the set becomes an ImageView with 5 dp padding on the left and right, in
        // the set's iteration order. Its picture comes from CodeUtils.imageIdByName. An empty set
        // hides the "content available" label and adds no icons.
        if (items.size() > 0) {
            contentAvailable.setVisibility(VISIBLE);
            LinearLayout itemsView = (LinearLayout) findViewById(R.id.new_level_items);
            for (String item : userManager.getNewActions().getSet()) {
                ImageView imageView = new ImageView(getContext());
                imageView.setPadding(padding, 0, padding, 0);
                imageView.setImageResource(CodeUtils.imageIdByName(getContext(), item));
                itemsView.addView(imageView);
            }
        } else {
            contentAvailable.setVisibility(GONE);
        }
        progressView = (ProgressView) findViewById(R.id.new_level_sharing_progress);
        // One share config feeds the info text, the button label and the list of images to upload.
        final SBShare shareData = userManager.getConfig().getShareData();
        ((TextView) findViewById(R.id.new_level_sharing_text)).setText(shareData.getInfo());
        TextView btn = (TextView) findViewById(R.id.new_level_sharing_button);
        btn.setText(String.format(context.getString(R.string.new_level_share), shareData.getRevenue().getAmount()));
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A random image from the share list is uploaded. If it comes back empty or null,
                // the click does nothing and sharing stays false.
                String imageUrl = CodeUtils.getRandomItem(shareData.getImages());
                if (!TextUtils.isEmpty(imageUrl)) {
                    sharing = true;
                    // The cast requires this view's context to be a MainActivity.
                    VkHelper.uploadPhoto((MainActivity) context, imageUrl, false);
                    progressView.showProgress();
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Calls within CLOSE_BLOCK_TIME of startAnimation are ignored. After that, the rays stop and
     * the fade is cleared. The view removes itself from its parent only if sharing is true.
     */
    public void dismiss() {
        if (System.currentTimeMillis() - openMils >= CLOSE_BLOCK_TIME) {
            valueAnimator.cancel();
            clearAnimation();
            if (sharing) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach ties delivery to the window lifetime.
        // Sticky events posted before registering are delivered as soon as register runs.
        eventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        eventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Sizes the rays bitmap so half its height reaches from parent's center to a corner, then
     * centers it and turns it about that center. For example, a 720x1280 parent gives radius
     * sqrt(360²+640²) ≈ 734.3, so a 300-pixel-high bitmap gets scale ≈ 4.90.
     */
    private ValueAnimator startRaysAnimation(ImageView view, final ViewGroup parent) {
        view.setScaleType(ImageView.ScaleType.MATRIX);
        final Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
        double radius = Math.sqrt(Math.pow(parent.getHeight() / 2f, 2f) + Math.pow(parent.getWidth() / 2f, 2f));
        float scale = (float) (radius / (bmp.getHeight() / 2f));
        final Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        float translateX = -((bmp.getWidth() * scale) - parent.getWidth()) / 2f;
        float translateY = -((bmp.getHeight() * scale) - parent.getHeight()) / 2f;
        matrix.postTranslate(translateX, translateY);
        view.setImageMatrix(matrix);
        // 36000 degrees over 600000 ms is 100 turns in ten minutes, one every six seconds. The
        // identity interpolator below keeps the speed even.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 360f * 100f);
        valueAnimator.setDuration(1000 * 600);
        valueAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        // If the rays view has been collected, the next update cancels the animator instead of
        // drawing.
        final WeakReference<ImageView> weakRays = new WeakReference<>(view);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private float currentValue = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ImageView rays = weakRays.get();
                if (rays != null && parent != null) {
                    // Only the change since the last frame is rotated in, because postRotate
                    // accumulates. For example, values 30 then 33 add 30 and then 3 degrees.
                    float delta = (float) animation.getAnimatedValue() - currentValue;
                    currentValue = (float) animation.getAnimatedValue();
                    matrix.postRotate(delta, parent.getWidth() / 2f, parent.getHeight() / 2f);
                    rays.setImageMatrix(matrix);
                } else {
                    animation.cancel();
                }
            }
        });
        valueAnimator.start();
        return valueAnimator;
    }

    public void startAnimation(final ViewGroup parent) {
        // The open time is taken first, so the close block counts from the moment the overlay
        // starts.
        openMils = System.currentTimeMillis();
        fadeInOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_out_level);
        startAnimation(fadeInOut);
        // parent should already be laid out, because its size sets the rays' scale and rotation
        // center.
        valueAnimator = startRaysAnimation((ImageView) findViewById(R.id.new_level_rays), parent);

        fadeInOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // While sharing is true, the end of the fade leaves both the rays and the view in
                // place.
                if (!sharing) {
                    valueAnimator.cancel();
                    parent.removeView(NewLevelLayout.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        Animation coinsAnim = AnimationUtils.loadAnimation(getContext(), R.anim.coins_new_level);
        // The coins run their own animation on a child view, separate from the overlay's fade.
        findViewById(R.id.new_level_coins).startAnimation(coinsAnim);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ShareTask.ShareEvent event) {
        // Only the "new_level" share type is handled. The sticky copy is removed so it is not
        // delivered again to later subscribers. dismiss then still applies its usual time check.
        if ("new_level".equals(event.getShareType())) {
            EventBus.getDefault().removeStickyEvent(event);
            dismiss();
            Toast.makeText(getContext(), R.string.share_money_will_be_added, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MainActivity.HideVkSharingLoadingEvent event) {
        // Any such sticky event is consumed and the progress indicator is switched back to the
        // content.
        eventBus.removeStickyEvent(event);
        progressView.showContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FailTaskEvent event) {
        // This event is not sticky, so failures posted while detached are missed. Only the
        // VkHelper.SHARE_TASK tag is handled, and the context must be an Activity.
        if (VkHelper.SHARE_TASK.equals(event.getTag())) {
            // The content is restored before the error is shown, so the progress indicator is not
            // left visible.
            progressView.showContent();
            UiUtils.showException((Activity) getContext(), event.getException());
        }
    }

}
