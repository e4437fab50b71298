package com.valbelix.addme.billingutil;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by product id.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    /**
     * Returns null when the product is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}
