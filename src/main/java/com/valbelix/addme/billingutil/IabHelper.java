/*
 * Turns calls from the screens into BillingService calls and hands each answer back through a
 * listener. Inventory queries and consumes are posted to the main-thread handler. A purchase flow
 * starts an activity and ends in handleActivityResult. The mSetupDone and mAsyncOperation flags
 * guard every operation through flagStartAsync, and each path clears the busy flag before calling
 * its listener, so a listener may start the next operation straight away. Setup must succeed
 * before anything else runs.
 */
package com.valbelix.addme.billingutil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the billing service for the screens. Every operation answers later on the main thread;
 * while one runs (a purchase flow until its activity result arrives) another throws
 * IabAsyncInProgressException. No signature check is made, so the public key is not used.
 */
public class IabHelper {
    /**
     * The same codes the service uses, so results from it and from this class compare directly.
     */
    static final int BILLING_RESPONSE_RESULT_OK = BillingService.RESULT_OK;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = BillingService.RESULT_USER_CANCELED;
    /**
     * Reported when the store's buy screen cannot be opened.
     */
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Reported when purchase data cannot be parsed into a Purchase.
     */
    static final int IABHELPER_BAD_RESPONSE = -1002;

    /**
     * Item types passed to getBuyIntent; the two purchase-flow entry points differ only in this
     * value.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * Every posted operation runs later on the main thread, so the calling method returns before
     * its listener is called.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSetupDone = false;
    /**
     * Name of the running operation, or null when idle; it appears in the exception messages.
     */
    private String mAsyncOperation = null;

    /**
     * Only an activity result with this code ends the purchase flow.
     */
    private int mRequestCode;
    /**
     * Non-null only while a purchase flow waits for its result.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Not guarded by flagStartAsync; until this runnable has run, any other operation throws
     * IllegalStateException because mSetupDone is still false.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int response = BillingService.isBillingSupported();
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Billing is not available."));
            }
        });
    }

    public void dispose() throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                    + mAsyncOperation + ") is in progress.");
        }
        // After this, every operation throws IllegalStateException until startSetup succeeds
        // again, and a late buy-screen result returns false.
        mSetupDone = false;
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Throws before anything is posted, so a refused call queues nothing.
        flagStartAsync("refresh inventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    // Every purchase gets an empty signature. Parsing stops at the first bad
                    // entry; the inventory keeps the purchases added before it, and the result
                    // carries IABHELPER_BAD_RESPONSE.
                    for (String json : BillingService.getPurchases()) {
                        inv.addPurchase(new Purchase(json, ""));
                    }
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing purchase data.");
                }
                flagEndAsync();
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        launchFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        launchFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener);
    }

    /**
     * Opens the store's buy screen; the flow ends when its result reaches handleActivityResult.
     */
    private void launchFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        // The listener and request code are stored before the activity starts, because
        // handleActivityResult needs them.
        flagStartAsync("launchPurchaseFlow");
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            act.startActivityForResult(BillingService.getBuyIntent(sku, itemType), requestCode);
        } catch (ActivityNotFoundException e) {
            // State is cleared before the listener runs, so it can start another operation.
            mPurchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "The store's buy screen is not available."), null);
        }
    }

    /**
     * Ends the running purchase flow with the buy screen's result. Returns false for any other
     * activity result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the caller pass on results that are not from this flow, or that arrive after
        // dispose.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        // A missing response extra counts as success, and a missing intent counts as a cancel.
        // Example: RESULT_CANCELED with no extra gives 0, which the next check turns into
        // USER_CANCELED.
        int response = data != null
                ? data.getIntExtra(BillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
                : BILLING_RESPONSE_RESULT_USER_CANCELED;
        if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response,
                    response == BILLING_RESPONSE_RESULT_USER_CANCELED ? "User canceled." : "Purchase failed."), null);
            return true;
        }
        // Data is non-null here, since a null intent already returned as canceled. A JSONException
        // (bad JSON, or no productId or purchaseToken) and a NullPointerException are both
        // reported as IABHELPER_BAD_RESPONSE.
        try {
            Purchase purchase = new Purchase(data.getStringExtra(BillingService.PURCHASE_DATA),
                    data.getStringExtra(BillingService.SIGNATURE));
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException | NullPointerException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result = consume(purchase);
                flagEndAsync();
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        // Copied so that later changes to the caller's list do not change what is consumed or
        // reported.
        final List<Purchase> list = new ArrayList<>(purchases);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<>();
                // A failed consume does not stop the rest; results line up with list by index.
                for (Purchase purchase : list) {
                    results.add(consume(purchase));
                }
                flagEndAsync();
                listener.onConsumeMultiFinished(list, results);
            }
        });
    }

    private IabResult consume(Purchase purchase) {
        // The service's code becomes the result code unchanged.
        int response = BillingService.consume(purchase.getToken());
        return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Successful consume of sku " + purchase.getSku()
                : "Error consuming sku " + purchase.getSku());
    }

    /**
     * The setup check comes first, so a helper that is not set up throws IllegalStateException
     * even while busy.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (!mSetupDone) {
            throw new IllegalStateException("IabHelper is not set up, or was disposed.");
        }
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private void flagEndAsync() {
        mAsyncOperation = null;
    }
}
