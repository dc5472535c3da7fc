/*
 * Parses the JSON once, in the constructor, and keeps the raw text for toString. Invalid JSON
 * throws JSONException, which IabHelper turns into a -1002 result.
 */
package com.zalrebex.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase JSON that Google Play returns.
 */
public class Purchase {
    String mOriginalJson;
    String mSku;
    String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        // A missing field becomes an empty string rather than null.
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
