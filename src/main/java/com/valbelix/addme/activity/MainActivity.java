/*
 * Runs the three-tab main screen and the app-wide work started from it. onCreate updates stored
 * counters, builds the tab fragments, starts in-app billing setup, may show a rating prompt and
 * registers a local broadcast receiver for ad and billing actions. Tab changes go from the radio
 * group listener to changeTab, which hides the shown fragment and adds or shows the target. Once
 * billing setup succeeds, owned VIP and coin purchases are reported to the server, and coin
 * purchases are consumed after all of them are confirmed. Flags from login, logout, register and
 * edit arrive through onNewIntent.
 */
package com.valbelix.addme.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mobvista.msdk.out.Campaign;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.billingutil.IabHelper;
import com.valbelix.addme.billingutil.IabResult;
import com.valbelix.addme.billingutil.Inventory;
import com.valbelix.addme.billingutil.Purchase;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.ActivityManager;
import com.valbelix.addme.manager.CoinManager;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.manager.RateManager;
import com.valbelix.addme.manager.TapJoyManager;
import com.valbelix.addme.mobvista.InterstitialActivity;
import com.valbelix.addme.mobvista.InterstitialManager;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.IAP;
import com.valbelix.addme.util.DialogUtil;
import com.valbelix.addme.util.StringUtil;
import com.valbelix.lib.utils.Cache;
import com.valbelix.lib.utils.Log;
import com.valbelix.lib.utils.UmengUtil;
import com.umeng.analytics.AnalyticsConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {

    // Tab选择框
    private RadioGroup mMainRadioGroup;
    // 首页
    private RadioButton mHomeRadioButton;
    // 搜索
    private RadioButton mSearchRadioButton;
    // 我
    private RadioButton mMeRadioButton;

    // Fragment
    private ArrayList<Fragment> mFragmentList;
    /**
     * This fragment is the one on screen. It stays null until the first changeTab, and the next
     * switch hides it.
     */
    private Fragment mCurrentFragment;

    // 当前Tab
    private int mCurrentIndex;

    /**
     * Created and registered in onCreate and unregistered in onDestroy.
     */
    private InterstitialReceiver mReceiver;

    /**
     * isLogin and isRegister are set only by initData, which runs from onNewIntent. While onCreate
     * runs they are still false.
     */
    private boolean isLogin;

    private boolean isRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 更新全局参数
        GlobalParams.getInstance(this).updateGlobalParams(this);

        // On the first launch (stored 0) the time is saved as first_day and the count becomes 1.
        // The >= 0 check means a negative stored value is never changed.
        int useCount = Cache.getInstance(this).getPrefInt("use_count", 0);
        if (useCount == 0) {
            Cache.getInstance(this).setPrefLong("first_day", System.currentTimeMillis());
        }
        if (useCount >= 0) {
            Cache.getInstance(this).setPrefInt("use_count", ++useCount);
        }
        // rate_time grows only after showRDialog has started it at 1, and a stored 0 stays 0.
        // Because this runs before showRDialog, a stored 10 becomes 11 before the check there.
        int rateCount = Cache.getInstance(this).getPrefInt("rate_time", 0);
        if (rateCount > 0) {
            Cache.getInstance(this).setPrefInt("rate_time", ++rateCount);
        }

        // initView must come first: initFragment checks the home button, and only the listener set
        // in initView turns that into a changeTab call.
        initView();
        // 加载Fragment
        initFragment(savedInstanceState);

        // 初始化内购
        initIap();

        showRDialog();

        // The receiver must be assigned before register(), because register() passes the mReceiver
        // field rather than the receiver itself.
        mReceiver = new InterstitialReceiver();
        mReceiver.register();

        // 初始化插页广告
        InterstitialManager.getInstance().preloadMobVistaNative();
        // 显示第一个插页广告
        showInterstitialAd();

        // 初始化TapJoy
        TapJoyManager.getInstance().connect(this);

        // 友盟加密
        AnalyticsConfig.enableEncrypt(true);

        // The launch count is increased after showInterstitialAd has read it. Launches one and two
        // read 0 and 1 and show no ad, so the first ad comes on the third launch, which reads 2.
        int count = Cache.getInstance(this).getPrefInt("launch_count", 0);
        Cache.getInstance(this).setPrefInt("launch_count", ++count);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is reused, its intent extras are handled here and nowhere else.
        initData(intent);
        showInterstitialAd();
        ActivityManager.getInstace().update(this);
        TapJoyManager.getInstance().connect(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper is disposed only if setup finished. If dispose throws because an async
        // operation is running, mHelper stays set.
        if (mHelper != null) {
            if (setUp) {
                try {
                    mHelper.dispose();
                    mHelper = null;
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            } else {
                mHelper = null;
            }
        }

        if (mReceiver != null) {
            AddMeApplication.unregisterLocalReceiver(mReceiver);
        }
    }

    private void showInterstitialAd() {
        final int count = Cache.getInstance(this).getPrefInt("launch_count", 0);
        // The 2000 ms delay is posted on the radio group view, so the ad request runs on the main
        // thread.
        if (count >= 2) {
            mMainRadioGroup.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InterstitialManager.getInstance().showInterstitial(MainActivity.this, true);
                }
            }, 2000);
        }
    }

    private void initData(Intent intent) {
        // Each missing extra reads as false, so a plain relaunch changes no tab.
        isLogin = intent.getBooleanExtra("isLogin", false);
        boolean isLogout = intent.getBooleanExtra("isLogout", false);
        isRegister = intent.getBooleanExtra("isRegister", false);
        boolean isEdit = intent.getBooleanExtra("isEdit", false);
        // 登录、登出或注册后回到首页
        if (isLogin || isLogout || isRegister) {
            mHomeRadioButton.setChecked(true);

            // After registering, the home tab is selected and the VIP purchase screen opens on top
            // of it.
            if (isRegister) {
                startActivity(new Intent(this, BuyVipActivity.class));
            }
            // 查询内购
            if (isLogin) {
                // queryIap does nothing unless billing setup has finished. If setup is still
                // pending, its callback runs the query instead.
                queryIap();
            }
        }

        // isEdit is checked last, so an intent with both isLogin and isEdit ends on the Me tab.
        if (isEdit) {
            mMeRadioButton.setChecked(true);
        }
    }

    private void initView() {
        mMainRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_main);
        mHomeRadioButton = (RadioButton) findViewById(R.id.radiobutton_home);
        mSearchRadioButton = (RadioButton) findViewById(R.id.radiobutton_search);
        mMeRadioButton = (RadioButton) findViewById(R.id.radiobutton_me);

        mMainRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int id) {
                        // Choosing Me while logged out re-checks the previous tab by
                        // mCurrentIndex, which fires this listener again and calls changeTab on
                        // the same index. It then opens sign-up and returns before the changeTab
                        // below.
                        switch (id) {
                            case R.id.radiobutton_home:
                                UmengUtil.onUmengEvent(MainActivity.this, "click_tab_home");
                                mCurrentIndex = 0;
                                mMainRadioGroup
                                        .setBackgroundResource(R.mipmap.ic_home_selected_bg);
                                break;
                            case R.id.radiobutton_search:
                                UmengUtil.onUmengEvent(MainActivity.this, "click_tab_search");
                                mCurrentIndex = 1;
                                mMainRadioGroup
                                        .setBackgroundResource(R.color.barbg);
                                break;
                            case R.id.radiobutton_me:
                                if (!AccountManager.getInstance(MainActivity.this).isLogin()) {
                                    resetRadioButton();
                                    // 设置Activity需要跳转的页面
                                    LoginCache.loginType = LoginCache.LOGIN_TYPE_NORMAL;
                                    startActivity(new Intent(MainActivity.this, SignUpActivity.class));
                                    return;
                                } else {
                                    UmengUtil.onUmengEvent(MainActivity.this, "click_tab_me");
                                    mCurrentIndex = 2;
                                    mMainRadioGroup
                                            .setBackgroundResource(R.color.barbg);
                                }
                                break;
                        }
                        // 设置页面跳转
                        changeTab(mCurrentIndex);
                    }
                });
    }

    /**
     * 初始化Fragment
     */
    private void initFragment(Bundle savedInstanceState) {
        // List positions match the tab indexes used by the listener: 0 home, 1 search, 2 me.
        mFragmentList = new ArrayList<Fragment>(3);
        mFragmentList.add(new HomeFragment());
        mFragmentList.add(new SearchFragment());
        mFragmentList.add(new MeFragment());

        // Checking the home button fires the listener, which calls changeTab(0) and shows the
        // first fragment.
        mHomeRadioButton.setChecked(true);
    }

    /**
     * 切换Tab
     *
     * @param index
     */
    private void changeTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        if (mCurrentFragment != null) {
            // 隐藏前一个页面
            ft.hide(mCurrentFragment);
        }
        // 取得当前要跳转的页面
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(mFragmentList.get(index).getClass().getName());
        // A fragment found under its class-name tag is preferred over the list's instance. After
        // the activity is recreated, the fragment manager's restored copy is reused instead of
        // adding a second one.
        if (fragment == null) {
            fragment = mFragmentList.get(index);
        }
        mCurrentFragment = fragment;
        // 判断当前页面是否已经添加
        if (!fragment.isAdded()) {
            // The tag is the class name, matching the lookup above.
            ft.add(R.id.fragment_main, fragment, fragment.getClass().getName());
        } else {
            ft.show(fragment);
        }
        ft.commit();
    }

    /**
     * 页面跳转后，RadioButton需要重置
     */
    private void resetRadioButton() {
        // The button for the tab still recorded in mCurrentIndex is checked again, so a refused
        // switch keeps the previous tab selected.
        switch (mCurrentIndex) {
            case 0:
                mHomeRadioButton.setChecked(true);
                break;
            case 1:
                mSearchRadioButton.setChecked(true);
                break;
            case 2:
                mMeRadioButton.setChecked(true);
                break;
        }
    }

    IabHelper mHelper;

    /**
     * Set to true only by a successful setup. It gates queryIap and dispose in onDestroy.
     */
    private boolean setUp = false;

    /**
     * Called from onCreate and from the receiver's login and refresh actions, and each call
     * assigns a new helper. A failed setup returns and leaves setUp unchanged.
     */
    private void initIap() {
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    return;
                } else {
                    setUp = true;
                    queryIap();
                }
            }
        });
    }

    /**
     * Both fields belong to one coin pass of an inventory query and are reset before each pass, so
     * callbacks from that pass share them.
     */
    private List<Purchase> purchases;

    private int purchasesComplete = 0;


    private void queryIap() {
        // Both login and finished setup are required. Login is checked again inside the callback
        // because the query completes later.
        if (AccountManager.getInstance(this).isLogin() && setUp) {
            try {
                mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        Log.e("onQueryInventoryFinished", "result=" + result.getResponse());
                        if (result.isSuccess()) {
                            log.d("Query Inventory Success");
                            if (AccountManager.getInstance(MainActivity.this).isLogin()) {
                                // 查询VIP
                                if (!AccountManager.getInstance(MainActivity.this).userModel.isVIP &&
                                        !StringUtil.isBlank(GlobalParams.getInstance(MainActivity.this).vipId)) {
                                    // VIP is looked up only for a logged-in user who is not yet
                                    // VIP and only when a VIP product id is set. An owned VIP
                                    // purchase is sent to the server, and on success the user is
                                    // refreshed. This purchase is not consumed.
                                    Purchase p = inv.getPurchase(GlobalParams.getInstance(MainActivity.this).vipId);
                                    // 不为null代表已经购买VIP
                                    if (p != null) {
                                        Log.d("token", p.getToken());
                                        Log.d("message", p.getOrderId() + ":" + p.isAutoRenewing() + ":"
                                                + p.getPurchaseState() + ":" + p.getPurchaseTime());
                                        AddFriendsApi.getInstance(MainActivity.this).order(p.getToken(),
                                                p.getSku(), null, new Callback() {
                                                    @Override
                                                    public void success(JSONObject jsonObject) {
                                                        Log.d("message", jsonObject);
                                                        AccountManager.getInstance(MainActivity.this)
                                                                .refrehsUser(MainActivity.this, null);
                                                    }

                                                    @Override
                                                    public void notice(JSONObject jsonObject, String msg) {
                                                        Log.d("message", jsonObject);
                                                    }

                                                    @Override
                                                    public void failed(Exception e) {
                                                        Log.d("message_error", e);
                                                    }
                                                });
                                    }
                                }

                                // query coins
                                IAP[] iaps = GlobalParams.getInstance(MainActivity.this).iaps;
                                purchases = new ArrayList<>();
                                purchasesComplete = 0;
                                if (iaps != null && iaps.length > 0) {
                                    for (final IAP iap : iaps) {
                                        // Only products the inventory reports as owned are
                                        // collected and sent to the server.
                                        Purchase p = inv.getPurchase(iap.productId);
                                        // 不为null代表购买
                                        if (p != null) {
                                            purchases.add(p);
                                            AddFriendsApi.getInstance(MainActivity.this).order(p.getToken(),
                                                    p.getSku(), null, new Callback() {
                                                        @Override
                                                        public void success(JSONObject jsonObject) {
                                                            log.d("[jsonObject]" + jsonObject);
                                                            // Server confirmations are counted, and consume runs
                                                            // when the count equals the number of owned
                                                            // purchases. With three owned coin purchases, the
                                                            // third confirmation consumes all three and then
                                                            // refreshes coins. A failed call adds nothing to the
                                                            // count, so that pass never consumes.
                                                            purchasesComplete++;
                                                            if (purchases.size() == purchasesComplete) {
                                                                try {
                                                                    mHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                                                                        @Override
                                                                        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                                                                            CoinManager.getInstance(MainActivity.this).refreshCoin(MainActivity.this);
                                                                        }
                                                                    });
                                                                } catch (IabHelper.IabAsyncInProgressException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void notice(JSONObject jsonObject, String msg) {
                                                            Log.d("message", msg + ":" + jsonObject);
                                                            int code = jsonObject.optInt("code");
                                                            // A notice with code 2001 counts as a confirmation,
                                                            // the same as success. Any other code adds nothing.
                                                            if (2001 == code) {
                                                                purchasesComplete++;
                                                                if (purchases.size() == purchasesComplete) {
                                                                    try {
                                                                        mHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                                                                            @Override
                                                                            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                                                                                CoinManager.getInstance(MainActivity.this).refreshCoin(MainActivity.this);
                                                                            }
                                                                        });
                                                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void failed(Exception e) {
                                                            Log.d("message_error", e.toString());
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The billing helper gets the result first, and only results it does not handle go to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void showRDialog() {
        // The prompt needs a logged-in user, isRegister false and RateManager's approval. With the
        // counter bumped in onCreate, it shows when the count is 0 (then stored as 1) and again
        // when it reaches 11, 21 and so on, which is every tenth launch after the first.
        if (AccountManager.getInstance(this).isLogin() && !isRegister && RateManager.getsInstance(this).showRate(this)) {
            int count = Cache.getInstance(this).getPrefInt("rate_time", 0);
            if (count == 0 || count % 10 == 1) {
                if (count == 0) {
                    Cache.getInstance(this).setPrefInt("rate_time", 1);
                }
                // The dialog is posted 500 ms after onCreate instead of being shown immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showRateDialog(MainActivity.this, new DialogUtil.DialogListenerOne() {
                            @Override
                            public void onOk() {
                                try {
                                    // The store page is built from this app's package name. The
                                    // task is marked completed locally right after the store
                                    // opens.
                                    Uri marketUri = Uri.parse(String.format("market://details?id=%s", getPackageName()));
                                    Intent viewIntent = new Intent();
                                    viewIntent.setData(marketUri);
                                    startActivity(viewIntent);// 跳转
                                    RateManager.getsInstance(MainActivity.this).completed(MainActivity.this);
                                    // 完成评分任务
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Twenty seconds later the server is told the rating
                                            // task is done. Any positive coins it returns are
                                            // added with TYPE_TOTAL, while notices and failures
                                            // are ignored.
                                            AddFriendsApi.getInstance(MainActivity.this).finishRateTask(new Callback() {
                                                @Override
                                                public void success(JSONObject jsonObject) {
                                                    int coin = jsonObject.optJSONObject("data").optInt("coins");
                                                    if(coin > 0) {
                                                        CoinManager.getInstance(MainActivity.this).updataCoin(MainActivity.this, coin, CoinManager.TYPE_TOTAL);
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
                                    }, 20 * 1000L);
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                }, 500);
            }
        }
    }

    /**
     * Handles the local broadcasts listed in register() and turns each one into an ad screen, a
     * billing re-setup or the remove-ad screen.
     */
    class InterstitialReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The interstitial screen opens only when the native ad list is non-empty, and
            // adShowed is called right after it starts.
            if ("com.valbelix.addfriends.interstitial".equals(action)) {
                List<Campaign> list = InterstitialManager.getInstance().getNativeAd();
                if (!list.isEmpty()) {
                    Intent interstitialIntent = new Intent(context, InterstitialActivity.class);
                    startActivity(interstitialIntent);
                    InterstitialManager.getInstance().adShowed();
                }
            } else if ("com.valbelix.addfriends.load_ad".equals(action)) {
                InterstitialManager.getInstance().showInterstitial(MainActivity.this, false);
            } else if ("com.addfriends.login".equals(action)) {
                // Login and the refresh action both create a new helper. A successful setup then
                // queries the inventory again.
                initIap();
            } else if ("com.addfriends.refresh_iap".equals(action)) {
                initIap();
            } else if ("com.addfriends.show_remove_ad".equals(action)) {
                if (InterstitialManager.getInstance().showRemoveAd()) {
                    Intent removeAdIntent = new Intent(context, RemoveAdActivity.class);
                    startActivity(removeAdIntent);
                }
            }
        }

        /**
         * These are the same five actions that onReceive handles. The filter is registered through
         * AddMeApplication, which is also used to unregister in onDestroy.
         */
        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.valbelix.addfriends.interstitial");
            filter.addAction("com.valbelix.addfriends.load_ad");
            filter.addAction("com.addfriends.login");
            filter.addAction("com.addfriends.refresh_iap");
            filter.addAction("com.addfriends.show_remove_ad");
            AddMeApplication.registerLocalReceiver(MainActivity.this.mReceiver, filter);
        }
    }
}
