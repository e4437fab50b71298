// Small working replacement for the ActionSheet library, written from the app's calls: a dialog at
// the bottom of the screen with one button per choice and a cancel button.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class ActionSheet {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private final Dialog mDialog;
    private boolean mCancel = true;

    private ActionSheet(final Builder builder) {
        mDialog = new Dialog(builder.mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = new LinearLayout(builder.mContext);
        panel.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < builder.mOtherTitles.length; i++) {
            final int index = i;
            panel.addView(button(builder.mOtherTitles[i], v -> {
                mCancel = false;
                if (builder.mListener != null) {
                    builder.mListener.onOtherButtonClick(this, index);
                }
                mDialog.dismiss();
            }));
        }
        panel.addView(button(builder.mCancelTitle, v -> mDialog.dismiss()));
        // The panel is shown at once as a plain Dialog, without the library's slide-up animation
        // or its styled button backgrounds.
        mDialog.setContentView(panel);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.setCanceledOnTouchOutside(builder.mCancelableOnTouchOutside);
        mDialog.setOnDismissListener(d -> {
            if (builder.mListener != null) {
                builder.mListener.onDismiss(this, mCancel);
            }
        });
    }

    private Button button(String title, View.OnClickListener listener) {
        Button button = new Button(mDialog.getContext());
        button.setAllCaps(false);
        button.setText(title);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** The sheet is a Dialog here, so the FragmentManager is not needed. */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mCancelTitle;
        private String[] mOtherTitles = new String[0];
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet(this);
            sheet.mDialog.show();
            return sheet;
        }
    }
}
