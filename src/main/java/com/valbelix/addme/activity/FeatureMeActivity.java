/*
 * Lets the user spend coins to be featured for a set number of hours and shows a live countdown of
 * the featured time left. Prices and duration come from GlobalParams and feature state from
 * FeatureMeManager, and btnFeature checks for an uploaded photo and enough coins before it calls
 * featureMe. Each path that finds the user featured cancels any running TimeCount before starting
 * a new one that ends at featureTime. onResume re-fetches the user and restarts the countdown, and
 * onDestroy cancels it.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.api.CompleteCallBack;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.CoinManager;
import com.valbelix.addme.manager.FeatureMeManager;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.util.DialogUtil;
import com.valbelix.addme.util.StringUtil;
import com.valbelix.addme.view.CoinView;
import com.valbelix.lib.utils.ScreenUtil;
import com.valbelix.lib.utils.UmengUtil;

public class FeatureMeActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mTitleView;
	private Button mBackBtn;
	private CoinView mCoinView;
	private TextView mDescTitle;
	private Button mFeatureBtn;
	private TextView mFeatureStatus;
	/**
	 * Holds a single instance; each replacement cancels the old one first, so two timers never
	 * both write to mFeatureStatus.
	 */
	private TimeCount mTimeCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_feature_me);
		UmengUtil.onUmengEvent(this, "enter_feature_me");
		initView();
	}
	
	private void initView() {
		initTitle();
		initBody();
	}
	
	private void initTitle() {
		mTitleView = (RelativeLayout) findViewById(R.id.rl_featureme_titleview);
		// On API 19 and above the title bar is 73dp tall instead of 48dp, which is 25dp more.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					ScreenUtil.dip2px(this, 73));
			mTitleView.setLayoutParams(lParams);
		} else {
			LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					ScreenUtil.dip2px(this, 48));
			mTitleView.setLayoutParams(lParams);
		}
		
		mBackBtn = (Button) findViewById(R.id.btn_featureme_back);
		mBackBtn.setOnClickListener(this);
		
		mCoinView = (CoinView) findViewById(R.id.featureme_coin_view);
		mCoinView.setOnClickListener(this);
	}
	
	private void initBody() {
		mDescTitle = (TextView) findViewById(R.id.tv_feature_desc_title);
		// featureMeTime is in seconds and is divided down to whole hours. For example, 21600 gives
		// 6, while 0 or anything under 3600 gives 0 and falls back to 6.
		int featureHours = GlobalParams.getInstance(this).featureMeTime / 60 / 60;
		if (featureHours == 0) {
			featureHours = 6;
		}
		mDescTitle.setText("Feature yourself for " + featureHours + " hours!");
		
		mFeatureBtn = (Button) findViewById(R.id.btn_feature_me);
		int pointValue = GlobalParams.getInstance(this).featureMeCoin;
		// The label starts with "coin", and the span 0–4 swaps that word for the coin icon, so
		// "coin 50 Feature Me" shows the icon followed by " 50 Feature Me".
		SpannableString pointSp = new SpannableString("coin " + String.valueOf(pointValue) + " Feature Me");
		Drawable drawable = getResources().getDrawable(R.mipmap.ic_task_point_icon);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		ImageSpan imageSpan = new ImageSpan(drawable ,ImageSpan.ALIGN_BASELINE);
		pointSp.setSpan(imageSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mFeatureBtn.setText(pointSp);
		mFeatureBtn.setOnClickListener(this);
		
		mFeatureStatus = (TextView) findViewById(R.id.tv_feature_status);
		if (FeatureMeManager.getInstance(this).featured) {
			if (mTimeCount != null) {
				mTimeCount.cancel();
				mTimeCount = null;
			}
			// featureTime is in seconds since the epoch, so it is scaled to milliseconds before
			// the current time is subtracted; an end 90 minutes away gives 5,400,000 ms.
			mTimeCount = new TimeCount(
					FeatureMeManager.getInstance(this).featureTime * 1000L - System.currentTimeMillis(), 
					1000L);
			mTimeCount.start();
		} else {
			mFeatureStatus.setText("Not Featured");
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_featureme_back :
			onBackPressed();
			break;
		case R.id.featureme_coin_view :
			UmengUtil.onUmengEvent(this, "nav_click_coins");
			startActivity(new Intent(this, BuyCoinsActivity.class));
			break;
		case R.id.btn_feature_me :
			btnFeature();
			break;
		}
	}
	
	/**
	 * The checks run in order: no photo URL shows a message, too few coins offers the buy-coins
	 * screen, and only then is featureMe requested. On success the coin balance is refreshed and
	 * the countdown restarted, while a failure changes nothing on screen.
	 */
	private void btnFeature() {
		// 检测当前用户是否添加了头像
		if (StringUtil.isBlank(AccountManager.getInstance(this).userModel.photoURL)) {
			DialogUtil.showMessageDialog(this, "Please upload a photo first!");
			return;
		}
		// 检测用户金币是否足够
		if (!CoinManager.getInstance(this).isEnoughCoins(GlobalParams.getInstance(this).featureMeCoin)) {
			DialogUtil.showGotoDialog(this, "Not Enough Coins", "You currently don't have enough coins.\nGet more?", new DialogUtil.DialogListenerOne() {
				@Override
				public void onOk() {
					startActivity(new Intent(FeatureMeActivity.this, BuyCoinsActivity.class));
				}
			});
			return;
		}
		// 开始feature 自己
		FeatureMeManager.getInstance(this).featureMe(this, new CompleteCallBack() {
			@Override
			public void onComplete(boolean success) {
				if (success) {
					CoinManager.getInstance(FeatureMeActivity.this).refreshCoin(FeatureMeActivity.this);
					if (mTimeCount != null) {
						mTimeCount.cancel();
						mTimeCount = null;
					}
					mTimeCount = new TimeCount(
							FeatureMeManager.getInstance(FeatureMeActivity.this).featureTime * 1000L - System.currentTimeMillis(), 
							1000L);
					mTimeCount.start();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mCoinView != null) {
			mCoinView.refreshView();
		}
		
		// Re-fetches the user so that feature state changed elsewhere shows up here. If the
		// refresh fails, the label and timer keep their previous state.
		AccountManager.getInstance(this).refrehsUser(this, new CompleteCallBack() {
			@Override
			public void onComplete(boolean success) {
				if (success) {
					if (FeatureMeManager.getInstance(FeatureMeActivity.this).featured) {
						if (mTimeCount != null) {
							mTimeCount.cancel();
							mTimeCount = null;
						}
						mTimeCount = new TimeCount(
								FeatureMeManager.getInstance(FeatureMeActivity.this).featureTime * 1000L - System.currentTimeMillis(),
								1000L);
						mTimeCount.start();
					} else {
						mFeatureStatus.setText("Not Featured");
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown can run for hours; it must not outlive the screen.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
	}
	
	/**
	 * Ticks once a second and rewrites mFeatureStatus on each tick; when it ends, it resets the
	 * label to "Not Featured".
	 */
	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mFeatureStatus.setText("Not Featured");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Milliseconds are truncated to whole seconds, so 5,399,999 ms becomes 5399 s and
			// shows 01:29:59.
			mFeatureStatus.setText(getTimeFormat((int) (millisUntilFinished / 1000)));
		}
		
	}
	
	/**
	 * Formats seconds as HH:MM:SS, padding each part with a zero below 10. Hours have no cap, so
	 * 360000 seconds shows 100:00:00.
	 */
	private String getTimeFormat(int seconds) {
		int hours = seconds / 3600;
		int minute = (seconds - hours * 3600) / 60;
		int second = seconds - hours * 3600 - minute * 60;
		StringBuilder sb = new StringBuilder();
		if (hours < 10) {
			sb.append("0" + hours + ":");
		} else {
			sb.append(hours + ":");
		}
		if (minute < 10) {
			sb.append("0" + minute + ":");
		} else {
			sb.append(minute + ":");
		}
		if (second < 10) {
			sb.append("0" + second);
		} else {
			sb.append(second);
		}
		return sb.toString();
	}
}
