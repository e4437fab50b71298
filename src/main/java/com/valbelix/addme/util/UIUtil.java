/*
 * Builds title-bar views in code: a back button, text buttons, and a delayed start of
 * pull-to-refresh. Each builder creates a new view, gives it 44dp-high RelativeLayout parameters
 * converted to pixels with ScreenUtil.dip2px, applies background and text styling, and returns it.
 * No builder attaches the view to a parent, so callers add it to their own layout.
 */
package com.valbelix.addme.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valbelix.addfriends.R;
import com.valbelix.lib.utils.ScreenUtil;

public class UIUtil {
    /**
     * Square 44dp button whose look comes entirely from the back-arrow background image; no text
     * is set.
     */
    public static Button getBackButton(Context context) {
        Button button = new Button(context);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                ScreenUtil.dip2px(context, 44),
                ScreenUtil.dip2px(context, 44));
        button.setAllCaps(false);
        button.setLayoutParams(lParams);
        button.setBackgroundResource(R.mipmap.ic_title_back);
        return button;
    }

    /**
     * Button form of a text title action: the width wraps the text, the background is transparent,
     * and the text is 17sp and centered. setAllCaps(false) keeps the label's casing.
     */
    public static Button getTextButton1(Context context, CharSequence text, int colorId) {
        Button button = new Button(context);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                ScreenUtil.dip2px(context, 44));
        button.setLayoutParams(lParams);
        button.setAllCaps(false);
        button.setBackgroundResource(R.color.transparent);
        button.setText(text);
        // colorId is a color resource id, not a color value; it is resolved through the context's
        // resources.
        button.setTextColor(context.getResources().getColor(colorId));
        button.setTextSize(17);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        button.setGravity(Gravity.CENTER);
        return button;
    }


    /**
     * TextView counterpart of getTextButton1 with the same size and styling, forced onto a single
     * line; it has no button background and no caps handling.
     */
    public static TextView getTextButton(Context context, CharSequence text, int colorId) {
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                ScreenUtil.dip2px(context, 44));
        textView.setLayoutParams(lParams);
        textView.setBackgroundResource(R.color.transparent);
        textView.setText(text);
        textView.setTextColor(context.getResources().getColor(colorId));
        textView.setTextSize(17);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        return textView;
    }

    /**
     * Starts the refresh animation 500 ms later by posting to the view's message queue, so
     * setRefreshing runs later on the view's thread rather than inside this call.
     */
    public static void setRefreshing(final PullToRefreshBase view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setRefreshing();
            }
        }, 500);
    }
}
