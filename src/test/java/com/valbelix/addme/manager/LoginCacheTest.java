/*
 * Follows a login that starts on a page that needs an account. Tapping a user on the tag's popular
 * page sets the login type to page and opens sign-up, which leads to login. After a successful
 * login both sign-up screens finish, and the page that asked stays open with nothing new started.
 * Robolectric doesn't start activities, so each next screen is built from the intent its
 * predecessor recorded and checked by next.
 */
package com.valbelix.addme.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.activity.LoginActivity;
import com.valbelix.addme.activity.SearchPopularActivity;
import com.valbelix.addme.activity.SignUpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginCacheTest extends AppTestCase {

    @Test
    public void pageLoginClosesTheSignUpScreens() {
        Intent open = new Intent(app, SearchPopularActivity.class).putExtra("tag", "travel");
        // The page is opened for the tag travel, as it would be from a tag search.
        SearchPopularActivity page = Robolectric.buildActivity(SearchPopularActivity.class, open).setup().get();
        GridView grid = ((PullToRefreshGridView) page.findViewById(R.id.search_popular_gridview)).getRefreshableView();
        // the page starts its load half a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The one popular user for the tag is what the tap below needs.
        waitFor("the popular users", () -> grid.getAdapter().getCount() == 1);
        // A click with no view at position 0 is enough to reach the item's handler.
        grid.performItemClick(null, 0, 0);
        assertEquals(LoginCache.LOGIN_TYPE_PAGE, LoginCache.loginType);

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class,
                next(page, SignUpActivity.class)).setup().get();
        // The title's right button on sign-up leads to the login screen.
        rightButton(signUp.findViewById(R.id.sign_up_title)).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                next(signUp, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.tv_login_username)).setText("emma@example.com");
        ((EditText) login.findViewById(R.id.tv_login_password)).setText("secret1");
        // The login title's right button submits the entered email and password.
        rightButton(login.findViewById(R.id.login_titleview)).performClick();

        waitFor("the login", () -> AccountManager.getInstance(app).isLogin());
        // Both screens opened for the login are closed.
        assertTrue(login.isFinishing());
        assertTrue(signUp.isFinishing());
        // back on the page that asked, not sent home
        assertFalse(page.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static Intent next(Activity from, Class<?> cls) {
        // Takes the recorded intent off the queue and checks its target before handing it on.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View rightButton(View titleView) {
        // The right button is the first child of the title's right view.
        return ((ViewGroup) titleView.findViewById(R.id.title_rightview)).getChildAt(0);
    }
}
