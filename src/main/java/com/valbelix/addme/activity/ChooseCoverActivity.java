/*
 * Lets a newly registering user pick a profile picture from the gallery or the camera, crop it,
 * and carry it inside the UserForm to EditUserActivity, while the skip button forwards the form
 * without a picture. Both photo sources go through startPhotoZoom, which crops into the shared
 * mDestinationUri, and onActivityResult reads the cropped bitmap back and attaches it to userForm.
 * On creation the screen also asks the server about the upload-photo task and, if it is still
 * open, relabels the two source buttons with the coin reward. The activity is registered with
 * LoginCache for as long as it exists.
 */
package com.valbelix.addme.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kevin.crop.UCrop;
import com.valbelix.addfriends.R;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.manager.TaskManager;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.Task;
import com.valbelix.addme.model.UserForm;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.TitleView;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.UmengUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseCoverActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes for startActivityForResult, except NONE, which is compared against resultCode
     * and equals 0, the same value Android uses for RESULT_CANCELED.
     */
    private static final int NONE            = 0;
    private static final int PHOTO_GRAPH     = 1;// 拍照
    private static final int PHOTO_ZOOM      = 2; // 缩放
    private static final int PHOTO_RESOULT   = 3;// 结果
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 10001;

    private TitleView mTitleView;
    private Button mFromLibrary;
    private Button mTakePhoto;
    private TextView mSkip;

    /**
     * Registration data from the previous screen, forwarded to EditUserActivity as is on skip, or
     * with photo set after a crop.
     */
    private UserForm userForm;
    private Uri mDestinationUri;
    /**
     * First task record from the server, filled only when loadTask's request succeeds with a
     * non-empty data array.
     */
    private Task photoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_cover);
        // userForm is read first, and loadTask runs after initView because showPoint writes into
        // the buttons that initView looks up.
        initData();
        initView();
        loadTask();
        // Paired with removeActivity in onDestroy, so LoginCache holds this screen only while it
        // is alive.
        LoginCache.addAcitvity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginCache.removeActivity(this);
    }

    private void initData(){
        // Read from the "userform" Parcelable extra; it stays null if the starting Intent carries
        // none.
        userForm = getIntent().getParcelableExtra("userform");
    }

    private void initView(){
        mTitleView = (TitleView)findViewById(R.id.cover_title);
        mTitleView.setTitle("Profile Photo");
        Button leftButton = UIUtil.getBackButton(this);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCoverActivity.this.onBackPressed();
            }
        });
        mTitleView.setLeftView(leftButton);

        mFromLibrary = (Button)findViewById(R.id.btn_cover_from);
        mTakePhoto = (Button)findViewById(R.id.btn_cover_take);
        mSkip = (TextView)findViewById(R.id.btn_cover_skip);

        mFromLibrary.setOnClickListener(this);
        mTakePhoto.setOnClickListener(this);
        mSkip.setOnClickListener(this);

        // One fixed file receives every crop result and is overwritten each time. The REQUEST_CROP
        // branch reads the bitmap back from this URI.
        mDestinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/destination.jpg"));
    }

    /**
     * The network call is skipped once TaskManager reports the photo task as done. Otherwise the
     * first element of the response's "data" array decides: a completed task is reported to
     * TaskManager, and an open one makes showPoint add the reward to the buttons. notice and
     * failed are empty, so in either case the buttons keep their plain labels.
     */
    private void loadTask() {
        // 当用户没有完成上传头像任务的时候，拉取任务变化
        if (!TaskManager.getInstance(this).uploadPhotoComplete()) {
            AddFriendsApi.getInstance(this).validUpdataPhotoTask(new Callback() {
                @Override
                public void success(JSONObject jsonObject) {
                    JSONArray tasks = jsonObject.optJSONArray("data");
                    if (tasks != null && tasks.length() > 0) {
                        photoTask = new Task(tasks.optJSONObject(0));
                        if (photoTask.taskComplete) {
                            TaskManager.getInstance(ChooseCoverActivity.this).photoTaskCompleted(ChooseCoverActivity.this);
                        } else {
                            showPoint();
                        }
                    }
                }

                @Override
                public void notice(JSONObject jsonObject, String msg) {

                }

                @Override
                public void failed(Exception e) {

                }
            });
        }
    }

    /**
     * Runs its body only when the configured reward is positive. Each span covers exactly the word
     * "coin": "From Library " is 13 characters, so 13–17 selects "coin", and "Take Photo " is 11,
     * so 11–15 does; the image replaces that word with the coin icon.
     */
    private void showPoint() {
        int point = GlobalParams.getInstance(this).taskCoinCompleteProfilePhoto;
        if (point > 0) {
            SpannableString fromText = new SpannableString("From Library coin +" + String.valueOf(point));
            SpannableString photoText = new SpannableString("Take Photo coin +" + String.valueOf(point));
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_task_point_icon);
            // The drawable is sized to its intrinsic dimensions, because an ImageSpan draws
            // nothing when its drawable has empty bounds.
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
            fromText.setSpan(imageSpan,13,17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            photoText.setSpan(imageSpan,11,15,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mFromLibrary.setText(fromText);
            mTakePhoto.setText(photoText);
        }
    }

    @Override
    public void onClick(View v) {
        // Both photo sources first need READ_EXTERNAL_STORAGE. When it is missing, the permission
        // is requested and the click ends, so after granting it the user has to tap again. Each
        // path logs a register_choose_photo event with its own type before it leaves the screen.
        switch(v.getId()){
            case R.id.btn_cover_from:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
                    return;
                }
                Map<String, String> lg = new HashMap<>();
                lg.put("type", "choosePhoto");
                UmengUtil.onUmengEvent(this, "register_choose_photo", lg);

            	// The gallery pick returns under PHOTO_ZOOM, and its content URI goes straight to
            	// cropping.
            	Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, PHOTO_ZOOM);
                break;
            case R.id.btn_cover_take:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
                    return;
                }
                Map<String, String> lg2 = new HashMap<String, String>();
                lg2.put("type", "takePhoto");
                UmengUtil.onUmengEvent(this, "register_choose_photo", lg2);

            	// The camera writes to temp.jpg on external storage, and onActivityResult rebuilds
            	// the same path under PHOTO_GRAPH, so the two file names must match.
            	Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                startActivityForResult(intent2, PHOTO_GRAPH);
                break;
            case R.id.btn_cover_skip:
                Map<String, String> lg3 = new HashMap<String, String>();
                lg3.put("type", "skip");
                UmengUtil.onUmengEvent(this, "register_choose_photo", lg3);
            	// Skipping forwards the form without a photo.
            	Intent intent3 = new Intent(this, EditUserActivity.class);
            	intent3.putExtra("userform", userForm);
            	startActivity(intent3);
            	break;
        }
    }

    /**
     * Only a denial of this screen's request shows a toast. A grant does nothing more here,
     * because onClick already returned before it started the picker or the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Make sure it's our original READ_EXTERNAL_STORAGE request
        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE
                && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            CommonUtil.showToast(this, "Permission denied.");
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// NONE is 0, the same value as RESULT_CANCELED, so a cancelled picker, camera or crop
		// stops here.
		if (resultCode == NONE)
			return;
        // 拍照
        if (requestCode == PHOTO_GRAPH) {
        	// This branch comes before the null check on data because a camera given EXTRA_OUTPUT
        	// may return no result Intent; the photo is read from the file instead.
        	File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
            startPhotoZoom(Uri.fromFile(picture));
        }

        if (data == null)
            return;

        // 读取相册缩放图片
        if (requestCode == PHOTO_ZOOM) {
            startPhotoZoom(data.getData());
        }

        // Only a finished crop has written the destination file
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            try {
                // Decodes the file that UCrop wrote. An IOException is only logged, which leaves
                // the user on this screen.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), mDestinationUri);
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int option = 100;
                    Bitmap tempBitmap = bitmap;
                    while (tempBitmap.getByteCount() / 1024 > 500) {
                        option -= 5;
                        tempBitmap = bitmap;
                        tempBitmap.compress(Bitmap.CompressFormat.JPEG, option, baos);
                    }
                    // The bitmap travels inside the Parcelable form, and this activity is not
                    // finished, so it stays in the back stack.
                    userForm.photo = tempBitmap;
                    Intent i = new Intent(this, EditUserActivity.class);
                    i.putExtra("userform", userForm);
                    startActivity(i);
                }
            } catch (IOException e) {
                Log.d("exception", e.toString());
            }
        }
	}

    /**
     * Shared by both sources: crops uri into mDestinationUri at a 3:4 ratio, capped at 299×400
     * pixels and shown by CropActivity, with the result coming back to this activity's
     * onActivityResult under UCrop.REQUEST_CROP.
     */
    public void startPhotoZoom(Uri uri) {
        UCrop
                .of(uri, mDestinationUri)
                .withAspectRatio(3,4)
                .withMaxResultSize(299, 400)
                .withTargetActivity(CropActivity.class)
                .start(this);
    }
}
