package com.valbelix.addme.activity;

import com.android.vending.billing.BillingService;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.model.GlobalParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class RestoreTest extends AppTestCase {

    @Test
    public void ownedCoinPurchasesAreSentAndConsumedAtStart() throws Exception {
        JSONObject user = call("POST", "/v1/account/login", null,
                "email=noah@example.com&password=secret1").getJSONObject("data");
        String auth = user.getString("access_token") + "-" + user.getInt("id");
        // checked in for today beforehand: 60 coins, and no bonus arrives later
        call("POST", "/v1/tasks/sign-ins", auth, "");
        login("noah@example.com", "secret1");
        GlobalParams.getInstance(app).updateGlobalParams(app);
        waitFor("the global params", () -> GlobalParams.getInstance(app).iaps != null);
        BillingService.setPaid(true);
        own("coins_100", "inapp");
        // already credited by the server, which answers code 2001 for it
        String known = own("coins_600", "inapp");
        call("POST", "/v1/android-orders", auth, "token=" + known + "&product_id=coins_600");

        Robolectric.buildActivity(MainActivity.class).setup();
        // both are consumed, once both answers are in
        waitFor("the purchases consumed", () -> BillingService.getPurchases().isEmpty());
        // coins_100 credited; coins_600 only the once before
        assertEquals(60 + 600 + 100, coins(auth));
    }

    @Test
    public void anOwnedVipIsRestoredAfterLogin() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the global params", () -> !GlobalParams.getInstance(app).vipId.isEmpty());
        BillingService.setPaid(true);
        own("vip_monthly", "subs");

        login("ava@example.com", "secret1");
        waitFor("the VIP state", () -> AccountManager.getInstance(app).userModel.isVIP);
    }

    /** A purchase the store holds for the user, not consumed yet; returns its token. */
    private static String own(String sku, String type) throws Exception {
        String data = BillingService.answer(BillingService.getBuyIntent(sku, type))
                .getStringExtra(BillingService.PURCHASE_DATA);
        return new JSONObject(data).getString("purchaseToken");
    }

    private int coins(String auth) throws Exception {
        return call("GET", "/v1/users/me?fields=coins", auth, null).getJSONObject("data").getInt("coins");
    }
}
