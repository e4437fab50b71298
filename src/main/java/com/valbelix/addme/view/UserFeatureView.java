/*
 * Shows the signed-in user's own tile in a grid: photo, age badge, VIP mark and a feature button,
 * or a not-signed-in panel when nobody is logged in. Construction inflates the layout, sizes the
 * tile from the screen width and column count, and wires the button to open FeatureMeActivity. It
 * then fills the tile once from AccountManager and FeatureMeManager. When the user is featured, a
 * one-second TimeCount writes the time left into the button text until the end time passes, and
 * detaching the view cancels it.
 */
package com.valbelix.addme.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.activity.FeatureMeActivity;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.FeatureMeManager;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.util.StringUtil;
import com.valbelix.lib.utils.ScreenUtil;
import com.valbelix.lib.utils.UmengUtil;

/**
 * 个人信息+加速
 */
public class UserFeatureView extends RelativeLayout {
	private Context mContext;

	private RelativeLayout mNotSign;
	private RelativeLayout mSign;
	private ImageView mUserPhoto;
	private TextView mUserAge;
	private ImageView mUserVip;
	private ImageView mFeatureMeIcon;
	private TextView mFeatureMeText;
	private RelativeLayout mFeatureMe;

	/**
	 * Live countdown for the featured state. refreshView cancels any earlier timer before making a
	 * new one, so two timers never write the same text.
	 */
	private TimeCount mTimeCount;

	public UserFeatureView(Context context) {
		super(context);
		initView(context);
	}

	public UserFeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UserFeatureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_user_feature, this);
		
		int screenWidth = ScreenUtil.getScreenWidth(context);
		int columnCount = GlobalParams.getInstance(context).numberOfCell;
		// 单元格宽度
		float unitWidth = (screenWidth - 1.5f * (columnCount - 1))
				/ columnCount;
		// 根据单元格宽度计算头像高度(124x164)
		float unitHeight = 164f * unitWidth / 124f;
		// Splits the screen into columnCount cells with a 1.5 gap between neighbours and keeps a
		// 124:164 width-to-height ratio. For a 720 wide screen and 3 columns, width = (720 - 3) /
		// 3 = 239 and height = 164 * 239 / 124 ≈ 316.1, cast to 316.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams((int) unitWidth,
				(int) unitHeight);
		// These are AbsListView params, so the tile is sized for a list or grid that hosts it
		// directly.
		view.setLayoutParams(params);
		
		mNotSign = (RelativeLayout) view.findViewById(R.id.feature_not_sign);
		mSign = (RelativeLayout) view.findViewById(R.id.feature_sign);
		mUserPhoto = (ImageView) view.findViewById(R.id.user_feature_photo);
		mUserAge = (TextView) view.findViewById(R.id.user_feature_age);
		mUserVip = (ImageView) view.findViewById(R.id.user_feature_vip);
		mFeatureMeIcon = (ImageView) view.findViewById(R.id.user_feature_me_icon);
		mFeatureMeText = (TextView) view.findViewById(R.id.user_feature_me_text);
		mFeatureMe = (RelativeLayout) view.findViewById(R.id.user_feature_me);
		mFeatureMe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tap is logged to analytics before the feature screen opens. The cast
				// requires the view's context to be an Activity.
				UmengUtil.onUmengEvent(mContext, "click_home_feature_me");
				((Activity) mContext).startActivity(new Intent(mContext, FeatureMeActivity.class));
			}
		});

		// Must be assigned before refreshView, which passes mContext to both managers.
		mContext = context;
		refreshView();
	}

	private void refreshView() {
		// user is read before the login check, but its fields are used only in the logged-in
		// branch.
		UserModel user = AccountManager.getInstance(mContext).userModel;
		if (AccountManager.getInstance(mContext).isLogin()) {
			mSign.setVisibility(View.VISIBLE);
			mNotSign.setVisibility(View.GONE);
			
			// A blank photo URL shows the bundled default picture. Any other URL loads through
			// Glide with a white placeholder and a white error image.
			if (StringUtil.isBlank(user.photoTinyURL)) {
				mUserPhoto.setImageResource(R.mipmap.ic_me_photo_default);
			} else {
				Glide.with(AddMeApplication.getInstance().getApplicationContext())
				.load(user.photoTinyURL).placeholder(R.color.white).error(R.color.white).crossFade().into(mUserPhoto);
			}
			
			// Gender 1 gets the blue badge and gender 2 the red one. Any other value keeps the
			// badge background from the layout.
			if (user.gender == 1) {
				mUserAge.setBackgroundResource(R.drawable.shape_age_bg_blue);
			} else if (user.gender == 2) {
				mUserAge.setBackgroundResource(R.drawable.shape_age_bg_red);
			}
			
			mUserAge.setText(String.valueOf(user.age));
			
			if (user.isVIP) {
				mUserVip.setVisibility(View.VISIBLE);
			} else {
				mUserVip.setVisibility(View.GONE);
			}
			
			if (FeatureMeManager.getInstance(mContext).featured) {
				mFeatureMeIcon.setImageResource(R.mipmap.ic_home_featured);
				if (mTimeCount != null) {
					mTimeCount.cancel();
					mTimeCount = null;
				}
				// featureTime is treated as seconds, so it is scaled to milliseconds before the
				// current time is subtracted. An end time already passed gives zero or less, and
				// CountDownTimer then finishes at once and shows FEATURE ME again.
				mTimeCount = new TimeCount(FeatureMeManager.getInstance(mContext).featureTime * 1000l - System.currentTimeMillis(), 1000);
				mTimeCount.start();
			} else {
				mFeatureMeIcon.setImageResource(R.mipmap.ic_home_feature_me);
				mFeatureMeText.setText("FEATURE ME");
			}
			
		} else {
			mSign.setVisibility(View.GONE);
			mNotSign.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A list builds a new view each time this one is shown, so a detached one is not shown
		// again and its countdown stops for good.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
	}

	/**
	 * Counts down to the end of the feature period and rewrites the button text on every tick. It
	 * is an inner class, so it writes straight to mFeatureMeText.
	 */
	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Partial seconds are dropped. For example, 3725900 ms left gives 3725 s, shown as
			// 01:02:05.
			mFeatureMeText.setText(getTimeFormat((int) (millisUntilFinished / 1000)));
		}

		@Override
		public void onFinish() {
			// When the period runs out, the button text goes back to the unfeatured label. The
			// featured icon set in refreshView stays as it is.
			mFeatureMeText.setText("FEATURE ME");
		}
	}
	
	/**
	 * Splits a count of seconds into hours, minutes and seconds, padding each value below 10 with
	 * a leading zero. For 3725: hour = 1, minute = (3725 - 3600) / 60 = 2, second = 125 - 120 = 5,
	 * giving 01:02:05. Hours are not capped, so 360000 gives 100:00:00.
	 */
	private String getTimeFormat(int time) {
		// 秒数转化为时:分:秒
		int hour = time / 3600;
		int minute = (time - hour*3600) / 60;
		int second = time - hour*3600 - minute*60;
		
		StringBuilder timeSb = new StringBuilder();
		if (hour < 10) {
			timeSb.append("0" + hour + ":");
		} else {
			timeSb.append(hour + ":");
		}
		
		if (minute < 10) {
			timeSb.append("0" + minute + ":");
		} else {
			timeSb.append(minute + ":");
		}
		
		if (second < 10) {
			timeSb.append("0" + second);
		} else {
			timeSb.append(second);
		}
		
		return timeSb.toString();
	}
}
