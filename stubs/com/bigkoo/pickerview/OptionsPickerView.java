// Small working replacement for the PickerView library, written from the app's calls: a dialog with
// a title, one or two NumberPicker columns (the second optionally linked to the first) and a
// confirm button that hands the chosen indexes to the listener.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context mContext;
    private ArrayList<T> mOptions1;
    private ArrayList<ArrayList<T>> mOptions2;
    private boolean mLinkage;
    private String mTitle;
    private boolean mCyclic;
    private int mSelect1;
    private int mSelect2;
    private OnOptionsSelectListener mListener;

    public OptionsPickerView(Context context) {
        mContext = context;
    }

    public void setPicker(ArrayList<T> options1) {
        setPicker(options1, null, false);
    }

    /** With linkage the second column shows options2.get(first index), else always options2.get(0). */
    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2, boolean linkage) {
        mOptions1 = options1;
        mOptions2 = options2;
        mLinkage = linkage;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void setSelectOptions(int option1) {
        mSelect1 = option1;
    }

    public void setSelectOptions(int option1, int option2) {
        mSelect1 = option1;
        mSelect2 = option2;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(mContext);
        title.setText(mTitle);
        title.setTextSize(17);
        title.setPadding(24, 24, 24, 0);
        root.addView(title);
        LinearLayout columns = new LinearLayout(mContext);
        final NumberPicker picker1 = new NumberPicker(mContext);
        fill(picker1, mOptions1, mSelect1);
        columns.addView(picker1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        final NumberPicker picker2 = mOptions2 == null ? null : new NumberPicker(mContext);
        if (picker2 != null) {
            fill(picker2, mOptions2.get(mLinkage ? mSelect1 : 0), mSelect2);
            columns.addView(picker2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            if (mLinkage) {
                picker1.setOnValueChangedListener((p, oldVal, newVal) -> fill(picker2, mOptions2.get(newVal), 0));
            }
        }
        root.addView(columns);
        // Only a confirm button is built here; the library's picker also has a cancel button
        // beside it.
        Button confirm = new Button(mContext);
        confirm.setText("Confirm");
        confirm.setOnClickListener(v -> {
            mSelect1 = picker1.getValue();
            mSelect2 = picker2 == null ? 0 : picker2.getValue();
            dialog.dismiss();
            if (mListener != null) {
                // The third index is always 0 here, because no third column is built; the
                // library's picker can show and report a third, linked column.
                mListener.onOptionsSelect(mSelect1, mSelect2, 0);
            }
        });
        root.addView(confirm);
        dialog.setContentView(root);
        dialog.show();
    }

    private void fill(NumberPicker picker, List<T> items, int selected) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        // Clears the old labels first so the range can change without indexing past them.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.min(selected, labels.length - 1));
        picker.setWrapSelectorWheel(mCyclic);
    }
}
