/*
 * Draws a plain user tile in a grid: photo, an age badge coloured by gender, and VIP and featured
 * marks. The constructor inflates the layout, looks up the child views and sizes the tile from
 * screen width and column count. setUserModel fills the tile. The child views are public, so
 * callers can reach them directly.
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
 * 带用户标签显示的用户头像
 */
public class UserView extends RelativeLayout {
	public ImageView ivAvatar;
	public TextView tvAge;
	public ImageView ivVIP;
	public ImageView ivFeatureMe;

	private Context mContext;

	public UserView(Context context) {
		super(context);
		initView(context);
	}

	public UserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_user, this);

		ivAvatar = (ImageView) view.findViewById(R.id.user_avatar);
		tvAge = (TextView) view.findViewById(R.id.user_age);
		ivVIP = (ImageView) view.findViewById(R.id.user_vip);
		ivFeatureMe = (ImageView) view.findViewById(R.id.user_feature);
		
		int screenWidth = ScreenUtil.getScreenWidth(context);
		int columnCount = GlobalParams.getInstance(context).numberOfCell;
		
		// 单元格宽度
		float unitWidth = (screenWidth - 1.5f * (columnCount - 1))
				/ columnCount;
		// 根据单元格宽度计算头像高度(124x164)
		float unitHeight = 164f * unitWidth / 124f;
		// Cell width leaves a 1.5 gap between columns, and height keeps a 124:164 ratio. For
		// example, 720 wide and 3 columns gives 239 by 316.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams((int) unitWidth,
				(int) unitHeight);
		view.setLayoutParams(params);

		mContext = context;
	}

	/**
	 * Each call explicitly shows or hides every mark from the user's flags, so one view can be
	 * reused for many users. The photo loads through Glide with the application context, using
	 * white as both placeholder and error image.
	 */
	public void setUserModel(UserModel user) {
		Glide.with(AddMeApplication.getInstance().getApplicationContext()).load(user.photoTinyURL).placeholder(R.color.white).error(R.color.white).crossFade().into(ivAvatar);
		
		// Any gender other than 1 or 2 keeps whatever badge background the view already had.
		if (user.gender == 1) {
			tvAge.setBackgroundResource(R.drawable.shape_age_bg_blue);
		} else if (user.gender == 2) {
			tvAge.setBackgroundResource(R.drawable.shape_age_bg_red);
		}
		tvAge.setText(String.valueOf(user.age));
		
		if (user.isVIP) {
			ivVIP.setVisibility(View.VISIBLE);
		} else {
			ivVIP.setVisibility(View.GONE);
		}
		
		if (user.isFeatured) {
			ivFeatureMe.setVisibility(View.VISIBLE);
		} else {
			ivFeatureMe.setVisibility(View.GONE);
		}
	}
}
