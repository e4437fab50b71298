/*
 * Shows one row per hot tag, building each row as a padded 16sp TextView with "#" before the tag
 * name.
 */
package com.valbelix.addme.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbelix.addme.model.Tag;
import com.valbelix.lib.utils.ScreenUtil;

import java.util.ArrayList;

/**
 * One row per hot tag, "#name". Row i is tags.get(i); a null list shows nothing.
 */
public class HotTagsAdapter extends BaseAdapter {
    private ArrayList<Tag> mTags;
    private Context mContext;

    public HotTagsAdapter(ArrayList<Tag> tags, Context context) {
        mTags = tags;
        mContext = context;
    }

    public void setData(ArrayList<Tag> tags) {
        // Replaces only the list reference, so callers need notifyDataSetChanged for the rows to
        // redraw.
        mTags = tags;
    }

    @Override
    public int getCount() {
        return mTags == null ? 0 : mTags.size();
    }

    @Override
    public Tag getItem(int position) {
        // Has no null check, unlike getCount; it is reached only for positions below getCount,
        // which is 0 for a null list.
        return mTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // Recycled rows are reused as TextViews; the 12dp padding (converted to pixels) and the
        // text size are set only when a row is first created.
        if (textView == null) {
            textView = new TextView(mContext);
            int padding = ScreenUtil.dip2px(mContext, 12);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(16);
        }
        textView.setText("#" + getItem(position).tagName);
        return textView;
    }
}
