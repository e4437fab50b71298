/*
 * Exercises search: the Search tab of MainActivity with its hot tags and field, the full popular
 * list it links to, and the tag search opened from a profile's tags. searchTab opens the tab. Each
 * result row's adapter item is a user list, headed POPULAR or ALL, which names and title read
 * back. Results arrive asynchronously, so each check waits with waitFor. Screens that load from
 * their pull indicator first get half a second of main looper time.
 */
package com.valbelix.addme.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.model.Tag;
import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.view.SearchResultView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestCase {

    @Test
    public void aHotTagTapSearchesItUnderTheHud() throws Exception {
        MainActivity main = searchTab();
        ListView hot = main.findViewById(R.id.lv_search_list);
        waitFor("the hot tags", () -> hot.getAdapter().getCount() == 7);
        // held by three users, so first
        assertEquals("music", ((Tag) hot.getAdapter().getItem(0)).tagName);

        // Position 2 is the travel tag, as the field text below confirms. The HUD is up as soon as
        // the click runs and stays until the search answers.
        hot.performItemClick(null, 2, 2);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        waitFor("the search", () -> !hud.isShowing());

        PullToRefreshListView result = main.findViewById(R.id.lv_search_result);
        ListView rows = result.getRefreshableView();
        assertEquals("travel", ((EditText) main.findViewById(R.id.et_search_edit)).getText().toString());
        assertEquals(View.GONE, hot.getVisibility());
        assertEquals(View.VISIBLE, result.getVisibility());
        // Adapter item 0 is the popular section's users and item 1 all matching users; the rows
        // are checked once laid out.
        assertEquals(Arrays.asList("Ava"), names(rows.getAdapter().getItem(0)));
        assertEquals(Arrays.asList("Ava", "Liam"), names(rows.getAdapter().getItem(1)));
        waitFor("the rows", () -> rows.getChildCount() == 2);
        assertEquals("POPULAR", title(rows.getChildAt(0)));
        assertEquals("ALL", title(rows.getChildAt(1)));

        // clearing the field brings the hot tags back; a search the server can't answer still
        // takes the HUD down and leaves them there
        main.findViewById(R.id.search_delete).performClick();
        assertEquals(View.VISIBLE, hot.getVisibility());
        // The port is the text after the last colon of the server URL, so a URL ending in :8080
        // gives 8080. It is kept so the server can return on the same address after the failing
        // search.
        int port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        server.stop();
        hot.performItemClick(null, 0, 0);
        Dialog failing = ShadowDialog.getLatestDialog();
        assertTrue(failing.isShowing());
        waitFor("the failed search", () -> !failing.isShowing());
        assertEquals(View.VISIBLE, hot.getVisibility());
        // Stored back in server, so the field again refers to a running server at the address the
        // app was using.
        server = StubServer.start(port);
    }

    @Test
    public void theTwelfthPopularTileOpensThePopularList() throws Exception {
        // 31 users tagged "star", all popular: one more than a page
        registerPopular("s", 31, "&tags=star");
        MainActivity main = searchTab();
        EditText edit = main.findViewById(R.id.et_search_edit);
        edit.setText("star");
        // Enter in the field starts the search, as a hot tag tap does.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView rows = ((PullToRefreshListView) main.findViewById(R.id.lv_search_result)).getRefreshableView();
        waitFor("the search", () -> rows.getAdapter().getCount() == 2 && rows.getChildCount() > 0);
        SearchResultView popular = (SearchResultView) rows.getChildAt(0);
        // The popular row caps at 12 tiles although 31 users match.
        assertEquals(12, popular.mGridview.getAdapter().getCount());

        // The twelfth tile, index 11, opens the full list for the tag rather than a profile.
        popular.mGridview.performItemClick(null, 11, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchPopularActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("star", intent.getStringExtra("tag"));
        SearchPopularActivity all = Robolectric.buildActivity(SearchPopularActivity.class, intent).setup().get();
        PullToRefreshGridView pull = all.findViewById(R.id.search_popular_gridview);
        GridView grid = pull.getRefreshableView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("the popular list", () -> grid.getAdapter().getCount() == 30);
        // Up to 12 drags scroll until the last visible position reaches 29, the last of the first
        // 30. Reaching the end loads the one remaining user.
        for (int i = 0; i < 12 && grid.getLastVisiblePosition() < 29; i++) {
            drag(pull, pull.getHeight() - 10, 10);
        }
        waitFor("the next page", () -> grid.getAdapter().getCount() == 31);

        // an unlock told by the profile screen keeps the page loaded last
        UserModel first = (UserModel) grid.getAdapter().getItem(30);
        // The broadcast for the 31st user must update it in place, without reloading the list.
        AddMeApplication.sendLocalBroadcast(new Intent("com.addfriends.unlockuser").putExtra("user", first));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31, grid.getAdapter().getCount());
        assertFalse(((UserModel) grid.getAdapter().getItem(30)).isLocked);
    }

    @Test
    public void aProfileTagOpensTheTagSearch() throws Exception {
        // User 2 is fetched straight from the server and shown with lock false. Its two tags fill
        // the RecyclerView, and the second is travel.
        ArrayList<UserModel> list = new ArrayList<>();
        list.add(new UserModel(call("GET", "/v1/users/2", null, null).getJSONObject("data")));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putParcelableArrayListExtra("user_list", list)
                        .putExtra("lock", false)).setup().get();
        RecyclerView tags = profile.findViewById(R.id.profile_tags);
        waitFor("Liam's tags", () -> tags.getChildCount() == 2);
        tags.getChildAt(1).performClick();

        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(TagSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("travel", intent.getStringExtra("tag"));
        TagSearchActivity search = Robolectric.buildActivity(TagSearchActivity.class, intent).setup().get();
        ListView rows = ((PullToRefreshListView) search.findViewById(R.id.lv_tag_search_result)).getRefreshableView();
        // the search starts from the pull indicator, half a second after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("the tag search", () -> rows.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Ava"), names(rows.getAdapter().getItem(0)));
        assertEquals(Arrays.asList("Ava", "Liam"), names(rows.getAdapter().getItem(1)));
    }

    /**
     * Opens MainActivity, switches to the Search tab and waits until the hot tag list is attached.
     */
    private static MainActivity searchTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radiobutton_search)).performClick();
        waitFor("the Search tab", () -> main.findViewById(R.id.lv_search_list) != null);
        return main;
    }

    /**
     * Returns the names of a row's UserModel list in order.
     */
    private static List<String> names(Object users) {
        List<String> names = new ArrayList<>();
        for (UserModel user : (List<UserModel>) users) {
            names.add(user.name);
        }
        return names;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.search_result_title)).getText().toString();
    }
}
