/*
 * Collects email, password, age and gender into a UserForm and checks them locally in a fixed
 * order. It then asks the server to validate the form while a non-cancellable progress HUD is
 * shown. On success the form goes to UsernameActivity; a server notice shows the server's message
 * and a request failure shows a generic toast. The activity is registered with LoginCache for its
 * lifetime, and the title bar's right button opens LoginActivity. Analytics events mark showing
 * the screen, tapping sign up and passing server validation.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.valbelix.addfriends.R;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.model.UserForm;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.TitleView;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.InputMethodUtil;
import com.valbelix.lib.utils.UmengUtil;

import org.json.JSONObject;

/**
 * First step of registering: email, password, age and gender go into a UserForm, which the server
 * validates before UsernameActivity takes it on. Existing accounts go to LoginActivity.
 */
public class SignUpActivity extends BaseActivity {

    private TitleView mTitleView;
    private EditText mEmail;
    private EditText mPassword;
    private EditText mAge;
    private RadioGroup mGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initView();
        UmengUtil.onUmengEvent(this, "register_show");
        // Registered so LoginCache.finishActivity() closes this screen after a LOGIN_TYPE_PAGE login.
        LoginCache.addAcitvity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addAcitvity in onCreate, so LoginCache holds no destroyed screen.
        LoginCache.removeActivity(this);
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.sign_up_title);
        mTitleView.setTitle("Sign Up");
        Button leftButton = UIUtil.getBackButton(this);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTitleView.setLeftView(leftButton);
        TextView rightButton = UIUtil.getTextButton(this, "Log In", R.color.white);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
            }
        });
        mTitleView.setRightView(rightButton);

        mEmail = (EditText) findViewById(R.id.sign_up_email);
        mPassword = (EditText) findViewById(R.id.sign_up_password);
        mAge = (EditText) findViewById(R.id.sign_up_age);
        mGender = (RadioGroup) findViewById(R.id.sign_up_gender);
        findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengUtil.onUmengEvent(SignUpActivity.this, "register_click_sign_up");
                signUp();
            }
        });
    }

    private void signUp() {
        // Hides the keyboard before any toast or progress HUD appears.
        InputMethodUtil.hiddenInputMethod(this, mPassword);
        final UserForm userForm = new UserForm();
        userForm.email = mEmail.getText().toString().trim();
        // Unlike the email and age, the password is not trimmed, so leading or trailing spaces
        // count toward its length and are sent as typed.
        userForm.password = mPassword.getText().toString();
        try {
            userForm.age = Integer.parseInt(mAge.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Blank, non-numeric or out-of-int-range input becomes 0 instead of ending the sign-up
            // with an exception; the age check then handles it like any other value.
            userForm.age = 0;
        }
        int checked = mGender.getCheckedRadioButtonId();
        // With no button chosen, getCheckedRadioButtonId returns -1, which matches neither id, so
        // gender is null and isValidateGender decides.
        userForm.gender = checked == R.id.sign_up_male ? "male" : checked == R.id.sign_up_female ? "female" : null;

        // Only the first failing check is shown; the request is sent when all pass.
        if (userForm.isBlankEmail()) {
            CommonUtil.showToast(this, "Please enter your email.");
        } else if (!userForm.isValidateEmail()) {
            CommonUtil.showToast(this, "Please enter a valid email address.");
        } else if (!userForm.isValidatePassword()) {
            CommonUtil.showToast(this, "Password must be 6 to 17 characters.");
        } else if (!userForm.isValidateAge()) {
            CommonUtil.showToast(this, "Please enter an age from 13 to 99.");
        } else if (!userForm.isValidateGender()) {
            CommonUtil.showToast(this, "Please choose your gender.");
        } else {
            // Not cancellable, so the HUD stays until one of the three callbacks dismisses it;
            // each callback dismisses it first.
            final KProgressHUD progress = KProgressHUD.create(this);
            progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .show();
            AddFriendsApi.getInstance(this).validateUser(userForm, new Callback() {
                @Override
                public void success(JSONObject json) {
                    progress.dismiss();
                    UmengUtil.onUmengEvent(SignUpActivity.this, "register_sign_up");
                    Intent intent = new Intent(SignUpActivity.this, UsernameActivity.class);
                    // The validated form goes to UsernameActivity under the "userform" key, and
                    // this screen stays on the back stack beneath it.
                    intent.putExtra("userform", userForm);
                    startActivity(intent);
                }

                @Override
                public void notice(JSONObject json, String message) {
                    progress.dismiss();
                    // The server's message is shown as it arrives.
                    CommonUtil.showToast(SignUpActivity.this, message);
                }

                @Override
                public void failed(Exception e) {
                    progress.dismiss();
                    CommonUtil.showToast(SignUpActivity.this, "Request failed, please try again.");
                }
            });
        }
    }
}
