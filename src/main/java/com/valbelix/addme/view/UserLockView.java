/*
 * Renders another user as a grid tile with photo, age badge, VIP and featured marks, plus a lock
 * overlay. The constructor sizes the tile from screen width and column count, and setModel fills
 * it. setModel can be called again on the same view, because every mark is explicitly shown or
 * hidden on each call. The lock also depends on the signed-in account's VIP flag, which is read
 * from AccountManager on every call.
 */
package com.valbelix.addme.view;

import android.content.Context;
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
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.UserModel;
import com.valbelix.lib.utils.ScreenUtil;

/**
 * 带锁标记User显示
 */
public class UserLockView extends RelativeLayout {
	private ImageView mUserPhoto;
	private RelativeLayout mUserLock;
	private TextView mUserAge;
	private ImageView mUserVip;
	private ImageView mUserFeature;

	private Context mContext;

	public UserLockView(Context context) {
		super(context);
		initView(context);
	}

	public UserLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UserLockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_user_lock, this);
		
		// Uses the same cell formula as the other user tiles, so the tiles line up in one grid.
		// For example, 720 wide and 3 columns gives 239 by 316.
		int screenWidth = ScreenUtil.getScreenWidth(context);
		int columnCount = GlobalParams.getInstance(context).numberOfCell;
		// 单元格宽度
		float unitWidth = (screenWidth - 1.5f * (columnCount - 1))
				/ columnCount;
		// 根据单元格宽度计算头像高度(124x164)
		float unitHeight = 164f * unitWidth / 124f;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams((int) unitWidth,
				(int) unitHeight);
		view.setLayoutParams(params);

		mContext = context;
		mUserPhoto = (ImageView) view.findViewById(R.id.user_lock_photo);
		mUserLock = (RelativeLayout) view.findViewById(R.id.user_lock);
		mUserAge = (TextView) view.findViewById(R.id.user_lock_age);
		mUserVip = (ImageView) view.findViewById(R.id.user_lock_vip);
		mUserFeature = (ImageView) view.findViewById(R.id.user_lock_feature);
	}

	/**
	 * Treats the user as not one of the viewer's own likes, so a locked user shows the lock to a
	 * viewer who is not VIP.
	 */
	public void setModel(UserModel user) {
		setModel(user, false);
	}

	/**
	 * The lock shows only when the signed-in user is not VIP, the shown user is locked and
	 * isMyLike is false. A VIP viewer never sees it, and a non-VIP viewer sees it on a locked user
	 * unless isMyLike is true.
	 */
	public void setModel(UserModel user, boolean isMyLike) {
		Glide.with(AddMeApplication.getInstance().getApplicationContext())
				.load(user.photoTinyURL).placeholder(R.color.white)
				.error(R.color.white).crossFade().into(mUserPhoto);
		
		if (!AccountManager.getInstance(mContext).userModel.isVIP) {
			if (user.isLocked && !isMyLike) {
				mUserLock.setVisibility(View.VISIBLE);
			} else {
				mUserLock.setVisibility(View.GONE);
			}
		} else {
			mUserLock.setVisibility(View.GONE);
		}
		
		// A gender other than 1 or 2 leaves the badge background unchanged. On a reused view, that
		// background may still belong to the previous user.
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

		if (user.isFeatured) {
			mUserFeature.setVisibility(View.VISIBLE);
		} else {
			mUserFeature.setVisibility(View.GONE);
		}
	}
}
