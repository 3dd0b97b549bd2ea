/*
 * Draws a full-size overlay for one bonus: title, image, description and a "+value" line over a
 * background of turning rays. start() runs a short fade on the whole view and, alongside it, a
 * long ValueAnimator that rotates the rays image. When the fade ends, the rotation is cancelled,
 * the view removes itself from parent, and the optional OnDismissListener is told. parent should
 * already be laid out, because the ray sizing reads its width and height. With zero size, the
 * scale works out to 0 and the rays are not visible.
 */
package com.zalrotro.schoolboy.ui.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.model.SBBonus;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class BonusLayout extends RelativeLayout {

    private TextView title, text;
    private ImageView logo;
    private TextView value;
    private Animation fadeInOut;
    /**
     * Both animations are created in start() and tied together there: the fade's end callback
     * cancels this animator.
     */
    private ValueAnimator valueAnimator;

    public BonusLayout(Context context) {
        super(context);
        init(context);
    }

    public BonusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BonusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with attachToRoot true makes the layout's children children of this view,
        // which is why findViewById on this works right after.
        LayoutInflater.from(context).inflate(R.layout.bonus_layout, this, true);
        title = (TextView) findViewById(R.id.bonus_title);
        logo = (ImageView) findViewById(R.id.bonus_logo);
        text = (TextView) findViewById(R.id.bonus_text);
        value = (TextView) findViewById(R.id.bonus_value);
    }

    /**
     * Scales the rays bitmap so half its height equals the distance from parent's center to a
     * corner, so it covers parent at every angle. It then centers the bitmap and rotates it about
     * that center. For example, a 1080x1920 parent gives radius sqrt(540²+960²) ≈ 1101.4, so a
     * 400-pixel-high bitmap gets scale ≈ 5.51.
     */
    private ValueAnimator startRaysAnimation(ImageView view, final ViewGroup parent) {
        view.setScaleType(ImageView.ScaleType.MATRIX);
        // The cast needs the rays drawable to be a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        final Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
        double radius = Math.sqrt(Math.pow(parent.getHeight() / 2f, 2f) + Math.pow(parent.getWidth() / 2f, 2f));
        float scale = (float) (radius / (bmp.getHeight() / 2f));
        final Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // This centers the scaled image. With width 400 and scale 5.51, the image is about 2204
        // wide, so a 1080-wide parent gives translateX ≈ -(2204-1080)/2 = -562.
        float translateX = -((bmp.getWidth() * scale) - parent.getWidth()) / 2f;
        float translateY = -((bmp.getHeight() * scale) - parent.getHeight()) / 2f;
        matrix.postTranslate(translateX, translateY);
        view.setImageMatrix(matrix);
        // Runs from 0 to 36000 degrees, which is 100 turns, over 600000 ms (ten minutes), so each
        // turn takes six seconds.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 360f * 100f);
        valueAnimator.setDuration(1000 * 600);
        // Returning the input unchanged makes the timing linear, so the speed is even instead of
        // following the default accelerate-decelerate easing.
        valueAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        // A weak reference lets the rays view be collected while the animator still runs. Once it
        // is gone, the next update cancels the animator.
        final WeakReference<ImageView> weakRays = new WeakReference<>(view);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private float currentValue = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ImageView rays = weakRays.get();
                if (rays != null && parent != null) {
                    // Only the change since the previous frame is applied, because postRotate adds
                    // to the rotation already in the matrix. For example, animated values 10 then
                    // 12 apply rotations of 10 and then 2.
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

    /**
     * bonus must be non-null, because its getters are called without checks. listener may be null.
     */
    public void start(final ViewGroup parent, SBBonus.SBBonusInner bonus, final OnDismissListener listener) {
        fadeInOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_out_short);
        startAnimation(fadeInOut);
        valueAnimator = startRaysAnimation((ImageView) findViewById(R.id.bonus_rays), parent);

        fadeInOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The rotation is cancelled before removal so the animator does not keep updating
                // a view that has left the screen.
                valueAnimator.cancel();
                parent.removeView(BonusLayout.this);
                if (listener != null) {
                    listener.onDismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        title.setText(bonus.getTitle());
        Picasso.with(parent.getContext())
                .load(bonus.getImage())
                .placeholder(R.drawable.bitva_promo_logo)
                .transform(CodeUtils.XHDPI_TRANSFORM)
                .into(logo);
        text.setText(bonus.getInfo());
        // Prefixes the value with a plus sign. For example, a value of 50 shows as "+50".
        value.setText(String.format("+%s", bonus.getValue()));
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
