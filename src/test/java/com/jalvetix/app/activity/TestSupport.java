/*
 * Helpers shared by the Robolectric tests. reset clears the app's statics, and flush and waitFor
 * bring background and main-thread work to a settled point. jpeg and savePhoto make real photo
 * files, while redirect and server act as a browser and the remote services on a local HTTP
 * server. server() must run before the app reads its URLs.
 */
package com.jalvetix.app.activity;

import android.os.AsyncTask;
import android.os.Looper;

import com.facebook.Session;
import com.jalvetix.app.PhotoStorage;

import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the host's part (waiting, a browser's redirect) and the stand-in server. */
public class TestSupport {

    /** The app keeps its storage in statics, which outlive a test in Robolectric's reused sandbox. */
    public static void reset() throws Exception {
        for (String name : new String[] {"sInstance", "all"}) {
            Field field = PhotoStorage.class.getDeclaredField(name);
            field.setAccessible(true);
            // Nulling both fields means no photos carry over in memory from an earlier test; the
            // next access reads the files again.
            field.set(null, null);
        }
        Session.setActiveSession(null);
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
    public static void flush() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks in the order they were submitted, so this one counts down
        // only after every task queued before it; the assertion fails after 20 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // What the tasks posted to the main thread, such as onPostExecute, runs only when the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main thread's clock on in steps until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds, each moving the looper clock 50 ms and sleeping 20 ms of real time
        // for background threads: up to 25 s of looper time and about 10 s of real time.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    public static byte[] jpeg() throws IOException {
        // A 64x48 RGB image encoded by ImageIO, so the bytes form a real JPEG file.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(Color.ORANGE);
        image.getGraphics().fillRect(0, 0, 64, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }

    /** Saves a photo as Cat mode does and gives its path. */
    public static String savePhoto() throws Exception {
        Thread.sleep(2);
        new CatMode.SavePhotoTask(RuntimeEnvironment.getApplication(), jpeg()).execute();
        flush();
        // Index 0 is the newest photo, the one just saved.
        return PhotoStorage.all().get(0).filePath;
    }

    /** Where a browser sent to this page would be redirected. */
    public static String redirect(String page) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the first Location header comes back, or null if the page
        // sends none.
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    static StandInServer server;

    /**
     * The stand-in server on a free loopback port, started once: twitter4j keeps the first URLs it
     * reads for a RequestToken's authentication URL. Points the app and twitter4j at it.
     */
    public static StandInServer server() throws IOException {
        // Port 0 lets the server choose a free port; the system properties are set again on every
        // call.
        if (server == null) server = new StandInServer(0);
        String base = "http://localhost:" + server.port();
        System.setProperty("obvitro.api.url", base);
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        return server;
    }
}
