/*
 * Checks the app's HTTP layer against the stub server. An HTML answer and a stopped server both
 * end in the callback's failed path. The device id at the end of the User-Agent comes back the
 * same after its memory and cache copies are cleared, and an expired token logs the user out.
 * Answer records which callback fired and turns a notice into a test failure.
 */
package com.valbelix.addme.api;

import com.android.volley.ParseError;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.config.Configuration;
import com.valbelix.addme.config.Constant;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.lib.utils.Cache;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NetworkTest extends AppTestCase {

    @Test
    public void nonJsonOrNoAnswerEndsInFailed() {
        Answer page = new Answer();
        // The terms page answers HTML, which the JSON parsing rejects with a ParseError.
        BaseApi.getInstance(app).get(BaseApi.API_HOST + "/terms", null, page);
        waitFor("the HTML answer", () -> page.failed != null);
        assertTrue(page.failed instanceof ParseError);

        // With the server stopped, the login request gets no answer and must still reach failed.
        server.stop();
        Answer login = new Answer();
        AddFriendsApi.getInstance(app).login("emma@example.com", "secret1", login);
        waitFor("no answer", () -> login.failed != null);
        assertNull(page.success);
        assertNull(login.success);
    }

    @Test
    public void deviceIdInTheUserAgentOutlivesClearedAppData() throws Exception {
        String agent = BaseApi.getInstance(app).getAuthHeader().get("User-Agent");
        // The device id is the last segment of the User-Agent, after its final slash.
        assertTrue(agent, agent.endsWith("/" + Constant.getUUID(app)));
        clearAppData();
        String id = Constant.getUUID(app);
        // Once both copies are cleared, the id read back must still be 32 lowercase hex digits.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        // the hidden file on external storage still holds it
        clearAppData();
        assertEquals(id, Constant.getUUID(app));
    }

    private void clearAppData() throws Exception {
        // Setting the static sUUID to null through reflection forgets the id held in memory; the
        // target is null because the field is static.
        Field memory = Constant.class.getDeclaredField("sUUID");
        memory.setAccessible(true);
        memory.set(null, null);
        Cache.getInstance(app).removeKey(Configuration.DEVICE_UUID);
    }

    @Test
    public void expiredTokenLogsTheUserOut() {
        login("noah@example.com", "secret1");
        AccountManager account = AccountManager.getInstance(app);
        // the session's header is answered with that user's own data
        Answer me = new Answer();
        AddFriendsApi.getInstance(app).refreshUser(me);
        waitFor("the user", () -> me.success != null);
        // The server answers the session's token with the logged-in user's own data, here Noah's.
        assertEquals("Noah", me.success.optJSONObject("data").optString("name"));

        // The test expects a token of the form expired-<user id> to be answered as expired.
        account.oauthToken = "expired-" + account.userModel.userId;
        Answer again = new Answer();
        AddFriendsApi.getInstance(app).refreshUser(again);
        waitFor("the logout", () -> !account.isLogin());
        assertEquals("Token Expired", ShadowToast.getTextOfLatestToast());
        // Logout must also drop the saved OAUTH preference, not just the in-memory state.
        assertNull(Cache.getInstance(app).getPrefString(Configuration.OAUTH, null));
        // The expired request ends in the logout, never in success.
        assertNull(again.success);
    }

    private static class Answer implements Callback {
        JSONObject success;
        Exception failed;

        @Override
        public void success(JSONObject json) {
            success = json;
        }

        @Override
        public void notice(JSONObject json, String message) {
            // A notice is not expected in any of these requests, so one fails the test at once.
            throw new AssertionError("notice: " + message);
        }

        @Override
        public void failed(Exception e) {
            failed = e;
        }
    }
}
