/*
 * Pages through the user profiles passed in the starting Intent, one ProfilePagerAdapter page per
 * user, beginning at the given position. It reads a parcelable list under "user_list", an int
 * "user_position" and a boolean "lock", and finishes at once when the list is missing or empty.
 * Each swipe that settles is counted and logged, and once the count reaches three the next idle
 * state sends a local broadcast asking for an ad.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.adapter.ProfilePagerAdapter;
import com.valbelix.addme.model.UserModel;
import com.valbelix.lib.utils.Cache;
import com.valbelix.lib.utils.Log;
import com.valbelix.lib.utils.UmengUtil;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	public UserModel mCurrentUser;
	public ArrayList<UserModel> mListUser;
	public int currentPosition;
	/**
	 * Defaults to true when the extra is absent; MeFragment and MyLikeActivity pass false,
	 * PopularFragment passes true.
	 */
	public boolean lock = true;

	private ViewPager mViewPager;
	public ProfilePagerAdapter mAdapter;

	/**
	 * Only ever increases; the ad broadcast is checked at idle while it is exactly 3, so later
	 * swipes do not trigger it.
	 */
	public int scrollTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		UmengUtil.onUmengEvent(this, "profile_enter");

		Cache.getInstance(this).setPrefBoolean("show_detail", true);

		Intent intent = getIntent();
		mListUser = intent.getParcelableArrayListExtra("user_list");
		if (mListUser != null && mListUser.size() > 0) {
			// The position defaults to 0 and picks mCurrentUser from the same list the pager
			// shows.
			currentPosition = intent.getIntExtra("user_position", 0);
			lock = intent.getBooleanExtra("lock", true);
			mCurrentUser = mListUser.get(currentPosition);
			initView();
		} else {
			finish();
		}
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.profile_viewpager);
		mViewPager.setOnPageChangeListener(this);
		mAdapter = new ProfilePagerAdapter(getSupportFragmentManager(),
				mListUser);
		mViewPager.setAdapter(mAdapter);
		// The pager opens directly on the tapped user rather than the first page.
		mViewPager.setCurrentItem(currentPosition);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.sd("onPageScrollStateChanged:" + String.valueOf(state));
		// Each swipe that completes settles once and adds one to the count.
		if (state == ViewPager.SCROLL_STATE_SETTLING) {
			scrollTime++;
			UmengUtil.onUmengEvent(this, "profile_scroll");
		}
		// after the third settled swipe, ask for an ad to be loaded
		if (state == ViewPager.SCROLL_STATE_IDLE && scrollTime == 3) {
			AddMeApplication.sendLocalBroadcast(
					new Intent("com.valbelix.addfriends.load_ad"));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}
}
