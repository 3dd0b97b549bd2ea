/*
 * Keeps one player's game state in a SharedPreferences file named after the email. Counters are
 * PreferenceParam or NotInfinityPreferenceParam objects and owned items are
 * CollectionPreferencesParam sets, all built on the same preferences. Flags, timestamps and
 * strings are read and written directly by key. Several queries scan the five item collections
 * together. getData exports the whole store as a map, which restoreFromSave can write back. The
 * game config is parsed lazily and cached in memory.
 */
package com.zalrotro.schoolboy.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalrotro.schoolboy.R;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserDataManager {
    private static final String SAFE_DAYS_PARAM = "SAFE_DAYS_PARAM";

    private static final String CRISIS_PARAM = "CRISIS_PARAM";

    private static final String MUSIC_BACK_PARAM = "MUSIC_BACK_PARAM";

    private static final String CRISIS_IDLE_PARAM = "CRISIS_IDLE_PARAM";

    private static final String NEW_ACTION_PARAM = "NEW_ACTION_PARAM";

    private static final String NEW_ITEMS_PARAM = "NEW_ITEM_PARAM";

    private static final String NEW_SUB_CATEGORY_PARAM = "NEW_SUB_CATEGORY_PARAM";

    private static final String OUR_ADS_LATER_PARAM = "OUR_ADS_LATER_PARAM";

    private static final String OUR_ADS_SHOW_PARAM = "OUR_ADS_SHOW_PARAM";

    private static final String APP_CLOSING_TIME = "APP_CLOSING_TIME";

    private static final String GADGET_PARAM = "GADGET_PARAM";

    private static final String CAR_PARAM = "CAR_PARAM";

    private static final String VK_LOGIN_PARAM = "VK_LOGIN_PARAM";

    private static final String GIRL_PARAM = "GIRL_PARAM";

    private static final String BUSINESS_PARAM = "BUSINESS_PARAM";

    private static final String ADS_BANNER_HIDING_TIME = "ADS_BANNER_HIDING_TIME";

    private static final String REF_PARAM = "REF_PARAM";

    private static final String LAST_BANNER_CLICK_PARAM = "LAST_BANNER_CLICK_PARAM";

    private static final String FIRST_GAME_START_PARAM = "FIRST_GAME_START_PARAM";

    private static final String STUDY_PARAM = "STUDY_PARAM";

    private static final String HEALTH_PARAM = "HEALTH_PARAM";

    private static final String MOOD_PARAM = "MOOD_PARAM";

    private static final String MUSIC_PARAM = "MUSIC_PARAM";

    private static final String CONFIG_PARAM = "CONFIG_PARAM";

    private static final String RUB_PARAM = "RUB_PARAM";

    private static final String GOLD_PARAM = "GOLD_PARAM";

    /**
     * Each item's key is this prefix plus the item name, holding an int. getUnlockItem reads a
     * missing key as -1.
     */
    private static final String UNLOCK_ITEMS_PREFIX = "UNLOCK_ITEMS_PREFIX_";

    private static final String XP_PARAM = "XP_PARAM";

    private static final String STEP_PARAM = "STEP_PARAM";

    private static final String CLOTHE_PARAM = "CLOTHE_PARAM";

    private static final String ADS_BLOCK_PARAM = "ADS_BLOCK_PARAM";

    private final CollectionPreferencesParam mBusinessParam;

    private final CollectionPreferencesParam mClotheParam;

    private final CollectionPreferencesParam mCarParam;

    private final CollectionPreferencesParam mGirlParam;

    private final CollectionPreferencesParam mGadgetParam;
    private final CollectionPreferencesParam mNewActions;

    private final CollectionPreferencesParam mNewSubCategories;
    private final PreferenceParam mHealthParam;

    private final PreferenceParam mMoodParam;

    private final PreferenceParam mStudyParam;

    private final PreferenceParam mRubParam;

    private final PreferenceParam mGoldParam;

    private final PreferenceParam mStepsParam;

    private final PreferenceParam mXpParam;

    private final PreferenceParam mDayParam;

    /**
     * The action name is appended to form the key. The keys actually start with "DATA_ADD_", so
     * saved data depends on that exact text.
     */
    private static final String DATE_ADD_PREFIX = "DATA_ADD_";
    private final SharedPreferences mSharedPreferences;
    /**
     * Also part of the preferences file name, so each email gets its own separate store.
     */
    private String email;
    private final Context mContext;

    private static final String GOOGLE_PLAY_GAMES_PARAM = "GOOGLE_PLAY_GAMES_PARAM";
    private static final String DAY_PARAM = "DAY_PARAM";
    /**
     * getRef returns this until setRef stores another value, and isRefLoaded compares against it
     * to tell whether a real value was saved.
     */
    private static final String DEFAULT_REFERAL_LINK = "http://studio.example/sb?def";
    private static final int FIRST_HEALTH = 100;
    private static final int FIRST_GOLD = 200;
    private static final int FIRST_MOOD = 100;
    private static final int FIRST_RUB = 200;
    private static final int FIRST_STUDY = 100;
    private static final int FIRST_XP = 0;
    private static final int FIRST_STEPS = 400;

    private static final int FIRST_DAY = 0;

    public static final String INVISIBILITY_CLOAK_NAME = "invisibility_cloak";
    /**
     * Public because StepsManager uses it to work out how long the steps take to fill up.
     */
    public static final int MAX_STEPS = 300;
    /**
     * Default value for the clothe collection, set in the constructor.
     */
    public static final String GRANDMA_STYLE = "impress_1";
    private static final String NAME_SYNC_PARAM = "NAME_SYNC_PARAM";
    private static final long ADS_BANNER_SLEEP_TIME = 10800000L; //3 часа
    /**
     * Cached config; null until the first getConfig call.
     */
    private SBConfig mSBConfig;

    public UserDataManager(Context context, String email) {
        mContext = context;
        this.email = email;

        // The file is "user_data_" plus the email, so switching email switches to a different file
        // with its own defaults.
        mSharedPreferences = context.getSharedPreferences("user_data_" + email, Context.MODE_PRIVATE);

        mBusinessParam = new CollectionPreferencesParam(mSharedPreferences, BUSINESS_PARAM);
        mClotheParam = new CollectionPreferencesParam(mSharedPreferences, CLOTHE_PARAM);
        mClotheParam.setDefaultValue(GRANDMA_STYLE);
        mCarParam = new CollectionPreferencesParam(mSharedPreferences, CAR_PARAM);
        mGirlParam = new CollectionPreferencesParam(mSharedPreferences, GIRL_PARAM);
        mGadgetParam = new CollectionPreferencesParam(mSharedPreferences, GADGET_PARAM);
        mNewActions = new CollectionPreferencesParam(mSharedPreferences, NEW_ACTION_PARAM);
        mNewSubCategories = new CollectionPreferencesParam(mSharedPreferences, NEW_SUB_CATEGORY_PARAM);
        // Health, mood and study pass the same constant as their second and third arguments.
        mHealthParam = new PreferenceParam(HEALTH_PARAM, FIRST_HEALTH, FIRST_HEALTH, mSharedPreferences);
        mMoodParam = new PreferenceParam(MOOD_PARAM, FIRST_MOOD, FIRST_MOOD, mSharedPreferences);
        mStudyParam = new PreferenceParam(STUDY_PARAM, FIRST_STUDY, FIRST_STUDY, mSharedPreferences);
        // Rub, gold, xp and day use NotInfinityPreferenceParam with Long.MAX_VALUE as the third
        // argument.
        mRubParam = new NotInfinityPreferenceParam(RUB_PARAM, FIRST_RUB, Long.MAX_VALUE, mSharedPreferences);
        mGoldParam = new NotInfinityPreferenceParam(GOLD_PARAM, FIRST_GOLD, Long.MAX_VALUE, mSharedPreferences);
        // Steps pass FIRST_STEPS (400) and MAX_STEPS (300). StepsManager computes MAX_STEPS minus
        // the current value, which is negative while the count is above 300.
        mStepsParam = new PreferenceParam(STEP_PARAM, FIRST_STEPS, MAX_STEPS, mSharedPreferences);
        mXpParam = new NotInfinityPreferenceParam(XP_PARAM, FIRST_XP, Long.MAX_VALUE, mSharedPreferences);
        mDayParam = new NotInfinityPreferenceParam(DAY_PARAM, FIRST_DAY, Long.MAX_VALUE, mSharedPreferences);
    }

    private SBConfig defaultConfig() {
        // Reads and parses the bundled raw config. getConfig calls this only when nothing is
        // cached or saved yet.
        return new Gson().fromJson(new InputStreamReader(mContext.getResources().openRawResource(R.raw.config)), SBConfig.class);
    }

    /**
     * Overwrites any earlier date for the same action. getActionDate returns 0 for actions never
     * recorded.
     */
    public void addActionDate(String actionName, long day) {
        mSharedPreferences.edit()
                .putLong(DATE_ADD_PREFIX + actionName, day)
                .apply();
    }


    public void blockAds() {
        mSharedPreferences.edit().putBoolean(ADS_BLOCK_PARAM, true).apply();
    }

    /**
     * Removes every key in this player's file, including the saved config JSON. The cached
     * mSBConfig in memory stays as it is.
     */
    public void clear(){
        mSharedPreferences.edit().clear().apply();
    }

    public boolean contains(String singleComponentName) {
        // True as soon as any of the five collections holds the name. The checks run business,
        // clothe, gadget, girl, car and stop at the first match.
        return mBusinessParam.contains(singleComponentName) || mClotheParam.contains(singleComponentName)
                || mGadgetParam.contains(singleComponentName) || mGirlParam.contains(singleComponentName)
                || mCarParam.contains(singleComponentName);
    }

    public boolean containsLast(String singleComponentName) {
        return  mBusinessParam.containsLast(singleComponentName) || mClotheParam.containsLast(singleComponentName)
                || mGadgetParam.containsLast(singleComponentName) || mGirlParam.containsLast(singleComponentName)
                || mCarParam.containsLast(singleComponentName);
    }

    public boolean containsLastNotPremium(String singleComponentName) {
        // Unlike contains and containsLast, this checks only four collections; business is left
        // out.
        return  mClotheParam.containsLastNotPremium(singleComponentName)
                || mGadgetParam.containsLastNotPremium(singleComponentName) || mGirlParam.containsLastNotPremium(singleComponentName)
                || mCarParam.containsLastNotPremium(singleComponentName);
    }

    public void crisisIdlePlusDay(int days) {
        // The added days may be negative, and the sum is clamped at zero: 3 idle days plus -5
        // stores 0, not -2. crisisIdleSetDay stores its value without this clamp.
        int day = getCrisisIdleDays() + days;
        if (day < 0) {
            day = 0;
        }

        mSharedPreferences.edit().putInt(CRISIS_IDLE_PARAM, day).apply();
    }

    public void crisisIdleSetDay(int day) {
        mSharedPreferences.edit().putInt(CRISIS_IDLE_PARAM, day).apply();
    }

    public void crisisPlusDay(int day) {
        // Same zero clamp as crisisIdlePlusDay. isCrisisEnable reports true only while the stored
        // count is above zero.
        int d = getCrisisDays() + day;
        if (d < 0) {
            d = 0;
        }
        mSharedPreferences.edit().putInt(CRISIS_PARAM, d).apply();
    }

    public void enableGooglePlayGames(boolean isEnable) {
        mSharedPreferences.edit().putBoolean(GOOGLE_PLAY_GAMES_PARAM, isEnable).apply();
    }

    public long getActionDate(String actionName) {
        return mSharedPreferences.getLong(DATE_ADD_PREFIX + actionName, 0);
    }

    public Set<String> getAllSingleton() {
        // Builds a new set on each call. A name held by more than one collection appears once,
        // since the HashSet merges duplicates.
        HashSet<String> allSingleton = new HashSet<>();
        allSingleton.addAll(getBusiness().getSet());
        allSingleton.addAll(getClothe().getSet());
        allSingleton.addAll(getCar().getSet());
        allSingleton.addAll(getGirl().getSet());
        allSingleton.addAll(getGadget().getSet());
        return allSingleton;
    }

    public long getAppClosingTime() {
        // With no closing time saved it returns the current time, so elapsed time computed from it
        // comes out near zero.
        return mSharedPreferences.getLong(APP_CLOSING_TIME, System.currentTimeMillis());
    }

    public boolean getBackMusic() {
        return mSharedPreferences.getBoolean(MUSIC_BACK_PARAM, true);
    }

    public CollectionPreferencesParam getBusiness() {
        return mBusinessParam;
    }

    public CollectionPreferencesParam getCar() {
        return mCarParam;
    }


    public CollectionPreferencesParam getClothe() {
        return mClotheParam;
    }

    public SBConfig getConfig() {
        // Loaded lazily and cached: the config saved by setConfig(String) if there is one, else the
        // bundled one. setConfig(SBConfig) replaces the cached instance.
        if (mSBConfig == null) {
            String json = mSharedPreferences.getString(CONFIG_PARAM, null);
            // The JSON saved by setConfig(String) wins over the bundled resource. It is parsed
            // only when nothing is cached yet.
            mSBConfig = json != null ? new Gson().fromJson(json, SBConfig.class) : defaultConfig();
        }
        return mSBConfig;
    }

    public int getCrisisDays() {
        return mSharedPreferences.getInt(CRISIS_PARAM, 0);
    }

    public int getCrisisIdleDays() {
        return mSharedPreferences.getInt(CRISIS_IDLE_PARAM, 0);
    }

    public Map<String, ?> getData() {
        // Returns all raw keys and values of this player's file. restoreFromSave accepts a map of
        // this shape.
        return mSharedPreferences.getAll();
    }

    public PreferenceParam getDayParam() {
        return mDayParam;
    }

    public String getEmail() {
        return email;
    }

    public CollectionPreferencesParam getGadget() {
        return mGadgetParam;
    }

    public CollectionPreferencesParam getGirl() {
        return mGirlParam;
    }

    public PreferenceParam getGoldParam() {
        return mGoldParam;
    }

    public PreferenceParam getHealthParam() {
        return mHealthParam;
    }

    public long getLastBottomBannerLastClick() {
        return mSharedPreferences.getLong(LAST_BANNER_CLICK_PARAM, 0);
    }

    public PreferenceParam getMoodParam() {
        return mMoodParam;
    }

    public boolean getMusic() {
        return mSharedPreferences.getBoolean(MUSIC_PARAM, true);
    }

    public CollectionPreferencesParam getNewActions() {
        return mNewActions;
    }

    public CollectionPreferencesParam getNewSubCategories() {
        return mNewSubCategories;
    }

    /**
     * Synchronized on this instance, together with getOurShowAds and both setters. Returns "" when
     * nothing is stored.
     */
    public synchronized String getOurLaterAds() {
        return mSharedPreferences.getString(OUR_ADS_LATER_PARAM, "");
    }

    public synchronized String getOurShowAds() {
        return mSharedPreferences.getString(OUR_ADS_SHOW_PARAM, "");
    }

    public String getRef() {
        return mSharedPreferences.getString(REF_PARAM, DEFAULT_REFERAL_LINK);
    }

    public PreferenceParam getRubParam() {
        return mRubParam;
    }

    public int getSafeDays() {
        return mSharedPreferences.getInt(SAFE_DAYS_PARAM, 0);
    }

    public PreferenceParam getStepsParam() {
        return mStepsParam;
    }

    public PreferenceParam getStudyParam() {
        return mStudyParam;
    }

    /**
     * return >= 0 successful
     * return -1 error
     */
    public int getUnlockItem(String item) {
        // isUnlockItem treats any stored value of zero or more as unlocked. A negative value
        // passed to putUnlockItem reads back as locked.
        return mSharedPreferences.getInt(UNLOCK_ITEMS_PREFIX + item, -1);
    }

    public String getVkUserId() {
        return mSharedPreferences.getString(VK_LOGIN_PARAM, "");
    }

    public PreferenceParam getXpParam() {
        return mXpParam;
    }

    public boolean isAdsBannerSleep() {
        // With no hiding time stored the default is 0, so deltaTime equals the current time and
        // the result is false.
        final long adsBannerHidingTime = mSharedPreferences.getLong(ADS_BANNER_HIDING_TIME, 0);
        long deltaTime = System.currentTimeMillis() - adsBannerHidingTime;
        // Example: hidden one hour ago gives 3600000 < 10800000, so true. After three hours it
        // turns false again.
        return deltaTime < ADS_BANNER_SLEEP_TIME;
    }

    public boolean isAdsBlock() {
        return mSharedPreferences.getBoolean(ADS_BLOCK_PARAM, false);
    }

    public boolean isCrisisEnable() {
        return getCrisisDays() > 0;
    }

    public boolean isFirstStart() {
        // Calling this has a side effect. It returns true only on the first call for this file,
        // then stores false, so any later call returns false. A caller that only wants to check
        // the flag uses it up.
        boolean isFirst = mSharedPreferences.getBoolean(FIRST_GAME_START_PARAM, true);
        if (isFirst) {
            mSharedPreferences.edit().putBoolean(FIRST_GAME_START_PARAM, false).apply();
        }
        return isFirst;
    }

    public boolean isGooglePlayGamesEnable() {
        return mSharedPreferences.getBoolean(GOOGLE_PLAY_GAMES_PARAM, true);
    }

    public boolean isRefLoaded() {
        return !DEFAULT_REFERAL_LINK.equals(mSharedPreferences.getString(REF_PARAM, DEFAULT_REFERAL_LINK));
    }

    public boolean isSafeEnable() {
        return getSafeDays() > 0;
    }

    public boolean isSyncName() {
        return mSharedPreferences.getBoolean(NAME_SYNC_PARAM, false);
    }

    public boolean isUnlockItem(String item) {
        return getUnlockItem(item) >= 0;
    }

    public boolean isVkLogin() {
        // A missing or empty id counts as not logged in.
        return !TextUtils.isEmpty(getVkUserId());
    }

    public void nameSync() {
        mSharedPreferences.edit().putBoolean(NAME_SYNC_PARAM, true).apply();
    }

    public void plusDaysToSafe(int day) {
        // Adds a possibly negative number of days and clamps the result at zero. isSafeEnable then
        // reports whether any days remain.
        int d = getSafeDays() + day;
        if (d < 0) {
            d = 0;
        }
        mSharedPreferences.edit().putInt(SAFE_DAYS_PARAM, d).apply();
    }

    public void putUnlockItem(String item, int date) {
        mSharedPreferences.edit().putInt(UNLOCK_ITEMS_PREFIX + item, date).apply();
    }

    public void remove(String singleComponentName) {
        // Removes the name from all five collections; collections that don't hold it are called
        // anyway.
        mBusinessParam.remove(singleComponentName);
        mClotheParam.remove(singleComponentName);
        mGadgetParam.remove(singleComponentName);
        mGirlParam.remove(singleComponentName);
        mCarParam.remove(singleComponentName);
    }

    public void restoreFromSave(Map<String, ?> saveData) {
        // Empties the file first, so keys missing from saveData do not survive the restore.
        clear();

        SharedPreferences.Editor ed = mSharedPreferences.edit();
        Set<String> keySet = saveData.keySet();

        for (String key : keySet) {
            Object o = saveData.get(key);

            // Each value is written back with its own boxed type, so later getInt or getLong calls
            // on that key get the type they expect. Values of any other type are skipped.
            if (o instanceof Boolean) {
                ed.putBoolean(key, (Boolean) o);
            } else if (o instanceof Integer) {
                ed.putInt(key, (Integer) o);
            } else if (o instanceof Long) {
                ed.putLong(key, (Long) o);
            } else if (o instanceof String) {
                ed.putString(key, (String) o);
            } else if (o instanceof Float) {
                ed.putFloat(key, (Float) o);
            } else if (o instanceof Set) {
                ed.putStringSet(key, (Set<String>) o);
            }
        }

        // Both the clear and this editor use apply. The clear is queued first, so these values
        // land in an emptied store.
        ed.apply();
    }

    public void setAppClosingTime(long appClosingTime) {
        mSharedPreferences.edit().putLong(APP_CLOSING_TIME, appClosingTime).apply();
    }

    public void setBackMusic(boolean backMusic) {
        mSharedPreferences.edit().putBoolean(MUSIC_BACK_PARAM, backMusic).apply();
    }

    public void setConfig(SBConfig config) {
        // Kept in memory only; nothing is saved, and clear or restoreFromSave does not reset it.
        this.mSBConfig = config;
    }

    public void setConfig(String json) {
        // Only saves the JSON. An already cached mSBConfig is not refreshed, so getConfig returns
        // the new config only on an instance with no cached config.
        mSharedPreferences.edit().putString(CONFIG_PARAM, json).apply();
    }

    public void setCrisisDays(int value) {
        // Stores the value as given, without the zero clamp used by crisisPlusDay.
        mSharedPreferences.edit().putInt(CRISIS_PARAM, value).apply();
    }

    public void setLastBottomBannerLastClick(long time) {
        mSharedPreferences.edit().putLong(LAST_BANNER_CLICK_PARAM, time).apply();
    }

    public void setMusic(boolean music) {
        mSharedPreferences.edit().putBoolean(MUSIC_PARAM, music).apply();
    }

    public synchronized void setOurLaterAds(String link) {
        mSharedPreferences.edit().putString(OUR_ADS_LATER_PARAM, link).apply();
    }

    public synchronized void setOurShowAds(String link) {
        mSharedPreferences.edit().putString(OUR_ADS_SHOW_PARAM, link).apply();
    }

    public void setRef(String referal) {
        mSharedPreferences.edit().putString(REF_PARAM, referal).apply();
    }

    public void setVkUserId(String vkUserId) {
        mSharedPreferences.edit().putString(VK_LOGIN_PARAM, vkUserId).apply();
    }

    public void setupAdsBannerHidingTime() {
        // Starts the window that isAdsBannerSleep measures against ADS_BANNER_SLEEP_TIME.
        mSharedPreferences.edit().putLong(ADS_BANNER_HIDING_TIME, System.currentTimeMillis()).apply();
    }
}
