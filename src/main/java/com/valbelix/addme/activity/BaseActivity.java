package com.valbelix.addme.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.valbelix.lib.utils.Log;

/**
 * Base of every screen. From API 19 the status bar is translucent, because every title bar
 * reserves a 25dp strip for it.
 */
public class BaseActivity extends FragmentActivity {
    protected Log log = new Log(getClass().getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
