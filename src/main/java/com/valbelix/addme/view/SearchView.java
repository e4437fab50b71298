/*
 * Builds a search top bar in code: a background strip, plus an inflated bar with a filter button,
 * a search button, an edit area, a cancel button and a delete icon. Tapping the search button
 * swaps it for the edit area, focuses the field and shows the keyboard, and cancel reverses this.
 * afterTextChanged toggles between cancel and delete as the field empties or fills, while
 * showEdit, showCancel and hiddenCancel let the owner set the same states directly. The filter
 * button and the delete icon are public and get no listener here.
 */
package com.valbelix.addme.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.util.StringUtil;
import com.valbelix.lib.utils.InputMethodUtil;
import com.valbelix.lib.utils.ScreenUtil;

public class SearchView extends RelativeLayout implements View.OnClickListener, TextWatcher {
    public TextView mFilterButton;
    private RelativeLayout mSearchButton;
    public EditText mSearchEditText;
    public ImageView mDelete;
    private LinearLayout mSearchEdit;
    private TextView mCancelButton;

    /**
     * Kept for the keyboard helpers, which need an Activity; with any other context the keyboard
     * is left alone.
     */
    private Context mContext;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;

        View barBgView = new View(context);
        LayoutParams lParams;
        // On KitKat and later the background is 73 dp high, which is the 48 dp bar plus the 25 dp
        // top margin given to the content below, so the strip reaches above the bar. Earlier
        // versions use 48 dp with no margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            lParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 73));
            barBgView.setLayoutParams(lParams);
            barBgView.setBackgroundResource(R.mipmap.ic_topbar_bg);
            this.addView(barBgView);
        } else {
            lParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 48));
            barBgView.setLayoutParams(lParams);
            barBgView.setBackgroundResource(R.mipmap.ic_topbar_bg);
            this.addView(barBgView);
        }
        // Inflated without attaching so its own layout params can be set before addView. It is
        // added after the background, so it is drawn on top of it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_search, this, false);
        lParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 48));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            lParams.topMargin = ScreenUtil.dip2px(context, 25);
        } else {
            lParams.topMargin = ScreenUtil.dip2px(context, 0);
        }
        view.setLayoutParams(lParams);
        this.addView(view);
        mFilterButton = (TextView) view.findViewById(R.id.btn_search_filter);
        mSearchButton = (RelativeLayout) view.findViewById(R.id.rl_search_button);
        mSearchButton.setOnClickListener(this);
        mSearchEdit = (LinearLayout) view.findViewById(R.id.ll_search_edit);
        mCancelButton = (TextView) view.findViewById(R.id.btn_search_cancel);
        mCancelButton.setOnClickListener(this);
        mSearchEditText = (EditText) view.findViewById(R.id.et_search_edit);
        mSearchEditText.addTextChangedListener(this);
        mDelete = (ImageView) view.findViewById(R.id.search_delete);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_search_button:
                mSearchButton.setVisibility(GONE);
                mSearchEdit.setVisibility(VISIBLE);
                // The field is made focusable before requestFocus, which does nothing on a view
                // that cannot take focus.
                mSearchEditText.setFocusable(true);
                mSearchEditText.requestFocus();
                if (mContext instanceof Activity) {
                    InputMethodUtil.showInputMethod((Activity) mContext, mSearchEditText);
                }
                mCancelButton.setVisibility(VISIBLE);
                break;
            // Only the buttons, edit area and keyboard are reset; the typed text stays in the
            // field.
            case R.id.btn_search_cancel:
                mSearchButton.setVisibility(VISIBLE);
                if (mContext instanceof Activity) {
                    InputMethodUtil.hiddenInputMethod((Activity) mContext, mSearchEditText);
                }
                mSearchEdit.setVisibility(GONE);
                mCancelButton.setVisibility(GONE);
                break;
        }
    }

    public void showCancel() {
        mCancelButton.setVisibility(VISIBLE);
    }

    public void hiddenCancel() {
        mCancelButton.setVisibility(GONE);
    }

    /**
     * Opens the edit area without the cancel button and without showing the keyboard.
     */
    public void showEdit() {
        mSearchButton.setVisibility(GONE);
        mSearchEdit.setVisibility(VISIBLE);
        mCancelButton.setVisibility(GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Blank text shows cancel and hides delete, and any other text does the reverse, so after
        // an edit the two are never shown together.
        if (StringUtil.isBlank(s.toString())) {
            mCancelButton.setVisibility(VISIBLE);
            mDelete.setVisibility(GONE);
        } else {
            mCancelButton.setVisibility(GONE);
            mDelete.setVisibility(VISIBLE);
        }
    }
}
