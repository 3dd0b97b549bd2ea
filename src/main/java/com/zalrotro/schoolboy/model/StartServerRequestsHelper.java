/*
 * Starts the server calls an activity needs on start: a bonus check, a config download that may
 * also replace the rules dictionary, a rate check, and a shop update on a plain thread. Each task
 * makes its network call in doInBackground and reacts to the answer in onSuccess or onPostExecute,
 * with the activity or state given at construction. onStop is empty, so this helper never cancels
 * the tasks it starts.
 */
package com.zalrotro.schoolboy.model;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.api.Api;
import com.zalrotro.schoolboy.api.ApiZalroTroTask;
import com.zalrotro.schoolboy.api.ApiTask;
import com.zalrotro.schoolboy.api.BaseModel;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.task.RegisterTask;
import com.zalrotro.schoolboy.ui.ActivityState;
import com.zalrotro.schoolboy.ui.BaseActivity;
import com.zalrotro.schoolboy.ui.RateDialog;
import com.zalrotro.schoolboy.ui.events.BonusEvent;

import org.greenrobot.eventbus.EventBus;

public class StartServerRequestsHelper {

    private final BaseActivity mActivity;

    public StartServerRequestsHelper(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Tasks are started in the order bonus, config, rate. None uses another's result, so that
     * order carries no dependency.
     */
    public void onStart() {
        new BonusTask(mActivity).execute();
        new ConfigTask(mActivity).execute();
        new CheckRateTask(mActivity).execute();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // RegisterTask(false).updateShop is called directly on this new thread, and
                    // any exception it throws is dropped, so a failed shop update ends the thread
                    // quietly.
                    new RegisterTask(false).updateShop();
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    public void onStop() {

    }

    public static class CheckRateTask extends ApiZalroTroTask<SBRate, BaseActivity> {

        public CheckRateTask(BaseActivity activity) {
            super(activity);
        }

        /**
         * The request id comes from generateUID with a fixed string argument, and the result is
         * passed to the api's rate call.
         */
        @Override
        public BaseModel<SBRate> doInBackground() throws Exception {
            String uid = generateUID("Ib7pAv2vEf4niad6eIrl1yUr2oRz8iG0voF3Fac3i6opH1Nu0W");
            BaseModel<SBRate> rateBaseModel = mApp.getApi().rate(uid);

            // When status is true, the background work sleeps delay seconds before returning, so
            // the rate dialog appears that long after start; a delay of 30 gives a 30000 ms sleep.
            if (rateBaseModel.getPayload().isStatus()) {
                Thread.sleep(rateBaseModel.getPayload().getDelay() * 1000);
            }

            return rateBaseModel;
        }

        /**
         * Left empty, so a failed rate check is neither logged nor shown.
         */
        @Override
        public void onException(Exception e, BaseActivity activity) {

        }

        @Override
        public void onSuccess(BaseModel<SBRate> sbRateBaseModel, BaseActivity activity) {
            super.onSuccess(sbRateBaseModel, activity);

            // Only a true status shows RateDialog, under the tag "RateDialog", on the activity's
            // support fragment manager.
            if (sbRateBaseModel.getPayload().isStatus()) {
                new RateDialog().show(activity.getSupportFragmentManager(), "RateDialog");
            }
        }
    }

    private static class ConfigTask extends ApiZalroTroTask<SBConfig, ActivityState> {

        /**
         * Static, so it is shared by every ConfigTask in the process. It is set only after a
         * dictionary download returns without an exception, so a failed download is tried again on
         * the next start.
         */
        private static boolean dicUpdated = false;

        public ConfigTask(ActivityState activeState) {
            super(activeState);
        }

        @Override
        public BaseModel<SBConfig> doInBackground() throws Exception {
            App app = App.getInstance();
            Api api = app.getApi();

            BaseModel<SBConfig> sbConfigBaseModel = api.getConfig();

            // Fetch the newer rules dictionary once per process when the server reports a higher build
            if (!dicUpdated && (sbConfigBaseModel.getPayload() != null)) {
                // The build of the rules App already holds is what both the config's dicBuild and
                // the downloaded rules are compared against.
                int currentBuild = app.getRules().getInfo().getBuild();
                if (sbConfigBaseModel.getPayload().getDicBuild() > currentBuild) {
                    try {
                        SBRules rules = api.dic();

                        // The downloaded rules are checked again before saving. With current build
                        // 5 and dicBuild 6, a dictionary with build 6 is saved as JSON, while one
                        // with build 5 is fetched but not stored. dicUpdated is set in both cases.
                        if (rules.getInfo().getBuild() > currentBuild) {
                            app.saveNewRules(app.getGson().toJson(rules));
                        }

                        dicUpdated = true;
                    } catch (Exception ignored) {
                    }
                }
            }
            return sbConfigBaseModel;
        }

        @Override
        public void onException(Exception e, ActivityState activity) {

        }

        /**
         * Stores the config in the user data manager only when there is no exception, a result and
         * a payload, then logs CONFIG_LOAD; this method does not call the superclass method.
         */
        @Override
        protected void onPostExecute(ApiTask.Result<BaseModel<SBConfig>> baseModelResult) {
            if (baseModelResult.getException() == null
                    && baseModelResult.getResult() != null
                    && baseModelResult.getResult().getPayload() != null) {
                SBConfig payload = baseModelResult.getResult().getPayload();
                App.getInstance().getUserDataManager().setConfig(payload);
                Logger.logEvent("CONFIG_LOAD");
            }
        }
    }

    private static class BonusTask extends ApiZalroTroTask<SBBonus, ActivityState> {

        public BonusTask(ActivityState activeState) {
            super(activeState);
        }

        @Override
        public BaseModel<SBBonus> doInBackground() throws Exception {
            BaseModel<SBBonus> bonusModel = App.getInstance().getApi().bonus();

            // Sleeps the bonus delay in seconds only when the answer is OK and carries both a
            // payload and a bonus, which postpones the bonus event by that long.
            if (bonusModel.isOK()) {
                if (bonusModel.getPayload() != null) {
                    if (bonusModel.getPayload().getBonus() != null) {
                        Thread.sleep(bonusModel.getPayload().getBonus().getDelay() * 1000);
                    }
                }
            }

            return bonusModel;
        }

        @Override
        public void onException(Exception e, ActivityState activity) {
            // Failures of the bonus call are logged with the event name eServerAlert_FAILURE.
            Logger.logError("eServerAlert_FAILURE", e);
        }

        @Override
        public void onSuccess(BaseModel<SBBonus> result, ActivityState activity) {
            super.onSuccess(result, activity);

            SBBonus.SBBonusInner bonus = result.getPayload().getBonus();

            // Posts a BonusEvent on the default EventBus only when the answer carries a bonus;
            // otherwise nothing is posted.
            if (bonus != null) {
                EventBus.getDefault().post(new BonusEvent(bonus));
            }
        }
    }
}
