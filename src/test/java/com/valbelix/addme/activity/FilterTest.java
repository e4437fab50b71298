/*
 * Checks the filter screen opened from the home title bar. It covers the options built for a
 * logged-out user, the guards on platforms and age range, and how a saved filter is written to the
 * preferences Cache and then narrows the All grid. Each change is checked in three places: the
 * screen's own views, the map AddFriendsApi.getFilter returns, and the grid's adapter after
 * reload. pickAges drives the age dialog by setting its two pickers to raw indexes, each being the
 * age less 13.
 */
package com.valbelix.addme.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.view.FilterItemView;
import com.valbelix.lib.utils.Cache;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterTest extends AppTestCase {

    @Test
    public void savedFilterNarrowsTheAllList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView all = ((PullToRefreshGridViewWithHeader) main.findViewById(R.id.gridview)).getRefreshableView();
        // The grid first fills with 7 unfiltered users; the filter opens only after that count is
        // reached.
        waitFor("the All page", () -> all.getAdapter().getCount() == 7);
        // The home title bar's right button starts FilterActivity.
        rightButton(main.findViewById(R.id.home_titleview)).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, next).setup().get();

        filter.findViewById(R.id.rl_filter_type).performClick();
        FilterItemView girlsForGirls = (FilterItemView) ((ViewGroup) filter.findViewById(R.id.ll_filter_content)).getChildAt(4);
        // The title check guards against a change in list order, since child 4 is picked by
        // position.
        assertEquals("Girls who like girls", girlsForGirls.getFilterItem().title);
        girlsForGirls.performClick();
        pickAges(filter, 20, 99);
        assertEquals("20 to 99", text(filter, R.id.filter_age_range));
        // The title bar's right button saves the filter and closes the screen.
        rightButton(filter.findViewById(R.id.filter_title)).performClick();

        assertTrue(filter.isFinishing());
        Cache cache = Cache.getInstance(app);
        assertEquals(2, cache.getPrefInt("filter_gender", 0));
        assertEquals(2, cache.getPrefInt("filter_interest_in", 0));
        assertEquals(20, cache.getPrefInt("filter_age_min", 0));
        // the boys, Emma (likes guys) and Olivia (19) are left out
        waitFor("the filtered list", () -> all.getAdapter().getCount() == 2);
        assertEquals("Ava", ((UserModel) all.getAdapter().getItem(1)).name);
    }

    @Test
    public void defaultsAndGuardsWhenNothingWasSaved() {
        // Built with no intent and no login, so every value shown is a default.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        assertEquals("13 to 99", text(filter, R.id.filter_age_range));
        // All three platform ticks start on.
        int[] ticks = {R.id.filter_snapchat_select, R.id.filter_instagram_select, R.id.filter_kik_select};
        for (int tick : ticks) {
            assertEquals(View.VISIBLE, filter.findViewById(tick).getVisibility());
        }
        // logged out: Everyone, All girls, All guys, with Everyone chosen
        LinearLayout content = filter.findViewById(R.id.ll_filter_content);
        assertEquals(3, content.getChildCount());
        assertTrue(((FilterItemView) content.getChildAt(0)).getFilterItem().select);
        assertEquals("Everyone", ((FilterItemView) content.getChildAt(0)).getFilterItem().title);

        // the last platform left cannot be turned off
        filter.findViewById(R.id.rl_filter_snapchat).performClick();
        filter.findViewById(R.id.rl_filter_instagram).performClick();
        filter.findViewById(R.id.rl_filter_kik).performClick();
        // The third tap is refused with a toast: Snapchat and Instagram go off, and Kik stays on.
        assertEquals("Please select at least one.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, filter.findViewById(ticks[0]).getVisibility());
        assertEquals(View.VISIBLE, filter.findViewById(ticks[2]).getVisibility());
        // The API's filter map follows the ticks, using the strings "true" and "false".
        Map<String, String> sent = AddFriendsApi.getInstance(app).getFilter();
        assertEquals("false", sent.get("has_snapchat"));
        assertEquals("true", sent.get("has_kik"));

        // a range whose minimum is above its maximum is ignored
        pickAges(filter, 50, 20);
        assertEquals("13 to 99", text(filter, R.id.filter_age_range));
        // min_age stays at the default 13 because the reversed range was not applied.
        assertEquals("13", AddFriendsApi.getInstance(app).getFilter().get("min_age"));
    }

    private static void pickAges(FilterActivity filter, int min, int max) {
        filter.findViewById(R.id.rl_filter_agerange).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The helper relies on the dialog's content root being a view group in which child 1 holds
        // the two pickers and child 2 is the confirm control.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Picker index 0 stands for age 13, so each age is set as age minus 13: 20 sets index 7
        // and 99 sets index 86.
        ViewGroup columns = (ViewGroup) root.getChildAt(1);
        ((NumberPicker) columns.getChildAt(0)).setValue(min - 13);
        ((NumberPicker) columns.getChildAt(1)).setValue(max - 13);
        root.getChildAt(2).performClick();
    }

    private static View rightButton(View titleView) {
        return ((ViewGroup) titleView.findViewById(R.id.title_rightview)).getChildAt(0);
    }

    private static String text(FilterActivity filter, int id) {
        return ((TextView) filter.findViewById(id)).getText().toString();
    }
}
