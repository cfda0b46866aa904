/*
 * Runs the Obvitro and Twitter login activities against the local server that TestSupport.server()
 * sets up before each test. Each test takes the browser intent an activity starts and asks the
 * server where that page redirects. It then hands the redirect back through newIntent, as a
 * browser would, and expects the activity to finish with its token saved.
 */
package com.jalvetix.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalvetix.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @Test
    public void obvitroLoginOpensTheAuthorizePageAndKeepsTheCodeOfItsRedirect() throws Exception {
        ActivityController<ObvitroLogin> controller = Robolectric.buildActivity(ObvitroLogin.class).setup();
        // ObvitroLogin opens the authorize page in the browser during setup.
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String redirect = TestSupport.redirect(browser.getDataString());
        assertTrue(redirect, redirect.startsWith("jalvetix://oauth?code="));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        // Saving may finish later, so the test polls for the activity to finish.
        TestSupport.waitFor(() -> controller.get().isFinishing());
        String code = Uri.parse(redirect).getQueryParameter("code");
        assertEquals(code, App.the.getObvitroToken());
        assertEquals(code, App.obvitroAPI.accessToken);
    }

    @Test
    public void twitterLoginSavesTheAccessTokenOfTheVerifiedRedirect() throws Exception {
        ActivityController<TwitterLogin> controller = Robolectric.buildActivity(TwitterLogin.class).setup();
        // The request token is fetched before the browser starts, so the intent appears only after
        // polling.
        TestSupport.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        String redirect = TestSupport.redirect(shadowOf(controller.get()).getNextStartedActivity().getDataString());
        assertTrue(redirect, redirect.startsWith(TwitterLogin.CALLBACK_URL + "?oauth_token="));
        // No token may exist until the redirect has been verified.
        assertNull(TwitterLogin.getToken());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        TestSupport.waitFor(() -> controller.get().isFinishing());
        assertNotNull(TwitterLogin.getToken());
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twitterLoginRecreatedWhileInTheBrowserVerifiesTheRedirect() throws Exception {
        ActivityController<TwitterLogin> first = Robolectric.buildActivity(TwitterLogin.class).setup();
        TestSupport.waitFor(() -> shadowOf(first.get()).peekNextStartedActivity() != null);
        String redirect = TestSupport.redirect(shadowOf(first.get()).getNextStartedActivity().getDataString());
        Bundle state = new Bundle();
        // The first activity saves its state and is destroyed while the browser would be showing
        // the page.
        first.pause().stop().saveInstanceState(state).destroy();

        ActivityController<TwitterLogin> controller = Robolectric.buildActivity(TwitterLogin.class).setup(state);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        TestSupport.waitFor(() -> controller.get().isFinishing());
        assertNotNull(TwitterLogin.getToken());
        // The recreated activity must work from the saved state and must not open the browser
        // again.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void twitterLoginWithTheServerDownToastsTheErrorAndCloses() throws Exception {
        // Binding to port 0 picks a free port, and closing it leaves a port nobody listens on, so
        // the request-token call is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // Only the request-token URL changes; the server() call in setUp sets it back before the
        // next test.
        System.setProperty("twitter4j.oauth.requestTokenURL", "http://localhost:" + closed.getLocalPort() + "/oauth/request_token");
        TwitterLogin login = Robolectric.buildActivity(TwitterLogin.class).setup().get();
        TestSupport.waitFor(login::isFinishing);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(TwitterLogin.getToken());
    }
}
