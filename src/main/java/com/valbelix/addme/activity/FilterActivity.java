/*
 * Lets the user choose which profiles to see: three network checkboxes, an age range and a
 * gender/interest combination. onCreate runs initData (reads stored preferences, clamps the ages,
 * builds the nine filter rows), then initView (finds views, wires clicks, marks the row matching
 * the stored gender and interest as current), then refreshView, which must come last because it
 * reads views that initView assigns. Every change updates a field and then calls refreshView,
 * which redraws the checks, the age label and the row list. Checkbox and age changes are written
 * to Cache at once; the gender/interest choice is written only by Done, which also broadcasts a
 * refresh and closes the screen.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.model.FilterItem;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.FilterItemView;
import com.valbelix.addme.view.TitleView;
import com.valbelix.lib.utils.Cache;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.UmengUtil;

import java.util.ArrayList;

public class FilterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of type that switch between the short, account-based row list and the full list of
     * all nine rows.
     */
    public static int TYPE_FEWER = 1;
    public static int TYPE_MORE = 2;


    private TitleView mTitleView;
    private RelativeLayout mSnapchat;
    private ImageView mSnapchatSelect;
    private RelativeLayout mInstagram;
    private ImageView mInstagramSelect;
    private RelativeLayout mKik;
    private ImageView mKikSelect;
    private RelativeLayout mAgeRange;
    private TextView mAgeRangeText;
    private OptionsPickerView mAgeRangePickerView;
    private RelativeLayout mFilterType;
    private TextView mFilterTypeText;
    private LinearLayout mFilterContent;

    /**
     * mAllFilterViews keeps one view per item in the same order, and the short list reuses those
     * same view objects, so a row is the same instance in either list and identity comparison
     * against mCurrentFilterView works.
     */
    private ArrayList<FilterItem> mAllFilters;
    private ArrayList<FilterItemView> mAllFilterViews;
    private ArrayList<FilterItemView> mFewerFilterViews;
    /**
     * The row whose gender and interest Done saves; set in initView from the stored values and
     * replaced by any row click.
     */
    private FilterItemView mCurrentFilterView;

    private boolean checkSnapchat,checkInstagram, checkKik;
    /**
     * type is TYPE_FEWER or TYPE_MORE; gender and interestIn hold the stored values that initView
     * matches against the rows.
     */
    private int ageMin, ageMax, gender, interestIn, type;

    /**
     * Ages 13 to 99 in order, so list index i is age 13 + i; the picker's indices map back to ages
     * through this list.
     */
    private ArrayList<Integer> ages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        initData();

        initView();

        refreshView();
    }

    private void initData() {
        checkSnapchat = Cache.getInstance(this).getPrefBoolean("filter_snapchat", true);
        checkInstagram = Cache.getInstance(this).getPrefBoolean("filter_instagram", true);
        checkKik = Cache.getInstance(this).getPrefBoolean("filter_kik", true);
        ageMin = Cache.getInstance(this).getPrefInt("filter_age_min", 13);
        ageMax = Cache.getInstance(this).getPrefInt("filter_age_max", 99);
        // Clamps stored ages into 13..99: a stored minimum of 10 alone becomes 13, while an
        // inverted pair such as 50 and 40 resets both to 13 to 99.
        if (ageMin < 13 || ageMin > 99) {
            ageMin = 13;
        }
        if (ageMax < 13 || ageMax > 99) {
            ageMax = 99;
        }
        if (ageMin > ageMax) {
            ageMin = 13;
            ageMax = 99;
        }
        gender = Cache.getInstance(this).getPrefInt("filter_gender", 0);
        interestIn = Cache.getInstance(this).getPrefInt("filter_interest_in", 0);
        initFilterData();
    }

    private void initFilterData() {
        mAllFilters = new ArrayList<>();

        // Nine rows in three groups of three, in the order that the index lookups in initFewerView
        // expect; reordering them changes which rows that method shows.
        mAllFilters.add(new FilterItem("Everyone", false, 0, 0));
        mAllFilters.add(new FilterItem("Everyone who like girls", false, 0, 2));
        mAllFilters.add(new FilterItem("Everyone who like guys", false, 0, 1));
        mAllFilters.add(new FilterItem("All girls", false, 2, 0));
        mAllFilters.add(new FilterItem("Girls who like girls", false, 2, 2));
        mAllFilters.add(new FilterItem("Girls who like guys", false, 2, 1));
        mAllFilters.add(new FilterItem("All guys", false, 1, 0));
        mAllFilters.add(new FilterItem("Guys who like girls", false, 1, 2));
        mAllFilters.add(new FilterItem("Guys who like guys", false, 1, 1));

        mAllFilterViews = new ArrayList<>();
        for (FilterItem filterItem : mAllFilters) {
            FilterItemView filterItemView = new FilterItemView(this);
            filterItemView.setFilterItem(filterItem);
            // A row click only swaps the current view and redraws; nothing is saved until Done.
            filterItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentFilterView = (FilterItemView) v;
                    refreshView();
                }
            });

            mAllFilterViews.add(filterItemView);
        }

        // Every launch starts in the short list; the list mode is not stored.
        initFewerView();

        type = TYPE_FEWER;
    }

    /**
     * Rebuilds the short list from the account: logged out gives rows 0, 3 and 6; gender 1 gives
     * rows 2, 5, 8 and then 0; gender 2 gives rows 1, 4, 7 and then 0; any other gender leaves it
     * empty. refreshView calls this on each redraw, so a row it appends lasts only until the next
     * one.
     */
    private void initFewerView() {
        mFewerFilterViews = new ArrayList<>();
        if (!AccountManager.getInstance(this).isLogin()) {
            mFewerFilterViews.clear();
            mFewerFilterViews.add(mAllFilterViews.get(0));
            mFewerFilterViews.add(mAllFilterViews.get(3));
            mFewerFilterViews.add(mAllFilterViews.get(6));
        } else if (AccountManager.getInstance(this).userModel.gender == 1) {
            mFewerFilterViews.clear();
            mFewerFilterViews.add(mAllFilterViews.get(2));
            mFewerFilterViews.add(mAllFilterViews.get(5));
            mFewerFilterViews.add(mAllFilterViews.get(8));
            mFewerFilterViews.add(mAllFilterViews.get(0));
        } else if (AccountManager.getInstance(this).userModel.gender == 2) {
            mFewerFilterViews.clear();
            mFewerFilterViews.add(mAllFilterViews.get(1));
            mFewerFilterViews.add(mAllFilterViews.get(4));
            mFewerFilterViews.add(mAllFilterViews.get(7));
            mFewerFilterViews.add(mAllFilterViews.get(0));
        }
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.filter_title);
        mTitleView.setTitle("Filter");

        TextView btnDone = UIUtil.getTextButton(this, "Done", R.color.dandelion);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.onUmengEvent(FilterActivity.this, "save_filter");
                // Only the current row's gender and interest are saved here; network and age
                // choices were saved as they changed, so leaving with Back keeps those but drops a
                // new row choice.
                Cache.getInstance(FilterActivity.this).setPrefInt("filter_gender", mCurrentFilterView.getFilterItem().gender);
                Cache.getInstance(FilterActivity.this).setPrefInt("filter_interest_in", mCurrentFilterView.getFilterItem().interestIn);
                Intent refreshUserIntent = new Intent();
                refreshUserIntent.setAction("com.addfriends.refreshuser");
                // Notifies any local receiver registered for this action before the screen closes.
                AddMeApplication.sendLocalBroadcast(refreshUserIntent);
                onBackPressed();
            }
        });
        mTitleView.setRightView(btnDone);

        mSnapchat = (RelativeLayout) findViewById(R.id.rl_filter_snapchat);
        mSnapchat.setOnClickListener(this);
        mSnapchatSelect = (ImageView) findViewById(R.id.filter_snapchat_select);
        mInstagram = (RelativeLayout) findViewById(R.id.rl_filter_instagram);
        mInstagram.setOnClickListener(this);
        mInstagramSelect = (ImageView) findViewById(R.id.filter_instagram_select);
        mKik = (RelativeLayout) findViewById(R.id.rl_filter_kik);
        mKik.setOnClickListener(this);
        mKikSelect = (ImageView) findViewById(R.id.filter_kik_select);
        mAgeRange = (RelativeLayout) findViewById(R.id.rl_filter_agerange);
        mAgeRange.setOnClickListener(this);
        mAgeRangeText = (TextView) findViewById(R.id.filter_age_range);
        initAgeRangePicker();

        mFilterType = (RelativeLayout) findViewById(R.id.rl_filter_type);
        mFilterType.setOnClickListener(this);
        mFilterTypeText = (TextView) findViewById(R.id.tv_filter_type);

        mFilterContent = (LinearLayout) findViewById(R.id.ll_filter_content);


        // Marks the row whose gender and interest both equal the stored values as current and
        // clears the selection on every other row.
        for (FilterItemView filterItemView : mAllFilterViews) {
            if (filterItemView.getFilterItem().gender == gender && filterItemView.getFilterItem().interestIn == interestIn) {
                filterItemView.select(true);
                mCurrentFilterView = filterItemView;
            } else {
                filterItemView.select(false);
            }
        }
    }

    private void initAgeRangePicker() {
        ages = new ArrayList<>();
        for (int i = 13; i < 100; i ++) {
            ages.add(i);
        }

        // Two unlinked columns over the same age list, so each scrolls on its own;
        // setSelectOptions turns ages into indices, e.g. 18 to 30 selects 5 and 17.
        mAgeRangePickerView = new OptionsPickerView<>(this);
        ArrayList<ArrayList> ages2 = new ArrayList<>();
        ages2.add(ages);
        mAgeRangePickerView.setPicker(ages, ages2, false);
        mAgeRangePickerView.setTitle("Select Age Range");
        mAgeRangePickerView.setCyclic(false);
        mAgeRangePickerView.setSelectOptions(ageMin - 13, ageMax - 13);
        mAgeRangePickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                int minAge = ages.get(options1);
                int maxAge = ages.get(option2);

                // A pair with the minimum above the maximum, e.g. 40 and 25, is dropped without
                // saving or a message, leaving the old range in place.
                if (minAge <= maxAge) {
                    ageMin = minAge;
                    ageMax = maxAge;

                    Cache.getInstance(FilterActivity.this).setPrefInt("filter_age_min", ageMin);
                    Cache.getInstance(FilterActivity.this).setPrefInt("filter_age_max", ageMax);
                    refreshView();
                }
            }
        });
    }

    /**
     * Redraws everything from the fields, so it can run any number of times; the row container is
     * emptied before it is refilled.
     */
    private void refreshView() {
        if (checkSnapchat) {
            mSnapchatSelect.setVisibility(View.VISIBLE);
        } else {
            mSnapchatSelect.setVisibility(View.GONE);
        }

        if (checkInstagram) {
            mInstagramSelect.setVisibility(View.VISIBLE);
        } else {
            mInstagramSelect.setVisibility(View.GONE);
        }

        if (checkKik) {
            mKikSelect.setVisibility(View.VISIBLE);
        } else {
            mKikSelect.setVisibility(View.GONE);
        }

        mAgeRangeText.setText(ageMin + " to " + ageMax);

        // Emptied first because the row views are reused between calls and a view can have only
        // one parent; adding one that is still attached would throw.
        mFilterContent.removeAllViews();
        if (type == TYPE_MORE) {
            // The label names the mode a tap switches to, not the current one.
            mFilterTypeText.setText("Fewer options");
            for (FilterItemView filterItemView : mAllFilterViews) {
                if (mCurrentFilterView == filterItemView) {
                    filterItemView.select(true);
                } else {
                    filterItemView.select(false);
                }
                mFilterContent.addView(filterItemView);
            }
        } else if (type == TYPE_FEWER) {
            mFilterTypeText.setText("More options");
            initFewerView();
            // A current row missing from the short list, such as one picked in the full list, is
            // appended so the selection stays visible.
            if (!mFewerFilterViews.contains(mCurrentFilterView)) {
                mFewerFilterViews.add(mCurrentFilterView);
            }
            for (FilterItemView filterItemView : mFewerFilterViews) {
                if (mCurrentFilterView == filterItemView) {
                    filterItemView.select(true);
                } else {
                    filterItemView.select(false);
                }
                mFilterContent.addView(filterItemView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_filter_type:
                // Switches between the two list modes and redraws.
                if (type == TYPE_FEWER) {
                    type = TYPE_MORE;
                    refreshView();
                } else if (type == TYPE_MORE) {
                    type = TYPE_FEWER;
                    refreshView();
                }
                break;
            case R.id.rl_filter_agerange:
                mAgeRangePickerView.show();
                break;
            case R.id.rl_filter_snapchat:
                // Each network toggle flips first and flips back with a message if all three would
                // be off, so at least one stays on; only an accepted change is saved.
                checkSnapchat = !checkSnapchat;
                if (!checkSnapchat && !checkInstagram && !checkKik) {
                    checkSnapchat = !checkSnapchat;
                    CommonUtil.showToast(this, "Please select at least one.");
                } else {
                    Cache.getInstance(this).setPrefBoolean("filter_snapchat", checkSnapchat);
                    refreshView();
                }
                break;
            case R.id.rl_filter_instagram:
                checkInstagram = !checkInstagram;
                if (!checkSnapchat && !checkInstagram && !checkKik) {
                    checkInstagram = !checkInstagram;
                    CommonUtil.showToast(this, "Please select at least one.");
                } else {
                    Cache.getInstance(this).setPrefBoolean("filter_instagram", checkInstagram);
                    refreshView();
                }
                break;
            case R.id.rl_filter_kik:
                checkKik = !checkKik;
                if (!checkSnapchat && !checkInstagram && !checkKik) {
                    checkKik = !checkKik;
                    CommonUtil.showToast(this, "Please select at least one.");
                } else {
                    Cache.getInstance(this).setPrefBoolean("filter_kik", checkKik);
                    refreshView();
                }
            default:
                break;
        }
    }
}
