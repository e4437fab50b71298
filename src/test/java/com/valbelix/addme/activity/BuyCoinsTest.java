/*
 * Tests buying coins through the app's billing flow against the test server. openAsEmma logs the
 * user in twice, once directly at the server to get a token and once through the app. It then
 * waits for the global params and a 60-coin balance before building the screen. finishPurchase
 * takes the Intent that the screen started for a result and returns the answer BillingService
 * produces for it. BillingService.setPaid decides whether that answer is a payment, and the base
 * class turns it off after each test.
 */
package com.valbelix.addme.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.umeng.analytics.MobclickAgent;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.manager.CoinManager;
import com.valbelix.addme.model.GlobalParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyCoinsTest extends AppTestCase {

    /**
     * Authorization value for server calls made as this user: the token, "-", then the user id.
     */
    private String emma;

    @Test
    public void aTapEndsUnpaidUnlessPaidThenTheServersCoinsShow() throws Exception {
        BuyCoinsActivity buy = openAsEmma();
        LinearLayout products = buy.findViewById(R.id.ll_buy_coins_view);
        // one button per product of the global params
        assertEquals(3, products.getChildCount());
        View first = products.getChildAt(0);
        assertEquals("$0.99", ((TextView) first.findViewById(R.id.tv_buy_coins_price)).getText().toString());
        TextView coins = buy.findViewById(R.id.coin_view_count);
        assertEquals("60", coins.getText().toString());

        // setPaid has not been called yet, so this first answer carries no payment and the screen
        // reports a failure.
        first.performClick();
        finishPurchase(buy);
        assertEquals("Your purchase was failed.", ShadowToast.getTextOfLatestToast());
        // Events are compared as whole strings, so the map's key order and the trailing number
        // must match exactly.
        assertTrue(MobclickAgent.events.contains("buy_coins_result {result=failed} 1"));

        BillingService.setPaid(true);
        first.performClick();
        finishPurchase(buy);
        // Coins are credited only after the server confirms the order: 60 plus the first pack's
        // 100 gives 160.
        waitFor("the credited coins", () -> coins.getText().toString().equals("160"));
        // A credited purchase is consumed, which leaves the store's purchase list empty.
        assertTrue(BillingService.getPurchases().isEmpty());
        assertTrue(MobclickAgent.events.contains("buy_coins_result {price=1, result=success} 1"));

        // the promoted pack shows its count beside the struck-through original, and credits its count
        View promoted = products.getChildAt(2);
        assertEquals("3000 Coins", ((TextView) promoted.findViewById(R.id.tv_buy_double_coins)).getText().toString());
        assertEquals("1500 Coins",
                ((TextView) promoted.findViewById(R.id.tv_buy_double_coins_origin)).getText().toString());
        // INVISIBLE keeps the plain count's space in the layout while the promoted and original
        // counts show.
        assertEquals(View.INVISIBLE, promoted.findViewById(R.id.tv_buy_coins_count).getVisibility());
        promoted.performClick();
        finishPurchase(buy);
        // 160 plus 3000 gives 3160, so the promoted count is what gets credited, not the original
        // 1500.
        waitFor("the promoted coins", () -> coins.getText().toString().equals("3160"));
    }

    @Test
    public void aPurchaseTheServerRefusesStaysOwned() throws Exception {
        BuyCoinsActivity buy = openAsEmma();
        // Paid before the click, so the answer carries a purchase token the server can be told
        // about.
        BillingService.setPaid(true);
        ((LinearLayout) buy.findViewById(R.id.ll_buy_coins_view)).getChildAt(1).performClick();
        // The answer is handled by hand instead of through finishPurchase, so the token reaches
        // the server before the app sees the result.
        Intent buyIntent = shadowOf(buy).getNextStartedActivityForResult().intent;
        Intent paid = BillingService.answer(buyIntent);
        String token = new JSONObject(paid.getStringExtra(BillingService.PURCHASE_DATA)).getString("purchaseToken");
        // Posting the same token first makes the app's own order a duplicate, which the server
        // refuses.
        call("POST", "/v1/android-orders", emma, "token=" + token + "&product_id=coins_600");

        shadowOf(buy).receiveResult(buyIntent, Activity.RESULT_OK, paid);
        waitFor("the server's answer", () -> "Order already processed.".equals(ShadowToast.getTextOfLatestToast()));
        // A purchase the server refused is not consumed and stays in the billing list.
        assertEquals(1, BillingService.getPurchases().size());
        assertTrue(MobclickAgent.events.contains("buy_coins_result {result=failed} 5"));
    }

    @Test
    public void freeCoinsAnswersNoOffer() {
        // The free-coins path works without logging in.
        BuyCoinsActivity buy = Robolectric.buildActivity(BuyCoinsActivity.class).setup().get();
        buy.findViewById(R.id.buy_coins_free_coins).performClick();
        // The offer reply is delivered on the main looper; idling it lets the toast appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No offer available, please try again later", ShadowToast.getTextOfLatestToast());

        // opening the screen again preloads quietly: the answered tap asks for nothing more
        ShadowToast.reset();
        Robolectric.buildActivity(BuyCoinsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // No toast from the second screen shows that its preload stayed quiet.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Emma, checked in for today at the server beforehand so her balance stays put: 60 coins. */
    private BuyCoinsActivity openAsEmma() throws Exception {
        // The direct server login yields the token used for calls made as this user outside the
        // app.
        JSONObject user = call("POST", "/v1/account/login", null,
                "email=emma@example.com&password=secret1").getJSONObject("data");
        emma = user.getString("access_token") + "-" + user.getInt("id");
        call("POST", "/v1/tasks/sign-ins", emma, "");
        login("emma@example.com", "secret1");
        // The params are fetched explicitly; the screen builds its product buttons from iaps, so
        // it is created only after they arrive.
        GlobalParams.getInstance(app).updateGlobalParams(app);
        waitFor("the global params", () -> GlobalParams.getInstance(app).iaps != null
                && CoinManager.getInstance(app).getCoins() == 60);
        return Robolectric.buildActivity(BuyCoinsActivity.class).setup().get();
    }

    /** The store's buy screen answers as the billing stand-in says. */
    private static void finishPurchase(Activity activity) {
        Intent buyIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_OK is always sent; whether the purchase was paid travels inside the answer
        // Intent.
        shadowOf(activity).receiveResult(buyIntent, Activity.RESULT_OK, BillingService.answer(buyIntent));
    }
}
