/*
 * Shows a single light or dark star for a key passed to refresh. The first refresh of a key picks
 * one of the two at random and stores the choice in a static map shared by every instance. Later
 * refreshes of that key in the same process therefore show the same star.
 */
package com.valbelix.addme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valbelix.addfriends.R;

import java.util.HashMap;

public class RatingView extends LinearLayout {
    private ImageView ivStar;

    private static HashMap<String, Boolean> packageCache = new HashMap<String, Boolean>();

    public RatingView(Context context) {
        super(context);
        init(context);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_rating, this);
        ivStar = (ImageView) view.findViewById(R.id.mobvista_star);
    }

    public void refresh(String packageName) {
        Boolean show = packageCache.get(packageName);
        if (show == null) {
            // A random whole number from 0 to 9999 is tested for evenness, giving roughly even
            // odds of the light star.
            show = (((int) (Math.random() * 10000)) % 2 == 0);
            packageCache.put(packageName, show);
        }
        if (show != null && show) {
            ivStar.setImageResource(R.drawable.ic_mobvista_rating_light);
        } else {
            ivStar.setImageResource(R.drawable.ic_mobvista_rating_dark);
        }
    }
}
