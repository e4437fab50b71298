/*
 * Reads the campaigns from InterstitialManager once, in onCreate, and cycles through them in an
 * InterstitialView whose buttons call back into this activity. Closing finishes the activity and
 * sends SHOW_REMOVE_AD. Install opens the campaign's store page. onDestroy releases the ad view
 * registration in every case.
 */
package com.valbelix.addme.mobvista;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mobvista.msdk.out.Campaign;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.config.BRAction;
import com.valbelix.addme.view.InterstitialView;

import java.util.List;

/**
 * Shows the loaded campaigns one at a time; refresh shows the next one. Closing asks MainActivity to
 * offer RemoveAdActivity.
 */
public class InterstitialActivity extends Activity implements InterstitialView.InterstitialListener {
    private InterstitialView mInterstitialView;
    private List<Campaign> mCampaigns;
    private int mIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCampaigns = InterstitialManager.getInstance().getNativeAd();
        // Finishes before any view is set up; the later callbacks need a non-empty list.
        if (mCampaigns.isEmpty()) {
            finish();
            return;
        }
        mInterstitialView = new InterstitialView(this);
        mInterstitialView.setListener(this);
        setContentView(mInterstitialView);
        mInterstitialView.setCampaign(mCampaigns.get(mIndex));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterstitialManager.getInstance().unregisterMobVistaView();
    }

    @Override
    public void onClickRefresh() {
        // Wraps around: with 3 campaigns, index 2 goes to 0. Since the list was non-empty in
        // onCreate, the size is never 0 here.
        mIndex = (mIndex + 1) % mCampaigns.size();
        mInterstitialView.setCampaign(mCampaigns.get(mIndex));
    }

    @Override
    public void onClickClose() {
        finish();
        // Sent after finish; the receiver decides whether to show the offer.
        AddMeApplication.sendLocalBroadcast(new Intent(BRAction.SHOW_REMOVE_AD));
    }

    @Override
    public void onClickInstall(Campaign data) {
        try {
            // Opens the store page for the campaign's package.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + data.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // When no app handles the link, the error is only printed, and the activity still
            // finishes.
            e.printStackTrace();
        }
        finish();
    }
}
