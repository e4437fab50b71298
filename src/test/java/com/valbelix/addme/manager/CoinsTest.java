/*
 * Tests the coin economy and the account screens against the stub server. The daily check-in
 * credits once, and Feature Me spends coins and counts down on its own screen and on Home's own
 * tile. Feature Me is refused for too few coins or no photo, and deleting the account from the
 * profile editor logs out. The app's requests are tracked by a listener on its Volley queue, so
 * waits can end when none is left unanswered. Server state is checked through direct calls with a
 * token of access token, dash and user id.
 */
package com.valbelix.addme.manager;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.activity.BuyCoinsActivity;
import com.valbelix.addme.activity.EditUserActivity;
import com.valbelix.addme.activity.FeatureMeActivity;
import com.valbelix.addme.activity.MainActivity;
import com.valbelix.addme.activity.SignUpActivity;
import com.valbelix.addme.api.BaseApi;
import com.valbelix.addme.api.VolleyApiClient;
import com.valbelix.addme.model.GlobalParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoinsTest extends AppTestCase {

    /** Counts the app's requests not yet answered, from the events of its Volley queue. */
    private AtomicInteger pending() throws Exception {
        // The queue is the private mQueue of VolleyApiClient, read from the BaseApi instance.
        Field queue = VolleyApiClient.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        AtomicInteger pending = new AtomicInteger();
        ((RequestQueue) queue.get(BaseApi.getInstance(app))).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.decrementAndGet();
            }
        });
        return pending;
    }

    private String token(String email) throws Exception {
        JSONObject data = call("POST", "/v1/account/login", null, "email=" + email + "&password=secret1")
                .getJSONObject("data");
        // Same form as the app's session token: access token, a dash, then the user id.
        return data.getString("access_token") + "-" + data.getInt("id");
    }

    private JSONObject me(String auth) throws Exception {
        return call("GET", "/v1/users/me", auth, null).getJSONObject("data");
    }

    private ActivityController<FeatureMeActivity> openFeatureMe(String email) {
        // The global params set the price that Feature Me shows and charges. Waiting until it
        // reads 50 keeps the screen from opening with an older price.
        GlobalParams.getInstance(app).updateGlobalParams(app);
        waitFor("the params", () -> GlobalParams.getInstance(app).featureMeCoin == 50);
        login(email, "secret1");
        return Robolectric.buildActivity(FeatureMeActivity.class).setup();
    }

    @Test
    public void dailyCheckInCreditsOnceAndShowsInTheCoinView() throws Exception {
        AtomicInteger pending = pending();
        // the Home tab's coin view holds the coin manager from the start, as in the app
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the start's requests first keeps them from being counted with the login's
        // check-in.
        waitFor("the start", () -> pending.get() == 0);
        login("emma@example.com", "secret1");
        waitFor("the check-in", () -> pending.get() == 0);
        TextView shown = main.findViewById(R.id.coin_view_count);
        // The login's check-in brings Emma to 60 coins, matching the server's own total below.
        assertEquals(60, CoinManager.getInstance(app).getCoins());
        assertEquals("60", shown.getText().toString());
        String emma = AccountManager.getInstance(app).getOauth();
        assertEquals(60, me(emma).getInt("coins"));

        // a later refresh the same day reads the new total and is credited nothing more
        call("PUT", "/v1/users/me/unlocking/5", emma, "type=1");
        CoinManager.getInstance(app).refreshCoin(app);
        waitFor("the second check-in", () -> pending.get() == 0);
        // 40 rather than 60 shows the refresh took the server's total and no second daily credit.
        assertEquals(40, CoinManager.getInstance(app).getCoins());
        assertEquals("40", shown.getText().toString());
        assertEquals(40, me(emma).getInt("coins"));
    }

    @Test
    public void featureMeSpendsCoinsAndShowsTheTimeLeft() throws Exception {
        // Emma's sign-in task is done directly, so she holds 60 coins before the screen opens.
        call("POST", "/v1/tasks/sign-ins", token("emma@example.com"), null);
        AtomicInteger pending = pending();
        ActivityController<FeatureMeActivity> screen = openFeatureMe("emma@example.com");
        FeatureMeActivity feature = screen.get();
        TextView status = feature.findViewById(R.id.tv_feature_status);
        TextView button = feature.findViewById(R.id.btn_feature_me);
        assertEquals("Not Featured", status.getText().toString());
        assertTrue(button.getText().toString().endsWith(" 50 Feature Me"));
        // Waiting for the screen's own requests means the coin total read next is the loaded one.
        waitFor("the screen's requests", () -> pending.get() == 0);
        assertEquals(60, CoinManager.getInstance(app).getCoins());

        button.performClick();
        waitFor("the feature", () -> "Congratulations! You have been featured!"
                .equals(ShadowToast.getTextOfLatestToast()));
        // 60 coins less the 50 price leaves 10.
        waitFor("the coins", () -> CoinManager.getInstance(app).getCoins() == 10);
        // The time left reads as hh:mm:ss with hours 05 or 06.
        assertTrue(status.getText().toString().matches("0[56]:\\d\\d:\\d\\d"));
        assertEquals("10", ((TextView) feature.findViewById(R.id.coin_view_count)).getText().toString());
        JSONObject emma = me(AccountManager.getInstance(app).getOauth());
        assertTrue(emma.getBoolean("is_featured"));
        // The manager keeps the same feature time the server reports.
        assertEquals(emma.getLong("feature_time"), FeatureMeManager.getInstance(app).featureTime);
        assertEquals(10, emma.getInt("coins"));

        // Home's own tile counts down as well; once each screen is closed, its countdown stops
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        GridView all = ((PullToRefreshGridViewWithHeader) home.get().findViewById(R.id.gridview)).getRefreshableView();
        // feature_sign marks the tile shown to a logged-in user for herself, found at child 0.
        waitForTile("Emma's own tile", all, R.id.feature_sign);
        TextView tile = all.getChildAt(0).findViewById(R.id.user_feature_me_text);
        assertTrue(tile.getText().toString().matches("0[56]:\\d\\d:\\d\\d"));
        screen.pause().stop().destroy();
        home.pause().stop().destroy();
        String shown = status.getText().toString() + " " + tile.getText();
        // Three seconds of clock after both screens are destroyed must leave both texts unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, status.getText().toString() + " " + tile.getText());
    }

    @Test
    public void featureMeRefusedWithoutCoinsOrPhoto() throws Exception {
        // Liam has 40 coins after the day's check-in and an unlock, short of the 50 asked
        String liam = token("liam@example.com");
        call("POST", "/v1/tasks/sign-ins", liam, null);
        call("PUT", "/v1/users/me/unlocking/5", liam, "type=1");
        FeatureMeActivity feature = openFeatureMe("liam@example.com").get();
        // The screen must have loaded Liam's 40 before the click, or the refusal would rest on an
        // older total.
        waitFor("the coins", () -> CoinManager.getInstance(app).getCoins() == 40);
        feature.findViewById(R.id.btn_feature_me).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not Enough Coins", shadowOf(prompt).getTitle().toString());
        // The positive button of the prompt leads to the coin shop.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BuyCoinsActivity.class.getName(),
                shadowOf(feature).getNextStartedActivity().getComponent().getClassName());
        assertFalse(me(liam).getBoolean("is_featured"));
        // The refusal leaves Liam's coins and featured state untouched on the server.
        assertEquals(40, me(liam).getInt("coins"));

        // a user who signed up without a photo is asked for one, whatever the coins
        JSONObject zoe = call("POST", "/v1/account/register", null,
                "email=zoe@example.com&password=secret1&name=Zoe&age=20&gender=2").getJSONObject("data");
        // Liam is logged out first so the next login is Zoe's own session.
        AccountManager.getInstance(app).logout(app);
        feature = openFeatureMe("zoe@example.com").get();
        feature.findViewById(R.id.btn_feature_me).performClick();
        assertEquals("Please upload a photo first!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The token is built from the register answer the same way token() builds it from a login.
        assertFalse(me(zoe.getString("access_token") + "-" + zoe.getInt("id")).getBoolean("is_featured"));
    }

    @Test
    public void deleteAccountFromTheProfileEditor() throws Exception {
        login("noah@example.com", "secret1");
        String noah = AccountManager.getInstance(app).getOauth();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        GridView all = ((PullToRefreshGridViewWithHeader) main.findViewById(R.id.gridview)).getRefreshableView();
        // The own tile shows only once Home has loaded as logged in, so the Me tab is ready.
        waitForTile("Noah's own tile", all, R.id.feature_sign);
        main.findViewById(R.id.radiobutton_me).performClick();
        // Idling lets the tab switch run, so the edit button is attached.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_me_edit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditUserActivity.class.getName(), edit.getComponent().getClassName());
        // Robolectric doesn't start activities, so the editor is built from the intent Home
        // recorded.
        EditUserActivity editor = Robolectric.buildActivity(EditUserActivity.class, edit).setup().get();
        // Home is paused and stopped as if the editor covered it.
        controller.pause().stop();

        editor.findViewById(R.id.edit_user_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion ends when the editor starts its next screen, polled until it appears.
        waitFor("the deletion", () -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("isLogout", false));
        assertFalse(AccountManager.getInstance(app).isLogin());
        // the resumed Home's All page shows the logged-out tile, which leads to sign-up
        controller.newIntent(home).restart().resume();
        waitForTile("the logged-out tile", all, R.id.feature_not_sign);
        // Position 0 is the logged-out tile.
        all.performItemClick(all.getChildAt(0), 0, 0);
        assertEquals(SignUpActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The old token now gets code 1001 and a login with the old password gets code 1.
        assertEquals(1001, call("GET", "/v1/users/me", noah, null).getInt("code"));
        assertEquals(1, call("POST", "/v1/account/login", null,
                "email=noah@example.com&password=secret1").getInt("code"));
    }
}
