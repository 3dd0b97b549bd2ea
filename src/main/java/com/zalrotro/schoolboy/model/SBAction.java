/*
 * Gson-mapped description of a game action: name and title, a singleton flag, access level, price,
 * chance, positive and negative parameter sets, required dependencies, a premium message and four
 * increase values. Only price can be changed after construction. The no-argument constructor gives
 * empty defaults to price, the parameter sets and dependencies, while chance, premiumMessage and
 * the increase fields start null unless the JSON supplies them.
 */
package com.zalrotro.schoolboy.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

public class SBAction {

    @SerializedName("title")
    private String title;
    @SerializedName("name")
    private String name;

    @SerializedName("singleton")
    private boolean singleton;
    @SerializedName("accessLevel")
    private int accessLevel;

    @SerializedName("price")
    private SBValue price;
    @SerializedName("chance")
    private SBChance chance;
    @SerializedName("paramsPositive")
    private SBParams paramsPositive;
    @SerializedName("paramsNegative")
    private SBParams paramsNegative;
    @SerializedName("dependencies")
    private Set<String> dependencies;
    @SerializedName("premiumMessage")
    private String premiumMessage;

    /**
     * JSON keys for the four increase fields are snake_case, unlike the other fields.
     */
    @SerializedName("money_increase")
    private SBValue moneyIncrease;
    @SerializedName("xp_increase")
    private SBValue xpIncrease;
    @SerializedName("feature_increase")
    private SBValue featureIncrease;
    @SerializedName("chance_increase")
    private SBValue chanceIncrease;

    /**
     * Gson uses this constructor when it is present, so fields absent from the JSON keep these
     * defaults instead of null.
     */
    public SBAction() {
        price = SBValue.empty();
        paramsPositive = new SBParams();
        paramsNegative = new SBParams();
        dependencies = new HashSet<>();
    }

    /**
     * Stores every argument as given, including nulls, with no copy of the dependency set.
     */
    public SBAction(String name, String title, boolean singleton, int accessLevel, SBValue price, SBChance chance, SBParams paramsPositive,
                    SBParams paramsNegative, Set<String> dependencies, String premiumMessage,
                    SBValue moneyIncrease, SBValue xpIncrease, SBValue featureIncrease, SBValue chanceIncrease) {
        this.name = name;
        this.title = title;

        this.singleton = singleton;
        this.accessLevel = accessLevel;
        this.price = price;
        this.chance = chance;
        this.paramsPositive = paramsPositive;
        this.paramsNegative = paramsNegative;
        this.dependencies = dependencies;
        this.premiumMessage = premiumMessage;

        this.moneyIncrease = moneyIncrease;
        this.xpIncrease = xpIncrease;
        this.featureIncrease = featureIncrease;
        this.chanceIncrease = chanceIncrease;
    }

    /**
     * Only the increase fields get empty values; price, chance, both parameter sets and
     * dependencies are null, so callers must not read them from this object.
     */
    public static SBAction emptyIncrease() {
        return new SBAction("", "", false, 0, null, null, null, null, null, "", SBValue.empty(), SBValue.empty(), SBValue.empty(), SBValue.empty());
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public SBChance getChance() {
        return chance;
    }

    public SBValue getChanceIncrease() {
        return chanceIncrease;
    }

    public Set<String> getDependencies() {
        return dependencies;
    }

    public SBValue getFeatureIncrease() {
        return featureIncrease;
    }

    public SBValue getMoneyIncrease() {
        return moneyIncrease;
    }

    public String getName() {
        return name;
    }

    public SBParams getParamsNegative() {
        return paramsNegative;
    }

    public SBParams getParamsPositive() {
        return paramsPositive;
    }

    public String getPremiumMessage() {
        return premiumMessage;
    }

    public SBValue getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public SBValue getXpIncrease() {
        return xpIncrease;
    }

    public boolean isSingleton() {
        return singleton;
    }

    public void setPrice(SBValue price) {
        this.price = price;
    }
}
