// Small working replacement for the TagView library, written from the app's calls: lays one
// TextView per tag out in rows that wrap, and reports taps to an OnTagClickListener.
package me.kaede.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TagView extends ViewGroup {
    private final int mGap;
    private OnTagClickListener mListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (6 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }

    public void setTags(List<Tag> tags) {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            addView(makeTagView(i, tags.get(i)));
        }
    }

    public void removeAllTags() {
        removeAllViews();
    }

    private TextView makeTagView(final int position, final Tag tag) {
        TextView view = new TextView(getContext());
        view.setText(tag.isAdd ? "+ " + tag.text : tag.text + " \u00d7");
        view.setTextColor(Color.WHITE);
        view.setPadding(2 * mGap, mGap, 2 * mGap, mGap);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(3 * mGap);
        bg.setColor(tag.isSelected ? Color.LTGRAY : tag.isAdd ? 0xff42a5f5 : 0xffef5350);
        view.setBackground(bg);
        if (!tag.isSelected) {
            view.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onTagClick(position, tag);
                }
            });
        }
        return view;
    }

    /** Places the children left to right, wrapping to a new row; returns the height used. */
    private int flow(int width, boolean place) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + mGap;
                rowHeight = 0;
            }
            if (place) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + mGap;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }
}
