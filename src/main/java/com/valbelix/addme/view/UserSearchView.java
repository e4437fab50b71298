/*
 * Shows a friend-search result as a grid tile with photo, age badge, VIP and featured marks, or as
 * a "more" tile. The constructor stores the context, inflates the layout and sizes the tile from
 * screen width and column count. setUserModel then fills the tile and may be called repeatedly on
 * one view.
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
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.UserModel;
import com.valbelix.lib.utils.ScreenUtil;

/**
 * 好友搜索User显示
 */
public class UserSearchView extends RelativeLayout {
	private ImageView mUserPhoto;
	private RelativeLayout mUserSearchMore;
	private TextView mUserAge;
	private ImageView mUserVip;
	private ImageView mUserFeature;

	private Context mContext;

	public UserSearchView(Context context) {
		super(context);
		initView(context);
	}

	public UserSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UserSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		
		View view = LayoutInflater.from(context).inflate(R.layout.view_user_search, this);
		
		// Uses the same sizing as the other user tiles: cell width = (screenWidth - 1.5 * (columns
		// - 1)) / columns, with height scaled by 164 / 124.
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
		
		mUserPhoto = (ImageView) view.findViewById(R.id.user_search_photo);
		mUserSearchMore = (RelativeLayout) view.findViewById(R.id.user_search_more);
		mUserAge = (TextView) view.findViewById(R.id.user_search_age);
		mUserVip = (ImageView) view.findViewById(R.id.user_search_vip);
		mUserFeature = (ImageView) view.findViewById(R.id.user_search_feature);
	}
	
	/**
	 * Sets every mark from the user first, then lets the more flag override them, so this order
	 * must be kept. With more true, the more panel shows and the age, VIP and featured marks are
	 * hidden whatever the user's flags. The photo still loads from user in both cases.
	 */
	public void setUserModel(UserModel user, boolean more) {
		Glide.with(AddMeApplication.getInstance().getApplicationContext()).load(user.photoTinyURL).placeholder(R.color.white).error(R.color.white).crossFade().into(mUserPhoto);
		
		// Gender 1 is blue and 2 is red. Any other value keeps the previous badge background.
		if (user.gender == 1) {
			mUserAge.setBackgroundResource(R.drawable.shape_age_bg_blue);
		} else if (user.gender == 2) {
			mUserAge.setBackgroundResource(R.drawable.shape_age_bg_red);
		}
		mUserAge.setText(String.valueOf(user.age));
		// Age must be made visible again here because an earlier call with more true may have
		// hidden it on this same view.
		mUserAge.setVisibility(View.VISIBLE);
		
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
		
		if (more) {
			mUserSearchMore.setVisibility(View.VISIBLE);
			mUserAge.setVisibility(View.GONE);
			mUserVip.setVisibility(View.GONE);
			mUserFeature.setVisibility(View.GONE);
		} else {
			mUserSearchMore.setVisibility(View.GONE);
		}
	}
}
