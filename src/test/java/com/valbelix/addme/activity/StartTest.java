/*
 * Checks the home tab of MainActivity: the All and Popular grids filled from the server, what a
 * logged-out tap on them starts, and how the global params cached in preferences relate to the
 * server's copy. openPopular switches the home indicator to its second tab. page finds a page
 * among the home fragment's children, grid takes the grid out of it, and assertStarted reads the
 * next started activity.
 */
package com.valbelix.addme.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;

import com.valbelix.addfriends.R;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.config.Configuration;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.model.UserModel;
import com.valbelix.lib.utils.Cache;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void homeShowsTheServersUsers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshGridViewWithHeader grid = main.findViewById(R.id.gridview);
        GridView all = (GridView) grid.getRefreshableView();
        // the header cell, then the six users the server holds
        waitFor("the All page", () -> all.getAdapter() != null && all.getAdapter().getCount() == 7);
        assertTrue(((RadioButton) main.findViewById(R.id.radiobutton_home)).isChecked());
    }

    @Test
    public void popularPageShowsThePopularUsers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView popular = openPopular(main);
        waitFor("the Popular page", () -> popular.getAdapter().getCount() == 1);
        UserModel ava = (UserModel) popular.getAdapter().getItem(0);
        assertEquals("Ava", ava.name);
        assertTrue(ava.isLocked);

        // logged out, a tap asks for an account instead of opening the profile
        LoginCache.loginType = LoginCache.LOGIN_TYPE_PAGE;
        // The tap must turn LOGIN_TYPE_PAGE into LOGIN_TYPE_NORMAL, the reverse of the profile
        // screen's like and report buttons.
        popular.performItemClick(null, 0, 0);
        assertStarted(SignUpActivity.class, main);
        assertEquals(LoginCache.LOGIN_TYPE_NORMAL, LoginCache.loginType);
    }

    @Test
    public void allHeaderSendsLoggedOutUserToSignUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView all = grid(page(main, AllFragment.class));
        waitFor("the All page", () -> all.getAdapter().getCount() == 7);

        // Position 0 is the header cell, which starts sign-up for a logged-out user.
        LoginCache.loginType = LoginCache.LOGIN_TYPE_PAGE;
        all.performItemClick(null, 0, 0);
        assertStarted(SignUpActivity.class, main);
        assertEquals(LoginCache.LOGIN_TYPE_NORMAL, LoginCache.loginType);

        // a user cell opens that user: position 1 is the first of the list
        all.performItemClick(null, 1, 0);
        // The profile gets a list holding just the tapped user, at position 0.
        Intent profile = assertStarted(ProfileActivity.class, main);
        ArrayList<UserModel> list = profile.getParcelableArrayListExtra("user_list");
        assertEquals(0, profile.getIntExtra("user_position", -1));
        assertEquals(((UserModel) all.getAdapter().getItem(1)).userId, list.get(0).userId);
    }

    @Test
    public void serverParamsReplaceTheCachedCopy() {
        // an earlier run left its copy; the server now charges 20 to unlock a popular user
        Cache.getInstance(app).setPrefString(Configuration.GOLBALPARAMS_STR, "{\"profile_unlock_popular_coin\":7}");
        login("emma@example.com", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView popular = openPopular(main);
        // Both are awaited together: the grid filled and the cache rewritten with the server's
        // price of 20, which the unlock dialog then quotes instead of the cached 7.
        waitFor("the params and the Popular page", () -> popular.getAdapter().getCount() == 1
                && Cache.getInstance(app).getPrefString(Configuration.GOLBALPARAMS_STR, "")
                .contains("\"profile_unlock_popular_coin\":20"));

        popular.performItemClick(null, 0, 0);
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(unlock).getMessage()).contains("her profile for 20 coins"));
    }

    @Test
    public void cachedParamsServeWhileTheServerIsDown() {
        // With the server stopped, 2 columns can come only from the cached params, and both pages
        // must apply them.
        Cache.getInstance(app).setPrefString(Configuration.GOLBALPARAMS_STR, "{\"number_of_cell\":2}");
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, grid(page(main, AllFragment.class)).getNumColumns());
        assertEquals(2, grid(page(main, PopularFragment.class)).getNumColumns());
    }

    private static GridView openPopular(MainActivity main) {
        // The home indicator's first child holds the tab views; child 1 is the Popular tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.home_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        return grid(page(main, PopularFragment.class));
    }

    private static <T extends Fragment> T page(MainActivity main, Class<T> cls) {
        // HomeFragment is found by its class name used as the tag. Its child fragments are the
        // pages, and an AssertionError names the class when none matches.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static GridView grid(Fragment page) {
        return ((PullToRefreshGridViewWithHeader) page.getView().findViewById(R.id.gridview)).getRefreshableView();
    }

    private static Intent assertStarted(Class<?> cls, MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }
}
