/*
 * Shows the signed-in user's summary (name, small photo, like and visitor counts, coin view) and
 * turns taps on its rows into other screens. onInflateView takes the user held by AccountManager,
 * wires every clickable view to this fragment and fills the labels. On each onResume it asks
 * AccountManager to refresh the user and repaints the same views from the callback, then refreshes
 * the coin view. The callback writes into views that onInflateView looked up, so those fields are
 * shared between the two paths. onClick routes by view id, and some branches first log an event
 * through UmengUtil.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.api.CompleteCallBack;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.model.UserForm;
import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.view.CoinView;
import com.valbelix.lib.utils.ScreenUtil;
import com.valbelix.lib.utils.UmengUtil;

import java.util.ArrayList;

public class MeFragment extends BaseSupportFragment implements View.OnClickListener {
	/**
	 * Copy of AccountManager's user taken at inflate time; it may be null there, which is why the
	 * first fill is guarded, and it is replaced in every refresh callback.
	 */
	private UserModel mUserModel;
	
	private RelativeLayout mTitleView;
	private TextView mTitleTextView;
	
	private CoinView mCoinView;
	private ImageView mUserPhoto;
	private Button mEditUserBtn;
	private RelativeLayout mBuyVip;
	private RelativeLayout mFeature;

	private LinearLayout mLikes;
	private RelativeLayout mLikesButton;
	private LinearLayout mVisitors;
	private RelativeLayout mVisitorsButton;
	private RelativeLayout mSetting;

	private RelativeLayout mMyLikeButton;
	
	private TextView mUserLikes;
	private TextView mUserVisitors;
	@Override
	public View onInflateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		mUserModel = AccountManager.getInstance(mContext).userModel;
		
		mTitleView = (RelativeLayout) view.findViewById(R.id.rl_me_titleview);
		// Title bar height is 73dp on API 19 (KitKat) and later and 48dp below it; the params are
		// LinearLayout ones, matching the parent that holds rl_me_titleview.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(mContext, 73f));
			mTitleView.setLayoutParams(lParams);
		}else {
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(mContext, 48f));
			mTitleView.setLayoutParams(lParams);
		}
		
		mTitleTextView = (TextView) view.findViewById(R.id.tv_me_title);
		if (mUserModel != null) {
			mTitleTextView.setText(mUserModel.name);
		}
		
		mCoinView = (CoinView) view.findViewById(R.id.me_coin_view);
		mCoinView.setOnClickListener(this);
		mUserPhoto = (ImageView) view.findViewById(R.id.iv_me_photo);
		mUserPhoto.setOnClickListener(this);
		mUserLikes = (TextView) view.findViewById(R.id.tv_me_likes);
		mUserVisitors = (TextView) view.findViewById(R.id.tv_me_visitors);
		if (mUserModel != null) {
			// Glide gets the application context, so the load is not bound to this fragment's
			// lifecycle; white shows while loading and the default photo icon on error.
			Glide.with(AddMeApplication.getInstance().getApplicationContext()).load(mUserModel.photoTinyURL)
				.placeholder(R.color.white).error(R.mipmap.ic_me_photo_default).into(mUserPhoto);

			// Counts of 1000 or more are shown in thousands with one decimal, e.g. 1234 gives
			// 1.234f and "1.2K", while 999 stays "999"; String.format uses the default locale, so
			// the separator may be a comma.
			if (mUserModel.likedCount >= 1000) {
				float count = mUserModel.likedCount / 1000f;
				mUserLikes.setText(String.format("%.1f", count) + "K");
			}else {
				mUserLikes.setText(String.valueOf(mUserModel.likedCount));
			}
			if (mUserModel.viewedCount >= 1000) {
				float count = mUserModel.viewedCount / 1000f;
				mUserVisitors.setText(String.format("%.1f", count) + "K");
			}else {
				mUserVisitors.setText(String.valueOf(mUserModel.viewedCount));
			}
		}
		
		mSetting = (RelativeLayout) view.findViewById(R.id.rl_me_setting);
		mSetting.setOnClickListener(this);
		
		mEditUserBtn = (Button) view.findViewById(R.id.btn_me_edit);
		mEditUserBtn.setOnClickListener(this);
		mBuyVip = (RelativeLayout) view.findViewById(R.id.rl_me_buyvip);
		mBuyVip.setOnClickListener(this);
		mFeature = (RelativeLayout) view.findViewById(R.id.rl_me_feature);
		mFeature.setOnClickListener(this);
		
		mLikes =(LinearLayout) view.findViewById(R.id.ll_me_likes);
		mLikes.setOnClickListener(this);
		mLikesButton = (RelativeLayout) view.findViewById(R.id.rl_me_likes);
		mLikesButton.setOnClickListener(this);
		mVisitors =(LinearLayout) view.findViewById(R.id.ll_me_visitors);
		mVisitors.setOnClickListener(this);
		mVisitorsButton = (RelativeLayout) view.findViewById(R.id.rl_me_visitors);
		mVisitorsButton.setOnClickListener(this);
		mMyLikeButton =(RelativeLayout) view.findViewById(R.id.rl_me_mylike);
		mMyLikeButton.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshUser();
		// mCoinView is null until onInflateView has run.
		if (mCoinView != null)
			mCoinView.refreshView();
	}

	/**
	 * onComplete runs whatever isSuccess is, re-reading the user AccountManager now holds and
	 * repeating the same rendering as onInflateView, including the K formatting of the counts.
	 */
	private void refreshUser() {
		AccountManager.getInstance(mContext).refrehsUser(mContext, new CompleteCallBack() {
			@Override
			public void onComplete(boolean isSuccess) {
				mUserModel = AccountManager.getInstance(mContext).userModel;
				mTitleTextView.setText(mUserModel.name);
				Glide.with(AddMeApplication.getInstance().getApplicationContext()).load(mUserModel.photoTinyURL)
					.placeholder(R.color.white).error(R.mipmap.ic_me_photo_default).into(mUserPhoto);
				if (mUserModel.likedCount >= 1000) {
					float count = mUserModel.likedCount / 1000f;
					mUserLikes.setText(String.format("%.1f", count) + "K");
				}else {
					mUserLikes.setText(String.valueOf(mUserModel.likedCount));
				}
				if (mUserModel.viewedCount >= 1000) {
					float count = mUserModel.viewedCount / 1000f;
					mUserVisitors.setText(String.format("%.1f", count) + "K");
				}else {
					mUserVisitors.setText(String.valueOf(mUserModel.viewedCount));
				}
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_me_setting :
			startActivity(new Intent(mContext, SettingActivity.class));
			break;
		case R.id.me_coin_view :
			UmengUtil.onUmengEvent(mContext, "nav_click_coins");
			Intent coinsIntent = new Intent(mContext, BuyCoinsActivity.class);
			startActivity(coinsIntent);
			break;
		case R.id.btn_me_edit :
			// The editor is opened with the normal login type and gets a UserForm built from
			// AccountManager's current user under the "userform" extra.
			LoginCache.loginType = LoginCache.LOGIN_TYPE_NORMAL;
			Intent editUserIntent = new Intent(mContext, EditUserActivity.class);
			UserForm userForm = new UserForm(AccountManager.getInstance(mContext).userModel);
			editUserIntent.putExtra("userform", userForm);
			startActivity(editUserIntent);
			break;
		case R.id.iv_me_photo :
			// Opens the user's own profile as a one-item list at position 0 with lock false, using
			// the same extras ProfileActivity reads.
			ArrayList<UserModel> list = new ArrayList<UserModel>();
			list.add(AccountManager.getInstance(mContext).userModel);
    		Intent intent = new Intent(mContext, ProfileActivity.class);
    		intent.putParcelableArrayListExtra("user_list", list);
    		intent.putExtra("user_position", 0);
    		intent.putExtra("lock", false);
    		mContext.startActivity(intent);
			break;
		case R.id.rl_me_buyvip :
			Intent vipIntent = new Intent(mContext, BuyVipActivity.class);
			startActivity(vipIntent);
			break;
		case R.id.rl_me_feature :
			Intent featureIntent = new Intent(mContext, FeatureMeActivity.class);
			startActivity(featureIntent);
			break;
		// Both the row and the count block open the likes list.
		case R.id.rl_me_likes:
		case R.id.ll_me_likes:
			UmengUtil.onUmengEvent(mContext, "user_list_like");
			Intent likesIntent = new Intent(mContext, LikesActivity.class);
			startActivity(likesIntent);
			break;
		// Both the row and the count block open the visitors list.
		case R.id.rl_me_visitors:
		case R.id.ll_me_visitors:
			UmengUtil.onUmengEvent(mContext, "user_list_profile_visitor");
			Intent visitorsIntent = new Intent(mContext, VisitorsActivity.class);
			startActivity(visitorsIntent);
			break;
		case R.id.rl_me_mylike:
			UmengUtil.onUmengEvent(mContext, "user_list_my_like");
			Intent myLikeIntent = new Intent(mContext, MyLikeActivity.class);
			startActivity(myLikeIntent);
			break;
		}
	}
}
