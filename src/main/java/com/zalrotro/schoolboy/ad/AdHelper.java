/*
 * Controls the ads for one activity: a bottom AdMob banner, full-screen interstitials and Fyber
 * rewarded videos that grant steps. The constructor starts the interstitial and banner loads and
 * starts Fyber. onResume then decides whether the banner is visible and may show a randomly chosen
 * full-screen ad that is ready. For rewarded video, requestVideo stores the intent Fyber returns,
 * hasStepsVideo reports whether one is available, showStepsVideo launches it, and onActivityResult
 * credits the configured steps. Visibility and availability checks read the ads section of the
 * user config together with the user's ads-block flag.
 */
package com.zalrotro.schoolboy.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.model.SBConfig;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.ui.FrameLL;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AdHelper {
    /**
     * Lets onActivityResult tell the rewarded-video result apart from other activity results.
     */
    private static final int REWARDED_VIDEO_REQUEST_CODE = 5678;
    public FullScreenAdManager mFullScreenAdmobManager = new FullScreenAdManager() {
        private InterstitialAd mInterstitialAd;


        // mInterstitialAd is created in init, so load and the other methods must not run before
        // init.
        private void load() {
            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitialAd.loadAd(adRequest);
        }

        @Override
        public void init(Activity activity) {
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(activity.getString(R.string.ad_unit_id));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Logger.logEvent("eGameScreen_admob_interstial_hide");
                    load();
                }

                @Override
                public void onAdLeftApplication() {
                    Logger.logEvent("eGameScreen_admob_interstial_click");
                }

                @Override
                public void onAdOpened() {
                    Logger.logEvent("eGameScreen_admob_interstial_show");

                }
            });
        }

        @Override
        public boolean isReady() {
            boolean result = false;

            if (config.getAds().getFs().isStatus()) {
                result = mInterstitialAd.isLoaded();
                if (!result && !mInterstitialAd.isLoading()) {
                    load();
                }
            }
            return result;
        }

        @Override
        public void show() {
            mInterstitialAd.show();
        }
    };
    private final SBConfig config;
    private final Activity mActivity;
    private Intent rewardedVideoIntent;
    private boolean mIsBannerLoaded = false;
    /**
     * Read when the object is built, so initSingletons must already have run.
     */
    private UserDataManager um = App.getInstance().getUserDataManager();
    private FrameLL mFrameLL;
    /**
     * Holds at most one playable video intent. Any error or unavailable result clears it, so
     * hasStepsVideo then returns false.
     */
    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onRequestError(RequestError requestError) {
            rewardedVideoIntent = null;
        }

        @Override
        public void onAdAvailable(Intent intent) {
            rewardedVideoIntent = intent;
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            rewardedVideoIntent = null;
        }
    };
    private AdView mAdView;
    /**
     * Field initializers run in textual order, so this array must stay below
     * mFullScreenAdmobManager, or it would capture null.
     */
    private FullScreenAdManager[] mFullScreenAdManagers = {
            mFullScreenAdmobManager
    };

    public AdHelper(FrameLL frameLL, AdView adView, final Activity activity) {
        mFrameLL = frameLL;
        mAdView = adView;
        mActivity = activity;
        config = App.getInstance().getUserDataManager().getConfig();
        mFullScreenAdmobManager.init(activity);
        loadBanner();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mIsBannerLoaded = true;
                // The banner is shown only after it has actually loaded, and only if ads are not
                // blocked and GameManager allows the bottom banner.
                tryShowBottomBanner();
            }

            @Override
            public void onAdOpened() {
                // A banner click is reported to GameManager and a fresh banner is requested.
                App.getInstance().getGameManager().bottomBannerClick();
                loadBanner();
            }
        });
        Fyber.with(mActivity.getString(R.string.fyber_app), mActivity)
                .withSecurityToken(mActivity.getString(R.string.fyber_token))
                .start();
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    private void tryShowBottomBanner() {
        // A failed check hides mFrameLL as well as the banner.
        if (mAdView == null) return;

        if (mIsBannerLoaded && !um.isAdsBlock() && App.getInstance().getGameManager().isBottomBannerVisible()) {
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
            mFrameLL.setVisibility(View.GONE);
        }
    }

    public void checkSecret() {
        SBConfig.Banner banner = App.getInstance().getUserDataManager().getConfig().getAds().getBanner();
        // mFrameLL is shown only while the banner is visible, the config banner status is on, and
        // CodeUtils.checkLimit accepts the banner's ch value.
        if (mAdView.getVisibility() == View.VISIBLE && banner.isStatus() && CodeUtils.checkLimit(banner.getCh())) {
            mFrameLL.setVisibility(View.VISIBLE);
        } else {
            mFrameLL.setVisibility(View.GONE);
        }
    }

    public boolean hasStepsVideo() {
        return App.getInstance().getUserDataManager().getConfig().getAds().getRewardedVideo().isStatus() && rewardedVideoIntent != null;
    }

    public void hideBanner() {
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Steps are credited only for RESULT_OK with this request code and an ENGAGEMENT_STATUS of
        // "CLOSE_FINISHED". For example, a configured reward of 50 raises the steps value by 50,
        // and UpdateUiEvent tells listeners to refresh.
        if (resultCode == Activity.RESULT_OK && requestCode == REWARDED_VIDEO_REQUEST_CODE) {
            String engagementStatus = data.getStringExtra("ENGAGEMENT_STATUS");
            if ("CLOSE_FINISHED".equals(engagementStatus)) {
                UserDataManager um = App.getInstance().getUserDataManager();
                long rewarded = um.getConfig().getAds().getRewardedVideo().getRewarded();
                um.getStepsParam().plusValue(rewarded);
                EventBus.getDefault().post(new UpdateUiEvent());
            }
        }
    }

    /**
     * Always returns false, so the back press is never consumed here.
     */
    public boolean onBackPressed() {
        return false;
    }


    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void onResume(boolean isAllowFullAd) {
        if (mAdView != null) {
            tryShowBottomBanner();
            mAdView.resume();
            // If a banner load is not already in progress, a new one starts on resume.
            if (!mAdView.isLoading()) {
                loadBanner();
            }
        }

        ArrayList<FullScreenAdManager> readyList = new ArrayList<FullScreenAdManager>();

        // isReady is called on every manager before the permission check, so even a resume that
        // shows no ad still starts interstitial loads.
        for (FullScreenAdManager m : mFullScreenAdManagers) {
            if (m.isReady()) {
                readyList.add(m);
            }
        }

        if (isAllowFullAd && !um.isAdsBlock()) {
            SBConfig.Banner fs = config.getAds().getFs();
            if (fs.isStatus() && CodeUtils.checkLimit(fs.getCh()) && !readyList.isEmpty()) {
                // One ready manager is picked at random. With only the AdMob manager registered,
                // that manager is chosen whenever it is ready.
                FullScreenAdManager fullScreenAdManager = CodeUtils.getRandomItem(readyList);
                fullScreenAdManager.show();
            }
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Asks Fyber for a video only when rewarded video is enabled and no intent is already held,
     * which avoids duplicate requests.
     */
    public void requestVideo() {
        if (App.getInstance().getUserDataManager().getConfig().getAds().getRewardedVideo().isStatus()) {
            if (rewardedVideoIntent == null) {
                RewardedVideoRequester.create(requestCallback).request(mActivity);
            }
        }
    }

    /**
     * Call only when hasStepsVideo() is true. The intent is cleared after launch, so each video
     * intent is used once and requestVideo must fetch the next one.
     */
    public void showStepsVideo() {
        mActivity.startActivityForResult(rewardedVideoIntent, REWARDED_VIDEO_REQUEST_CODE);
        rewardedVideoIntent = null;
    }

    public interface FullScreenAdManager {
        void init(Activity activity);

        boolean isReady();

        void show();
    }
}
