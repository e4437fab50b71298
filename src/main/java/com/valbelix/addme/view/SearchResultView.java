/*
 * Shows a titled grid of users for search results, either the ALL list or the POPULAR list, with
 * the column count taken from GlobalParams. setData stores the list, type and tag and passes the
 * list and type to SearchUserAdapter. Grid taps then either open SearchPopularActivity for that
 * tag or go to an OnUserClickListener together with the list and type.
 */
package com.valbelix.addme.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.activity.SearchPopularActivity;
import com.valbelix.addme.adapter.SearchUserAdapter;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.UserModel;
import com.valbelix.lib.utils.UmengUtil;

import java.util.List;

public class SearchResultView extends LinearLayout implements AdapterView.OnItemClickListener {
    private TextView mTitle;

    /**
     * Type codes passed to setData and on to the adapter; any other value leaves the title
     * unchanged.
     */
    public final static int TYPE_ALL = 2;
    public final static int TYPE_POPULAR = 1;

    private Context mContext;
    private SearchUserAdapter mAdapter;
    private List<UserModel> users;
    public int type;
    /**
     * Search tag given to SearchPopularActivity under the "tag" extra when the popular list's
     * extra cell is tapped.
     */
    private String tag;

    public MyGridView mGridview;

    private OnUserClickListener mOnUserClickListener;

    public SearchResultView(Context context) {
        super(context);
        initView(context);
    }

    public SearchResultView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public SearchResultView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_search_result, this);
        mTitle = (TextView) view.findViewById(R.id.search_result_title);
        mGridview = (MyGridView) view.findViewById(R.id.search_result_gridview);

        // The column count is read once, at inflation, so a later change in GlobalParams does not
        // affect a grid that already exists.
        mGridview.setNumColumns(GlobalParams.getInstance(mContext).numberOfCell);
        mGridview.setVerticalSpacing(1);
        mAdapter = new SearchUserAdapter(context);
        mGridview.setAdapter(mAdapter);
        mGridview.setOnItemClickListener(this);
    }

    public void setData(List<UserModel> users, int type, String tag) {
        this.users = users;
        this.type = type;
        this.tag = tag;
        if (type == TYPE_ALL) {
            mTitle.setText("ALL");
        } else if (type == TYPE_POPULAR) {
            mTitle.setText("POPULAR");
        }
        mAdapter.refresh(users, type);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In the popular list, the cell at position 11 (the twelfth cell) logs a Umeng event and
        // opens SearchPopularActivity instead of reporting a user. In the ALL list, position 11 is
        // an ordinary user.
        if (type == TYPE_POPULAR && position == 11) {
            UmengUtil.onUmengEvent(mContext, "search_click_more");
            Intent intent = new Intent(mContext, SearchPopularActivity.class);
            intent.putExtra("tag", this.tag);
            mContext.startActivity(intent);
        } else {
            if (mOnUserClickListener != null) {
                // Passes the whole list and the position rather than a single user. Taps are
                // dropped if no listener has been set.
                mOnUserClickListener.onUserClick(users, position, type);
            }
        }
    }

    public interface OnUserClickListener {
        void onUserClick(List<UserModel> users, int position, int type);
    }

    public void setmOnUserClickListener(OnUserClickListener listener) {
        this.mOnUserClickListener = listener;
    }
}
