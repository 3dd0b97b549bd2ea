/*
 * Holds string keys shared across the app: item identifiers, then category identifiers in a base
 * group and a premium-style group. As interface fields they are implicitly public static final, so
 * implementing classes can use them unqualified.
 */
package com.zalrotro.schoolboy.utils;

/**
 * Code sees the string values, and several differ from their names, e.g. CATEGORY_STUDY is "duty"
 * and CATEGORY_HEALTH is "food".
 */
public interface SBConstants {
    String ITEM_INFINITY_STEPS = "infinity_steps";
    String ITEM_REFILL_STEPS = "refill_steps";
    String ITEM_BUSINESS_TOTEM = "business_totem";
    String ITEM_CANCEL_CRISIS = "crisis_repair";
    /**
     * The value starts with the same text as CATEGORY_CLASSMATE_PREMIUM, then adds _4.
     */
    String ITEM_ANTI_CRISIS = "partner_premium_4";
    String ITEM_REFILL_FEATURES = "refill_features";
    String ITEM_SAFE = "buy_safe";

    String CATEGORY_STUDY = "duty";
    String CATEGORY_PROFIT = "profit";
    String CATEGORY_BUSINESS = "business";
    String CATEGORY_HEALTH = "food";
    String CATEGORY_TRANSPORT = "transport";
    String CATEGORY_GADGET = "device";
    String CATEGORY_CLASSMATE = "partner";

    /**
     * Four of these six values add _premium to a base category value, e.g. device becomes
     * device_premium; impress and joy carry no suffix.
     */
    String CATEGORY_GADGET_PREMIUM = "device_premium";
    String CATEGORY_IMPRESS = "impress";
    String CATEGORY_MOOD = "joy";
    String CATEGORY_CLASSMATE_PREMIUM = "partner_premium";
    String CATEGORY_TRANSPORT_PREMIUM = "transport_premium";
    String CATEGORY_IMPRESS_PREMIUM = "impress_premium";

}
