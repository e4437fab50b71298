package com.valbelix.addme.manager;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.activity.MainActivity;
import com.valbelix.addme.config.Configuration;
import com.valbelix.lib.utils.Cache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RateTest extends AppTestCase {
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void promptAfterFiveLaunchesAndADayThenRateTaskPays() throws Exception {
        // the first launch, before signing in, keeps the server's thresholds: 5 launches, 1 day
        launch().destroy();
        waitFor("the global params", () -> Cache.getInstance(app)
                .getPrefString(Configuration.GOLBALPARAMS_STR, "").contains("\"r_times\":5"));
        login("emma@example.com", "secret1");
        Cache cache = Cache.getInstance(app);
        long firstDay = cache.getPrefLong("first_day", 0);
        assertTrue(firstDay > 0);

        // a day has passed, but launches 2 to 4 are too few
        cache.setPrefLong("first_day", firstDay - 25 * HOUR);
        for (int i = 2; i <= 4; i++) {
            launch().destroy();
            assertFalse(rateShown());
        }
        // the fifth launch, 23 hours after the first: still day 0
        cache.setPrefLong("first_day", System.currentTimeMillis() - 23 * HOUR);
        launch().destroy();
        assertFalse(rateShown());
        // the fifth launch, had it come a day after the first
        cache.setPrefInt("use_count", 4);
        cache.setPrefLong("first_day", System.currentTimeMillis() - 25 * HOUR);
        ActivityController<MainActivity> main = launch();
        assertTrue(rateShown());

        String auth = AccountManager.getInstance(app).getOauth();
        waitFor("the coins", () -> CoinManager.getInstance(app).getCoins() > 0);
        int before = call("GET", "/v1/users/me", auth, null).getJSONObject("data").getInt("coins");
        waitFor("the coins", () -> CoinManager.getInstance(app).getCoins() == before);
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // drops the screens that the launches above opened
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.valbelix.addfriends", market.getDataString());
        // the task is reported 20 seconds later; the server's total replaces the local count
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor("the rate reward", () -> CoinManager.getInstance(app).getCoins() == before + 20);
        assertEquals(before + 20, call("GET", "/v1/users/me", auth, null).getJSONObject("data").getInt("coins"));
        main.destroy();

        // rated: not asked again, even on the launch that would repeat the prompt
        cache.setPrefInt("rate_time", 10);
        launch().destroy();
        assertFalse(rateShown());
    }

    private static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    private static boolean rateShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && "Rate Us".equals(String.valueOf(shadowOf(dialog).getTitle()));
    }
}
