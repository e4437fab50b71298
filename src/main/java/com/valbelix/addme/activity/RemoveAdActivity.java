/*
 * Shows a title bar with a back button and one button that opens BuyVipActivity and closes this
 * screen.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valbelix.addfriends.R;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.TitleView;

/**
 * Offered after an interstitial: ads go away by becoming VIP.
 */
public class RemoveAdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ad);
        TitleView titleView = (TitleView) findViewById(R.id.remove_ad_title);
        titleView.setTitle("Remove Ads");
        Button leftButton = UIUtil.getBackButton(this);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView.setLeftView(leftButton);

        findViewById(R.id.remove_ad_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RemoveAdActivity.this, BuyVipActivity.class));
                // Finishing here removes this offer from the back stack, so backing out of
                // BuyVipActivity does not return to it.
                finish();
            }
        });
    }
}
