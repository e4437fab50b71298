/*
 * Wraps the Tapjoy SDK: connect sets it up for a logged-in user and tags the user ID, and a single
 * offerwall placement is preloaded, tracked through status, and shown. The manager is itself the
 * connect, placement and video listener, so the SDK's callbacks update status and autoShow, which
 * showOffwall then reads. autoShow marks a pending request to show: the content is shown as soon
 * as onContentReady fires, or the user gets a toast when the request fails or returns no content.
 * When the offerwall is dismissed, the current user is refreshed through AccountManager.
 */
package com.valbelix.addme.manager;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.model.UserModel;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.Log;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * TAPJOY 管理类
 * 
 */
public class TapJoyManager implements TJConnectListener, TJPlacementListener, TJPlacementVideoListener {
    private static final String TAG = "TapJoyManager";
    private static TapJoyManager instance = null;

    /**
     * status becomes LOADING in preloadOfferwall and then LOADED or FAILED from the request
     * callbacks; nothing sets it back to IDLE.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_LOADED = 2;
    private static final int STATUS_FAILED = 3;

    /**
     * Holds the context from the latest preload, so SDK callbacks can post toasts to its UI thread
     * without keeping that context alive.
     */
    private WeakReference<Context> contextReference;

    /**
     * Set only by connect, and only when logged in; while it is null, onConnectSuccess skips
     * tagging the user ID.
     */
    private Context appContext;

    private TJPlacement offerwallPlacement = null;

    // offerwallPlacement当前的状态
    private int status = STATUS_IDLE;

    // 是否自动显示Offerwall(预加载完成后，立即显示Offerwall)
    private boolean autoShow = false;

    private TapJoyManager() {
    }

    public static TapJoyManager getInstance() {
        if (instance == null) {
            synchronized (TapJoyManager.class) {
                if (instance == null) {
                    instance = new TapJoyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when no user is logged in, so Tapjoy is connected here only by a call made
     * after login.
     */
    public void connect(Context context) {
        if (AccountManager.getInstance(context).isLogin()) {
            appContext = context.getApplicationContext();
            UserModel userModel = AccountManager.getInstance(context).userModel;

            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");

            Tapjoy.connect(context.getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", connectFlags,
                    this);
            Tapjoy.setDebugEnabled(false);

            // The user ID is set here and again in onConnectSuccess, once the SDK reports that it
            // is connected.
            if (userModel != null)
                Tapjoy.setUserID(String.valueOf(userModel.userId));
        }
    }

    /**
     * offerwallPlacement的预加载
     */
    public void preloadOfferwall(Context context) {
        // Each call replaces the previous placement; showOffwall checks readiness only on the
        // newest one.
        offerwallPlacement = new TJPlacement(context, "BuyCoin", this);
        offerwallPlacement.setVideoListener(this);
        offerwallPlacement.requestContent();
        status = STATUS_LOADING;
        contextReference = new WeakReference<Context>(context);
    }

    /**
     * LOADED with ready content shows at once. LOADING only marks autoShow and waits. LOADED
     * without ready content, IDLE or FAILED all fall through to a new preload with autoShow set.
     * For example, after a failed request the next tap reloads, and the content then opens from
     * onContentReady.
     */
    public void showOffwall(Context context) {
        if (status == STATUS_LOADED) {
            if (offerwallPlacement != null && offerwallPlacement.isContentReady()) {
                offerwallPlacement.showContent();
                autoShow = false;
                return;
            } else {
                // 未预加载完成, 重新加载
                Log.d(TAG, "Not ready, load again");
            }
        } else if (status == STATUS_LOADING) {
            // No new request is made; the one in flight shows the content through onContentReady.
            autoShow = true;
            Toast.makeText(context, "Loading...", Toast.LENGTH_SHORT).show();
            return;
        }
        autoShow = true;
        preloadOfferwall(context);
        Toast.makeText(context, "Loading...", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectSuccess() {
        Log.d(TAG, "onConnectSuccess");
        if (appContext != null) {
            Context context = appContext;
            if (AccountManager.getInstance(context).isLogin()) {
                UserModel userModel = AccountManager.getInstance(context).userModel;
                if (userModel != null) {
                    Tapjoy.setUserID(String.valueOf(userModel.userId));
                }
            }
        }
    }

    @Override
    public void onConnectFailure() {
        Log.d(TAG, "onConnectFailure");
    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        Log.d(TAG, "onRequestSuccess");
        // A request that returns no content clears autoShow, so a content-ready callback that
        // arrives later does not open the offerwall when nobody is waiting for it.
        if (autoShow && !placement.isContentAvailable()) {
            Context context = contextReference.get();
            // The toast is posted only when the preload context was an Activity that is still
            // reachable; in any other case the user sees nothing.
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showToast(context, "No offer available, please try again later");
                    }
                });
            }
            autoShow = false;
        }
        // LOADED does not mean the content is ready, which is why showOffwall also checks
        // isContentReady.
        status = STATUS_LOADED;
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        Log.d(TAG, "onRequestFailure");
        if (autoShow) {
            Context context = contextReference.get();
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showToast(context, "Load offerwall failed, please try again");
                    }
                });
            }
            autoShow = false;
        }
        // FAILED makes the next showOffwall fall through and start a new preload.
        status = STATUS_FAILED;
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        Log.d(TAG, "onContentReady");
        // Content is shown on readiness only when the user asked. Otherwise it waits for
        // showOffwall. The request is answered then, so a later preload does not show it again.
        if (autoShow) {
            placement.showContent();
            autoShow = false;
        }
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        Log.d(TAG, "onContentShow");
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        Log.d(TAG, "onContentDismiss");
        // Uses the application instance rather than the stored contexts, so the refresh does not
        // depend on the Activity that showed the offerwall.
        AccountManager.getInstance(AddMeApplication.getInstance()).refrehsUser(AddMeApplication.getInstance(), null);
    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        Log.d(TAG, "onPurchaseRequest");
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
        Log.d(TAG, "onRewardRequest");
    }

    @Override
    public void onVideoStart(TJPlacement placement) {
        Log.d(TAG, "onVideoStart");
    }

    @Override
    public void onVideoComplete(TJPlacement placement) {
        Log.d(TAG, "onVideoComplete");
    }

    @Override
    public void onVideoError(TJPlacement placement, String error) {
        Log.d(TAG, "onVideoError");
    }
}
