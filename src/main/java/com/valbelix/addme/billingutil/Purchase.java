/*
 * Holds one purchase as parsed from the service's JSON, along with the signature passed in by the
 * caller. Instances are created only in this package, by IabHelper's inventory query and purchase
 * result.
 */
package com.valbelix.addme.billingutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the purchase data the billing service returns.
 */
public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mToken;
    private final boolean mIsAutoRenewing;
    private final String mSignature;

    Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // The optional fields default to "", 0 or false when absent.
        mOrderId = o.optString("orderId");
        // productId and purchaseToken are required: getString throws JSONException when either is
        // missing, and the callers treat that as a parse failure.
        mSku = o.getString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mToken = o.getString("purchaseToken");
        mIsAutoRenewing = o.optBoolean("autoRenewing");
        // Kept as passed; inventory queries pass an empty string.
        mSignature = signature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isAutoRenewing() {
        return mIsAutoRenewing;
    }

    public String getSignature() {
        return mSignature;
    }
}
