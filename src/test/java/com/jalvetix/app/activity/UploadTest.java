/*
 * Drives ImageGrid's sharing end to end against the StandInServer from TestSupport.server(), after
 * setUp has cleared earlier state with TestSupport.reset(). Each test calls logIn to save an
 * ObviTro token and a Twitter token, each one either obtained through the OAuth redirects or the
 * literal "never-issued". It then saves a photo with TestSupport.savePhoto and shares it through
 * share(). It polls the PhotoStorage.Photo kept for that path with TestSupport.waitFor until the
 * uploads settle, then reads Photo.results (service name to link) and Photo.services to check what
 * the Share or View button offers next. list() finds the ListView inside the popup that View
 * opens.
 */
package com.jalvetix.app.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvetix.app.App;
import com.jalvetix.app.PhotoStorage;
import com.jalvetix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import standin.StandInServer;
import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.server();
    }

    /** Logs in as the login screens do, without their screens. */
    static void logIn(boolean obvitroIssued, boolean twitterIssued) throws Exception {
        // Keeps the text after "code=" in what TestSupport.redirect returns for the authorize URL;
        // if that text holds no code, split gives one element and [1] throws
        // ArrayIndexOutOfBoundsException.
        String code = TestSupport.redirect(System.getProperty("obvitro.api.url")
                + "/oauth/authorize?redirect_uri=jalvetix://oauth").split("code=")[1];
        // With obvitroIssued false, the literal "never-issued" is saved in place of the code, and
        // the tests use this to make the ObviTro upload fail.
        App.the.saveObvitroToken(obvitroIssued ? code : "never-issued");
        // A Twitter token is saved either way, so both services look logged in; only whether the
        // server issued the token differs.
        if (!twitterIssued) {
            TwitterLogin.saveToken(new AccessToken("never-issued", "secret"));
            return;
        }
        Twitter twitter = TwitterLogin.twitter_no_auth();
        // The steps run in OAuth 1.0a order: a request token for the callback URL, then its
        // authentication URL followed to the callback, then the oauth_verifier from that URL
        // traded for the access token that is saved.
        RequestToken requestToken = twitter.getOAuthRequestToken(TwitterLogin.CALLBACK_URL);
        String redirect = TestSupport.redirect(requestToken.getAuthenticationURL());
        TwitterLogin.saveToken(twitter.getOAuthAccessToken(requestToken, redirect.split("oauth_verifier=")[1]));
    }

    /** The gallery with the ObviTro and Twitter buttons on and the photo shared. */
    static ImageGrid share(String path) {
        // setup() takes the activity through create, start and resume, so the buttons and the grid
        // exist before the clicks.
        ImageGrid grid = Robolectric.buildActivity(ImageGrid.class).setup().get();
        grid.findViewById(R.id.ee_button).performClick();
        grid.findViewById(R.id.tw_button).performClick();
        // Share is tapped before the first grid item, and the assertion below checks that this
        // order starts sharing.
        grid.shareButton.performClick();
        grid.gridView.performItemClick(null, 0, 0);
        assertEquals("Sharing...", grid.shareButton.getText().toString());
        return grid;
    }

    /**
     * Depth-first search for the first ListView in a view tree, returning null when there is none;
     * a leaf that is neither a ListView nor a ViewGroup fails the loop test at once.
     */
    static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void sharedToEachServiceThenViewOffersEachLink() throws Exception {
        logIn(true, true);
        String path = TestSupport.savePhoto();
        ImageGrid grid = share(path);
        final PhotoStorage.Photo photo = PhotoStorage.getInstance().get(path);
        // Two results mean both uploads reported a link.
        TestSupport.waitFor(() -> photo.results.size() == 2);
        // Fetches the ObviTro link and compares what it serves, byte for byte, with the saved
        // file.
        try (InputStream served = new URL(photo.results.get("obvitro")).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(path)), served.readAllBytes());
        }
        String twitter = photo.results.get("twitter");
        // The id is the text after "/status/", which is 8 characters long: ".../status/42" gives
        // 42, and that must be a status the server holds. The link itself is the failure message.
        assertTrue(twitter, server.statuses.containsKey(Long.parseLong(twitter.substring(twitter.lastIndexOf("/status/") + 8))));

        // A second tap on the shared photo turns the button into View.
        grid.gridView.performItemClick(null, 0, 0);
        assertEquals("View", grid.shareButton.getText().toString());
        grid.shareButton.performClick();
        ListView menu = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        String[] titles = new String[2];
        for (int i = 0; i < 2; i++) {
            MenuItem item = (MenuItem) menu.getAdapter().getItem(i);
            titles[i] = item.getTitle().toString();
            // The test doesn't assume a menu order: the title picks the service whose link the
            // browser intent must carry.
            String service = titles[i].equals("on ObviTro") ? "obvitro" : "twitter";
            menu.performItemClick(menu.getChildAt(i), i, i);
            Intent browser = shadowOf(grid).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(photo.results.get(service), browser.getDataString());
            if (i == 0) grid.shareButton.performClick();
        }
        // Sorted, so the check holds whichever order the menu shows.
        Arrays.sort(titles);
        assertArrayEquals(new String[] {"on ObviTro", "on Twitter"}, titles);
    }

    @Test
    public void aFailedServiceIsDroppedAndViewOpensTheOtherLinkAtOnce() throws Exception {
        logIn(true, false);
        String path = TestSupport.savePhoto();
        ImageGrid grid = share(path);
        final PhotoStorage.Photo photo = PhotoStorage.getInstance().get(path);
        // Waits for sharing to end rather than for a result count, since one service fails.
        TestSupport.waitFor(() -> !photo.isSharing());
        // The failed Twitter upload leaves only obvitro among the photo's services.
        assertEquals(Arrays.asList("obvitro"), Arrays.asList(photo.services.toArray()));

        grid.gridView.performItemClick(null, 0, 0);
        // With one link left, View starts the browser intent at once, with no menu.
        grid.shareButton.performClick();
        assertEquals(photo.results.get("obvitro"), shadowOf(grid).getNextStartedActivity().getDataString());
    }

    @Test
    public void whenEveryUploadFailsThePhotoCanBeSharedAgain() throws Exception {
        logIn(false, false);
        String path = TestSupport.savePhoto();
        ImageGrid grid = share(path);
        final PhotoStorage.Photo photo = PhotoStorage.getInstance().get(path);
        // Neither token was issued, so both uploads fail and the photo goes back to local.
        TestSupport.waitFor(photo::isLocal);
        grid.gridView.performItemClick(null, 0, 0);
        // The button offers Share again and is enabled.
        assertEquals("Share", grid.shareButton.getText().toString());
        assertTrue(grid.shareButton.isEnabled());
    }
}
