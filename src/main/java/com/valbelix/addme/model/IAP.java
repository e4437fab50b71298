package com.valbelix.addme.model;

import org.json.JSONObject;

/**
 * One coin product of the store, read from the "iaps" array of the global params.
 */
public class IAP {
    public String productId;
    // display price, for example "$4.99"
    public String price;
    public int coins;
    public int originalCoins;
    public String discount;
    public boolean isActivity;
    public boolean isBestDeal;

    public IAP(JSONObject json) {
        productId = json.optString("product_id");
        price = json.optString("price");
        coins = json.optInt("coins");
        originalCoins = json.optInt("original_coins");
        discount = json.optString("discount");
        isActivity = json.optBoolean("is_activity");
        isBestDeal = json.optBoolean("is_best_deal");
    }
}
