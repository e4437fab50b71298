package com.valbelix.addme;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;

import com.android.vending.billing.BillingService;
import com.android.volley.RequestQueue;
import com.umeng.analytics.MobclickAgent;
import com.valbelix.addfriends.R;
import com.valbelix.addme.api.VolleyApiClient;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.LoginCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh replacement server on the port that BaseApi.API_HOST names,
 * and the app's singletons cleared, for each test.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {

    private static final String[] SINGLETONS = {"model.GlobalParams", "api.BaseApi",
            "api.AddFriendsApi", "manager.AccountManager", "manager.ActivityManager",
            "manager.RateManager", "manager.CoinManager", "manager.TapJoyManager",
            "manager.TaskManager", "manager.FeatureMeManager", "mobvista.InterstitialManager"};

    protected StubServer server;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        String host = System.getProperty("addme.api.host");
        if (host == null) {
            server = StubServer.start(0);
            System.setProperty("addme.api.host", server.url());
        } else {
            server = StubServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
        }
        for (String name : SINGLETONS) {
            clearStatics(Class.forName("com.valbelix.addme." + name));
        }
        clearStatics(Class.forName("com.valbelix.lib.utils.Cache"));
        // receivers of earlier tests' activities would still hear this test's broadcasts
        clearStatics(LocalBroadcastManager.class);
        LoginCache.loginType = LoginCache.LOGIN_TYPE_NORMAL;
        app = RuntimeEnvironment.getApplication();
        MobclickAgent.events.clear();
    }

    @After
    public void tearDownApp() throws Exception {
        BillingService.setPaid(false);
        // an answer or a photo that comes late would lay out these screens during the next
        // test's set-up, before its application is there
        for (String name : SINGLETONS) {
            clearStatics(Class.forName("com.valbelix.addme." + name));
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the network threads answer. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the first cell of the All page, the feature tile, shows the given layout. */
    protected static void waitForTile(String what, GridView all, int layoutId) {
        waitFor(what, () -> all.getChildCount() > 1
                && all.getChildAt(0).findViewById(layoutId).getVisibility() == View.VISIBLE);
    }

    /** A slow drag, so a scroll settles without a fling. */
    protected static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Logs in through the app's AccountManager, as LoginActivity does. */
    protected void login(String email, String password) {
        AccountManager.getInstance(app).login(app, email, password, null);
        waitFor("login", () -> AccountManager.getInstance(app).isLogin());
    }

    /**
     * Registers n users (prefix0, prefix1, ...) with the given extra form fields, each liked by the
     * next three, so that all of them are popular.
     */
    protected void registerPopular(String prefix, int n, String fields) throws Exception {
        JSONObject[] users = new JSONObject[n];
        for (int i = 0; i < n; i++) {
            users[i] = call("POST", "/v1/account/register", null, "email=" + prefix + i + "%40example.com"
                    + "&password=secret1&age=20&gender=2&name=" + prefix.toUpperCase() + i
                    + "&snapchat_username=" + prefix + i + fields).getJSONObject("data");
        }
        for (int i = 0; i < n; i++) {
            for (int k = 1; k <= 3; k++) {
                call("POST", "/v1/users/" + users[(i + k) % n].getInt("id") + "/likes",
                        users[i].getString("access_token") + "-" + users[i].getInt("id"), "");
            }
        }
    }

    /** Calls the server the way another device would, to arrange what a test needs. */
    protected JSONObject call(String method, String path, String auth, String form)
            throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Waits until the newest started activity is the given screen, and takes it. */
    protected static Intent started(Activity from, Class<?> to) {
        // the started list is shared by all activities; the newest comes first
        waitFor(to.getSimpleName(), () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && to.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The button that a TitleView holds on its right. */
    protected static View titleRight(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.title_rightview)).getChildAt(0);
    }

    private static void clearStatics(Class<?> cls) throws Exception {
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                field.setAccessible(true);
                Object old = field.get(null);
                if (old instanceof VolleyApiClient) {
                    Field queue = VolleyApiClient.class.getDeclaredField("mQueue");
                    queue.setAccessible(true);
                    // an earlier test's answer, delivered late, would act on this test's session
                    ((RequestQueue) queue.get(old)).cancelAll(request -> true);
                    ((RequestQueue) queue.get(old)).stop();
                }
                field.set(null, null);
            }
        }
    }
}
