// Stand-in for the store's billing service: there is no store here, so it answers unpaid (nothing
// owned, every purchase cancelled). Only test code calls setPaid(true).
package com.android.vending.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String ACTION_BUY = "com.android.vending.billing.BUY";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static boolean paid = false;
    private static int count = 0;
    /** Paid purchases not consumed yet, by token. */
    private static final Map<String, String> owned = new LinkedHashMap<>();

    /** For tests: paid makes every purchase go through; either way owned purchases are dropped. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
        owned.clear();
    }

    public static int isBillingSupported() {
        return RESULT_OK;
    }

    public static synchronized List<String> getPurchases() {
        return new ArrayList<>(owned.values());
    }

    /** The intent that opens the store's buy screen. */
    public static Intent getBuyIntent(String sku, String itemType) {
        return new Intent(ACTION_BUY).putExtra("sku", sku).putExtra("type", itemType);
    }

    /** What the buy screen hands back with RESULT_OK: unpaid, or when paid the new purchase. */
    public static synchronized Intent answer(Intent buyIntent) {
        if (!paid) {
            return new Intent().putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        }
        count++;
        String token = "stand-in-token-" + System.currentTimeMillis() + "-" + count;
        String json;
        try {
            json = new JSONObject()
                    .put("orderId", "stand-in-order-" + count)
                    .put("productId", buyIntent.getStringExtra("sku"))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("autoRenewing", "subs".equals(buyIntent.getStringExtra("type")))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(token, json);
        // The stand-in signs nothing.
        return new Intent().putExtra(RESPONSE_CODE, RESULT_OK).putExtra(PURCHASE_DATA, json)
                .putExtra(SIGNATURE, "");
    }

    public static synchronized int consume(String token) {
        return owned.remove(token) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
