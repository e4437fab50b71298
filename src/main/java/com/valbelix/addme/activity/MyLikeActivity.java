/*
 * Lists the users the current user has liked in the pull-to-refresh grid managed by
 * BaseUserActivity. onRefresh loads the first page with a null cursor, and onGetMore loads the
 * next page using the `last` value of the adapter's final item as the cursor. getMore keeps a
 * second page request from starting while one is pending, and each callback clears it. Tapping a
 * cell opens ProfileActivity with the whole list, the tapped position and lock false.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valbelix.addme.adapter.UserLockAdapter;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyLikeActivity extends BaseUserActivity {
	/**
	 * True while a next-page request is in flight; success, notice and failure all reset it.
	 */
	private boolean getMore = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected UserLockAdapter getAdapter() {
		return new UserLockAdapter(this, true);
	}
	
	@Override
	protected void onCreateView() {
		// The grid starts in its refreshing state.
		UIUtil.setRefreshing(mPullToRefreshGridView);
	}

	@Override
	protected String getActivityTitle() {
		return "My Likes";
	}

	@Override
	protected void onRefresh() {
		AddFriendsApi.getInstance(this).getMyLike(null, new Callback() {
			@Override
			public void success(JSONObject jsonObject) {
				onHandleRefreshSuccess(jsonObject);
			}
			@Override
			public void notice(JSONObject jsonObject, String errorString) {
				// A server notice or a failure only stops the spinner; the list keeps what it had.
				mPullToRefreshGridView.onRefreshComplete();
			}
			@Override
			public void failed(Exception exception) {
				mPullToRefreshGridView.onRefreshComplete();
			}
		});
	}

	@Override
	protected void onGetMore() {
		if (!getMore) {
			List<UserModel> list = mAdapter.getList();
			// The cursor stays null when the list is empty or its last item is null, which asks
			// for the first page just as onRefresh does.
			String last = null;
			if (list.size() > 0) {
				UserModel user = list.get(list.size() - 1);
				if (user != null)
					last = user.last;
			}
			getMore = true;
			AddFriendsApi.getInstance(this).getMyLike(last, new Callback() {
				@Override
				public void success(JSONObject jsonObject) {
					onHandleGetMoreSuccess(jsonObject);
					getMore = false;
				}
				@Override
				public void notice(JSONObject jsonObject, String errorString) {
					mPullToRefreshGridView.onRefreshComplete();
					getMore = false;
				}

				@Override
				public void failed(Exception exception) {
					mPullToRefreshGridView.onRefreshComplete();
					getMore = false;
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
		// The cast needs the adapter's list to be an ArrayList, since putParcelableArrayListExtra
		// takes one.
		ArrayList<UserModel> users = (ArrayList<UserModel>) mAdapter.getList();
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putParcelableArrayListExtra("user_list", users);
		intent.putExtra("user_position", position);
		intent.putExtra("lock", false);
		startActivity(intent);
	}
}
