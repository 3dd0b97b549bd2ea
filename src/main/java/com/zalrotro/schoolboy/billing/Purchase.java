package com.zalrotro.schoolboy.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app billing JSON record: a purchase (productId, purchaseToken) or a SKU details line
 * (productId, price). productId is required; a missing token or price reads as "".
 */
public class Purchase {
    private final String sku;
    private final String token;
    private final String price;

    /**
     * The signature is accepted for the billing call shape but is not checked here.
     */
    public Purchase(String json, String signature) throws JSONException {
        if (json == null) {
            throw new JSONException("no purchase data");
        }
        JSONObject object = new JSONObject(json);
        sku = object.getString("productId");
        token = object.optString("purchaseToken", "");
        price = object.optString("price", "");
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
