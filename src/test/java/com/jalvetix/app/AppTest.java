/*
 * Checks two App rules against the local server from TestSupport.server(). Startup keeps an
 * Obvitro token the server accepts and clears one it doesn't, and hasService reads a nested
 * services map.
 */
package com.jalvetix.app;

import com.jalvetix.app.activity.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @Test
    public void startKeepsATokenTheServerIssuedAndClearsAnother() throws Exception {
        // The code comes from the Location header the authorize page redirects to, so it is one
        // the server really issued.
        String code = TestSupport.redirect(System.getProperty("obvitro.api.url")
                + "/oauth/authorize?redirect_uri=jalvetix://oauth").split("code=")[1];
        App.the.saveObvitroToken(code);
        // onCreate is called again by hand to rerun the startup check; flush waits for its
        // background work and what that work posted.
        App.the.onCreate();
        TestSupport.flush();
        assertEquals(code, App.the.getObvitroToken());
        assertEquals(code, App.obvitroAPI.accessToken);

        App.the.saveObvitroToken("never-issued");
        App.the.onCreate();
        TestSupport.flush();
        assertNull(App.the.getObvitroToken());
        assertNull(App.obvitroAPI.accessToken);
    }

    @Test
    public void hasServiceOnlyForAnActiveStatusAtTheEndOfEveryLevel() throws Exception {
        assertTrue(App.hasService("twitter", new JSONObject("{user:{services:{twitter:{status:'active'}}}}")));
        assertFalse(App.hasService("twitter", new JSONObject("{user:{services:{twitter:{status:'revoked'}}}}")));
        assertFalse(App.hasService("facebook", new JSONObject("{user:{services:{twitter:{status:'active'}}}}")));
        // A missing services map, or a missing user, gives false rather than throwing.
        assertFalse(App.hasService("twitter", new JSONObject("{user:{}}")));
        assertFalse(App.hasService("twitter", new JSONObject("{}")));
    }
}
