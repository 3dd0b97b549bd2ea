package com.zalrotro.schoolboy.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.zalrotro.schoolboy.App;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Static helpers shared by the screens, tasks and managers.
 */
public class CodeUtils {

    private static final String TAG = "CodeUtils";
    private static final Random RANDOM = new Random();

    /**
     * Scales a bitmap drawn for xhdpi (density 2.0) to the device density. The source comes back
     * unchanged when the size stays the same; otherwise it is recycled, as Picasso requires.
     */
    public static final Transformation XHDPI_TRANSFORM = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            float scale = Resources.getSystem().getDisplayMetrics().density / 2f;
            int width = Math.round(source.getWidth() * scale);
            int height = Math.round(source.getHeight() * scale);
            if (width <= 0 || height <= 0 || (width == source.getWidth() && height == source.getHeight())) {
                return source;
            }
            Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            return "xhdpi_transform";
        }
    };

    /**
     * Release means the app is not debuggable. App.onCreate asks (through isDev) before its
     * instance is set; with no App yet the build counts as not release, so nothing throws.
     */
    public static boolean isRelease() {
        App app = App.getInstance();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static boolean isDev() {
        return !isRelease();
    }

    @SuppressWarnings("deprecation")
    public static Locale getCurrentLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * Copies everything from in to out, then closes both streams.
     */
    public static void copyFile(OutputStream out, InputStream in) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    /**
     * URL-encodes a query value as UTF-8.
     */
    public static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Request signature: lower-case hex MD5 of the parts joined with no separator.
     */
    public static String generateUID(String... parts) throws SignatureException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            if (parts != null) {
                for (String part : parts) {
                    if (part != null) {
                        digest.update(part.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new SignatureException(e);
        }
    }

    /**
     * Pairs of key, value. A trailing key without a value is skipped.
     */
    public static Map<String, String> paramsToMap(String... params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            for (int i = 0; i + 1 < params.length; i += 2) {
                map.put(params[i], params[i + 1]);
            }
        }
        return map;
    }

    /**
     * Runs the call on a pool thread. Fire and forget: a failure is only logged, so it cannot
     * kill the app from a background thread.
     */
    public static void executeAsync(final Runnable runnable) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    Log.w(TAG, "async call failed", e);
                }
            }
        });
    }

    public static int rndInt(int bound) {
        return bound > 0 ? RANDOM.nextInt(bound) : 0;
    }

    public static <T> T getRandomItem(List<T> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        return items.get(RANDOM.nextInt(items.size()));
    }

    public static <T> T getRandomItem(T[] items) {
        if (items == null || items.length == 0) {
            return null;
        }
        return items[RANDOM.nextInt(items.length)];
    }

    /**
     * Chance gate: ch is a fraction (0..1), so 0.25 passes about one call in four; 0 never
     * passes and 1 or more always does.
     */
    public static boolean checkLimit(float ch) {
        return RANDOM.nextFloat() < ch;
    }

    /**
     * Groups digits by three with spaces: 1234567 gives "1 234 567".
     */
    public static String amountToString(long amount) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        symbols.setGroupingSeparator(' ');
        return new DecimalFormat("#,##0", symbols).format(amount);
    }

    /**
     * The payout period in Russian: 1 gives "день", 3 gives "3 дня", 5 gives "5 дней",
     * 21 gives "21 день".
     */
    public static String daysToString(int days) {
        if (days == 1) {
            return "день";
        }
        int mod10 = Math.abs(days) % 10;
        int mod100 = Math.abs(days) % 100;
        String word;
        if (mod10 == 1 && mod100 != 11) {
            word = "день";
        } else if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) {
            word = "дня";
        } else {
            word = "дней";
        }
        return days + " " + word;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Drawable id for a resource name, 0 when the name is empty or no such drawable exists.
     */
    public static int imageIdByName(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The fragment a FragmentPagerAdapter shows now, found by the tag the adapter gives it, or
     * null when it has not been created.
     */
    public static Fragment getCurrentPage(ViewPager pager, FragmentManager fragmentManager) {
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return null;
        }
        long itemId = pager.getCurrentItem();
        if (adapter instanceof FragmentPagerAdapter) {
            itemId = ((FragmentPagerAdapter) adapter).getItemId(pager.getCurrentItem());
        }
        return fragmentManager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + itemId);
    }

    /**
     * Opens a link in a viewer; a link without a scheme gets "http://".
     */
    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (Uri.parse(url).getScheme() == null) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no viewer for " + url, e);
        }
    }

    public static void sendEmail(String[] to, String subject, String text, String chooserTitle, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Shakes the view sideways to show the input was not accepted.
     */
    public static void wrongInputAnimation(View view) {
        TranslateAnimation shake = new TranslateAnimation(0, dpToPx(8), 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(3));
        view.startAnimation(shake);
    }
}
