/*
 * Drives ProfileActivity under Robolectric against the server reached through call, checking both
 * what the screen shows and what it changes on the server. Each test builds its user list the way
 * a grid would, with listed, and opens the screen through open at position 0 of that list. Server
 * state is arranged beforehand, sometimes from a second session whose auth string comes from auth.
 * Answers arrive asynchronously, so the tests wait on visible results with waitFor, and tap runs
 * the main looper after a dialog click.
 */
package com.valbelix.addme.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.CoinManager;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestCase {

    /** The user as a grid holds it, from the server's list. */
    private ArrayList<UserModel> listed(String listPath, String auth, int userId) throws Exception {
        JSONArray list = call("GET", listPath, auth, null).getJSONArray("data");
        ArrayList<UserModel> users = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("id") == userId) {
                users.add(new UserModel(list.getJSONObject(i)));
            }
        }
        return users;
    }

    /** Opens the profile as a grid does. */
    private ProfileActivity open(ArrayList<UserModel> users) {
        // The screen reads the list and its starting index from these extras; index 0 is the
        // single entry that listed returns.
        Intent intent = new Intent(app, ProfileActivity.class)
                .putParcelableArrayListExtra("user_list", users)
                .putExtra("user_position", 0)
                .putExtra("lock", true);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /**
     * Joins the login response's access token and user id with a dash, so token abc for user 3
     * gives abc-3.
     */
    private static String auth(JSONObject session) throws Exception {
        JSONObject data = session.getJSONObject("data");
        return data.getString("access_token") + "-" + data.getInt("id");
    }

    /**
     * Drawables loaded from the same resource share a constant state, so comparing those tells the
     * two heart icons apart without comparing pixels.
     */
    private static boolean shows(ImageView view, int resId) {
        Drawable expected = view.getContext().getDrawable(resId);
        return view.getDrawable().getConstantState().equals(expected.getConstantState());
    }

    /**
     * Running the queued main looper work after the click lets listeners and any follow-up dialog
     * exist before the next assertion.
     */
    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The grid list is fetched before the like and the rename, so its model is stale. A count of 1
     * and the new username on screen show that the profile reloads the detail from the server.
     */
    @Test
    public void showsTheServersDetailAndRecordsTheVisit() throws Exception {
        login("emma@example.com", "secret1");
        ArrayList<UserModel> liam = listed("/v1/users", null, 2);
        // after the grid was loaded, Noah likes Liam and Liam renames his Instagram: the screen
        // must show the server's count and name
        String noah = auth(call("POST", "/v1/account/login", null, "email=noah@example.com&password=secret1"));
        call("POST", "/v1/users/2/likes", noah, null);
        String liamAuth = auth(call("POST", "/v1/account/login", null, "email=liam@example.com&password=secret1"));
        call("POST", "/v1/users/me", liamAuth, "name=Liam&age=25&gender=1&instagram_username=liam.pics");
        ProfileActivity profile = open(liam);
        TextView count = profile.findViewById(R.id.profile_like_count);
        waitFor("the detail", () -> "1".equals(count.getText().toString()));
        assertEquals("Liam", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        // Only an Instagram username was sent, so that row shows and profile_snap stays hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_ins).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_snap).getVisibility());
        ViewGroup pages = profile.findViewById(R.id.profile_username_viewpager);
        // The pager fills after the detail answer, so it gets its own wait.
        waitFor("the one username page", () -> pages.getChildCount() == 1);
        assertEquals("liam.pics", ((TextView) pages.getChildAt(0).findViewById(R.id.tv_username)).getText().toString());

        // Opening the profile while logged in records a view: user 2's visitor list holds exactly
        // one entry, id 1.
        JSONArray visitors = call("GET", "/v1/users/me/viewed", liamAuth, null).getJSONArray("data");
        assertEquals(1, visitors.length());
        assertEquals(1, visitors.getJSONObject(0).getInt("id"));
    }

    @Test
    public void loggedOutLikeAndReportGoToSignUp() throws Exception {
        ProfileActivity profile = open(listed("/v1/users", null, 2));
        for (int id : new int[]{R.id.profile_like_btn, R.id.btn_profile_right}) {
            // Reset before each click, so the second button is shown to switch to LOGIN_TYPE_PAGE
            // by itself rather than inheriting it.
            LoginCache.loginType = LoginCache.LOGIN_TYPE_NORMAL;
            profile.findViewById(id).performClick();
            Intent next = shadowOf(profile).getNextStartedActivity();
            assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(LoginCache.LOGIN_TYPE_PAGE, LoginCache.loginType);
        }
        // Neither click reached the server: user 2 still has no likes.
        assertEquals(0, call("GET", "/v1/users/2", null, null).getJSONObject("data").getInt("liked_count"));
    }

    /**
     * The grid model predates the like, so a filled heart can only come from the server's detail.
     */
    @Test
    public void unlikeLikeAndReport() throws Exception {
        login("emma@example.com", "secret1");
        String emma = AccountManager.getInstance(app).getOauth();
        // the grid was loaded before Emma liked Liam on another device
        ArrayList<UserModel> liam = listed("/v1/users", null, 2);
        call("POST", "/v1/users/2/likes", emma, null);
        ProfileActivity profile = open(liam);
        ImageView heart = profile.findViewById(R.id.profile_like);
        TextView count = profile.findViewById(R.id.profile_like_count);
        View likeBtn = profile.findViewById(R.id.profile_like_btn);
        waitFor("the detail", () -> shows(heart, R.mipmap.ic_profile_liked));

        // The first click undoes the existing like. The likes list is checked as raw JSON text for
        // the id field followed by a comma.
        likeBtn.performClick();
        waitFor("the unlike", () -> "0".equals(count.getText().toString()));
        assertTrue(shows(heart, R.mipmap.ic_profile_like));
        assertFalse(call("GET", "/v1/users/me/likes", emma, null).toString().contains("\"id\":2,"));

        likeBtn.performClick();
        waitFor("the like", () -> "1".equals(count.getText().toString()));
        assertTrue(shows(heart, R.mipmap.ic_profile_liked));
        // the newest like comes first
        JSONArray mine = call("GET", "/v1/users/me/likes", emma, null).getJSONArray("data");
        assertEquals(2, mine.getJSONObject(0).getInt("id"));

        // The right title button opens the report choices; item 0 sends the report.
        profile.findViewById(R.id.btn_profile_right).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the report", () -> "Thank you for reporting this user."
                .equals(ShadowToast.getTextOfLatestToast()));

        // Emma's account is deleted on another device: the next report ends logged out, the HUD down
        call("DELETE", "/v1/users/me", emma, null);
        profile.findViewById(R.id.btn_profile_right).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The latest dialog after the choice is the HUD. With the account gone, the request must
        // still close it and leave the app logged out.
        Dialog hud = ShadowDialog.getLatestDialog();
        waitFor("the expired token", () -> !hud.isShowing());
        assertFalse(AccountManager.getInstance(app).isLogin());
    }

    /**
     * The price comes from the server's params, so they are refreshed and awaited first: 20 coins
     * at a price of 20 leaves exactly 0.
     */
    @Test
    public void unlockPopularProfileWithCoins() throws Exception {
        GlobalParams.getInstance(app).updateGlobalParams(app);
        waitFor("the params", () -> GlobalParams.getInstance(app).profileUnlockPopularCoin == 20);
        // on another device Emma checks in (+10) and spends 40 of her coins: 20 left, the exact price
        String other = auth(call("POST", "/v1/account/login", null, "email=emma@example.com&password=secret1"));
        call("POST", "/v1/tasks/sign-ins", other, null);
        call("PUT", "/v1/users/me/unlocking/3", other, "type=1");
        call("PUT", "/v1/users/me/unlocking/4", other, "type=1");
        login("emma@example.com", "secret1");
        waitFor("the coins", () -> CoinManager.getInstance(app).getCoins() == 20);
        String emma = AccountManager.getInstance(app).getOauth();
        ProfileActivity profile = open(listed("/v1/users/popular", emma, 5));
        View lock = profile.findViewById(R.id.profile_lock);
        waitFor("the lock", () -> lock.getVisibility() == View.VISIBLE);

        lock.performClick();
        // The neutral button spends the coins; the lock hides and the local balance drops from 20
        // to 0, which the server must match.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        waitFor("the unlock", () -> lock.getVisibility() == View.GONE
                && CoinManager.getInstance(app).getCoins() == 0);
        assertFalse(call("GET", "/v1/users/5", emma, null).getJSONObject("data").getBoolean("is_locked"));
        assertEquals(0, call("GET", "/v1/users/me", emma, null).getJSONObject("data").getInt("coins"));
    }

    @Test
    public void unlockWithoutEnoughCoinsOffersMoreCoins() throws Exception {
        GlobalParams.getInstance(app).updateGlobalParams(app);
        waitFor("the params", () -> GlobalParams.getInstance(app).profileUnlockPopularCoin == 20);
        String other = auth(call("POST", "/v1/account/login", null, "email=liam@example.com&password=secret1"));
        call("POST", "/v1/tasks/sign-ins", other, null);
        call("POST", "/v1/users/me/features", other, null);
        login("liam@example.com", "secret1");
        waitFor("the coins", () -> CoinManager.getInstance(app).getCoins() == 10);
        String liam = AccountManager.getInstance(app).getOauth();
        ProfileActivity profile = open(listed("/v1/users/popular", liam, 5));
        View lock = profile.findViewById(R.id.profile_lock);
        waitFor("the lock", () -> lock.getVisibility() == View.VISIBLE);

        lock.performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not Enough Coins", shadowOf(prompt).getTitle().toString());
        tap(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals(BuyCoinsActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // Nothing changed: the lock still shows, user 5 is still locked on the server and the
        // balance is still 10.
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(call("GET", "/v1/users/5", liam, null).getJSONObject("data").getBoolean("is_locked"));
        assertEquals(10, call("GET", "/v1/users/me", liam, null).getJSONObject("data").getInt("coins"));
    }
}
