/*
 * Collects three usernames into the UserForm received as "userform" and requires at least one of
 * them. It then passes the updated form on to ChooseCoverActivity. The activity registers itself
 * with LoginCache while it exists. Focus goes to the first field, and the keyboard opens after a
 * short delay.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.model.UserForm;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.TitleView;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.InputMethodUtil;
import com.valbelix.lib.utils.UmengUtil;

/**
 * 填写用户账号活动
 * <p>
 * Registration step that collects the Snapchat, Instagram and Kik usernames into the UserForm
 * passed along as "userform".
 */
public class UsernameActivity extends BaseActivity {
    private TitleView mTitleView;
    private EditText mSc;
    private EditText mIg;
    private EditText mKk;
    private UserForm userForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_username);
        initData();
        initView();
        // Paired with removeActivity in onDestroy.
        LoginCache.addAcitvity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginCache.removeActivity(this);
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.username_title);
        mTitleView.setTitle("Usernames");
        Button leftButton = UIUtil.getBackButton(this);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsernameActivity.this.onBackPressed();
            }
        });
        mTitleView.setLeftView(leftButton);
        TextView rightButton = UIUtil.getTextButton(this, "Submit", R.color.dandelion);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        mTitleView.setRightView(rightButton);

        mSc = (EditText) findViewById(R.id.et_username_sc);
        mIg = (EditText) findViewById(R.id.et_username_ig);
        mKk = (EditText) findViewById(R.id.et_username_kk);

        mSc.setFocusable(true);
        mSc.setFocusableInTouchMode(true);
        mSc.requestFocus();
        // Shows the keyboard 500 ms after onCreate instead of straight away, once focus has been
        // requested on the first field.
        mSc.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtil.showInputMethod(UsernameActivity.this, mSc);
            }
        }, 500);

    }

    private void initData() {
        userForm = getIntent().getParcelableExtra("userform");
    }

    private void submit() {
        InputMethodUtil.hiddenInputMethod(this, mSc);
        // All three fields are written on each submit, so resubmitting replaces earlier values. An
        // untouched field is stored as an empty string.
        userForm.snapchat_username = mSc.getText().toString();
        userForm.instagram_username = mIg.getText().toString();
        userForm.kik_username = mKk.getText().toString();
        // If the form counts as blank, a toast is shown and the user stays on this screen to
        // correct it.
        if(userForm.isBlankUsername()) {
            CommonUtil.showToast(this, "Please enter at least one username.");
        } else {
            UmengUtil.onUmengEvent(this, "register_submit");
            Intent intent = new Intent(this, ChooseCoverActivity.class);
            intent.putExtra("userform", userForm);
            startActivity(intent);
        }
    }
}
