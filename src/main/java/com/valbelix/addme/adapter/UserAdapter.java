/*
 * Backs a ListView of UserView rows from a list the adapter owns. When the all flag is set, an
 * extra first row holds a UserFeatureView and every user moves down one position. getCount,
 * getItem and getView all apply the same offset, so they must change together.
 */
package com.valbelix.addme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.view.UserFeatureView;
import com.valbelix.addme.view.UserView;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseAdapter {
	protected List<UserModel> mList = new ArrayList<UserModel>();
	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Fixed at construction; the one-argument constructor leaves it false.
	 */
	private boolean all;

	public UserAdapter(Context context) {
		this(context, false);
	}
	
	public UserAdapter(Context context, boolean all) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.all = all;
	}

	public void refresh(List<UserModel> list) {
		mList.clear();
		addMore(list);
	}

	public void addMore(List<UserModel> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public List<UserModel> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		// For example, 5 users give 6 rows when all is set and 5 rows when it is not.
		return all ? mList.size() + 1 : mList.size();
	}

	@Override
	public UserModel getItem(int i) {
		if (all) {
			// position 0 is the feature header, users start at 1
			if (i >= 1 && i < mList.size() + 1) {
				// For example, list position 3 maps to mList.get(2); position 0 and any index past
				// the end return null.
				return mList.get(i - 1);
			}
		} else {
			if (i >= 0 && i < mList.size()) {
				return mList.get(i);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (all) {
			if (position == 0) {
				// The header is built fresh on every call rather than taken from convertView.
				v = new UserFeatureView(mContext);
			} else {
				// A recycled view may be the header UserFeatureView, and casting it to UserView
				// would throw, so only a real UserView is reused.
				if (convertView == null || !(convertView instanceof UserView)) {
					v = new UserView(mContext);
				} else {
					v = convertView;
				}
				
				UserView userView = (UserView) v;
				UserModel user = getItem(position);
				if (user != null) {
					userView.setUserModel(user);
				}
			}
		} else {
			// Without the header, every recycled view is a UserView, so no type check is needed.
			if (convertView == null) {
				v = new UserView(mContext);
			} else {
				v = convertView;
			}

			UserView userView = (UserView) v;
			UserModel user = getItem(position);
			if (user != null) {
				userView.setUserModel(user);
			}
		}

		return v;
	}

}
