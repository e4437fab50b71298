/*
 * Drives the Home screen's user grids under Robolectric against the stub server. It checks that a
 * pull reloads the grid, that scrolling to the end loads the next page, and that a pull failing on
 * a stopped server ends its indicator so a later pull reloads. It also checks that an unlock
 * broadcast updates a loaded user in place. Users and likes are added with direct server calls
 * between gestures, and the grid adapter's count is polled with waitFor until the expected total
 * appears.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.model.UserModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserListTest extends AppTestCase {

    @Test
    public void pullReloadsTheGridAndTheEndLoadsTheNextPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshGridViewWithHeader pull = main.findViewById(R.id.gridview);
        GridView grid = pull.getRefreshableView();
        // The All page is expected to open with 7 items before any user is added.
        waitFor("the All page", () -> count(grid) == 7);

        // One new user, u1, which only appears after a pull. drag takes a start and an end y, so
        // 10 to 400 is a downward pull from the top.
        register(1, 1);
        drag(pull, 10, 400);
        waitFor("the reload after a pull", () -> count(grid) == 8);

        // 31 users: the first page holds 30, the oldest (Emma) comes on the next one
        register(2, 24);
        drag(pull, 10, 400);
        // 7 + 1 + 24 = 32 items would exist if every item were a user. The count of 31 shows the
        // grid holds one item beyond the 30 users of a page, so 30 users give 31 items.
        waitFor("the second pull", () -> count(grid) == 31);
        // slow drags up until the last row shows; the scroll settling there asks for the next page
        for (int i = 0; i < 12 && grid.getLastVisiblePosition() < 30; i++) {
            drag(pull, pull.getHeight() - 10, 10);
        }
        waitFor("the next page", () -> count(grid) == 32);
        // Emma is the 32nd item, index 31: the one user left for the second page.
        assertEquals("Emma", ((UserModel) grid.getAdapter().getItem(31)).name);
    }

    @Test
    public void aFailedPullEndsSoTheNextPullReloads() throws Exception {
        PullToRefreshGridViewWithHeader pull = openPopular();
        GridView grid = pull.getRefreshableView();
        // The Popular page is expected to start with one item.
        waitFor("the Popular page", () -> count(grid) == 1);

        int port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        server.stop();
        drag(pull, 10, 400);
        // the refresh header above the grid
        View indicator = pull.getChildAt(0);
        // Right after the drag the header shows, so the refresh really started against the stopped
        // server.
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The indicator must reach GONE on the error path. Otherwise the later pull would find the
        // refresh still running and never reload.
        waitFor("the failed pull to end", () -> indicator.getVisibility() == View.GONE);

        // back up, with Liam liked by three
        server = StubServer.start(port);
        for (String name : new String[]{"emma", "olivia", "noah"}) {
            // The body is URL-encoded, with %40 standing for the @ in the email.
            JSONObject me = call("POST", "/v1/account/login", null, "email=" + name + "%40example.com&password=secret1")
                    .getJSONObject("data");
            // Each login authorizes its like with the access token and user id joined by a dash.
            call("POST", "/v1/users/2/likes", me.getString("access_token") + "-" + me.getInt("id"), "");
        }
        drag(pull, 10, 400);
        // After the three likes, the reload shows one more item than before.
        waitFor("the reload", () -> count(grid) == 2);
    }

    @Test
    public void anUnlockKeepsThePopularPagesLoaded() throws Exception {
        // 30 popular users: with Ava, 31, one more than a page
        registerPopular("p", 30, "");
        PullToRefreshGridViewWithHeader pull = openPopular();
        GridView grid = pull.getRefreshableView();
        waitFor("the first page", () -> count(grid) == 30);
        // Index 29 is the last item of the first page; reaching it is what asks for the next page.
        for (int i = 0; i < 12 && grid.getLastVisiblePosition() < 29; i++) {
            drag(pull, pull.getHeight() - 10, 10);
        }
        waitFor("the next page", () -> count(grid) == 31);
        UserModel ava = (UserModel) grid.getAdapter().getItem(30);
        assertTrue(ava.isLocked);

        // the profile screen tells the lists of an unlock; the page loaded last stays
        AddMeApplication.sendLocalBroadcast(new Intent("com.addfriends.unlockuser").putExtra("user", ava));
        // Idling the main looper lets the receiver handle the broadcast before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays 31 rather than dropping back to one page, so the list was updated in
        // place, not reloaded.
        assertEquals(31, count(grid));
        assertFalse(((UserModel) grid.getAdapter().getItem(30)).isLocked);
    }

    /** Starts Home and turns to its Popular page. */
    private static PullToRefreshGridViewWithHeader openPopular() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of home_indicator holds the tabs; index 1 is the Popular tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.home_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // The Popular fragment and its view exist only some time after the click, so the lookup is
        // polled until it is not null.
        waitFor("the Popular page", () -> popular(main) != null);
        return popular(main).getView().findViewById(R.id.gridview);
    }

    private static PopularFragment popular(MainActivity main) {
        // HomeFragment is found by the tag equal to its class name, and its pages are searched
        // among its child fragments.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            // A page without a view can't give the grid yet, so it is skipped like a missing one.
            if (page instanceof PopularFragment && page.getView() != null) {
                return (PopularFragment) page;
            }
        }
        return null;
    }

    private static int count(GridView grid) {
        // Reads 0 while no adapter is set, so waitFor conditions can be checked before the first
        // load without throwing.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    private void register(int from, int n) throws Exception {
        // Registers users u{from} to u{from+n-1}; register(2, 24) makes u2 to u25.
        for (int i = from; i < from + n; i++) {
            call("POST", "/v1/account/register", null, "email=u" + i + "%40example.com&password=secret1"
                    + "&age=20&gender=1&name=U" + i + "&snapchat_username=u" + i);
        }
    }
}
