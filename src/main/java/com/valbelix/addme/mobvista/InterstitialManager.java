package com.valbelix.addme.mobvista;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.NativeAdLoader;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.config.Configuration;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.model.UserModel;
import com.valbelix.lib.utils.Cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Native ads for the interstitial screen. showInterstitial sends com.valbelix.addfriends.interstitial,
 * on which MainActivity opens InterstitialActivity.
 */
public class InterstitialManager implements NativeAdLoader.Listener {
    private static InterstitialManager instance = null;

    private final NativeAdLoader mLoader = new NativeAdLoader(this);
    private List<Campaign> mCampaigns = new ArrayList<Campaign>();
    private boolean mLoading = false;

    // Set by the launch interstitial, so that closing it offers RemoveAdActivity once.
    private boolean mRemoveAdPending = false;

    private InterstitialManager() {
    }

    public static InterstitialManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new InterstitialManager();
                }
            }
        }
        return instance;
    }

    public void preloadMobVistaNative() {
        if (!mLoading) {
            mLoading = true;
            mLoader.load();
        }
    }

    @Override
    public void onAdLoaded(List<Campaign> campaigns) {
        mLoading = false;
        mCampaigns = campaigns;
    }

    public List<Campaign> getNativeAd() {
        return mCampaigns;
    }

    /**
     * VIPs see no ads. Without loaded campaigns nothing is shown and a load starts for the next time.
     */
    public void showInterstitial(Context context, boolean launch) {
        if (isVip(context)) {
            return;
        }
        if (mCampaigns.isEmpty()) {
            preloadMobVistaNative();
            return;
        }
        mRemoveAdPending = launch;
        AddMeApplication.sendLocalBroadcast(new Intent("com.valbelix.addfriends.interstitial"));
    }

    public void adShowed() {
        Cache cache = Cache.getInstance(AddMeApplication.getInstance());
        cache.setPrefInt(Configuration.AD_SHOW_COUNT, cache.getPrefInt(Configuration.AD_SHOW_COUNT, 0) + 1);
    }

    /**
     * The offer leads to Buy VIP, which needs a user: only a logged-in user who is not VIP gets it.
     */
    public boolean showRemoveAd() {
        AccountManager accountManager = AccountManager.getInstance(AddMeApplication.getInstance());
        boolean show = mRemoveAdPending && accountManager.isLogin() && !accountManager.userModel.isVIP;
        mRemoveAdPending = false;
        return show;
    }

    public void registerMobVistaView(View view, List<View> clickViews, Campaign campaign) {
        mLoader.registerView(view, clickViews, campaign);
    }

    public void unregisterMobVistaView() {
        mLoader.unregisterView();
    }

    private boolean isVip(Context context) {
        UserModel userModel = AccountManager.getInstance(context).userModel;
        return userModel != null && userModel.isVIP;
    }
}
