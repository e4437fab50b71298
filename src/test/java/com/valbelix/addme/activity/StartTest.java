package com.valbelix.addme.activity;

import android.widget.GridView;
import android.widget.RadioButton;

import com.valbelix.addfriends.R;
import com.valbelix.addme.AppTestCase;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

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
}
