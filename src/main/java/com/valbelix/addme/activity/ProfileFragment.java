/*
 * Shows one user's profile (photo, name, age, tags, bio, like count and Snapchat/Kik/Instagram
 * usernames) from a UserModel passed in the fragment arguments, and handles likes, reports,
 * editing and paid unlocking. onInflateView binds the views, builds the username pager and calls
 * refreshData to fill them from the model; refreshUser later swaps in a fresh model from the API
 * and calls refreshData and refreshMode again. The field user is the shared state that every
 * handler reads, so it is replaced wholesale rather than edited, except that isLike and isLocked
 * are flipped in place after successful requests. A locally registered login broadcast and each
 * time the page becomes visible both trigger a refetch, and the refresh flag carries a pending
 * refetch over to onResume when the model is not yet available. What a signed-out viewer sees
 * differs: usernames are hidden behind a sign-up panel and the name is masked.
 */
package com.valbelix.addme.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.adapter.ProfileTagAdapter;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.CoinManager;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.Tag;
import com.valbelix.addme.model.UserForm;
import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.model.Username;
import com.valbelix.addme.util.DialogUtil;
import com.valbelix.addme.util.StringUtil;
import com.valbelix.addme.view.UsernameView;
import com.valbelix.lib.utils.Cache;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.ScreenUtil;
import com.valbelix.lib.utils.UmengUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProfileFragment extends BaseSupportFragment implements View.OnClickListener, UsernameView.OnDismissListener {

    private RelativeLayout mTop;
    private RelativeLayout mUserDetail;
    private ImageView mPhoto;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;

    private ImageView mGender;
    private TextView mName;
    private TextView mAge;
    private ImageView mFeature;
    private ImageView mVip;

    private TextView mDesc;
    private RecyclerView mTags;

    private ProfileTagAdapter mAdapter;

    private TextView mLikeCount;
    private ImageView mLike;
    private LinearLayout mLikeBtn;

    private LinearLayout mSnap;
    private View mSnapDivide;
    private LinearLayout mKik;
    private View mKikDivide;
    private LinearLayout mIns;

    private LinearLayout mUsers;
    private RelativeLayout mUsersUnSign;
    private Button mUserUnSignBtn;

    /**
     * Profile being shown; set from the arguments in onInflateView and replaced by each successful
     * refreshUser, so code that runs before inflation must expect null.
     */
    private UserModel user;

    private LoginBroadcastReceiver mLoginReceiver;

    /**
     * Marks a refetch that setUserVisibleHint asked for while user was still null; onResume
     * performs it, and only a successful refreshUser clears it, so a failed fetch is retried on
     * the next resume.
     */
    private boolean refresh = false;

    /**
     * Stores the model under the "user" key as a Parcelable; onInflateView reads the same key
     * back, so the two keys must stay identical.
     */
    public static ProfileFragment getInstance(UserModel user) {
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        profileFragment.setArguments(args);
        return profileFragment;
    }

    /**
     * Registers for the "com.addfriends.login" local broadcast for the whole fragment lifetime
     * rather than the view lifetime, paired with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.addfriends.login");
        mLoginReceiver = new LoginBroadcastReceiver();
        AddMeApplication.registerLocalReceiver(mLoginReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AddMeApplication.unregisterLocalReceiver(mLoginReceiver);
    }

    /**
     * Called by a UsernameView when it is closed; hides the username pager and brings the bottom
     * bar back, the reverse of what the username buttons do in onClick.
     */
    @Override
    public void onDismiss() {
        mUsernames.setVisibility(View.GONE);
        mBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public View onInflateView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // The steps below must keep their order: the adapter is built after initUsernames so it
        // has a list to wrap, and refreshData runs last because it calls mUsernameAdapter.refresh
        // and touches nearly every view found here.
        View contentView = inflater.inflate(R.layout.fragment_profile, container, false);

        Bundle data = getArguments();
        if (data != null) {
            user = data.getParcelable("user");
        }

        mTop = (RelativeLayout) contentView.findViewById(R.id.rl_user_detail_top);
        // The header bar is 73 dp tall on KitKat and later and 48 dp on older releases; the lock
        // screen header below uses the same two heights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dip2px(mContext, 73));
            mTop.setLayoutParams(lParams);
        } else {
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dip2px(mContext, 48));
            mTop.setLayoutParams(lParams);
        }

        mUserDetail = (RelativeLayout) contentView.findViewById(R.id.rl_user_detail);
        mUserDetail.setOnClickListener(this);
        mPhoto = (ImageView) contentView.findViewById(R.id.profile_photo);
        mPhoto.setOnClickListener(this);

        mBtnBack = (ImageButton) contentView.findViewById(R.id.btn_profile_back);
        mBtnBack.setOnClickListener(this);
        mBtnRight = (ImageButton) contentView.findViewById(R.id.btn_profile_right);
        mBtnRight.setOnClickListener(this);

        mSnap = (LinearLayout) contentView.findViewById(R.id.profile_snap);
        mSnap.setOnClickListener(this);
        mSnapDivide = contentView.findViewById(R.id.profile_snap_divide);
        mKik = (LinearLayout) contentView.findViewById(R.id.profile_kik);
        mKik.setOnClickListener(this);
        mKikDivide = contentView.findViewById(R.id.profile_kik_divide);
        mIns = (LinearLayout) contentView.findViewById(R.id.profile_ins);
        mIns.setOnClickListener(this);

        mTags = (RecyclerView) contentView.findViewById(R.id.profile_tags);
        mName = (TextView) contentView.findViewById(R.id.profile_name);
        mGender = (ImageView) contentView.findViewById(R.id.profile_gender);
        mAge = (TextView) contentView.findViewById(R.id.profile_age);
        mFeature = (ImageView) contentView.findViewById(R.id.profile_feature);
        mVip = (ImageView) contentView.findViewById(R.id.profile_vip);

        mDesc = (TextView) contentView.findViewById(R.id.profile_desc);
        mLike = (ImageView) contentView.findViewById(R.id.profile_like);
        mLikeCount = (TextView) contentView.findViewById(R.id.profile_like_count);
        mLikeBtn = (LinearLayout) contentView.findViewById(R.id.profile_like_btn);
        mLikeBtn.setOnClickListener(this);

        mUsers = (LinearLayout) contentView.findViewById(R.id.profile_users);
        mUsersUnSign = (RelativeLayout) contentView.findViewById(R.id.profile_users_unLogin);
        mUserUnSignBtn = (Button) contentView.findViewById(R.id.profile_user_unLogin_btn);
        mUserUnSignBtn.setOnClickListener(this);

        mLock = (LinearLayout) contentView.findViewById(R.id.profile_lock);
        mLock.setOnClickListener(this);

        mLockTop = (RelativeLayout) contentView.findViewById(R.id.rl_user_lock_top);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dip2px(mContext, 73));
            mLockTop.setLayoutParams(lParams);
        } else {
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dip2px(mContext, 48));
            mLockTop.setLayoutParams(lParams);
        }
        mLockBack = (ImageButton) contentView.findViewById(R.id.btn_lock_back);
        mLockBack.setOnClickListener(this);

        mBottom = (LinearLayout) contentView.findViewById(R.id.profile_bottom);

        mUsernames = (RelativeLayout) contentView.findViewById(R.id.profile_username);

        mUsernamePages = (ViewPager) contentView.findViewById(R.id.profile_username_viewpager);

        mUsernameIndicator = (CirclePageIndicator) contentView.findViewById(R.id.profile_username_indicator);

        // The first build of the username views only gives the adapter a list to hold; refreshData
        // rebuilds them again right after from the same model.
        initUsernames();

        mUsernameAdapter = new Adapter(mUsernameViews);
        mUsernamePages.setAdapter(mUsernameAdapter);

        mUsernameIndicator.setViewPager(mUsernamePages);

        // Assumes the hosting activity is a ProfileActivity, otherwise this cast throws; its lock
        // flag decides whether the lock overlay can appear at all.
        lock = ((ProfileActivity)getActivity()).lock;

        refreshData();
        refreshView();

        return contentView;
    }

    private ViewPager mUsernamePages;
    private Adapter mUsernameAdapter;
    /**
     * Username pages in the order Snapchat, Kik, Instagram, skipping blank ones; click handlers
     * search this list by key to find the page index.
     */
    private List<UsernameView> mUsernameViews;

    private LinearLayout mLock;
    private LinearLayout mBottom;
    private RelativeLayout mUsernames;
    private RelativeLayout mLockTop;
    private ImageButton mLockBack;
    private CirclePageIndicator mUsernameIndicator;

    /**
     * Copied once from the host activity; when false, refreshMode and onResume keep the lock
     * overlay hidden no matter what the model says.
     */
    private boolean lock;

    /**
     * Pager adapter whose pages are the UsernameView objects themselves, so the object returned
     * for a page is the page view and identity comparison is enough to match them.
     */
    class Adapter extends PagerAdapter {
        private List<UsernameView> mUsernames;

        public Adapter(List<UsernameView> usernames) {
            mUsernames = usernames;
        }

        /**
         * Clears the held list and copies the new views into it, so the argument must be a
         * different list object: passing the held list itself would empty it before the copy.
         * After the first refresh the adapter's list and mUsernameViews are separate lists with
         * the same views.
         */
        public void refresh(List<UsernameView> usernames) {
            mUsernames.clear();
            mUsernames.addAll(usernames);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mUsernames.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mUsernames.get(position));
            return mUsernames.get(position);
        }

        /**
         * refresh puts new views in the list, so every page shown is out of date afterwards.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Always starts a new list, so calling it again drops the old views; with Snapchat and
     * Instagram set but Kik blank the list is [SNAPCHAT, INSTAGRAM] and Instagram is page 1.
     */
    private void initUsernames() {
        mUsernameViews = new ArrayList<>();
        String snapchat = user.scUsername;
        String instagram = user.igUsername;
        String kik = user.kikUsername;

        // One flag computed from all three names is passed to every view, so each page gets the
        // same value.
        boolean isDismiss = StringUtil.isDismiss(snapchat, instagram, kik);

        if (!StringUtil.isBlank(snapchat)) {
            Username username = new Username();
            username.key = "SNAPCHAT";
            username.username = snapchat;
            UsernameView usernameView = new UsernameView(mContext);
            usernameView.setData(username, R.color.hotTagc, isDismiss, this);
            mUsernameViews.add(usernameView);
        }

        if (!StringUtil.isBlank(kik)) {
            Username username = new Username();
            username.key = "KIK";
            username.username = kik;
            UsernameView usernameView = new UsernameView(mContext);
            usernameView.setData(username, R.color.username_kik, isDismiss, this);
            mUsernameViews.add(usernameView);
        }

        if (!StringUtil.isBlank(instagram)) {
            Username username = new Username();
            username.key = "INSTAGRAM";
            username.username = instagram;
            UsernameView usernameView = new UsernameView(mContext);
            usernameView.setData(username, R.color.hotTaga, isDismiss, this);
            mUsernameViews.add(usernameView);
        }
    }

    /**
     * Fetches the user by id and, on success, rebuilds the model from the response's "data" object
     * and redraws everything, including the lock overlay. notice and failed change nothing, so the
     * old model stays on screen and the refresh flag keeps its value.
     */
    private void refreshUser(int id) {
        AddFriendsApi.getInstance(mContext).getUserDetail(id, new Callback() {
            @Override
            public void success(JSONObject jsonObject) {
                user = new UserModel(jsonObject.optJSONObject("data"));
                refreshData();
                refreshMode();
                refresh = false;
            }

            @Override
            public void notice(JSONObject jsonObject, String notice) {

            }

            @Override
            public void failed(Exception e) {
            }
        });
    }

    /**
     * Fills every view from user, choosing what to show by login state; it can run many times, so
     * each branch sets visibility both ways rather than only hiding.
     */
    private void refreshData() {
        // Loads through the application context, and a failed load leaves a plain white image
        // instead of the previous photo.
        Glide.with(AddMeApplication.getInstance().getApplicationContext())
                .load(user.photoURL)
                .error(R.color.white)
                .into(mPhoto);
        // Viewing one's own profile shows an edit icon, anyone else's shows a report icon; onClick
        // makes the same owner check to decide what the button does.
        if (AccountManager.getInstance(mContext).isLogin()
                && user.userId == AccountManager.getInstance(mContext).userModel.userId) {
            mBtnRight.setImageResource(R.mipmap.ic_me_edit);
        } else {
            mBtnRight.setImageResource(R.mipmap.ic_profile_report);
        }

        if (AccountManager.getInstance(mContext).isLogin()) {
            mUsers.setVisibility(View.VISIBLE);
            mUsersUnSign.setVisibility(View.GONE);

            if (StringUtil.isBlank(user.scUsername)) {
                mSnap.setVisibility(View.GONE);
            } else {
                mSnap.setVisibility(View.VISIBLE);
            }

            if (StringUtil.isBlank(user.kikUsername)) {
                mKik.setVisibility(View.GONE);
            } else {
                mKik.setVisibility(View.VISIBLE);
            }

            if (StringUtil.isBlank(user.igUsername)) {
                mIns.setVisibility(View.GONE);
            } else {
                mIns.setVisibility(View.VISIBLE);
            }

            // Each divider sits after its item, so one is shown only when items are visible on
            // both sides of it. With Snapchat and Instagram but no Kik, the Snapchat divider shows
            // and the Kik one does not; with only Kik and Instagram, only the Kik divider shows.
            if (StringUtil.isBlank(user.kikUsername)) {
                if (StringUtil.isBlank(user.scUsername) || StringUtil.isBlank(user.igUsername)) {
                    mSnapDivide.setVisibility(View.GONE);
                    mKikDivide.setVisibility(View.GONE);
                } else {
                    mSnapDivide.setVisibility(View.VISIBLE);
                    mKikDivide.setVisibility(View.GONE);
                }
            } else {
                if (StringUtil.isBlank(user.scUsername)) {
                    mSnapDivide.setVisibility(View.GONE);
                    mKikDivide.setVisibility(StringUtil.isBlank(user.igUsername) ? View.GONE : View.VISIBLE);
                } else {
                    if (StringUtil.isBlank(user.igUsername)) {
                        mSnapDivide.setVisibility(View.VISIBLE);
                        mKikDivide.setVisibility(View.GONE);
                    } else {
                        mSnapDivide.setVisibility(View.VISIBLE);
                        mKikDivide.setVisibility(View.VISIBLE);
                    }
                }

            }
        } else {
            mUsers.setVisibility(View.GONE);
            mUsersUnSign.setVisibility(View.VISIBLE);
        }

        // Tag names are copied into a list captured by the click listener, so a tap always refers
        // to the tags from this refresh even after a newer one.
        if (user.tags != null && user.tags.length > 0) {
            final ArrayList<String> tagStrs = new ArrayList<String>();
            for (Tag tag : user.tags) {
                tagStrs.add(tag.tagName);
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mTags.setLayoutManager(linearLayoutManager);
            mAdapter = new ProfileTagAdapter(mContext, tagStrs);
            mAdapter.setOnItemClickLitener(new ProfileTagAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tag tap logs an analytics event carrying the tag name and opens
                    // TagSearchActivity with that same name.
                    Map<String, String> data = new HashMap<>();
                    data.put("tag", tagStrs.get(position));
                    UmengUtil.onUmengEvent(mContext, "profile_click_tag", data);
                    Intent intent = new Intent(mContext, TagSearchActivity.class);
                    intent.putExtra("tag", tagStrs.get(position));
                    startActivity(intent);
                }
            });
            mTags.setAdapter(mAdapter);

            // With tags present the bio gets margins of 15, 8, 90 and 5 dp (left, top, right,
            // bottom), built from its current layout params.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mDesc.getLayoutParams());
            layoutParams.setMargins(ScreenUtil.dip2px(mContext, 15), ScreenUtil.dip2px(mContext, 8), ScreenUtil.dip2px(mContext, 90), ScreenUtil.dip2px(mContext, 5));
            mDesc.setLayoutParams(layoutParams);
        } else {
            mTags.setVisibility(View.GONE);
        }

        // Signed-out viewers see the name passed through StringUtil.getHidString instead of the
        // raw name.
        if (AccountManager.getInstance(mContext).isLogin()) {
            mName.setText(user.name);
        } else {
            mName.setText(StringUtil.getHidString(user.name));
        }
        // Only gender 1 and 2 have icons; any other value leaves whatever icon the view already
        // had.
        if (user.gender == 1) {
            mGender.setImageResource(R.mipmap.ic_gender_male);
        } else if (user.gender == 2) {
            mGender.setImageResource(R.mipmap.ic_gender_female);
        }
        mAge.setText(String.valueOf(user.age));
        if (user.isFeatured) {
            mFeature.setVisibility(View.VISIBLE);
        } else {
            mFeature.setVisibility(View.GONE);
        }
        if (user.isVIP) {
            mVip.setVisibility(View.VISIBLE);
        } else {
            mVip.setVisibility(View.GONE);
        }
        mDesc.setText(user.bio);
        if (user.isLike) {
            mLike.setImageResource(R.mipmap.ic_profile_liked);
        } else {
            mLike.setImageResource(R.mipmap.ic_profile_like);
        }
        mLikeCount.setText(String.valueOf(user.likedCount));

        // Username pages are rebuilt from the current model on every refresh so they follow a
        // refetched user.
        initUsernames();
        mUsernameAdapter.refresh(mUsernameViews);

        // A signed-in viewer whose target has exactly one username sees that page straight away,
        // without the indicator and in place of the bottom bar; zero or several names keep the
        // bottom bar and wait for a tap.
        if (AccountManager.getInstance(mContext).isLogin()
                && mUsernameViews.size() == 1) {
            mUsernames.setVisibility(View.VISIBLE);
            mBottom.setVisibility(View.GONE);
            mUsernameIndicator.setVisibility(View.GONE);
        } else {
            mUsernames.setVisibility(View.GONE);
            mBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The lock overlay appears only when the host enabled locking, the profile is locked and there
     * is a signed-in account model that is not VIP; every other case hides it.
     */
    private void refreshMode() {
        if (lock) {
            if (user.isLocked
                    && AccountManager.getInstance(mContext).userModel != null
                    && !AccountManager.getInstance(mContext).userModel.isVIP) {
                mLock.setVisibility(View.VISIBLE);
            } else {
                mLock.setVisibility(View.GONE);
            }
        } else {
            mLock.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager-or-bottom-bar choice is made again on each resume, as refreshData does, using
        // the views built by the last refresh.
        refreshView();
        if (AccountManager.getInstance(mContext).isLogin()
                && mUsernameViews.size() == 1) {
            mUsernames.setVisibility(View.VISIBLE);
            mBottom.setVisibility(View.GONE);
            mUsernameIndicator.setVisibility(View.GONE);
        } else {
            mUsernames.setVisibility(View.GONE);
            mBottom.setVisibility(View.VISIBLE);
        }

        // With a refetch pending, the lock overlay is left to refreshUser's call to refreshMode;
        // otherwise the same rule as refreshMode is applied directly to the current model.
        if (refresh) {
            refreshUser(user.userId);
        } else {
            if (lock) {
                if (user.isLocked
                        && AccountManager.getInstance(mContext).userModel != null
                        && !AccountManager.getInstance(mContext).userModel.isVIP) {
                    mLock.setVisibility(View.VISIBLE);
                } else {
                    mLock.setVisibility(View.GONE);
                }
            } else {
                mLock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every time the page becomes visible it reapplies the detail setting and refetches the user;
     * if the view has not been inflated yet user is still null, so the refetch is deferred to
     * onResume through the refresh flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            refreshView();
            if (user != null) {
                refreshUser(user.userId);
            } else {
                refresh = true;
            }
        }
    }

    /**
     * Shows or hides the detail panel from the "show_detail" preference, which defaults to true;
     * the null check covers calls from setUserVisibleHint before the view exists.
     */
    public void refreshView() {
        if (mUserDetail != null) {
            if (Cache.getInstance(mContext).getPrefBoolean("show_detail", true)) {
                mUserDetail.setVisibility(View.VISIBLE);
            } else {
                mUserDetail.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the photo shows the detail panel and tapping the panel hides it; the choice
            // is stored as a preference, so it carries over to every profile and later launches.
            case R.id.profile_photo:
                Cache.getInstance(mContext).setPrefBoolean("show_detail", true);
                refreshView();
                break;
            case R.id.rl_user_detail:
                Cache.getInstance(mContext).setPrefBoolean("show_detail", false);
                refreshView();
                break;
            case R.id.btn_profile_back:
                ((Activity)mContext).onBackPressed();
                break;
            case R.id.btn_profile_right:
                // Signed-out viewers go to sign-up with the page login type set; the break inside
                // the if skips the owner check, which would read a model that may not exist.
                if (!AccountManager.getInstance(mContext).isLogin()) {
                    LoginCache.loginType = LoginCache.LOGIN_TYPE_PAGE;
                    Intent intent = new Intent(mContext, SignUpActivity.class);
                    startActivity(intent);
                    break;
                }
                // Owners open the edit screen with a UserForm built from the signed-in account's
                // model, not from the displayed copy.
                if (user.userId == AccountManager.getInstance(mContext).userModel.userId) {
                    LoginCache.loginType = LoginCache.LOGIN_TYPE_PAGE;
                    Intent intent = new Intent(mContext, EditUserActivity.class);
                    UserForm form = new UserForm(AccountManager.getInstance(mContext).userModel);
                    intent.putExtra("userform", form);
                    startActivity(intent);
                } else {
                    // For other users the first dialog item sends a report behind a spinner that
                    // cannot be cancelled, and each of the three outcomes dismisses it before
                    // showing a toast; the second item does nothing.
                    DialogUtil.showItemDialog(mContext, false, new DialogUtil.DialogListenerTwo() {
                        @Override
                        public void item1() {
                            final KProgressHUD progress = KProgressHUD.create(mContext);
                            progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(false)
                                    .show();
                            AddFriendsApi.getInstance(mContext).reportUser(user.userId, new Callback() {
                                @Override
                                public void success(JSONObject jsonObject) {
                                    progress.dismiss();
                                    CommonUtil.showToast(mContext, "Thank you for reporting this user.");
                                }

                                @Override
                                public void notice(JSONObject jsonObject, String message) {
                                    progress.dismiss();
                                    CommonUtil.showToast(mContext, message);
                                }

                                @Override
                                public void failed(Exception e) {
                                    progress.dismiss();
                                    CommonUtil.showToast(mContext, "Request failed");
                                }
                            });
                        }

                        @Override
                        public void item2() {

                        }
                    });
                }
                break;
            case R.id.profile_like_btn:
                // Liking needs an account, so signed-out viewers are sent to sign-up the same way
                // as the right-hand button.
                if (!AccountManager.getInstance(mContext).isLogin()) {
                    LoginCache.loginType = LoginCache.LOGIN_TYPE_PAGE;
                    Intent intent = new Intent(mContext, SignUpActivity.class);
                    startActivity(intent);
                    break;
                }
                // The request sent depends on the model's isLike, which changes only after a
                // success, so the icon, the count and the flag stay together.
                if (user.isLike) {
                    AddFriendsApi.getInstance(mContext).unLikeUser(user.userId, new Callback() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            mLike.setImageResource(R.mipmap.ic_profile_like);
                            // The count is read back from the label rather than the model, so it
                            // builds on earlier taps; unliking stops at 0, so a label of 0 stays
                            // 0.
                            int count = Integer.parseInt(mLikeCount.getText().toString());
                            if (count >= 1) {
                                mLikeCount.setText(String.valueOf(count-1));
                            }
                            user.isLike = false;
                            Map<String, String> data = new HashMap<>();
                            data.put("like", "dislike");
                            UmengUtil.onUmengEvent(mContext, "profile_like", data);
                        }

                        @Override
                        public void notice(JSONObject jsonObject, String message) {
                            CommonUtil.showToast(mContext, message);
                        }

                        @Override
                        public void failed(Exception e) {

                        }
                    });
                } else {
                    AddFriendsApi.getInstance(mContext).likeUser(user.userId, new Callback() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            mLike.setImageResource(R.mipmap.ic_profile_liked);
                            int count = Integer.parseInt(mLikeCount.getText().toString());
                            // A label of 12 becomes 13; the model's likedCount is not changed, so
                            // a later refreshData shows the model's value again.
                            mLikeCount.setText(String.valueOf(count+1));
                            user.isLike = true;

                            Map<String, String> data = new HashMap<>();
                            data.put("like", "like");
                            UmengUtil.onUmengEvent(mContext, "profile_like", data);

                        }

                        @Override
                        public void notice(JSONObject jsonObject, String message) {
                            CommonUtil.showToast(mContext, message);
                        }

                        @Override
                        public void failed(Exception e) {

                        }
                    });
                }
                break;
            case R.id.profile_snap:
                // Finds the page whose key matches and opens the pager on it with the indicator
                // shown, hiding the bottom bar; with no matching page nothing changes.
                for (int i=0;i<mUsernameViews.size();i++) {
                    if ("SNAPCHAT".equals(mUsernameViews.get(i).username.key)) {
                        mUsernamePages.setCurrentItem(i);
                        mUsernames.setVisibility(View.VISIBLE);
                        mBottom.setVisibility(View.GONE);
                        mUsernameIndicator.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.profile_kik:
                for (int i=0;i<mUsernameViews.size();i++) {
                    if ("KIK".equals(mUsernameViews.get(i).username.key)) {
                        mUsernamePages.setCurrentItem(i);
                        mUsernames.setVisibility(View.VISIBLE);
                        mBottom.setVisibility(View.GONE);
                        mUsernameIndicator.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.profile_ins:
                for (int i=0;i<mUsernameViews.size();i++) {
                    if ("INSTAGRAM".equals(mUsernameViews.get(i).username.key)) {
                        mUsernamePages.setCurrentItem(i);
                        mUsernames.setVisibility(View.VISIBLE);
                        mBottom.setVisibility(View.GONE);
                        mUsernameIndicator.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Sign-up button of the panel that replaces usernames for signed-out viewers.
            case R.id.profile_user_unLogin_btn:
                LoginCache.loginType = LoginCache.LOGIN_TYPE_PAGE;
                Intent intent = new Intent(mContext, SignUpActivity.class);
                startActivity(intent);
                break;
            case R.id.profile_lock:
                UmengUtil.onUmengEvent(mContext, "show_popular_unlock_free");
                // The dialog is given the profile's gender and the coin price of an unlock from
                // the global settings; its first item opens the VIP purchase screen and the second
                // pays with coins.
                DialogUtil.showCustomDialog(mContext, user.gender, GlobalParams.getInstance(mContext).profileUnlockPopularCoin, new DialogUtil.DialogListenerTwo() {
                    @Override
                    public void item1() {
                        Intent intent = new Intent(mContext, BuyVipActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void item2() {
                        // The coin balance is checked locally before any request; with too few
                        // coins the viewer is offered the coin store instead and nothing is sent.
                        if (CoinManager.getInstance(mContext).isEnoughCoins(GlobalParams.getInstance(mContext).profileUnlockPopularCoin)) {
                            UmengUtil.onUmengEvent(mContext, "unlock_popular");
                            final KProgressHUD progress = KProgressHUD.create(mContext);
                            progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(false)
                                    .show();
                            AddFriendsApi.getInstance(mContext)
                                    .unLockUser(user.userId, 1, new Callback() {
                                        @Override
                                        public void success(JSONObject jsonObject) {
                                            progress.dismiss();
                                            // 刷新USER和COINS
                                            CoinManager.getInstance(mContext)
                                                    .refreshCoin(mContext);
                                            // The model is marked unlocked by hand so refreshMode
                                            // can hide the overlay at once, and the updated user
                                            // is broadcast on "com.addfriends.unlockuser" for
                                            // other listeners.
                                            user.isLocked = false;
                                            refreshMode();
                                            Intent intent = new Intent();
                                            intent.setAction("com.addfriends.unlockuser");
                                            intent.putExtra("user", user);
                                            AddMeApplication.sendLocalBroadcast(intent);
                                        }

                                        @Override
                                        public void notice(JSONObject jsonObject, String notice) {
                                            progress.dismiss();
                                            CommonUtil.showToast(mContext, notice);
                                        }

                                        @Override
                                        public void failed(Exception e) {
                                            progress.dismiss();
                                            CommonUtil.showToast(mContext, "Unlock profile failed");
                                        }
                                    });
                        } else {
                            // Confirming opens BuyCoinsActivity; the unlock is not retried after
                            // buying.
                            DialogUtil.showGotoDialog(mContext, "Not Enough Coins", "You currently don\'t have enough coins.\nGet more?", new DialogUtil.DialogListenerOne() {
                                @Override
                                public void onOk() {
                                    Intent intent = new Intent(mContext, BuyCoinsActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                });

                break;
            // Back button on the lock screen, behaving the same as the profile's own back button.
            case R.id.btn_lock_back:
                ((Activity)mContext).onBackPressed();
                break;
        }
    }

    /**
     * Reacts to the login broadcast by refetching the shown user, so login-only views and the
     * own-profile check update without reopening the screen; before a model exists it does
     * nothing.
     */
    private class LoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (user != null) {
                refreshUser(user.userId);
            }
        }
    }

}
