/*
 * Drives MainActivity under Robolectric to check when the interstitial ad screen opens and what
 * closing it leads to. The main looper is paused, so idleFor moves the clock forward and runs only
 * the delayed posts that are due by then, which pins down timing. Robolectric records started
 * intents instead of launching them. Each test therefore reads the intent from the launching
 * activity's shadow and builds the next activity from it by hand. Login and server calls go
 * through helpers inherited from AppTestCase.
 */
package com.valbelix.addme.mobvista;

import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.activity.BuyVipActivity;
import com.valbelix.addme.activity.MainActivity;
import com.valbelix.addme.activity.RemoveAdActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class InterstitialTest extends AppTestCase {

    @Test
    public void theThirdStartShowsTheAdAndClosingItOffersRemovalOnlyToALoggedInUser() {
        // Starts one and two each run a full lifecycle and must start nothing within three
        // seconds, so only the third start may show the ad.
        for (int start = 1; start <= 2; start++) {
            ActivityController<MainActivity> earlier = Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNull(shadowOf(earlier.get()).getNextStartedActivity());
            // Destroying each earlier launch lets the next buildActivity begin as a separate
            // start.
            earlier.pause().stop().destroy();
        }
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // Nothing at 1900 ms but the ad at 2000 ms means the ad is posted between 1.9 and 2
        // seconds after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent adIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), adIntent.getComponent().getClassName());

        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, adIntent).setup().get();
        // The name label must match the first native ad held by the InterstitialManager singleton.
        assertEquals(InterstitialManager.getInstance().getNativeAd().get(0).getAppName(),
                ((TextView) ad.findViewById(R.id.mobvista_name)).getText().toString());
        ad.findViewById(R.id.mobvista_close).performClick();
        // Runs the work posted by the close click before checking for a new screen.
        shadowOf(Looper.getMainLooper()).idle();
        // logged out, the user stays on Home
        assertNull(shadowOf(main).getNextStartedActivity());

        // back from logging in, the launch ad shows again and closing it offers removal
        login("emma@example.com", "secret1");
        // newIntent hands isLogin to the existing MainActivity, as a return from login would, so
        // the same activity and shadow are reused.
        home.newIntent(new Intent(main, MainActivity.class).putExtra("isLogin", true));
        // Two seconds covers the ad delay measured above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ad = open(InterstitialActivity.class, started(main, InterstitialActivity.class));
        ad.findViewById(R.id.mobvista_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a user logged in, the same close now leads to the removal offer.
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(RemoveAdActivity.class.getName(), offer.getComponent().getClassName());

        RemoveAdActivity removeAd = Robolectric.buildActivity(RemoveAdActivity.class, offer).setup().get();
        // The offer's button leads on to buying VIP.
        removeAd.findViewById(R.id.remove_ad_button).performClick();
        assertEquals(BuyVipActivity.class.getName(),
                shadowOf(removeAd).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSwipeAdOffersNoRemovalAndVipsSeeNone() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // as ProfileActivity sends after the third swipe
        AddMeApplication.sendLocalBroadcast(new Intent("com.valbelix.addfriends.load_ad"));
        // Idling delivers the local broadcast so that main can react to it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent adIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), adIntent.getComponent().getClassName());
        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, adIntent).setup().get();
        ad.findViewById(R.id.mobvista_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Logs in through the API directly to get the access token and user id for the order
        // request.
        JSONObject user = call("POST", "/v1/account/login", null,
                "email=olivia@example.com&password=secret1").getJSONObject("data");
        // The auth value joins the access token and user id with a hyphen; buying vip_monthly on
        // the server makes this user a VIP.
        call("POST", "/v1/android-orders", user.getString("access_token") + "-" + user.getInt("id"),
                "token=elsewhere&product_id=vip_monthly");
        // The in-app login afterwards loads that VIP account, so the next swipe broadcast must
        // start no ad.
        login("olivia@example.com", "secret1");
        AddMeApplication.sendLocalBroadcast(new Intent("com.valbelix.addfriends.load_ad"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theAppWallInTheHomeTitleOpensTheAd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout wall = main.findViewById(R.id.app_wall);
        wall.getChildAt(0).performClick();
        assertEquals(InterstitialActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
