/*
 * Task that holds a product id, a purchase token and a developer payload for a purchase check. On
 * success it posts a sticky FightCheckPurchaseEvent with the product id, after the FINISH status
 * from BaseStatusTask. Because the event is sticky, a subscriber that registers later still
 * receives the most recent one.
 */
package com.zalrotro.schoolboy.task;

import com.zalrotro.schoolboy.api.BaseModel;

public class CheckPurchaseTask extends BaseApiTask<Object> {

    private final String productId;

    private final String purchaseToken;

    private final String devPayload;

    public CheckPurchaseTask( String productId, String purchaseToken, String devPayload ) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.devPayload = devPayload;
    }

    @Override protected BaseModel<Object> onApiRun() throws Exception {

        return null;
    }

    @Override public void onSuccess( BaseModel<Object> result ) {
        super.onSuccess( result );

        eventBus.postSticky( new FightCheckPurchaseEvent( productId ) );
    }

    public static class FightCheckPurchaseEvent {

        private final String productId;

        public FightCheckPurchaseEvent( String productId ) {
            this.productId = productId;
        }

        public String getProductId() {
            return productId;
        }
    }

}
