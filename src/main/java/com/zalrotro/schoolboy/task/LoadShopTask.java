/*
 * Fetches the store through api.store(), and BaseApiTask checks the response. On success it posts
 * a sticky LoadShopEvent that carries the payload. Unlike RegisterTask.updateShop, it does not
 * save the store through App.
 */
package com.zalrotro.schoolboy.task;

import com.zalrotro.schoolboy.api.BaseModel;
import com.zalrotro.schoolboy.model.SBStore;

public class LoadShopTask extends BaseApiTask<SBStore> {

    @Override protected BaseModel<SBStore> onApiRun() throws Exception {
        return api.store();
    }

    @Override public void onSuccess( BaseModel<SBStore> result ) {
        super.onSuccess( result );

        eventBus.postSticky( new LoadShopEvent( result.getPayload() ) );
    }

    public static class LoadShopEvent {

        private final SBStore store;

        public LoadShopEvent( SBStore store ) {
            this.store = store;
        }

        public SBStore getStore() {
            return store;
        }
    }
}
