/*
 * Runs the turn-based game loop over the player state in UserDataManager and the fixed data in
 * SBRules. step checks that an action is affordable, then applies its price and a random outcome,
 * then rolls events, hints, a level-up, the death check and crises, posting EventBus events for
 * the UI at each stage. Lookup helpers walk the rule categories to find actions and subcategories,
 * and static helpers turn SBValue ranges into random numbers. Hint counters and the last ad-hint
 * day live only in this object's fields; all other state is read and written through
 * UserDataManager. The constructor seeds each event's countdown through initEvents before any step
 * runs.
 */
package com.zalrotro.schoolboy.model;

import android.text.TextUtils;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.billing.StoreItemAction;
import com.zalrotro.schoolboy.ui.events.AlertDieEvent;
import com.zalrotro.schoolboy.ui.events.DieEvent;
import com.zalrotro.schoolboy.ui.events.FinishCrisisEvent;
import com.zalrotro.schoolboy.ui.events.FinishEvent;
import com.zalrotro.schoolboy.ui.events.NeedStepsEvent;
import com.zalrotro.schoolboy.ui.events.NeededParamsEvent;
import com.zalrotro.schoolboy.ui.events.NewLevelEvent;
import com.zalrotro.schoolboy.ui.events.ShowEvent;
import com.zalrotro.schoolboy.ui.events.ShowHint;
import com.zalrotro.schoolboy.ui.events.StartCrisisEvent;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class GameManager {

    /**
     * One shared generator drives every roll here, including the static calcValue helpers and the
     * money roll in executeEvent.
     */
    public static final Random RANDOM = new Random();
    /**
     * selectHint only considers showing a hint once more than this many steps have passed since
     * the last one; executeHint resets the count.
     */
    private static final int MAX_STEPS_FROM_LAST_HINT = 80;
    /**
     * Numerator of the divisibility test that decides when an ad hint fires.
     */
    private static final int STEP_ADS_HINT = 100;

	/**
	 * Kept in memory only, so it starts at 0 for each new GameManager.
	 */
	private long mStepsFromLastHint;
	private long mLastAdsHintDay;

	private final UserDataManager mUserDataManager;
	private final SBRules mRules;

	public GameManager(final UserDataManager userDataManager, final SBRules rules) {
		mUserDataManager = userDataManager;
		mRules = rules;
		initEvents();
	}

	/**
	 * Returns true only when at least one step remains and nothing is short; otherwise posts
	 * exactly one event naming the reason. Running out of steps is checked first, so no shortfall
	 * event is posted in that case.
	 */
	public boolean available(final SBAction action) {
		if (mUserDataManager.getStepsParam().getValue() == 0) {
			EventBus.getDefault().post(new NeedStepsEvent());
		} else {
			final NeededParams neededParams = calcNeededParams(action);
			neededParams.setItem(action.getName());

			if (neededParams.hasShortfall()) {
				EventBus.getDefault().post(new NeededParamsEvent(neededParams));
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * The level is read before executeAction so that XP gained from the action or from the event
	 * can be detected afterwards. checkDie runs after handleNewLevel, whose refill to full can
	 * clear a low stat in the same step. UpdateUiEvent is posted last, so the UI sees the fully
	 * updated state.
	 */
	public boolean step(final SBAction action) {
		if (!available(action)) {
			return false;
		}

		final int currentLevel = getCurrentLevel().getLevel();
		executeAction(action);
		handleEvent();
		handleHint();
		if (getCurrentLevel().getLevel() != currentLevel) {
			handleNewLevel();
		}
		checkDie();
		handleCrisis(action);
		EventBus.getDefault().post(new UpdateUiEvent());
		return true;
	}

	/**
	 * The lowest of health, study and mood decides the result: zero or more posts nothing, -1 to
	 * -6 posts an alert with that value, and below -6 posts death. For example, health 5, study -3
	 * and mood 2 give -3, which is an alert.
	 */
	public void checkDie() {
		final long minFeature = Math.min(mUserDataManager.getHealthParam().getValue(),
				Math.min(mUserDataManager.getStudyParam().getValue(), mUserDataManager.getMoodParam().getValue()));
		if (minFeature  < 0) {
			if (minFeature < -6) {
				EventBus.getDefault().post(new DieEvent());
			} else {
				EventBus.getDefault().post(new AlertDieEvent(minFeature));
			}
		}
	}

	/**
	 * Zeroes the crisis days and starts the idle countdown from the config, so handleCrisis cannot
	 * roll a new crisis until that countdown has run out.
	 */
	public void disableCrisis() {
		final SBCrisis crisis = mUserDataManager.getConfig().getCrisis();
		mUserDataManager.setCrisisDays(0);
		mUserDataManager.crisisIdleSetDay(crisis.getIdleSteps());
		EventBus.getDefault().post(new FinishCrisisEvent());
	}

	/**
	 * During a crisis, the "partner_premium_4" action ends it at once; any other action uses up
	 * one crisis day and ends the crisis when none are left. Outside a crisis, the idle countdown
	 * drops by one each step. A crisis is rolled only if the player does not own
	 * "partner_premium_4" and has reached the access level. The chance is a percentage: 15 means
	 * nextFloat must fall below 0.15.
	 */
	private void handleCrisis(final SBAction action) {
		if ("partner_premium_4".equals(action.getName()) && mUserDataManager.isCrisisEnable()) {
			disableCrisis();
		} else if (mUserDataManager.isCrisisEnable()) {
            mUserDataManager.crisisPlusDay(-1);
			if (!mUserDataManager.isCrisisEnable()) {
				disableCrisis();
			}
		} else {
			// The countdown is read before it is decremented, so with 1 left this step only brings
			// it to 0 and the first roll happens on the following step.
			final int crisisIdleDays = mUserDataManager.getCrisisIdleDays();
            mUserDataManager.crisisIdlePlusDay(-1);
			if (crisisIdleDays <= 0 && !mUserDataManager.contains("partner_premium_4"))  {
				final int level = getCurrentLevel().getLevel();
				final SBCrisis crisis = mUserDataManager.getConfig().getCrisis();
				if (level >= crisis.getAccessLevel() && RANDOM.nextFloat() < crisis.getChance()/100f) {
                    mUserDataManager.setCrisisDays(crisis.getSteps());
					EventBus.getDefault().post(new StartCrisisEvent(true));
				}
			}
		}
	}

	/**
	 * Reaching the last level in the rules posts FinishEvent and grants no rewards. Otherwise the
	 * new-action markers are rebuilt from scratch, while new subcategories are added to the
	 * existing set. All three stats are then refilled, and gold is granted: 5 up to level 10, 4
	 * for levels 11 to 20, and 3 above that.
	 */
	private void handleNewLevel() {
		final int level = getCurrentLevel().getLevel();
		if (level == mRules.getLevels()[mRules.getLevels().length-1].getLevel()) {
			EventBus.getDefault().post(new FinishEvent());
		} else {
            mUserDataManager.getNewActions().clearSet();
			for (String name : findNewActions()) {
                mUserDataManager.getNewActions().addParam(name);
			}
			for (String name : findNewSubCategories()) {
                mUserDataManager.getNewSubCategories().addParam(name);
			}
            mUserDataManager.getHealthParam().recoveryToFull();
            mUserDataManager.getMoodParam().recoveryToFull();
            mUserDataManager.getStudyParam().recoveryToFull();
			int plusCoins = 3;
			if (level <= 10) {
				plusCoins = 5;
			} else if (level <= 20) {
				plusCoins = 4;
			}
            mUserDataManager.getGoldParam().plusValue(plusCoins);
			EventBus.getDefault().post(new NewLevelEvent());
		}
	}

	/**
	 * The union removes names that appear in more than one owned set. Each item's price goes
	 * through calcValue, so a ranged price adds a random amount and the total can differ between
	 * calls. findAction throws for a name missing from the rules.
	 */
	public long calcSummaryActives() {
		final HashSet<String> hashSet = new HashSet<>();
		hashSet.addAll(mUserDataManager.getClothe().getSet());
		hashSet.addAll(mUserDataManager.getGirl().getSet());
		hashSet.addAll(mUserDataManager.getCar().getSet());
		hashSet.addAll(mUserDataManager.getGadget().getSet());
		long sum = 0;

		for (String item : hashSet) {
			sum += calcValue(findAction(item).getPrice());
		}
		return sum;
	}

	/**
	 * Score is the value of owned items plus the rub balance.
	 */
	public long calcPlayGamesScore() {
		return calcSummaryActives() + mUserDataManager.getRubParam().getValue();
	}

	/**
	 * Only the start of the price is compared, and only for G or R currencies. For example, 3 gold
	 * against a price of 5 records a shortfall of 2. The level requirement is skipped for items
	 * marked unlocked, and every dependency the player doesn't own is listed.
	 */
	public NeededParams calcNeededParams(final SBAction action) {
		final NeededParams neededParams = new NeededParams();

		if (action.getPrice().getCurrency() == SBCurrency.G) {
			final long diffGold = mUserDataManager.getGoldParam().getValue() - action.getPrice().getStart();
			if (diffGold < 0) {
				neededParams.setGold(Math.abs(diffGold));
			}
		} else if (action.getPrice().getCurrency() == SBCurrency.R) {
			final long diffRub = mUserDataManager.getRubParam().getValue() - action.getPrice().getStart();
			if (diffRub < 0) {
				neededParams.setRub(Math.abs(diffRub));
			}
		}

		if (!mUserDataManager.isUnlockItem(action.getName())) {
			if (getCurrentLevel().getLevel() < action.getAccessLevel()) {
				neededParams.setLevel(action.getAccessLevel());
			}
		}
		final Set<String> missingDependencies = checkDependencies(action.getDependencies());

		if (!missingDependencies.isEmpty()) {
			neededParams.setDependencies(missingDependencies.toArray(new String[missingDependencies.size()]));
		}

		return neededParams;
	}

	private void handleHint() {
		final SBHint sbHint = selectHint();
		if (sbHint != null) {
			executeHint(sbHint);
		}
	}

	/**
	 * Keeps the order of the hints in the rules.
	 */
	private ArrayList<SBHint> getHintsByType(final SBHintType sbHintType) {
		final ArrayList<SBHint> typesHint = new ArrayList<>();

		for (SBHint hint : mRules.getHints()) {
			if (hint.getType() == sbHintType) {
				typesHint.add(hint);
			}
		}

		return typesHint;
	}

	/**
	 * A premium hint qualifies when calcValue of its access range is at or below the current level
	 * and its item is not yet owned.
	 */
	private ArrayList<SBHint> getAvailablePremiumHints() {
		final ArrayList<SBHint> premiumHints = getHintsByType(SBHintType.PREMIUM);
		final ArrayList<SBHint> availableHints = new ArrayList<>();

		for (SBHint hint : premiumHints) {
			if (calcValue(hint.getAccessLevel()) <= getCurrentLevel().getLevel() && !mUserDataManager.contains(hint.getItem())) {
				availableHints.add(hint);
			}
		}

		return availableHints;
	}

	/**
	 * The checks run in priority order: ad hint, then premium hint, then joke hint. The counter
	 * only grows on steps that return null, and executeHint resets it to 0.
	 */
	private SBHint selectHint() {
		if (mStepsFromLastHint > MAX_STEPS_FROM_LAST_HINT) {
			// An ad hint fires when the days since the last one divide 100 evenly, e.g. 1, 4, 25
			// or 100. After a restart the day can come back to the last ad-hint day: no days
			// since it, so no ad hint.
			if (mUserDataManager.getDayParam().getValue() != mLastAdsHintDay
					&& STEP_ADS_HINT % (mUserDataManager.getDayParam().getValue() - mLastAdsHintDay) == 0
                    && !mUserDataManager.isAdsBannerSleep()) {
				// Recording the day makes the next ad hint count its days from this one.
				mLastAdsHintDay = mUserDataManager.getDayParam().getValue();
				final ArrayList<SBHint> hints = getHintsByType(SBHintType.ADS);

				return CodeUtils.getRandomItem(hints);
			}

			final ArrayList<SBHint> availablePremiumHints = getAvailablePremiumHints();
			// nextInt(100) <= 5 matches 6 of the 100 values, so about a 6% chance.
			if (availablePremiumHints.size() > 0 && RANDOM.nextInt(100) <= 5) {
				return CodeUtils.getRandomItem(availablePremiumHints);
			}

			// nextInt(100) <= 1 matches 0 or 1, so about a 2% chance.
			if (RANDOM.nextInt(100) <= 1) {
				final ArrayList<SBHint> jokeHints = getHintsByType(SBHintType.JOKE);
				return CodeUtils.getRandomItem(jokeHints);
			}
		}
		mStepsFromLastHint++;
		return null;
	}

	private void executeHint(final SBHint sbHint) {
		mStepsFromLastHint = 0;
		EventBus.getDefault().post(new ShowHint(sbHint));
	}

	/**
	 * Converts each event's percent chance into a repeat interval: a chance of 30 gives 100/30 =
	 * 3.33, cut to 3 steps. The first countdown is random in 0 to steps-1 so that events don't all
	 * fire together. A chance above 100 gives 0 steps, which nextInt rejects.
	 */
	private void initEvents() {
		for (SBEvent event: mRules.getEvents()) {
			event.setSteps((int) (100f / event.getChance()));
			event.setDaysToExecute(RANDOM.nextInt(event.getSteps()));
		}
	}

	private void handleEvent() {
		final SBEvent event = selectTodaysEvent();
		if (event != null && canExecute(event)) {
			executeEvent(event);
			EventBus.getDefault().post(new ShowEvent(event));
		}
	}

	/**
	 * Each eligible event counts down once per step, and those already at 0 are collected. One of
	 * them is picked uniformly. The ones not picked stay at 0 and remain candidates next step; the
	 * picked one is reset in executeEvent. An event is eligible by level if the level is inside
	 * its inclusive range or if calcValue of the range is 0.
	 */
	private SBEvent selectTodaysEvent() {
		final int level = getCurrentLevel().getLevel();
		final ArrayList<SBEvent> todayEvents = new ArrayList<>();

		for (SBEvent event: mRules.getEvents()) {
			final boolean levelCheck = (event.getAccessLevel().getStart() <= level && level <= event.getAccessLevel().getEnd())
					|| calcValue(event.getAccessLevel()) == 0;
			final boolean finalCheck = levelCheck && canExecute(event);
			if (finalCheck) {
				if (event.getDaysToExecute() != 0) {
					event.setDaysToExecute(event.getDaysToExecute() - 1);
				} else {
					todayEvents.add(event);
				}
			}
		}

		return todayEvents.size() > 0
				? todayEvents.get(RANDOM.nextInt(todayEvents.size()))
				: null;
	}

	/**
	 * Every removed purchase must be owned. An owned purchase from the "business" subcategory also
	 * blocks the event while "business_totem" is owned. An event with no removed purchases can
	 * always run.
	 */
	private boolean canExecute(final SBEvent sbEvent) {
		boolean canExecute = true;

		for (String purchase : sbEvent.getRemovedPurchases()) {
			if (mUserDataManager.contains(purchase)) {
				final SBAction action = findAction(purchase);
				final SBSubCategory subCategory = findSubCategory(action);

				if (subCategory.getName().equals("business") && mUserDataManager.contains("business_totem")) {
					canExecute = false;
				}
			} else{
				canExecute = false;
			}
		}
		return canExecute;
	}

	/**
	 * Resets the countdown to the full interval, takes away the listed purchases, and applies the
	 * event's params with the current item bonuses. Money is moneyCoef × the coefficient for the
	 * current level × a random factor. For example, 2 × 100 × 1.00 gives 200. Levels past the end
	 * of the coefficient array get no money, and a loss is not applied while the safe is enabled.
	 */
	public void executeEvent(final SBEvent sbEvent) {
		sbEvent.setDaysToExecute(sbEvent.getSteps());

		for (String purchase : sbEvent.getRemovedPurchases()) {
            mUserDataManager.remove(purchase);
		}

		final SBAction increase = increaseParam();
		executeParams(sbEvent.getParams(), increase);

		if (sbEvent.getMoneyCoef() != 0) {
			final SBRules rules = App.getInstance().getRules();
			final SBLevel currentLevel = getCurrentLevel();
			if (rules.getEventsCoef() != null && currentLevel.getLevel() <= rules.getEventsCoef().length) {
				final int eventCoef = rules.getEventsCoef()[currentLevel.getLevel() - 1];
				// nextInt(50) gives 0 to 49, so the factor ranges from 0.75 to 1.24.
				final float randomOfferCoef = (GameManager.RANDOM.nextInt(50) + 75) / 100f;
				final long money = (long) (sbEvent.getMoneyCoef() * eventCoef * randomOfferCoef);

				if (!mUserDataManager.isSafeEnable() || money > 0) {
                    mUserDataManager.getRubParam().plusValue(money);
				}
			}
		}
	}

	/**
	 * Each action advances the day, charges its price, uses a step and counts the safe days down
	 * before rolling its outcome. Success chance = a - b × (level - accessLevel); accessLevel is 0
	 * unless the isAl flag is set. For example, a=80, b=2, level 12 and access 10 give 76. With a
	 * chance bonus of 20 the roll spans 0 to 120, so success comes to about 63%. A chance of
	 * exactly 0 always succeeds. Failure applies the negative params with no bonuses.
	 */
	private void executeAction(final SBAction action) {
        mUserDataManager.getDayParam().plusValue(1);

		if (action.getPrice().getCurrency() == SBCurrency.R) {
			mUserDataManager.getRubParam().plusValue(-action.getPrice().getStart());
		} else if (action.getPrice().getCurrency() == SBCurrency.G) {
			mUserDataManager.getGoldParam().plusValue(-action.getPrice().getStart());
		}

        mUserDataManager.getStepsParam().plusValue(-1);
		mUserDataManager.plusDaysToSafe(-1);

		final int currentLevel = getCurrentLevel().getLevel();
		final SBChance actionChance = action.getChance();

		int accessLevel = 0;
		// When an unlock level is recorded for the action it replaces the action's own access
		// level.
		if (actionChance.isAl()) {
			final int unlockLevel = mUserDataManager.getUnlockItem(action.getName());
			if (unlockLevel > 0) {
				accessLevel = unlockLevel;
			} else {
				accessLevel = action.getAccessLevel();
			}
		}
		final SBAction increaseParam = increaseParam();
		final float chance = actionChance.getA() - actionChance.getB() * (currentLevel - accessLevel);

		final float calcChance = RANDOM.nextFloat() * (100L + increaseParam.getChanceIncrease().getStart());
		if (chance > calcChance || chance == 0) {
			final SBParams params = action.getParamsPositive();
			executeParams(params, increaseParam);
		} else {
			final SBParams params = action.getParamsNegative();
			executeParams(params, increaseParamNull());
		}

		// Periodic payouts run before this action is registered. A new singleton has 0 days since
		// activation, which would divide any period, so registering it first would make it pay at
		// once.
		handlePeriodSingleton();

		if (action.isSingleton()) {
			addSingleton(action, mUserDataManager.getDayParam().getValue());
		}
	}

	/**
	 * Every bonus field is null, so calcValueWithIncrease applies no scaling.
	 */
	private SBAction increaseParamNull() {
		return new SBAction(null, null, false, 0, null, null, null, null, null, null, null, null, null, null);
	}

	/**
	 * An empty slot name gives SBAction.emptyIncrease() instead of a failed lookup.
	 */
	private SBAction findIncreaseAction(String action) {
		return !TextUtils.isEmpty(action) ? findAction(action) : SBAction.emptyIncrease();
	}

	/**
	 * Adds up, field by field, the bonuses of the last item in each of the four slots. The
	 * SBAction is used only to carry those four totals.
	 */
	private SBAction increaseParam() {
		final SBAction impress = findIncreaseAction(mUserDataManager.getClothe().getLast());
		final SBAction partner = findIncreaseAction(mUserDataManager.getGirl().getLast());
		final SBAction car = findIncreaseAction(mUserDataManager.getCar().getLast());
		final SBAction gadget = findIncreaseAction(mUserDataManager.getGadget().getLast());

		final SBValue money = SBValue.empty().plusStart(impress.getMoneyIncrease()).plusStart(partner.getMoneyIncrease()).plusStart(car.getMoneyIncrease()).plusStart(gadget.getMoneyIncrease());
		final SBValue chance = SBValue.empty().plusStart(impress.getChanceIncrease()).plusStart(partner.getChanceIncrease()).plusStart(car.getChanceIncrease()).plusStart(gadget.getChanceIncrease());
		final SBValue feature = SBValue.empty().plusStart(impress.getFeatureIncrease()).plusStart(partner.getFeatureIncrease()).plusStart(car.getFeatureIncrease()).plusStart(gadget.getFeatureIncrease());
		final SBValue xp = SBValue.empty().plusStart(impress.getXpIncrease()).plusStart(partner.getXpIncrease()).plusStart(car.getXpIncrease()).plusStart(gadget.getXpIncrease());

		return new SBAction(null, null, false, 0, null, null, null, null, null, null, money, xp, feature, chance);
	}

	/**
	 * XP and money are optional and checked for null; health, study and mood are always read. Each
	 * stat either becomes infinite, raises its maximum when marked percent, or simply changes by
	 * the value. The feature bonus scales all three stats.
	 */
	private void executeParams(final SBParams params, final SBAction increaseparam) {

		if (params.getXp() != null) {
            mUserDataManager.getXpParam().plusValue(calcValueWithIncrease(params.getXp(), increaseparam.getXpIncrease()));
		}

		final int calcHealth = (int ) calcValueWithIncrease(params.getHealth(), increaseparam.getFeatureIncrease());
		if (params.getHealth().isInfinity()) {
            mUserDataManager.getHealthParam().setInfinity();
		} else if (params.getHealth().isPercent()) {
            mUserDataManager.getHealthParam().plusMaxValue(calcHealth);
		} else {
            mUserDataManager.getHealthParam().plusValue(calcHealth);
		}

		final int calcStudy = (int ) calcValueWithIncrease(params.getStudy(), increaseparam.getFeatureIncrease());
		if (params.getStudy().isInfinity()) {
            mUserDataManager.getStudyParam().setInfinity();
		} else if (params.getStudy().isPercent()) {
            mUserDataManager.getStudyParam().plusMaxValue(calcStudy);
		} else {
            mUserDataManager.getStudyParam().plusValue(calcStudy);
		}

		final int calcMood = (int ) calcValueWithIncrease(params.getMood(),increaseparam.getFeatureIncrease());
		if (params.getMood().isInfinity()) {
            mUserDataManager.getMoodParam().setInfinity();
		} else if (params.getMood().isPercent()) {
            mUserDataManager.getMoodParam().plusMaxValue(calcMood);
		} else {
            mUserDataManager.getMoodParam().plusValue(calcMood);
		}

		if (params.getMoney() != null) {
			executeMoneyValue(params.getMoney(), increaseparam.getMoneyIncrease());
		}
	}

	/**
	 * Rub gains are always applied, but losses only when the safe is off. During a crisis, gains
	 * shrink by the actionsDecrease fraction, so 0.3 keeps 70%. A percent value changes the
	 * balance by that percentage: 1000 with +10 becomes 1100, and with -20 becomes 800. Gold is
	 * applied directly, with no safe or crisis rule.
	 */
	public void executeMoneyValue(SBValue sbvalue, SBValue increase) {
		final long calcCurrencyValue = calcValueWithIncrease(sbvalue, increase);
		if (sbvalue.getCurrency() == SBCurrency.R) {
			if (calcCurrencyValue > 0 || !mUserDataManager.isSafeEnable()) {
				long value = calcCurrencyValue > 0 && mUserDataManager.isCrisisEnable()
						? (long) ((1 - mUserDataManager.getConfig().getCrisis().getActionsDecrease()) * calcCurrencyValue)
						: calcCurrencyValue;

				final PreferenceParam rubParam = mUserDataManager.getRubParam();
				rubParam.setValue(sbvalue.isPercent()
						? (long) (rubParam.getValue() * (value + 100.) / 100.)
						: rubParam.getValue() + value
				);
			}
		} else if (sbvalue.getCurrency() == SBCurrency.G) {
            mUserDataManager.getGoldParam().plusValue(calcCurrencyValue);
		}
	}

	/**
	 * Records the activation day from which handlePeriodSingleton counts payout periods.
	 */
	private void addSingleton(final SBAction action, final long day) {
		updateSingletonUserData(action);
        mUserDataManager.addActionDate(action.getName(), day);
	}

	/**
	 * Each non-premium case falls through into its premium case. It therefore records the item as
	 * the slot's last non-premium item and also adds it to the slot's set. Premium items are only
	 * added. A subcategory not listed here throws.
	 */
	public void updateSingletonUserData(final SBAction action) {
		final SBSubCategory subCategory = findSubCategory(action);
		switch (subCategory.getName()) {
			case "business":
                mUserDataManager.getBusiness().addParam(action.getName());
				break;
			case "impress":
                mUserDataManager.getClothe().setLastNotPremium(action.getName());
			case "impress_premium":
                mUserDataManager.getClothe().addParam(action.getName());
				updateState("impress", action.getName());
				break;
			case "transport":
                mUserDataManager.getCar().setLastNotPremium(action.getName());
			case "transport_premium":
                mUserDataManager.getCar().addParam(action.getName());
				updateState("transport", action.getName());
				break;
			case "partner":
                mUserDataManager.getGirl().setLastNotPremium(action.getName());
			case "partner_premium":
                mUserDataManager.getGirl().addParam(action.getName());
				updateState("girl", action.getName());
				break;
			case "device":
                mUserDataManager.getGadget().setLastNotPremium(action.getName());
			case "device_premium":
                mUserDataManager.getGadget().addParam(action.getName());
				updateState("device", action.getName());
				break;
			default:
				throw new IllegalStateException();
		}
	}

	/**
	 * For each owned singleton, a stat with a period above 0 pays out when the days since
	 * activation divide evenly by that period. For example, activation on day 10 with period 7
	 * pays on days 17, 24 and so on. A crisis scales only the money payout, by 1 -
	 * businessDecrease.
	 */
	private void handlePeriodSingleton() {
		final Set<String> singletons = mUserDataManager.getAllSingleton();
		final SBCrisis crisis = mUserDataManager.getConfig().getCrisis();
		final float crisisValue = mUserDataManager.isCrisisEnable()
				? 1 - crisis.getBusinessDecrease()
				: 1;

		for (String singl : singletons) {
			final SBAction action = findAction(singl);
			final SBParams param = action.getParamsPositive();
			final long activationDay = mUserDataManager.getActionDate(singl);
			final long currentDay = mUserDataManager.getDayParam().getValue();

			final long daysExist = currentDay - activationDay;

			if (param.getMoney().getPeriod() > 0 && daysExist % param.getMoney().getPeriod() == 0) {
				mUserDataManager.getRubParam().plusValue( (long) (calcValue(param.getMoney()) * crisisValue));
			}
			if (param.getHealth().getPeriod() > 0 && daysExist % param.getHealth().getPeriod() == 0) {
                mUserDataManager.getHealthParam().plusValue(calcValue(param.getHealth()));
			}
			if (param.getStudy().getPeriod() > 0 && daysExist % param.getStudy().getPeriod() == 0) {
                mUserDataManager.getStudyParam().plusValue(calcValue(param.getStudy()));
			}
			if (param.getMood().getPeriod() > 0 && daysExist % param.getMood().getPeriod() == 0) {
                mUserDataManager.getMoodParam().plusValue(calcValue(param.getMood()));
			}
		}
	}

	/**
	 * True when any owned singleton gives health on a period; the mood and study checks below work
	 * the same way.
	 */
	public boolean isHealthPeriod() {
		final Set<String> singletons = mUserDataManager.getAllSingleton();
		for (String singl : singletons) {
			final SBAction action = findAction(singl);
			final SBParams param = action.getParamsPositive();
			if (param.getHealth().getPeriod() > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isMoodPeriod() {
		final Set<String> singletons = mUserDataManager.getAllSingleton();
		for (String singl : singletons) {
			final SBAction action = findAction(singl);
			final SBParams param = action.getParamsPositive();
			if (param.getMood().getPeriod() > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isStudyPeriod() {
		final Set<String> singletons = mUserDataManager.getAllSingleton();
		for (String singl : singletons) {
			final SBAction action = findAction(singl);
			final SBParams param = action.getParamsPositive();
			if (param.getStudy().getPeriod() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when earlier percent params have raised the maximum above its initial value.
	 */
	public boolean isHealthPercent() {
		final PreferenceParam preferenceParam = mUserDataManager.getHealthParam();
		return preferenceParam.getMaxValue() > preferenceParam.getInitMaxValue();
	}

	public boolean isMoodPercent() {
		final PreferenceParam preferenceParam = mUserDataManager.getMoodParam();
		return preferenceParam.getMaxValue() > preferenceParam.getInitMaxValue();
	}

	public boolean isStudyPercent() {
		final PreferenceParam preferenceParam = mUserDataManager.getStudyParam();
		return preferenceParam.getMaxValue() > preferenceParam.getInitMaxValue();
	}

	/**
	 * An action is marked new only when its access level equals the current level exactly.
	 */
	public Set<String> findNewActions() {
		final int currentLevel = getCurrentLevel().getLevel();
		final Set<String> newActions = new HashSet<>();

		for (SBCategory category : mRules.getCategories()) {
			for (SBSubCategory subCategory : category.getSubCategories()) {
				for (SBAction action : subCategory.getActions()) {
					if (action.getAccessLevel() == currentLevel) {
						newActions.add(action.getName());
					}
				}
			}
		}

		return newActions;
	}

	/**
	 * Collects the subcategories that hold at least one action whose access level equals the
	 * current level.
	 */
	public Set<String> findNewSubCategories() {
		final int currentLevel = getCurrentLevel().getLevel();
		final Set<String> newSubcategories = new HashSet<>();

		for (SBCategory category : mRules.getCategories()) {
			for (SBSubCategory subCategory : category.getSubCategories()) {
				for (SBAction action : subCategory.getActions()) {
					if (action.getAccessLevel() == currentLevel) {
						newSubcategories.add(subCategory.getName());
					}
				}
			}
		}

		return newSubcategories;
	}

	/**
	 * Scans the categories in order and returns the first match. An unknown name throws
	 * IllegalStateException with the name in the message.
	 */
	public SBAction findAction(final String name) {
		for (SBCategory category : mRules.getCategories()) {
			for (SBSubCategory subCategory : category.getSubCategories()) {
				for (SBAction action : subCategory.getActions()) {
					if (action.getName().equals(name)) {
						return action;
					}
				}
			}
		}
		throw new IllegalStateException("Unknown action : " + name);
	}

	/**
	 * Compares by identity, so the argument must be the very instance held in mRules, such as one
	 * returned by findAction. A copy with equal fields throws.
	 */
	public SBSubCategory findSubCategory(final SBAction targetAction) {
		for (SBCategory category : mRules.getCategories()) {
			for (SBSubCategory subCategory : category.getSubCategories()) {
				for (SBAction action : subCategory.getActions()) {
					if (targetAction == action) {
						return subCategory;
					}
				}
			}
		}
		throw new IllegalStateException();
	}

	private Set<String> checkDependencies(final Set<String> needed) {
		final Set<String> missingDependencies = new HashSet<>();

		for (String dep : needed) {
			if (!mUserDataManager.contains(dep)) {
				missingDependencies.add(dep);
			}
		}

		return missingDependencies;
	}

	/**
	 * Returns start when start >= end; otherwise picks uniformly from start up to end - 1. Any
	 * mode other than add makes the result negative. For example, start 5 and end 10 give 5 to 9
	 * with add, and -5 to -9 otherwise.
	 */
	public static long calcValue(final SBValue value) {
		final long start = value.getStart();
		final long end = value.getEnd();
		final int sign = value.getMode() == SBMode.add ? 1 : -1;

		return sign * (start >= end
				? start
				: RANDOM.nextInt((int) (end - start)) + start);
	}

	/**
	 * Only positive results are scaled, by the increase's start taken as a percent: 50 with an
	 * increase of 20 becomes 60. Negative values are left as they are, so bonuses never make a
	 * loss larger.
	 */
	public static long calcValueWithIncrease(final SBValue value, final SBValue increase) {
		long calcValue = calcValue(value);
		if (calcValue > 0 && increase != null) {
			calcValue = (long) (calcValue + increase.getStart() * calcValue / 100.);
		}
		return calcValue;
	}

	public SBLevel getCurrentLevel() {
		return getCurrentLevel(mRules.getLevels(), mUserDataManager.getXpParam().getValue());
	}

	/**
	 * Returns 0 for a level number not found in the rules.
	 */
	public int getLevelXp(final int level) {
		for (SBLevel sbLevel : mRules.getLevels()) {
			if (level == sbLevel.getLevel()) {
				return sbLevel.getXp();
			}
		}
		return 0;
	}

	public String getClassName() {
		return calcClass(getCurrentLevel().getLevel());
	}

	/**
	 * Maps a level onto a class number: ceil(level / 80 × 11). Level 1 gives 0.1375, rounded up to
	 * "1"; level 40 gives 5.5, rounded up to "6".
	 */
	public String calcClass(final int level) {
		return String.valueOf((int) Math.ceil(level/80d * 11d));
	}

	public int getAgeIndex() {
		return calcAgeIndex(getCurrentLevel().getLevel());
	}

	/**
	 * Levels below 16 give 1, below 40 give 2, below 60 give 3, and anything else gives 4.
	 */
	public int calcAgeIndex(final int level) {
		final int ages[] = {16, 40, 60};
		for (int i = 1; i < 4; i++) {
			if (level < ages[i-1]) {
				return i;
			}
		}
		return 4;
	}

	/**
	 * Expects levels sorted by rising XP, with at least one entry. It returns the level before the
	 * first one whose threshold is at or above the XP. With thresholds 0, 100 and 250, an XP of
	 * 100 still gives the first level, and 101 gives the second.
	 */
	public static SBLevel getCurrentLevel(final SBLevel levels[], final long currentXp) {
		for (int i = 1; i < levels.length; i++) {
			SBLevel nextLevel = levels[i];
			if (currentXp <= nextLevel.getXp()) {
				return levels[i-1];
			}
		}
		// max level
		return levels[levels.length-1];
	}

	/**
	 * Does the same lookup as the static getCurrentLevel, using the rules' levels.
	 */
	public SBLevel getLevel(final long currentXp) {
		final SBLevel levels[] = mRules.getLevels();
		for (int i = 1; i < levels.length; i++) {
			SBLevel nextLevel = levels[i];
			if (currentXp <= nextLevel.getXp()) {
				return levels[i-1];
			}
		}
		// max level
		return levels[levels.length-1];
	}

	public void bottomBannerClick() {
        mUserDataManager.setLastBottomBannerLastClick(System.currentTimeMillis());
	}

	/**
	 * The banner shows again once more than 60 whole minutes have passed since the last click.
	 */
	public boolean isBottomBannerVisible() {
		final long timeClosed = (System.currentTimeMillis() - mUserDataManager.getLastBottomBannerLastClick()) / 1000 / 60;
		return timeClosed > 60;
	}

	/**
	 * Removes a random 60 to 90% of the rub balance: 1000 with 0.75 leaves 250. Then it clears the
	 * business set and runs the refill store item's success callback.
	 */
	public void die() {
		final PreferenceParam rubParam = mUserDataManager.getRubParam();
		long rub = rubParam.getValue();

		final double decreaseRubPercent = 0.60 + GameManager.RANDOM.nextDouble() * 0.30;
		rub = (long) (rub - rub * decreaseRubPercent);
		rubParam.setValue(rub);

        mUserDataManager.getBusiness().clear();
		StoreItemAction.REFILL_FEATURES.getCallback().success();
	}

	/**
	 * Records the owned premium items, infinite steps and ad blocking before clear() wipes the
	 * state. Each premium item is then replayed on the fresh state: its positive params are
	 * applied without bonuses, and it is registered as a singleton on the new current day.
	 */
	public void restartGame() {
		// get saved premium
		final List<SBAction> containsPremium = new ArrayList<>();
		for (SBCategory sbCategory : mRules.getCategories()) {
			for (SBSubCategory sbSubCategory : sbCategory.getSubCategories()) {
				if (sbSubCategory.isPremium()) {
					for (SBAction action : sbSubCategory.getActions()) {
						if (mUserDataManager.contains(action.getName())) {
							containsPremium.add(action);
						}
					}
				}
			}
		}

		final boolean isInfinitySteps = mUserDataManager.getStepsParam().isInfinity();
		final boolean isBlockAds = mUserDataManager.isAdsBlock();

		mUserDataManager.clear();
		//refill stats
		for (SBAction premium : containsPremium) {
			executeParams(premium.getParamsPositive(), increaseParamNull());
			addSingleton(premium, mUserDataManager.getDayParam().getValue());
		}
        mUserDataManager.getGadget().setLast("");
        mUserDataManager.getGirl().setLast("");
        mUserDataManager.getCar().setLast("");

		// The clothing slot restarts with GRANDMA_STYLE; the other slots are emptied above.
		updateSingletonUserData(findAction(UserDataManager.GRANDMA_STYLE));

		if (isInfinitySteps) {
            mUserDataManager.getStepsParam().setInfinity();
		}
		if (isBlockAds) {
            mUserDataManager.blockAds();
		}
	}

	private void updateState(final String type, final String value) {
		if (type.equals("gadgets")) {
		}
		final String lvl = String.valueOf(getCurrentLevel().getLevel());
	}

	private void updateScore() {
		final String lvl = String.valueOf(getCurrentLevel().getLevel());
        final String exp = String.valueOf(mUserDataManager.getXpParam().getValue());
        final String actives = String.valueOf(calcSummaryActives());
        final String bucks = String.valueOf(mUserDataManager.getRubParam().getValue());
        final String coins = String.valueOf(mUserDataManager.getGoldParam().getValue());
	}
	
	/**
	 * Estimates income over 30 days. For each business it takes the average of the money range, or
	 * start when start >= end, times 30 divided by the period. For example, a range of 100 to 200
	 * with period 5 gives 150 × 30 / 5 = 900.
	 */
	public double businessIncome() {
		double income = 0;
		for (final String businessStr : mUserDataManager.getBusiness().getSet()) {
			final SBAction business = findAction(businessStr);
			final SBValue money = business.getParamsPositive().getMoney();
			final long averageEarning = money.getStart() >= money.getEnd() ? money.getStart() : (money.getEnd() + money.getStart())/2;
			income += 30.0 * averageEarning / money.getPeriod();
		}
		return income;
	}
}
