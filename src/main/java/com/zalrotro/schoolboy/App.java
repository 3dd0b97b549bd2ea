/*
 * Holds the process-wide state that the rest of the app reads through the static getInstance().
 * onCreate turns on crash reporting and analytics, publishes the instance, loads the rules
 * dictionary from private storage (seeding it from the bundled raw resource the first time), and
 * builds the request interceptor that stamps every API call. initSingletons must run after
 * onCreate, because it needs the loaded rules and the interceptor, and it supplies the device id
 * that the managers and interceptor share. The store and the Retrofit Api are created lazily on
 * first access, and the save methods write JSON that later loads read back.
 */
package com.zalrotro.schoolboy;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalrotro.schoolboy.api.Api;
import com.zalrotro.schoolboy.helper.GameSounds;
import com.zalrotro.schoolboy.helper.VkHelper;
import com.zalrotro.schoolboy.model.GameManager;
import com.zalrotro.schoolboy.model.SBRules;
import com.zalrotro.schoolboy.model.SBStore;
import com.zalrotro.schoolboy.model.SBStoreItem;
import com.zalrotro.schoolboy.model.StepsManager;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.applinks.AppLinkData;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import io.fabric.sdk.android.Fabric;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class App extends Application {
    public static final String DIC_FILE_NAME = "dic";
    public static final String STORE_FILE = "STORE_FILE";
    /**
     * Assigned in onCreate, so getInstance() returns null for any code that runs before that.
     */
    private static App instance;
    ApiInterceptor mApiInterceptor;
    private Api mApi;
    private GameSounds gameSounds;
    private Gson gson = new Gson();
    private SBStore store;
    private UserDataManager mUserDataManager;
    private StepsManager mStepsManager;
    private GameManager mGameManager;
    private SBRules mRules;

    public static App getInstance() {
        return instance;
    }

    private void initFirstState() {
    }

    /**
     * Reads the JSON dictionary from the private file DIC_FILE_NAME, which saveNewRules can
     * replace.
     */
    private void initRules() {
        try {
            FileInputStream fis = App.this.openFileInput(DIC_FILE_NAME);
            mRules = gson.fromJson(new InputStreamReader(fis), SBRules.class);
        } catch (FileNotFoundException e) {
            // No local rules yet: copy the bundled dictionary and read it again
            try {
                // On first launch the private file does not exist yet, so the bundled R.raw.dic2
                // is copied into it. The recursive call then reads that copy, and the copy now
                // exists, so the call ends there.
                FileOutputStream fos = openFileOutput(DIC_FILE_NAME, Context.MODE_PRIVATE);
                CodeUtils.copyFile(fos, getResources().openRawResource(R.raw.dic2));
                initRules();
            } catch (IOException e1) {
                // If the copy fails, the rules are parsed straight from the raw resource, and
                // nothing is saved for the next launch.
                mRules = gson.fromJson(new InputStreamReader(getResources().openRawResource(R.raw.dic2)), SBRules.class);
            }
        }
    }

    /**
     * Builds the Retrofit proxy once and then reuses it. It keeps a reference to mApiInterceptor,
     * so setDeviceId calls made later still affect requests sent through the cached Api.
     */
    public Api getApi() {
        if (mApi == null) {
            OkHttpClient okHttpClient = new OkHttpClient();
            // Read, connect and write timeouts are each 5 seconds.
            okHttpClient.setReadTimeout(5, TimeUnit.SECONDS);
            okHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
            okHttpClient.setWriteTimeout(5, TimeUnit.SECONDS);

            // A system property named api.endpoint overrides the base URL. Without it,
            // CodeUtils.isRelease() chooses between the release host and the dev host.
            RestAdapter.Builder builder = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setEndpoint(System.getProperty("api.endpoint", CodeUtils.isRelease() ? "https://p.api.example/api" : "https://dev.p.api.example/api"))
                    .setClient(new OkClient(okHttpClient))
                    .setRequestInterceptor(mApiInterceptor);

            mApi = builder.build().create(Api.class);
        }
        return mApi;
    }

    public ApiInterceptor getApiInterceptor() {
        return mApiInterceptor;
    }

    public GameManager getGameManager() {
        return mGameManager;
    }

    public GameSounds getGameSounds() {
        return gameSounds;
    }

    public Gson getGson() {
        return gson;
    }

    public SBRules getRules() {
        return mRules;
    }

    public StepsManager getStepsManager() {
        return mStepsManager;
    }

    /**
     * Returns null until saveShop has written STORE_FILE. Once loaded, the store stays cached, and
     * later saveShop calls do not replace it.
     */
    public SBStore getStore() {
        if (store == null) {
            try {
                FileInputStream fis = App.this.openFileInput(STORE_FILE);
                store = gson.fromJson(new InputStreamReader(fis), SBStore.class);
                // Each item's Type is set from the list that holds it: premium packs, features or
                // regular packs.
                for (SBStoreItem storeItem : store.getPremiumPacks()) {
                    storeItem.setType(SBStoreItem.Type.PREMIUM);
                }
                for (SBStoreItem storeItem : store.getFeatures()) {
                    storeItem.setType(SBStoreItem.Type.FEATURES);
                }
                for (SBStoreItem storeItem : store.getRegularPacks()) {
                    storeItem.setType(SBStoreItem.Type.REGULAR);
                }
            } catch (FileNotFoundException e) {
            }
        }
        return store;
    }

    public UserDataManager getUserDataManager() {
        return mUserDataManager;
    }

    public ApiInterceptor getmApiInterceptor() {
        return mApiInterceptor;
    }

    /**
     * Requires onCreate to have run, because it uses mRules and mApiInterceptor. GameManager and
     * StepsManager share the same UserDataManager. Replacing the interceptor's initial device id
     * here changes the query parameter on all later requests.
     */
    public void initSingletons(final String deviceId) {
        mUserDataManager = new UserDataManager(this, deviceId);
        mGameManager = new GameManager(mUserDataManager, mRules);
        mStepsManager = new StepsManager(mUserDataManager);
        getInstance().getApiInterceptor().setDeviceId(deviceId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is switched off when CodeUtils.isDev() is true.
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(CodeUtils.isDev())
                        .build())
                .build();
        Fabric.with(this, crashlyticsKit);

        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, getString(R.string.flurry_id));

        // Set before initRules and the interceptor are built, so code reached from here can
        // already call getInstance().
        instance = this;
        VkHelper.init(this);
        initRules();

        String versionName = "";
        try {
            PackageInfo packageInfo = App.this.getPackageManager().getPackageInfo(App.this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The device id starts as "WITHOUT_ACCESS" until initSingletons sets it. The version text
        // is formatted as "1.0.2(17)". The locale is the language code of the current locale, such
        // as "en".
        mApiInterceptor = new ApiInterceptor(
                "WITHOUT_ACCESS", // device_id будет установлен чуть позже
                "com.zalrotro.president",
                String.format(Locale.ENGLISH, "%s(%d)", "1.0.2", 17),
                CodeUtils.getCurrentLocale(this).getLanguage()
        );

        gameSounds = new GameSounds(this);

        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

                    }
                });

        initFirstState();
    }

    /**
     * Overwrites the dictionary file with the raw JSON text but leaves mRules unchanged, so the
     * new rules apply only once initRules reads the file again.
     */
    public void saveNewRules(String rulesJson) throws IOException {
        FileOutputStream fos = openFileOutput(App.DIC_FILE_NAME, Context.MODE_PRIVATE);
        fos.write(rulesJson.getBytes());
        fos.close();
    }

    /**
     * Serializes the store with the shared Gson and overwrites STORE_FILE, which getStore reads
     * when its cache is empty.
     */
    public void saveShop(SBStore store) throws IOException {
        FileOutputStream fos = openFileOutput(App.STORE_FILE, Context.MODE_PRIVATE);
        fos.write(gson.toJson(store).getBytes());
        fos.close();
    }

    public static class ApiInterceptor implements RequestInterceptor {
        private String deviceId;
        private String appId;
        private String appVersion;
        private String locale;

        public ApiInterceptor(String deviceId, String appId, String appVersion, String locale) {
            this.deviceId = deviceId;
            this.appId = appId;
            this.appVersion = appVersion;
            this.locale = locale;
        }

        public String getDeviceId() {
            return deviceId;
        }

        /**
         * Plain concatenation with no separator, e.g. "abc" + "com.zalrotro.president" +
         * "1.0.2(17)" gives "abccom.zalrotro.president1.0.2(17)".
         */
        public String getParamsString() {
            // The device id is part of this string, so the result changes after setDeviceId.
            return deviceId + appId + appVersion;
        }

        @Override
        public void intercept(RequestInterceptor.RequestFacade request) {
            // Called for every request. It appends five query parameters, passing the values as
            // already encoded, so Retrofit does not escape them again.
            request.addEncodedQueryParam("device_id", deviceId);
            request.addEncodedQueryParam("app_id", appId);
            request.addEncodedQueryParam("app_version", appVersion);
            request.addEncodedQueryParam("locale", locale);
            request.addEncodedQueryParam("platform", "android");
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
