/*
 * Renders one FilterItem as a row with its title and a check image that is shown only while the
 * item is selected. setFilterItem must run before select, because select writes to the bound item
 * and would throw a NullPointerException on null.
 */
package com.valbelix.addme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.model.FilterItem;

public class FilterItemView extends RelativeLayout {
    private TextView mTitle;
    private ImageView mSelect;
    private FilterItem filterItem;

    public FilterItemView(Context context) {
        super(context);
        initView(context);
    }

    public FilterItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public FilterItemView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_filter_item, this);
        mTitle = (TextView) view.findViewById(R.id.filter_item_title);
        mSelect = (ImageView) view.findViewById(R.id.filter_item_select);
    }

    public void setFilterItem(FilterItem filterItem) {
        this.filterItem = filterItem;
        mTitle.setText(this.filterItem.title);
        if (this.filterItem.select) {
            mSelect.setVisibility(VISIBLE);
        } else {
            mSelect.setVisibility(GONE);
        }
    }

    public FilterItem getFilterItem() {
        return filterItem;
    }

    /**
     * Writes the flag back into the bound FilterItem itself, so any other holder of that object
     * sees the new state, then mirrors it on the check image. GONE takes the image out of the
     * layout instead of leaving a blank slot.
     */
    public void select(boolean select) {
        filterItem.select = select;
        if (filterItem.select) {
            mSelect.setVisibility(VISIBLE);
        } else {
            mSelect.setVisibility(GONE);
        }
    }
}
