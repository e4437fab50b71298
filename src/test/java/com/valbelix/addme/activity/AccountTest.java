/*
 * Runs the account flows end to end against the test server: signing in from the sign-up screen,
 * logging out from settings, and opening the terms page. Each test builds real activities and
 * clicks their views. The Intent each screen starts is passed to the next one through
 * open(started(...)), so the screens come up in the order a user would reach them. waitFor runs
 * the main looper while network replies arrive, and assertions about server answers come only
 * after it returns.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.umeng.analytics.MobclickAgent;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.ActivityManager;
import com.valbelix.addme.util.RouterUtil;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    @Test
    public void existingUserLogsInThroughSignUp() throws Exception {
        // Keeping the controller lets the test later hand the returning Intent to this same
        // activity and recreate it.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // While logged out, the Me tab starts the sign-up screen instead of showing a profile.
        main.findViewById(R.id.radiobutton_me).performClick();
        SignUpActivity signUp = open(SignUpActivity.class, started(main, SignUpActivity.class));
        titleRight(signUp).performClick();
        LoginActivity login = open(LoginActivity.class, started(signUp, LoginActivity.class));

        ((EditText) login.findViewById(R.id.tv_login_username)).setText("emma@example.com");
        ((EditText) login.findViewById(R.id.tv_login_password)).setText("wrong1");
        titleRight(login).performClick();
        // The toast text comes from the server's error reply, so it appears only after the round
        // trip.
        waitFor("the server's message",
                () -> "Incorrect email or password.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed attempt must leave no session behind.
        assertFalse(AccountManager.getInstance(app).isLogin());

        ((EditText) login.findViewById(R.id.tv_login_password)).setText("secret1");
        titleRight(login).performClick();
        // A successful login ends by starting MainActivity with the isLogin flag, which the home
        // screen reacts to.
        Intent back = started(login, MainActivity.class);
        assertTrue(back.getBooleanExtra("isLogin", false));
        // Delivering the Intent to the running home screen is what starts the promotion fetch
        // checked below.
        home.newIntent(back);
        assertEquals("Emma", AccountManager.getInstance(app).userModel.name);
        // the return fetches the server's current promotion and its banner
        JSONObject promotion = call("GET", "/v1/activities/one", null, null).getJSONObject("data");
        waitFor("the promotion", () -> ActivityManager.getInstace().activity != null);
        assertEquals(promotion.getJSONObject("activity").getLong("end_time"),
                ActivityManager.getInstace().activity.endTime);
        assertEquals(RouterUtil.BUY_COIN, ActivityManager.getInstace().banner.url);
        // the Me tab now opens on the user's own page
        main.findViewById(R.id.radiobutton_me).performClick();
        // The title view exists only once the Me page is built, hence the null check before its
        // text is read.
        waitFor("the Me tab", () -> main.findViewById(R.id.tv_me_title) != null
                && "Emma".equals(((TextView) main.findViewById(R.id.tv_me_title)).getText().toString()));
    }

    @Test
    public void logOutFromSettingsReturnsToALoggedOutHome() {
        // Logging in before MainActivity is built makes home start in the logged-in state.
        login("liam@example.com", "secret1");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // The pull-to-refresh wrapper holds the real GridView, whose adapter counts the cells.
        GridView all = (GridView) ((PullToRefreshGridViewWithHeader) main.findViewById(R.id.gridview))
                .getRefreshableView();
        // the header cell and everyone but Liam
        waitFor("the All page", () -> all.getAdapter() != null && all.getAdapter().getCount() == 6);
        main.findViewById(R.id.radiobutton_me).performClick();
        waitFor("the Me tab", () -> main.findViewById(R.id.rl_me_setting) != null);
        main.findViewById(R.id.rl_me_setting).performClick();
        SettingActivity setting = open(SettingActivity.class, started(main, SettingActivity.class));

        // Logout takes effect at once: the session and the analytics event are checked without
        // waiting.
        setting.findViewById(R.id.setting_logout).performClick();
        assertFalse(AccountManager.getInstance(app).isLogin());
        assertTrue(MobclickAgent.events.contains("logout"));
        Intent back = started(setting, MainActivity.class);
        assertTrue(back.getBooleanExtra("isLogout", false));
        home.newIntent(back);
        assertTrue(((RadioButton) main.findViewById(R.id.radiobutton_home)).isChecked());
        // Logged out, the list also shows the user who was just hidden: the header plus six users
        // makes 7 cells.
        waitFor("all six users", () -> all.getAdapter().getCount() == 7);
        main.findViewById(R.id.radiobutton_me).performClick();
        started(main, SignUpActivity.class);
        // turning the phone rebuilds the Me page that Liam had opened, now with no user
        MainActivity turned = home.recreate().get();
        // The rebuilt activity must fall back to the Home tab rather than restore the Me page.
        assertTrue(((RadioButton) turned.findViewById(R.id.radiobutton_home)).isChecked());
    }

    @Test
    public void termsOpenTheServersPage() throws Exception {
        // Settings shows the terms link without any login.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_terms).performClick();
        WebActivity web = open(WebActivity.class, started(setting, WebActivity.class));

        String url = shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
        // The page address is built from the server's base URL, so the API host setting also
        // decides where the terms load from.
        assertEquals(server.url() + "/terms", url);
        assertEquals("Terms of Service", ((TextView) web.findViewById(R.id.tv_title)).getText());
        // Fetching the address directly checks that the server really serves a page with that
        // heading.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Terms of Service"));
        }
    }
}
