/*
 * EventBus message naming a store item to buy, plus an optional StoreItemCallback.
 */
package com.zalrotro.schoolboy.ui.events;

import com.zalrotro.schoolboy.model.SBStoreItem;
import com.zalrotro.schoolboy.model.StoreItemCallback;

public class BuyItemEvent {

    private SBStoreItem mItem;

    private StoreItemCallback callback;

    /**
     * This constructor leaves callback null, so receivers must check getCallback before using it.
     */
    public BuyItemEvent(SBStoreItem item) {
        mItem = item;
    }

    public BuyItemEvent(SBStoreItem item, StoreItemCallback callback) {
        mItem = item;
        this.callback = callback;
    }

    public StoreItemCallback getCallback() {
        return callback;
    }

    public SBStoreItem getItem() {
        return mItem;
    }
}
