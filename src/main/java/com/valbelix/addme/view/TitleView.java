/*
 * Builds a top title bar in code. A background strip view is added first, then the inflated title
 * layout, holding the title text and left and right containers, is added on top of it. Owners set
 * the text with setTitle, add their own views into the side containers, and may swap the strip's
 * drawable with setBg.
 */
package com.valbelix.addme.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.lib.utils.ScreenUtil;

public class TitleView extends RelativeLayout {
    private RelativeLayout leftView;
    private RelativeLayout rightView;
    private TextView titleView;
    private View barBgView;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view itself is transparent, so all of its visible background comes from the strip,
        // which setBg changes.
        setBackgroundResource(R.color.transparent);

        barBgView = new View(context);
        LayoutParams lParams;
        // On KitKat and later the strip is 73 dp, which is the 48 dp bar plus its 25 dp top
        // margin, so it also covers the area above the bar. Before KitKat both are 48 dp and there
        // is no margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            lParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 73));
            barBgView.setLayoutParams(lParams);
        } else {
            lParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 48));
            barBgView.setLayoutParams(lParams);
        }
        barBgView.setBackgroundResource(R.mipmap.ic_topbar_bg);
        this.addView(barBgView);

        View view = LayoutInflater.from(context).inflate(R.layout.view_title, this, false);
        lParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 48));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            lParams.topMargin = ScreenUtil.dip2px(context, 25);
        } else {
            lParams.topMargin = ScreenUtil.dip2px(context, 0);
        }
        view.setLayoutParams(lParams);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        leftView = (RelativeLayout) view.findViewById(R.id.title_leftview);
        rightView = (RelativeLayout) view.findViewById(R.id.title_rightview);
        addView(view);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Adds rather than replaces, so calling this twice leaves both views in the container;
     * setRightView behaves the same way.
     */
    public void setLeftView(View v) {
        leftView.addView(v);
    }

    public void setRightView(View v) {
        rightView.addView(v);
    }

    public void setBg(@DrawableRes int drawableRes) {
        this.barBgView.setBackgroundResource(drawableRes);
    }
}
