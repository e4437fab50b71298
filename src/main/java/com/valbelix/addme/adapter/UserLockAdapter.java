/*
 * Backs a ListView of UserLockView rows from a list the adapter owns, passing the same myLike flag
 * to every row it binds. refresh replaces the contents, addMore appends, and both notify the list
 * once.
 */
package com.valbelix.addme.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.view.UserLockView;

import java.util.ArrayList;
import java.util.List;

public class UserLockAdapter extends BaseAdapter {
	protected List<UserModel> mList = new ArrayList<UserModel>();
	protected Context mContext;
	/**
	 * Set once at construction and never changed; the one-argument constructor uses false.
	 */
	private boolean myLike;

	public UserLockAdapter(Context context) {
		this(context, false);
	}
	
	public UserLockAdapter(Context context, boolean myLike) {
		mContext = context;
		this.myLike = myLike;
	}

	public void refresh(List<UserModel> list) {
		// The clear and the refill share the single notifyDataSetChanged in addMore, so the list
		// redraws only once.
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
		return mList.size();
	}

	@Override
	public UserModel getItem(int i) {
		if (i >= 0 && i < mList.size()) {
			return mList.get(i);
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
		if (convertView == null) {
			v = new UserLockView(mContext);
		} else {
			v = convertView;
		}

		UserLockView userLockView = (UserLockView) v;
		UserModel user = getItem(position);
		// An out-of-range position gives null and leaves the recycled row's earlier content in
		// place.
		if (user != null) {
			userLockView.setModel(user, myLike);
		}

		return v;
	}

}
