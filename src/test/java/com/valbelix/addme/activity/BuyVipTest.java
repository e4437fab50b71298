/*
 * Drives the VIP purchase screen through three taps against BillingService's configurable answer.
 * Before the global params load, a tap starts nothing. After they load, an unpaid answer is logged
 * as a cancel and leaves the buy button shown. Once BillingService is set to paid, the same tap
 * switches the title to the VIP text, hides the button, marks the account VIP and logs a success
 * event. finishPurchase completes each tap by returning BillingService's answer for the started
 * intent to the activity.
 */
package com.valbelix.addme.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.umeng.analytics.MobclickAgent;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.model.GlobalParams;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyVipTest extends AppTestCase {

    @Test
    public void aTapEndsUnpaidUnlessPaidThenTheScreenShowsVip() {
        // The account must be logged in before the screen is built, because the final check reads
        // AccountManager's userModel.
        login("liam@example.com", "secret1");
        BuyVipActivity vip = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        TextView title = vip.findViewById(R.id.tv_buyvip_desc_title);
        View buyButton = vip.findViewById(R.id.btn_buy_vip);
        assertEquals("Enjoy 7 days of free VIP", title.getText().toString());
        // no VIP product known before the global params arrive: the tap does nothing
        buyButton.performClick();
        assertNull(shadowOf(vip).getNextStartedActivityForResult());

        GlobalParams.getInstance(app).updateGlobalParams(app);
        // The second tap relies on vipId, which stays empty until updateGlobalParams has filled
        // it.
        waitFor("the global params", () -> !GlobalParams.getInstance(app).vipId.isEmpty());
        buyButton.performClick();
        finishPurchase(vip);
        assertTrue(MobclickAgent.events.contains("buy_vip_result {result=cancel}"));
        assertEquals(View.VISIBLE, buyButton.getVisibility());

        // From here on BillingService answers as paid, so the same click path ends in success
        // rather than cancel.
        BillingService.setPaid(true);
        buyButton.performClick();
        finishPurchase(vip);
        waitFor("the VIP state", () -> title.getText().toString().equals("You're already VIP"));
        assertEquals(View.GONE, buyButton.getVisibility());
        assertTrue(AccountManager.getInstance(app).userModel.isVIP);
        assertTrue(MobclickAgent.events.contains("buy_vip_result {result=success}"));
        assertFalse(MobclickAgent.events.contains("buy_vip_result {result=failed}"));
    }

    /** The store's buy screen answers as the billing stand-in says. */
    private static void finishPurchase(Activity activity) {
        // Takes the intent the last tap started for a result. If the tap started nothing, reading
        // .intent throws a NullPointerException, so this is only called after taps that launch the
        // buy screen.
        Intent buyIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(buyIntent, Activity.RESULT_OK, BillingService.answer(buyIntent));
    }
}
