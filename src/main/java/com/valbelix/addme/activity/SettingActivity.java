/*
 * Builds the settings screen with a back button and two rows that share one click handler: one
 * opens the terms page in WebActivity, the other logs the user out and returns to MainActivity.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.api.BaseApi;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.TitleView;
import com.valbelix.lib.utils.UmengUtil;

/**
 * Settings: the terms page and log out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mTitleView = (TitleView) findViewById(R.id.setting_title);
        mTitleView.setTitle("Settings");
        Button leftButton = UIUtil.getBackButton(this);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTitleView.setLeftView(leftButton);

        findViewById(R.id.setting_terms).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_terms: {
                Intent intent = new Intent(this, WebActivity.class);
                // The terms page is loaded from the /terms path on the API host, and its title is
                // passed alongside as an extra.
                intent.putExtra("url", BaseApi.API_HOST + "/terms");
                intent.putExtra("title", "Terms of Service");
                startActivity(intent);
            }
            // The break sits after the case's block but still ends the case.
            break;
            case R.id.setting_logout: {
                // Logging out runs before the broadcast, so receivers such as AllFragment's, which
                // reload on it, already see no logged-in user.
                AccountManager.getInstance(this).logout(this);
                UmengUtil.onUmengEvent(this, "logout");
                // The same broadcast BaseApi sends when a token expires.
                AddMeApplication.sendLocalBroadcast(new Intent("com.addfriends.logout"));
                // MainActivity is singleTask, so this returns to it and clears this screen.
                Intent intent = new Intent(this, MainActivity.class);
                // The "isLogout" extra tells MainActivity that this start comes from logging out.
                intent.putExtra("isLogout", true);
                startActivity(intent);
            }
            break;
        }
    }
}
