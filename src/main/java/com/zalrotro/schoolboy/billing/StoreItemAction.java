/*
 * Maps store item ids to local effects that are applied when an item is bought. Each constant
 * pairs an id string with a callback that changes user or game state through the App singleton.
 * The static call method scans the constants in declaration order and runs the first one whose id
 * equals the item's id. An item with an unknown id has no effect.
 */
package com.zalrotro.schoolboy.billing;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.model.SBStoreItem;
import com.zalrotro.schoolboy.model.StoreItemCallback;
import com.zalrotro.schoolboy.ui.events.LiveEvent;

import org.greenrobot.eventbus.EventBus;

public enum StoreItemAction {

    REFILL_STEPS("refill_steps", new StoreItemCallback() {
        @Override
        public void success() {
            // Adds 100 steps through plusValueHard.
            App.getInstance().getUserDataManager().getStepsParam().plusValueHard(100);

        }
    }),

    INFINITY_STEPS("infinity_steps", new StoreItemCallback() {
        @Override
        public void success() {
            App.getInstance().getUserDataManager().getStepsParam().setInfinity();

        }
    }),

    CRISIS_REPAIR("crisis_repair", new StoreItemCallback() {
        @Override
        public void success() {
            App.getInstance().getGameManager().disableCrisis();
        }
    }),
    SAGE("buy_safe", new StoreItemCallback() {
        @Override
        public void success() {
            // Extends the SAGE effect by 365 days through plusDaysToSafe.
            App.getInstance().getUserDataManager().plusDaysToSafe(365);
        }
    }),
    REFILL_FEATURES("refill_features", new StoreItemCallback() {
        @Override
        public void success() {
            App.getInstance().getUserDataManager().getHealthParam().recoveryToFull();
            App.getInstance().getUserDataManager().getMoodParam().recoveryToFull();
            App.getInstance().getUserDataManager().getStudyParam().recoveryToFull();
            // Restores health, mood and study to full, then posts a LiveEvent so subscribers can
            // react.
            EventBus.getDefault().post(new LiveEvent());
        }
    });



    private final String id;

    private final StoreItemCallback callback;

    StoreItemAction(String id, StoreItemCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public StoreItemCallback getCallback() {
        return callback;
    }

    public String getId() {
        return id;
    }


    /**
     * Compares ids with equals, so a null item id matches nothing, and an item whose id appears in
     * no constant is ignored.
     */
    public static void call(SBStoreItem item){
        for (StoreItemAction action : StoreItemAction.values()){
            if (action.getId().equals(item.getId())){
                action.getCallback().success();
                return;
            }
        }
    }

}
