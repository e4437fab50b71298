/*
 * Adds an app-wall entry to a screen's title bar and starts the campaign load it depends on. Both
 * methods are static.
 */
package com.valbelix.addme.mobvista;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.util.UIUtil;

/**
 * The app wall: an "Apps" entry in a title bar that opens the loaded campaigns in InterstitialActivity.
 */
public class AppWallManager {

    public static void loadHandler(final Activity activity, RelativeLayout container) {
        // A screen without a title-bar container gets no entry.
        if (container == null) {
            return;
        }
        TextView entry = UIUtil.getTextButton(activity, "Apps", R.color.white);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InterstitialActivity finishes at once when no campaigns have loaded yet.
                activity.startActivity(new Intent(activity, InterstitialActivity.class));
            }
        });
        container.addView(entry);
    }

    public static void preloadAppWall() {
        // Starts a load only when none is already running.
        InterstitialManager.getInstance().preloadMobVistaNative();
    }
}
