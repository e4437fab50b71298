/*
 * Backs a ListView of UserSearchView rows from a list the adapter owns. refresh replaces the
 * contents and records the result type; addMore appends. Both end in a single
 * notifyDataSetChanged.
 */
package com.valbelix.addme.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.view.SearchResultView;
import com.valbelix.addme.view.UserSearchView;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
	protected List<UserModel> mList = new ArrayList<UserModel>();
	protected Context mContext;
	/**
	 * Stays TYPE_ALL until the first call to refresh sets a type.
	 */
	protected int type = SearchResultView.TYPE_ALL;

	public SearchUserAdapter(Context context) {
		mContext = context;
	}

	public void refresh(List<UserModel> list, int type) {
		this.type = type;
		mList.clear();
		addMore(list);
	}

	public void addMore(List<UserModel> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so edits made through it do not notify the ListView.
	 */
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
			v = new UserSearchView(mContext);
		} else {
			v = convertView;
		}

		UserSearchView userSearchView = (UserSearchView) v;
		UserModel user = getItem(position);
		// An out-of-range position gives null, and the row then keeps whatever a recycled view
		// last showed.
		if (user != null) {
			// With TYPE_POPULAR, only the row at index 11 (the twelfth) gets true as the second
			// argument; every other row, and every row of other types, gets false.
			if (type == SearchResultView.TYPE_POPULAR && position == 11) {
				userSearchView.setUserModel(user, true);
			} else {
				userSearchView.setUserModel(user, false);
			}
		}

		return v;
	}

}
