/*
 * Shows a full-screen promotional image for another app and records whether the user follows it or
 * closes it. `start` passes an `SBOurAds` into the activity as a parcelable extra. `onCreate`
 * reads it back, loads its icon with Picasso and logs an open event. The two click handlers each
 * log an event with the same `app_id` and `icon_id` parameters, store the ad's redirect link in
 * the user data manager under a different setter, and then finish.
 */
package com.zalrotro.schoolboy.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.model.SBOurAds;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class OurAdsActivity extends FragmentActivity {

    public final static String ADS_PARAM = "ADS_PARAM";

    /**
     * Read from the launching intent in `onCreate`; every other method dereferences it, so it must
     * be set before any of them run.
     */
    private SBOurAds mSbOurAds;

    public static void start(Context context, SBOurAds ours) {
        Intent intent = new Intent(context, OurAdsActivity.class);
        intent.putExtra(ADS_PARAM, ours);
        context.startActivity(intent);
    }

    /**
     * Builds the parameters shared by all three logged events, such as the open, install and
     * cancel events, from the ad's `app_id` and `icon_id`.
     */
    private Map<String, String> logparams() {
        return CodeUtils.paramsToMap(
                "app_id", mSbOurAds.getAds_fs().getApp_id(),
                "icon_id", mSbOurAds.getAds_fs().getIcon_id()
        );
    }

    public void clickImage(View v) {
        Logger.logEvent("eOUR_FULLSCREEN_ADS__INSTALL_BY_VIEW", logparams());
        App app = App.getInstance();
        app.getUserDataManager().setOurShowAds(mSbOurAds.getAds_fs().getRedirect_link());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSbOurAds.getAds_fs().getRedirect_link()));
        // If no installed app can open the redirect link, the exception is swallowed and the
        // activity still finishes below.
        try {
            startActivity(intent);
        } catch(Exception e) {
        }
        finish();
    }

    public void close(View v) {
        Logger.logEvent("eOUR_FULLSCREEN_ADS__CANCEL", logparams());
        App app = App.getInstance();
        app.getUserDataManager().setOurLaterAds(mSbOurAds.getAds_fs().getRedirect_link());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_ads);

        findViewById(R.id.activity_our_ads_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(v);
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.activity_our_ads_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickImage(v);
            }
        });

        // The click listeners above only fire after `onCreate` returns, so assigning the ad here
        // is early enough for them. It must precede the Picasso load and the open log, which both
        // read it.
        mSbOurAds = getIntent().getParcelableExtra(ADS_PARAM);
        Picasso.with(this).load(mSbOurAds.getAds_fs().getIcon_link()).into(imageView);

        Logger.logEvent("eOUR_FULLSCREEN_ADS__OPEN", logparams());
    }
}
