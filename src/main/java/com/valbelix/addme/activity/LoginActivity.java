/*
 * Runs the login screen, where the title bar's right button and the Enter key on the password
 * field both call the same login step. Input is checked locally first and then handed to
 * AccountManager. Its completion callback uses the login type stored in LoginCache to pick the
 * next step. The activity adds itself to LoginCache when created and removes itself when
 * destroyed, so its registration there matches its lifetime.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.api.CompleteCallBack;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.util.StringUtil;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.TitleView;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.InputMethodUtil;
import com.valbelix.lib.utils.UmengUtil;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnKeyListener {

    private TitleView mTitleView;
    // 邮箱
    private EditText mEmailEdittext;
    // 密码
    private EditText mPasswordEdittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // Registration happens after the views exist, so anything the cache does with this
        // activity sees a fully built screen.
        LoginCache.addAcitvity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the entry here stops the cache from keeping a destroyed activity.
        LoginCache.removeActivity(this);
    }

    /**
     * Initialize the view
     */
    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.login_titleview);
        mEmailEdittext = (EditText) findViewById(R.id.tv_login_username);
        mPasswordEdittext = (EditText) findViewById(R.id.tv_login_password);
        // The key listener lets Enter on the password field submit the form through onKey.
        mPasswordEdittext.setOnKeyListener(this);
        mTitleView.setTitle("Log In");

        // left button
        Button leftButton = UIUtil.getBackButton(this);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTitleView.setLeftView(leftButton);

        // right button
        final TextView rightButton = UIUtil.getTextButton(this, "Log In", R.color.white);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        mTitleView.setRightView(rightButton);
    }

    /**
     * 执行登录操作
     */
    private void login() {
        // The keyboard is hidden before validation, so it also closes when only a validation toast
        // follows.
        InputMethodUtil.hiddenInputMethod(this, mPasswordEdittext);
        String email = mEmailEdittext.getText().toString();
        String password = mPasswordEdittext.getText().toString();

        // Email is checked before password, so a bad email with an empty password shows only the
        // email message.
        if (!StringUtil.validateEmail(email)) {
            CommonUtil.showToast(this, "Please enter a valid email address.");
        } else if (StringUtil.isBlank(password)) {
            CommonUtil.showToast(this, "Please enter your password.");
        } else {
            AccountManager
                    .getInstance(this)
                    .login(this, email, password, new CompleteCallBack() {
                        @Override
                        public void onComplete(boolean success) {
                            UmengUtil.onUmengEvent(LoginActivity.this, "login");
                            // The login type set before this screen opened picks the next step:
                            // normal opens MainActivity, page calls the cache's finishActivity,
                            // and any other value does nothing.
                            if (LoginCache.loginType == LoginCache.LOGIN_TYPE_NORMAL) {
                                Intent intent = new Intent(LoginActivity.this,
                                        MainActivity.class);
                                // MainActivity reads this extra in initData, switches to the home
                                // tab and queries in-app purchases.
                                intent.putExtra("isLogin", true);
                                startActivity(intent);
                            } else if (LoginCache.loginType == LoginCache.LOGIN_TYPE_PAGE) {
                                LoginCache.finishActivity();
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        // Only the key-down event triggers login; onKey also fires on key-up, so without this
        // check one Enter press would log in twice. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // 执行登录操作
            login();
            handled = true;
        }
        return handled;
    }
}
