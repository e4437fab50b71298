/*
 * Tests the three member lists of the Me area: who liked the logged-in user, who visited, and whom
 * that user liked. Each test first sets up likes, visits or unlocks on the test server, using call
 * with per-user tokens. open then loads the prices, settles the day's check-in, logs in, and waits
 * for both the coin balance and the grid's item count. Taps go through tapTile, which idles the
 * main looper so the resulting dialog or started profile intent can be read. Locked tiles offer a
 * 10-coin unlock, and unlocked ones open ProfileActivity.
 */
package com.valbelix.addme.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.CoinManager;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeListsTest extends AppTestCase {

    private String token(String name) throws Exception {
        // Logs in on the server directly, without touching the app's AccountManager. The auth
        // string is formed from the access token, a dash and the user id.
        JSONObject data = call("POST", "/v1/account/login", null,
                "email=" + name + "@example.com&password=secret1").getJSONObject("data");
        return data.getString("access_token") + "-" + data.getInt("id");
    }

    /** Logs Emma in with the server's prices, opens the screen and waits for its list. */
    private GridView open(Class<? extends BaseUserActivity> screen, int count, int coins) throws Exception {
        GlobalParams.getInstance(app).updateGlobalParams(app);
        // The unlock offer's price comes from the global params, so the wait ensures the dialog
        // shows the server's 10 coins.
        waitFor("the params", () -> GlobalParams.getInstance(app).profileUnlockLikeCoin == 10);
        // the day's check-in is done on another device, so login's refreshes only read the coins
        call("POST", "/v1/tasks/sign-ins", token("emma"), null);
        login("emma@example.com", "secret1");
        // Waiting for the expected balance ties the next step to login's coin refresh having
        // finished.
        waitFor("the coins", () -> CoinManager.getInstance(app).getCoins() == coins);
        BaseUserActivity activity = Robolectric.buildActivity(screen).setup().get();
        // the list starts loading half a second after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PullToRefreshGridViewWithHeader pull = activity.findViewById(R.id.gridview);
        GridView grid = pull.getRefreshableView();
        // count is the number of users the test placed on this list on the server.
        waitFor("the list", () -> grid.getAdapter().getCount() == count);
        return grid;
    }

    private static int userId(GridView grid, int position) {
        return ((UserModel) grid.getAdapter().getItem(position)).userId;
    }

    private static boolean lockShown(GridView grid, int position) {
        ListAdapter adapter = grid.getAdapter();
        // Builds a fresh tile from the adapter for the position, so it reflects the adapter's
        // current lock state rather than a recycled view.
        return adapter.getView(position, null, grid).findViewById(R.id.user_lock).getVisibility() == View.VISIBLE;
    }

    private static void tapTile(GridView grid, int position) {
        // A tile view is built so performItemClick has one to pass on; the row id given is 0.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        // Idling runs the work the click posted, so the dialog or started activity is ready to
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void whoLikedMeUnlocksATileWithCoins() throws Exception {
        call("POST", "/v1/users/1/likes", token("liam"), null);
        call("POST", "/v1/users/1/likes", token("noah"), null);
        // 60 is the balance after the check-in that open records on the server.
        GridView grid = open(LikesActivity.class, 2, 60);
        LikesActivity likes = (LikesActivity) grid.getContext();
        assertEquals(4, userId(grid, 0));
        assertEquals(2, userId(grid, 1));
        assertTrue(lockShown(grid, 0));

        tapTile(grid, 0);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("10 Coins", offer.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The neutral button pays the coins; the wait ends when the screen starts the profile.
        offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor("the unlock", () -> shadowOf(likes).peekNextStartedActivity() != null);
        Intent profile = shadowOf(likes).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(0, profile.getIntExtra("user_position", -1));
        assertTrue(profile.getBooleanExtra("lock", false));
        // Only the paid tile loses its lock; the other tile stays locked, on screen and on the
        // server alike.
        assertFalse(lockShown(grid, 0));
        assertTrue(lockShown(grid, 1));

        String emma = AccountManager.getInstance(app).getOauth();
        // 60 less the 10-coin price leaves 50 on the server, and CoinManager catches up to the
        // same value.
        assertEquals(50, call("GET", "/v1/users/me", emma, null).getJSONObject("data").getInt("coins"));
        JSONArray liked = call("GET", "/v1/users/me/liked", emma, null).getJSONArray("data");
        assertFalse(liked.getJSONObject(0).getBoolean("is_locked"));
        assertTrue(liked.getJSONObject(1).getBoolean("is_locked"));
        waitFor("the coins", () -> CoinManager.getInstance(app).getCoins() == 50);
    }

    @Test
    public void visitorsOpenUnlockedTilesAndOfferLockedOnes() throws Exception {
        String emma = token("emma");
        call("GET", "/v1/users/1", token("liam"), null);
        call("GET", "/v1/users/1", token("noah"), null);
        // Unlocking user 2 beforehand leaves one visitor open and one locked.
        call("PUT", "/v1/users/me/unlocking/2", emma, "type=3");
        // 50 + 10 for the day's check-in - 10 for Liam
        GridView grid = open(VisitorsActivity.class, 2, 50);
        VisitorsActivity visitors = (VisitorsActivity) grid.getContext();
        assertEquals(4, userId(grid, 0));
        assertTrue(lockShown(grid, 0));
        assertFalse(lockShown(grid, 1));

        // The unlocked tile opens a profile list holding only that user, with lock false.
        tapTile(grid, 1);
        Intent profile = shadowOf(visitors).getNextStartedActivity();
        ArrayList<UserModel> shown = profile.getParcelableArrayListExtra("user_list");
        assertEquals(1, shown.size());
        assertEquals(2, shown.get(0).userId);
        assertFalse(profile.getBooleanExtra("lock", true));

        tapTile(grid, 0);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("10 Coins", offer.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The positive button leads to BuyVipActivity instead of spending coins, so the server
        // still shows the visitor locked.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BuyVipActivity.class.getName(),
                shadowOf(visitors).getNextStartedActivity().getComponent().getClassName());
        assertTrue(call("GET", "/v1/users/me/viewed", emma, null).getJSONArray("data")
                .getJSONObject(0).getBoolean("is_locked"));
    }

    @Test
    public void myLikesOpenTheWholeListUnlocked() throws Exception {
        // Emma already likes Ava; now Liam too
        call("POST", "/v1/users/2/likes", token("emma"), null);
        // 60 coins, as in the likes test; the list holds the earlier like and the new one.
        GridView grid = open(MyLikeActivity.class, 2, 60);
        assertEquals(2, userId(grid, 0));
        assertEquals(5, userId(grid, 1));
        assertFalse(lockShown(grid, 1));

        tapTile(grid, 1);
        Intent profile = shadowOf((MyLikeActivity) grid.getContext()).getNextStartedActivity();
        // Unlike the visitors list, the whole list of two goes to the profile, together with the
        // tapped position.
        assertEquals(2, profile.getParcelableArrayListExtra("user_list").size());
        assertEquals(1, profile.getIntExtra("user_position", -1));
        assertFalse(profile.getBooleanExtra("lock", true));
    }
}
