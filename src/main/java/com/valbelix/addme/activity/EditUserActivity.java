/*
 * Edits an existing profile or fills in a new one before registration, keeping every change in one
 * UserForm that is copied from the logged-in account or passed in as the "userform" extra. Rows
 * open pickers, toggle the show-to gender, or start child screens whose text comes back through
 * onActivityResult. Each change writes into mUserForm and then calls refreshData, which redraws
 * every row from the form. A photo goes from the action sheet to the gallery or camera, then
 * through UCrop into mDestinationUri, and is decoded back into the form. Done validates the form
 * and calls editUser when logged in or register otherwise, while loadTaskStatus asynchronously
 * shows coin badges for unfinished photo, bio and tag tasks.
 */
package com.valbelix.addme.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.kevin.crop.UCrop;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.api.CompleteCallBack;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.manager.TaskManager;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.Task;
import com.valbelix.addme.model.UserForm;
import com.valbelix.addme.util.DialogUtil;
import com.valbelix.addme.util.StringUtil;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.TitleView;
import com.valbelix.lib.utils.Cache;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.UmengUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every profile row and as the ActionSheet listener for choosing
 * the photo source; each handler edits mUserForm or launches a screen whose result returns to
 * onActivityResult.
 */
public class EditUserActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    /* 请求识别码 */
    private static final int PHOTO_GRAPH = 1;// 拍照
    /**
     * Request codes passed to startActivityForResult; they must stay distinct from the REQUEST_*
     * codes, from UCrop.REQUEST_CROP (69) and from the permission code, since onActivityResult
     * tells results apart only by this number.
     */
    private static final int PHOTO_ZOOM = 2; // 缩放
    /**
     * Compared with resultCode, not requestCode; 0 is the Android value of RESULT_CANCELED, so a
     * child screen closed without a result makes onActivityResult return before any field is
     * touched.
     */
    private static final int NONE = 0;

    //Permission
    private static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 10001;

    /**
     * MIME filter for the gallery pick, so the picker offers images of any format.
     */
    private static final String IMAGE_UNSPECIFIED = "image/*";

    private TitleView mTitleView;
    private RelativeLayout mUserPhotoBg;
    private ImageView mPhoto;
    private RelativeLayout mDelete;
    private RelativeLayout mSnapchat;
    private RelativeLayout mInstagram;
    private RelativeLayout mKik;
    private TextView mSnapchatText;
    private TextView mInstagramText;
    private TextView mKikText;
    private RelativeLayout mName;
    private TextView mNameText;
    private RelativeLayout mBio;
    private TextView mBioText;
    private RelativeLayout mAge;
    private TextView mAgeText;
    private RelativeLayout mGender;
    private TextView mGenderText;
    private RelativeLayout mInterestedIn;
    private TextView mInterestedInText;
    private RelativeLayout mShowToGirls;
    private ImageView mShowToGirlsSelect;
    private RelativeLayout mShowToGuys;
    private ImageView mShowToGuysSelect;
    private RelativeLayout mShowToEveryone;
    private ImageView mShowToEveryoneSelect;
    private RelativeLayout mAgeRange;
    private TextView mAgeRangeText;
    private RelativeLayout mTags;
    private TextView mTagsText;
    private RelativeLayout mPhotoCoin;
    private TextView mPhotoCoinPoint;
    private RelativeLayout mTagsCoin;
    private TextView mTagsCoinPoint;
    private RelativeLayout mBioCoin;
    private TextView mBioCoinPoint;

    /**
     * Each picker is built once in initView and only shown later from onClick; its selection
     * listener writes into mUserForm and redraws.
     */
    private OptionsPickerView mAgePickerView;
    private OptionsPickerView mGenderPickerView;
    private OptionsPickerView mInterestedInPickerView;
    private OptionsPickerView mAgeRangePickerView;

    /**
     * Integers 13 to 99 (87 entries), so index i stands for age 13 + i; the age picker and both
     * columns of the age range picker read this same list.
     */
    private ArrayList ages;
    private ArrayList<String> genders;
    private ArrayList<String> interestedIns;

    /**
     * The only copy of the edited values: every handler writes here, refreshData reads only from
     * here, and btnDone sends it to editUser or register.
     */
    private UserForm mUserForm;

    //redirect request
    public static int REQUEST_SNAPCHAT = 3;
    /**
     * These codes (3 to 8) share one number space with PHOTO_GRAPH, PHOTO_ZOOM and REQUEST_CROP in
     * onActivityResult, so a new code must not reuse any of them.
     */
    public static int REQUEST_INSTAGRAM = 4;
    public static int REQUEST_KIK = 5;
    public static int REQUEST_NAME = 6;
    public static int REQUEST_BIO = 7;
    public static int REQUEST_TAGS = 8;

    //任务状态相关
    private Task mPhotoTask;
    /**
     * The three task fields are set only in loadTaskStatus's success callback, matched by task id;
     * until that callback runs they hold null.
     */
    private Task mTagsTask;
    private Task mBioTask;

    /**
     * Points to destination.jpg in the external storage root; UCrop writes the cropped image there
     * and the REQUEST_CROP branch reads it back, so both must use this one Uri.
     */
    private Uri mDestinationUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);

        // initData must come first because refreshData reads mUserForm, and initView must come
        // before refreshData because refreshData writes into the views it binds.
        initData();
        initView();
        refreshData();
        // Both loads are asynchronous, so coin badges and the recommended-tag cache can be updated
        // after the first refreshData has already drawn the screen.
        loadTaskStatus();
        loadRecommendedTag();

        // Registers this screen with LoginCache; onDestroy removes it again so the two calls stay
        // paired.
        LoginCache.addAcitvity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LoginCache.removeActivity(this);
    }

    /**
     * Picks the form source: a logged-in user edits a copy built from the account's userModel, and
     * anyone else gets the form passed by the caller, which btnDone later registers.
     */
    private void initData() {
        if (AccountManager.getInstance(this).isLogin()) {
            mUserForm = new UserForm(AccountManager.getInstance(this).userModel);
        } else {
            mUserForm = getIntent().getParcelableExtra("userform");
        }

        // Blank choices default to "everyone", one of the values the interested-in picker and the
        // show-to rows use.
        if (StringUtil.isBlank(mUserForm.interestedIn)) {
            mUserForm.interestedIn = "everyone";
        }
        if (StringUtil.isBlank(mUserForm.showToGender)) {
            mUserForm.showToGender = "everyone";
        }
        // Each bound is reset independently to the edge of the 13 to 99 picker range when it lies
        // outside it; for example min 5 becomes 13 and max 120 becomes 99.
        if (mUserForm.showToAgeMin < 13 || mUserForm.showToAgeMin > 99) {
            mUserForm.showToAgeMin = 13;
        }
        if (mUserForm.showToAgeMax > 99 || mUserForm.showToAgeMax < 13) {
            mUserForm.showToAgeMax = 99;
        }
    }

    /**
     * Binds every row and sets this activity as its click listener. The coin badge layouts get no
     * listener because they are only shown or hidden.
     */
    private void initView() {
        initTitle();

        initPhoto();

        mDelete = (RelativeLayout) findViewById(R.id.edit_user_delete);
        mDelete.setOnClickListener(this);

        mSnapchat = (RelativeLayout) findViewById(R.id.edit_user_snapchat);
        mSnapchat.setOnClickListener(this);
        mSnapchatText = (TextView) findViewById(R.id.edit_user_snapchat_text);

        mInstagram = (RelativeLayout) findViewById(R.id.edit_user_instagram);
        mInstagram.setOnClickListener(this);
        mInstagramText = (TextView) findViewById(R.id.edit_user_instagram_text);

        mKik = (RelativeLayout) findViewById(R.id.edit_user_kik);
        mKik.setOnClickListener(this);
        mKikText = (TextView) findViewById(R.id.edit_user_kik_text);

        mName = (RelativeLayout) findViewById(R.id.edit_user_name);
        mName.setOnClickListener(this);
        mNameText = (TextView) findViewById(R.id.edit_user_name_text);

        mBio = (RelativeLayout) findViewById(R.id.edit_user_bio);
        mBio.setOnClickListener(this);
        mBioText = (TextView) findViewById(R.id.edit_user_bio_text);

        mAge = (RelativeLayout) findViewById(R.id.edit_user_age);
        mAge.setOnClickListener(this);
        mAgeText = (TextView) findViewById(R.id.edit_user_age_text);

        mGender = (RelativeLayout) findViewById(R.id.edit_user_gender);
        mGender.setOnClickListener(this);
        mGenderText = (TextView) findViewById(R.id.edit_user_gender_text);

        mInterestedIn = (RelativeLayout) findViewById(R.id.edit_user_interestedin);
        mInterestedIn.setOnClickListener(this);
        mInterestedInText = (TextView) findViewById(R.id.edit_user_interestedin_text);

        mShowToGirls = (RelativeLayout) findViewById(R.id.edit_user_showtogirls);
        mShowToGirls.setOnClickListener(this);
        mShowToGirlsSelect = (ImageView) findViewById(R.id.edit_user_showtogirls_select);

        mShowToGuys = (RelativeLayout) findViewById(R.id.edit_user_showtoguys);
        mShowToGuys.setOnClickListener(this);
        mShowToGuysSelect = (ImageView) findViewById(R.id.edit_user_showtoguys_select);

        mShowToEveryone = (RelativeLayout) findViewById(R.id.edit_user_showtoeveryone);
        mShowToEveryone.setOnClickListener(this);
        mShowToEveryoneSelect = (ImageView) findViewById(R.id.edit_user_showtoeveryone_select);

        mAgeRange = (RelativeLayout) findViewById(R.id.edit_user_agerange);
        mAgeRange.setOnClickListener(this);
        mAgeRangeText = (TextView) findViewById(R.id.edit_user_agerange_text);

        mTagsCoin = (RelativeLayout) findViewById(R.id.edit_user_tags_coin);
        mTagsCoinPoint = (TextView) findViewById(R.id.tv_edit_user_tags_coin);
        mBioCoin = (RelativeLayout) findViewById(R.id.edit_user_bio_coin);
        mBioCoinPoint = (TextView) findViewById(R.id.tv_edit_user_bio_coin);

        mTags = (RelativeLayout) findViewById(R.id.edit_user_tags);
        mTags.setOnClickListener(this);
        mTagsText = (TextView) findViewById(R.id.edit_user_tags_text);

        // Fixed crop destination shared by startPhotoZoom and the REQUEST_CROP branch of
        // onActivityResult.
        mDestinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/destination.jpg"));

        // initAgePicker has to run before initAgeRangePicker, because the range picker reuses the
        // ages list that initAgePicker fills.
        initAgePicker();

        initGenderPicker();

        initInterestedInPicker();

        initAgeRangePicker();
    }

    /**
     * The back button only calls onBackPressed, so unsaved edits are dropped; only the Done button
     * on the right calls btnDone.
     */
    private void initTitle() {
        mTitleView = (TitleView) findViewById(R.id.edit_user_title);
        mTitleView.setTitle("Profile Setup");

        Button leftButton = UIUtil.getBackButton(this);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleView.setLeftView(leftButton);
        TextView rightButton = UIUtil.getTextButton(this, "Done", R.color.dandelion);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDone();
            }
        });
        mTitleView.setRightView(rightButton);
    }

    /**
     * The photo area opens the source action sheet through onClick; the coin badge next to it is
     * shown only by loadTaskStatus.
     */
    private void initPhoto() {
        mUserPhotoBg = (RelativeLayout) findViewById(R.id.edit_user_photo_bg);
        mUserPhotoBg.setOnClickListener(this);
        mPhoto = (ImageView) findViewById(R.id.edit_user_photo);

        mPhotoCoin = (RelativeLayout) findViewById(R.id.edit_user_photo_coin);
        mPhotoCoinPoint = (TextView) findViewById(R.id.tv_edit_user_photo_coin);
    }

    private void initAgePicker() {
        ages = new ArrayList();
        // Fills ages with 13 through 99 inclusive; the loop stops before 100.
        for (int i = 13; i < 100; i++) {
            ages.add(i);
        }
        mAgePickerView = new OptionsPickerView(this);
        mAgePickerView.setPicker(ages);
        mAgePickerView.setTitle("Select age");
        mAgePickerView.setCyclic(false);
        // Starts at index 0 (age 13) every time, whatever age the form already holds.
        mAgePickerView.setSelectOptions(0);
        mAgePickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Maps the chosen index back to an age, for example index 5 gives 18, then redraws
                // so the age row leaves its red prompt state.
                mUserForm.age = (int) ages.get(options1);
                refreshData();
            }
        });
    }

    private void initGenderPicker() {
        genders = new ArrayList<>();
        genders.add("male");
        genders.add("female");
        mGenderPickerView = new OptionsPickerView(this);
        mGenderPickerView.setPicker(genders);
        mGenderPickerView.setTitle("Select gender");
        mGenderPickerView.setCyclic(false);
        mGenderPickerView.setSelectOptions(0);
        mGenderPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Stores the literal string "male" or "female" in the form, and the gender row
                // shows that same string.
                mUserForm.gender = genders.get(options1);
                refreshData();
            }
        });
    }

    private void initInterestedInPicker() {
        interestedIns = new ArrayList<>();
        interestedIns.add("girls");
        interestedIns.add("guys");
        // These strings must match the values initData uses as defaults, since refreshData prints
        // the stored string as it is.
        interestedIns.add("everyone");
        mInterestedInPickerView = new OptionsPickerView(this);
        mInterestedInPickerView.setPicker(interestedIns);
        mInterestedInPickerView.setTitle("Select Interested In");
        mInterestedInPickerView.setCyclic(false);
        mInterestedInPickerView.setSelectOptions(0);
        mInterestedInPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                mUserForm.interestedIn = interestedIns.get(options1);
                refreshData();
            }
        });
    }

    /**
     * Two columns read the same ages list, so index i in either column means age 13 + i.
     */
    private void initAgeRangePicker() {
        mAgeRangePickerView = new OptionsPickerView(this);
        ArrayList<ArrayList> ages2 = new ArrayList<>();
        ages2.add(ages);
        mAgeRangePickerView.setPicker(ages, ages2, false);
        mAgeRangePickerView.setTitle("Select Age Range");
        mAgeRangePickerView.setCyclic(false);
        // Preselects index 0 and the last index (86), which is 13 - 99, the same defaults initData
        // falls back to.
        mAgeRangePickerView.setSelectOptions(0, ages.size()-1);
        mAgeRangePickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                int minAge = (int) ages.get(options1);
                int maxAge = (int) ages.get(option2);
                // A minimum above the maximum, such as 30 and 20, is dropped without a message,
                // and the form keeps its previous range.
                if (minAge > maxAge) {
                    return;
                }
                mUserForm.showToAgeMin = minAge;
                mUserForm.showToAgeMax = maxAge;
                refreshData();
            }
        });
    }

    /**
     * Rebuilds every row from mUserForm so any handler can call it after a change; it reads the
     * form and the account and never writes to them.
     */
    private void refreshData() {
        // A newly cropped local bitmap takes priority over the server photo; the server URL is
        // loaded only when the form has no bitmap.
        if (mUserForm.photo != null) {
            mPhoto.setImageBitmap(mUserForm.photo);
        } else if (AccountManager.getInstance(this).isLogin() && !StringUtil.isBlank(
                AccountManager.getInstance(this).userModel.photoTinyURL)) {
            Glide.with(AddMeApplication.getInstance().getApplicationContext())
                    .load(AccountManager.getInstance(this).userModel.photoTinyURL)
                    .placeholder(R.color.white)
                    .error(R.mipmap.ic_me_photo_default)
                    .into(mPhoto);
            // Hides the photo coin badge when the account already has a server photo.
            mPhotoCoin.setVisibility(View.GONE);
        }

        // Only a logged-in account can be deleted, so the delete row is hidden during
        // registration.
        if (AccountManager.getInstance(this).isLogin()) {
            mDelete.setVisibility(View.VISIBLE);
        } else {
            mDelete.setVisibility(View.GONE);
        }

        // When isBlankUsername is true, all three username rows show the same red prompt;
        // otherwise each row shows its own value or a grey placeholder.
        if (mUserForm.isBlankUsername()) {
            mSnapchatText.setTextColor(getResources().getColor(R.color.redColor));
            mSnapchatText.setText("Please enter at least one username");
        } else if (StringUtil.isBlank(mUserForm.snapchat_username)) {
            mSnapchatText.setTextColor(getResources().getColor(R.color.title_text_gray));
            mSnapchatText.setText("Snapchat Username");
        } else {
            mSnapchatText.setTextColor(getResources().getColor(R.color.text_desc));
            mSnapchatText.setText(mUserForm.snapchat_username);
        }

        if (mUserForm.isBlankUsername()) {
            mInstagramText.setTextColor(getResources().getColor(R.color.redColor));
            mInstagramText.setText("Please enter at least one username");
        } else if (StringUtil.isBlank(mUserForm.instagram_username)) {
            mInstagramText.setTextColor(getResources().getColor(R.color.title_text_gray));
            mInstagramText.setText("Instagram Username");
        } else {
            mInstagramText.setTextColor(getResources().getColor(R.color.text_desc));
            mInstagramText.setText(mUserForm.instagram_username);
        }

        if (mUserForm.isBlankUsername()) {
            mKikText.setTextColor(getResources().getColor(R.color.redColor));
            mKikText.setText("Please enter at least one username");
        } else if (StringUtil.isBlank(mUserForm.kik_username)) {
            mKikText.setTextColor(getResources().getColor(R.color.title_text_gray));
            mKikText.setText("Kik Username");
        } else {
            mKikText.setTextColor(getResources().getColor(R.color.text_desc));
            mKikText.setText(mUserForm.kik_username);
        }

        if (StringUtil.isBlank(mUserForm.name)) {
            mNameText.setTextColor(getResources().getColor(R.color.title_text_gray));
            mNameText.setText("Enter a display name");
        } else {
            mNameText.setTextColor(getResources().getColor(R.color.text_desc));
            mNameText.setText(mUserForm.name);
        }

        if (StringUtil.isBlank(mUserForm.bio)) {
            mBioText.setTextColor(getResources().getColor(R.color.title_text_gray));
            mBioText.setText("Enter Bio");
        } else {
            mBioText.setTextColor(getResources().getColor(R.color.text_desc));
            mBioText.setText(mUserForm.bio);
            // Badges are only hidden here and are never shown again from this method, so clearing
            // the bio later does not bring its coin badge back.
            mBioCoin.setVisibility(View.GONE);
        }

        if (!mUserForm.isValidateAge()) {
            mAgeText.setTextColor(getResources().getColor(R.color.redColor));
            mAgeText.setText("Please select your age");
        } else {
            mAgeText.setTextColor(getResources().getColor(R.color.text_desc));
            mAgeText.setText(String.valueOf(mUserForm.age));
        }

        if (!mUserForm.isValidateGender()) {
            mGenderText.setTextColor(getResources().getColor(R.color.redColor));
            mGenderText.setText("Please select your gender");
        } else {
            mGenderText.setTextColor(getResources().getColor(R.color.text_desc));
            mGenderText.setText(String.valueOf(mUserForm.gender));
        }

        if (StringUtil.isBlank(mUserForm.interestedIn)) {
            mInterestedInText.setTextColor(getResources().getColor(R.color.title_text_gray));
            mInterestedInText.setText("Interested In");
        } else {
            mInterestedInText.setTextColor(getResources().getColor(R.color.text_desc));
            mInterestedInText.setText(mUserForm.interestedIn);
        }

        // A showToGender value other than the three listed leaves all three check marks in their
        // current state.
        if ("girls".equals(mUserForm.showToGender)) {
            mShowToGirlsSelect.setVisibility(View.VISIBLE);
            mShowToGuysSelect.setVisibility(View.GONE);
            mShowToEveryoneSelect.setVisibility(View.GONE);
        } else if ("guys".equals(mUserForm.showToGender)) {
            mShowToGirlsSelect.setVisibility(View.GONE);
            mShowToGuysSelect.setVisibility(View.VISIBLE);
            mShowToEveryoneSelect.setVisibility(View.GONE);
        } else if ("everyone".equals(mUserForm.showToGender)) {
            mShowToGirlsSelect.setVisibility(View.GONE);
            mShowToGuysSelect.setVisibility(View.GONE);
            mShowToEveryoneSelect.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isBlank(mUserForm.tags)) {
            mTagsText.setTextColor(getResources().getColor(R.color.title_text_gray));
            mTagsText.setText("Tags");
        } else {
            mTagsText.setTextColor(getResources().getColor(R.color.text_desc));
            mTagsText.setText(mUserForm.tags);
            mTagsCoin.setVisibility(View.GONE);
        }

        // Always printed as "min - max", for example "13 - 99" after the defaults in initData.
        mAgeRangeText.setText(String.valueOf(mUserForm.showToAgeMin) + " - " + String.valueOf(mUserForm.showToAgeMax));
    }

    /**
     * Asks the server for the photo, bio and tag task states only while TaskManager reports that
     * the edit-user tasks are not all complete.
     */
    private void loadTaskStatus() {
        if (!TaskManager.getInstance(this).editUserComplete()) {
            AddFriendsApi.getInstance(this).validUpdataEditUserTask(new Callback() {
                @Override
                public void success(JSONObject result) {
                    // Each element of "data" becomes a Task, and only ids 11, 13 and 14 are kept.
                    JSONArray array = result.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        Task task = new Task(array.optJSONObject(i));
                        // task ids: 11 photo, 13 bio, 14 tags
                        if (task.taskId == 11) {
                            mPhotoTask = task;
                        } else if (task.taskId == 13) {
                            mBioTask = task;
                        } else if (task.taskId == 14) {
                            mTagsTask = task;
                        }

                    }
                    // A finished task is reported to TaskManager. An open one shows its reward
                    // badge only when the reward is positive and the matching field is still
                    // empty.
                    if (mPhotoTask.taskComplete) {
                        TaskManager.getInstance(EditUserActivity.this).photoTaskCompleted(EditUserActivity.this);
                    } else {
                        int point = GlobalParams.getInstance(EditUserActivity.this).taskCoinCompleteProfilePhoto;
                        if (point > 0 && mUserForm.photo == null ) {
                            // A reward of 20, for example, is shown as "+20".
                            mPhotoCoinPoint.setText("+" + String.valueOf(point));
                            mPhotoCoin.setVisibility(View.VISIBLE);
                        }
                    }

                    if (mBioTask.taskComplete) {
                        TaskManager.getInstance(EditUserActivity.this).bioTaskCompleted(EditUserActivity.this);
                    } else {
                        int point = GlobalParams.getInstance(EditUserActivity.this).taskCoinCompleteProfileBio;
                        if (point > 0 && StringUtil.isBlank(mUserForm.bio)) {
                            mBioCoinPoint.setText("+" + String.valueOf(point));
                            mBioCoin.setVisibility(View.VISIBLE);
                        }
                    }

                    // Same rule as photo and bio: a finished tags task goes to TaskManager, and an
                    // open one shows the taskCoinCompleteProfileTags badge only while tags are
                    // blank.
                    if (mTagsTask.taskComplete) {
                        TaskManager.getInstance(EditUserActivity.this).tagTaskCompleted(EditUserActivity.this);
                    } else {
                        int point = GlobalParams.getInstance(EditUserActivity.this).taskCoinCompleteProfileTags;
                        if (point > 0 && StringUtil.isBlank(mUserForm.tags) ) {
                            mTagsCoinPoint.setText("+" + String.valueOf(point));
                            mTagsCoin.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // notice and failed do nothing, so the badges keep the visibility set in the
                // layout and by refreshData.
                @Override
                public void notice(JSONObject result, String msg) {
                }

                @Override
                public void failed(Exception e) {
                }
            });
        }
    }

    /**
     * Caches the server's recommended tags as a JSON array string under the "recommended"
     * preference key.
     */
    private void loadRecommendedTag() {
        AddFriendsApi.getInstance(this).loadRecommended(new Callback() {
            @Override
            public void success(JSONObject result) {
                JSONArray array = result.optJSONArray("data");
                // A missing or empty array leaves the cached value unchanged.
                if (array != null && array.length() > 0) {
                    Cache.getInstance(EditUserActivity.this).setPrefString("recommended", array.toString());
                }
            }

            @Override
            public void notice(JSONObject result, String msg) {
            }

            @Override
            public void failed(Exception e) {
            }
        });
    }

    /**
     * Nothing happens here when isValidate fails; the red prompts drawn by refreshData are the
     * only signal to the user.
     */
    private void btnDone() {
        if (mUserForm.isValidate()) {
            // The spinner cannot be cancelled and is dismissed in each callback whether the
            // request succeeded or not.
            final KProgressHUD progress = KProgressHUD.create(this);
            progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .show();
            // Logged-in users save through editUser; everyone else is registered with the same
            // form.
            if (AccountManager.getInstance(this).isLogin()) {
                AccountManager.getInstance(this).editUser(this, mUserForm, new CompleteCallBack() {
                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            UmengUtil.onUmengEvent(EditUserActivity.this,
                                    "save_profile");

                            // After a save, LOGIN_TYPE_NORMAL opens MainActivity with "isEdit",
                            // and LOGIN_TYPE_PAGE calls LoginCache.finishActivity; any other value
                            // only dismisses the spinner.
                            if (LoginCache.loginType == LoginCache.LOGIN_TYPE_NORMAL) {
                                Intent intent = new Intent(EditUserActivity.this, MainActivity.class);
                                intent.putExtra("isEdit", true);
                                startActivity(intent);
                            } else if (LoginCache.loginType == LoginCache.LOGIN_TYPE_PAGE) {
                                LoginCache.finishActivity();
                            }
                        }
                        progress.dismiss();

                    }
                });
            } else {
                AccountManager.getInstance(this).register(this, mUserForm, new CompleteCallBack() {
                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            UmengUtil.onUmengEvent(EditUserActivity.this,
                                    "register");

                            if(LoginCache.loginType == LoginCache.LOGIN_TYPE_NORMAL) {
                                Intent intent = new Intent(EditUserActivity.this, MainActivity.class);
                                intent.putExtra("isRegister", true);
                                startActivity(intent);
                            } else if (LoginCache.loginType == LoginCache.LOGIN_TYPE_PAGE) {
                                // For LOGIN_TYPE_PAGE, registration sends the local
                                // "com.addfriends.login" broadcast before
                                // LoginCache.finishActivity is called.
                                Intent intent = new Intent();
                                intent.setAction("com.addfriends.login");
                                AddMeApplication.sendLocalBroadcast(intent);

                                LoginCache.finishActivity();
                            }
                        }
                        progress.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Dispatches on the clicked view id: photo opens the action sheet, text rows start editors for
     * a result, picker rows show their picker, show-to rows write the form directly, and delete
     * asks for confirmation first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_user_photo_bg: {
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("Cancel")
                        .setOtherButtonTitles("From Library", "Take Photo")
                        .setCancelableOnTouchOutside(true)
                        .setListener(this).show();
            }
            break;
            case R.id.edit_user_snapchat: {
                Intent intent = new Intent(this, ChangeProfileActivity.class);
                intent.putExtra("title", "Snapchat");
                intent.putExtra("hint", "Snapchat username");
                // The current value is passed as "text" only when it is not blank, so the editor
                // starts empty otherwise.
                if (!StringUtil.isBlank(mUserForm.snapchat_username)) {
                    intent.putExtra("text", mUserForm.snapchat_username);
                }
                // The request code tells onActivityResult which form field the returned "text"
                // extra belongs to.
                startActivityForResult(intent, REQUEST_SNAPCHAT);
            }
            break;
            case R.id.edit_user_instagram: {
                Intent intent = new Intent(this, ChangeProfileActivity.class);
                intent.putExtra("title", "Instagram");
                intent.putExtra("hint", "Instagram username");
                if (!StringUtil.isBlank(mUserForm.instagram_username)) {
                    intent.putExtra("text", mUserForm.instagram_username);
                }
                startActivityForResult(intent, REQUEST_INSTAGRAM);
            }
            break;
            case R.id.edit_user_kik: {
                Intent intent = new Intent(this, ChangeProfileActivity.class);
                intent.putExtra("title", "Kik");
                intent.putExtra("hint", "Kik username");
                if (!StringUtil.isBlank(mUserForm.kik_username)) {
                    intent.putExtra("text", mUserForm.kik_username);
                }
                startActivityForResult(intent, REQUEST_KIK);
            }
            break;
            case R.id.edit_user_age: {
                mAgePickerView.show();
            }
            break;
            case R.id.edit_user_gender: {
                mGenderPickerView.show();
            }
            break;
            case R.id.edit_user_tags: {
                // Tags are passed under the "tags" extra, but onActivityResult reads the reply
                // from the "text" extra.
                Intent intent = new Intent(this, ChangeTagActivity.class);
                if (!StringUtil.isBlank(mUserForm.tags)) {
                    intent.putExtra("tags", mUserForm.tags);
                }
                startActivityForResult(intent, REQUEST_TAGS);
            }
            break;
            case R.id.edit_user_name: {
                Intent intent = new Intent(this, ChangeProfileActivity.class);
                intent.putExtra("title", "Display Name");
                intent.putExtra("hint", "Display name");
                if (!StringUtil.isBlank(mUserForm.name)) {
                    intent.putExtra("text", mUserForm.name);
                }
                startActivityForResult(intent, REQUEST_NAME);
            }
            break;
            case R.id.edit_user_bio: {
                Intent intent = new Intent(this, ChangeBioActivity.class);
                intent.putExtra("title", "Bio");
                intent.putExtra("hint", "Bio");
                if (!StringUtil.isBlank(mUserForm.bio)) {
                    intent.putExtra("text", mUserForm.bio);
                }
                startActivityForResult(intent, REQUEST_BIO);
            }
            break;
            case R.id.edit_user_interestedin: {
                mInterestedInPickerView.show();
            }
            break;
            // The three show-to rows work like radio buttons: each stores one fixed string, and
            // refreshData shows only the matching check mark.
            case R.id.edit_user_showtogirls: {
                mUserForm.showToGender = "girls";
                refreshData();
            }
            break;
            case R.id.edit_user_showtoguys: {
                mUserForm.showToGender = "guys";
                refreshData();
            }
            break;
            case R.id.edit_user_showtoeveryone: {
                mUserForm.showToGender = "everyone";
                refreshData();
            }
            break;
            case R.id.edit_user_agerange: {
                mAgeRangePickerView.show();
            }
            break;
            case R.id.edit_user_delete: {
                DialogUtil.showPromptDialog(this, "Are you sure you want to delete your account?",
                        null, "Delete", new DialogUtil.DialogListenerOne() {
                            @Override
                            public void onOk() {
                                // onComplete ignores success and always opens MainActivity with
                                // "isLogout" after logging the event.
                                AccountManager.getInstance(EditUserActivity.this).deleteAccount(EditUserActivity.this, new CompleteCallBack() {
                                    @Override
                                    public void onComplete(boolean success) {
                                        UmengUtil.onUmengEvent(EditUserActivity.this,
                                                "delete_information");

                                        Intent intent = new Intent(EditUserActivity.this, MainActivity.class);
                                        intent.putExtra("isLogout", true);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
            }
            break;
        }
    }

    /**
     * Nothing needs to happen when the sheet closes; the choice is handled in onOtherButtonClick.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Index follows the order of setOtherButtonTitles: 0 is "From Library" and 1 is "Take Photo".
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        Intent intent;
        switch (index) {
            case 0://相册选取图片
                // When the permission is missing, the method only requests it; after granting, the
                // user has to pick the option again, because onRequestPermissionsResult does not
                // restart the pick.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
                } else {
                    intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    // The gallery result comes back under PHOTO_ZOOM and is passed on to cropping.
                    startActivityForResult(intent, PHOTO_ZOOM);
                }
                break;
            case 1://拍照
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
                } else {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to temp.jpg in the external storage root, and the
                    // PHOTO_GRAPH branch reads the picture back from that same path.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                    startActivityForResult(intent, PHOTO_GRAPH);
                }
                break;

        }
    }

    /**
     * Only a denial is acted on, with a toast; a grant does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CommonUtil.showToast(this, "Permission denied.");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled child screen (resultCode 0) leaves every field unchanged.
        if (resultCode == NONE) return;

        // Each text editor returns its value in the "text" extra; the matching field is replaced
        // and the screen redrawn.
        if(requestCode == REQUEST_SNAPCHAT) {
            mUserForm.snapchat_username = data.getExtras().getString("text");
            refreshData();
        }
        if(requestCode == REQUEST_INSTAGRAM) {
            mUserForm.instagram_username = data.getExtras().getString("text");
            refreshData();
        }
        if(requestCode == REQUEST_KIK) {
            mUserForm.kik_username = data.getExtras().getString("text");
            refreshData();
        }
        if(requestCode == REQUEST_NAME) {
            mUserForm.name = data.getExtras().getString("text");
            refreshData();
        }
        if(requestCode == REQUEST_BIO) {
            mUserForm.bio = data.getExtras().getString("text");
            refreshData();
        }
        if(requestCode == REQUEST_TAGS) {
            mUserForm.tags = data.getExtras().getString("text");
            refreshData();
        }

        //拍照获取图片返回
        if (requestCode == PHOTO_GRAPH) {
            File picture = new File(Environment.getExternalStorageDirectory()
                    + "/temp.jpg");
            startPhotoZoom(Uri.fromFile(picture));
        }

        // The gallery and crop results need the returned intent, so they are skipped when data is
        // null.
        if (data == null) return;

        //自相册取得图片返回
        if (requestCode == PHOTO_ZOOM) {
            // The gallery returns the chosen image's Uri in data, which goes straight to cropping.
            startPhotoZoom(data.getData());
        }
        //截图后返回
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            try {
                Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), mDestinationUri);
                if (photo != null) {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    int quality = 100;
                    while (photo.getByteCount()/1024 > 500) {
                        quality -= 5;
                        photo.compress(Bitmap.CompressFormat.JPEG, quality, bao);
                    }

                    // The bitmap is kept in the form for btnDone, its coin badge is hidden, and
                    // refreshData then shows it in place of the server photo.
                    mUserForm.photo = photo;
                    mPhotoCoin.setVisibility(View.GONE);
                    refreshData();
                }
            } catch (IOException e) {
                // A failed decode is only logged, and the form keeps its earlier photo.
                Log.d("exception", e.toString());
            }
        }
    }

    /**
     * Both camera and gallery images pass through here: UCrop crops to a 3:4 aspect ratio, caps
     * the output at 299 x 400, writes it to mDestinationUri, and reports back under
     * UCrop.REQUEST_CROP with CropActivity as the crop screen.
     */
    public void startPhotoZoom(Uri uri) {
        UCrop.of(uri, mDestinationUri)
                .withAspectRatio(3, 4)
                .withMaxResultSize(299, 400)
                .withTargetActivity(CropActivity.class)
                .start(this);
    }

}
