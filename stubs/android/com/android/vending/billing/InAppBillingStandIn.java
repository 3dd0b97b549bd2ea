// Stand-in for the Play Store's billing service binder. It answers unpaid: nothing is owned, SKU
// details list the asked products at "99 RUB", a buy answers BILLING_UNAVAILABLE with no
// BUY_INTENT, and consuming answers OK. A run or test binds it for the intent
// "com.android.vending.billing.InAppBillingService.BIND" (package com.android.vending), e.g. with
// shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, new InAppBillingStandIn()).
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final String PRICE = "99 RUB";

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle out = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                details.add(new JSONObject()
                        .put("productId", id)
                        .put("type", type)
                        .put("price", PRICE)
                        .put("price_amount_micros", 99000000L)
                        .put("price_currency_code", "RUB")
                        .put("title", id)
                        .put("description", id)
                        .toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        out.putInt("RESPONSE_CODE", RESULT_OK);
        out.putStringArrayList("DETAILS_LIST", details);
        return out;
    }

    /** Paying is not possible here: no BUY_INTENT, response BILLING_UNAVAILABLE. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return out;
    }

    /** Nothing is ever owned. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", RESULT_OK);
        out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return out;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_OK;
    }
}
