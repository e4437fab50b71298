/*
 * Builds the home tab: a title bar with the app name, a coin counter on the left that opens
 * BuyCoinsActivity, a Filter button on the right that opens FilterActivity, and a two-page pager
 * with tabs supplied by HomePagerAdapter. It also hands a layout inside the title bar to
 * AppWallManager to load into. onResume refreshes the coin counter and preloads the app wall each
 * time the fragment comes back to the foreground.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.mobvista.AppWallManager;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.CoinView;
import com.valbelix.addme.view.TitleView;
import com.valbelix.lib.utils.AppUtil;
import com.valbelix.lib.utils.UmengUtil;
import com.viewpagerindicator.TabPageIndicator;

public class HomeFragment extends BaseSupportFragment {
    public static int REQUEST_FILTER = 101;

    private CoinView mCoinView;
    private TextView mFilter;
    private TitleView mTitleView;
    private TabPageIndicator mHomeIndicator;
    private ViewPager mHomeViewPager;

    @Override
    public View onInflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mTitleView = (TitleView) view.findViewById(R.id.home_titleview);
        mTitleView.setTitle(AppUtil.getAppName(mContext));
        mCoinView = new CoinView(mContext);
        mCoinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.onUmengEvent(mContext, "nav_click_coins");
                Intent intent = new Intent(mContext, BuyCoinsActivity.class);
                startActivity(intent);
            }
        });
        mTitleView.setLeftView(mCoinView);
        mFilter = UIUtil.getTextButton(mContext, "Filter", R.color.white);
        mFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, FilterActivity.class));
            }
        });
        mTitleView.setRightView(mFilter);

        mHomeIndicator = (TabPageIndicator) view.findViewById(R.id.home_indicator);
        mHomeViewPager = (ViewPager) view.findViewById(R.id.home_viewpager);

        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than placed directly in the activity.
        HomePagerAdapter adapter = new HomePagerAdapter(getChildFragmentManager());
        mHomeViewPager.setAdapter(adapter);
        mHomeIndicator.setViewPager(mHomeViewPager);

        // The app wall container is looked up inside the title view, not in the fragment layout.
        RelativeLayout layout = (RelativeLayout) mTitleView.findViewById(R.id.app_wall);
        AppWallManager.loadHandler(getActivity(), layout);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the coin view on every resume, with a null check for the case where
        // onInflateView has not assigned it.
        if (mCoinView != null) {
            mCoinView.refreshView();
        }
        AppWallManager.preloadAppWall();
    }

}
