// Stand-in for the Play Store's billing service binder. It answers unpaid: nothing is owned, SKU
// details list the asked products at "99 RUB", a buy answers OK with a BUY_INTENT for the store's
// checkout (an activity of com.android.vending that pays nothing by itself: the run's host part
// answers it as not paid, and only a test may answer paid), and consuming answers OK. A run or test
// binds it for the intent "com.android.vending.billing.InAppBillingService.BIND" (package
// com.android.vending), e.g. with shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
// intent, name, new InAppBillingStandIn(app)).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

    public static final int RESULT_OK = 0;
    public static final String PRICE = "99 RUB";

    private final Context context;

    public InAppBillingStandIn(Context context) {
        this.context = context;
    }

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

    /** The store's checkout for the product; it pays nothing unless a test answers it paid. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent checkout = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", RESULT_OK);
        out.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, checkout,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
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
