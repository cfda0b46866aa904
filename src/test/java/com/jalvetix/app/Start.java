/*
 * Boots the app under Robolectric from a plain main method and prints the first screen as text.
 * main runs the start test through JUnit and turns its result into the exit code. start finds the
 * launcher activity through the package manager, shows it, lets 100 ms of main-thread time pass,
 * then walks the decor view recursively.
 */
package com.jalvetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric, this app's host here, creates App from the manifest and starts and shows
 * the launcher activity; this prints each shown view's class, id and text. Run by the README's
 * start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is loaded by name, so the printout follows the manifest rather than a
        // fixed activity.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("App: " + App.the.getClass().getName() + ", launcher: " + activity.getName());
        // Frames only as the clock moves: the red dot's animation repeats Integer.MAX_VALUE times.
        ShadowChoreographer.setPaused(true);
        Activity shown = Robolectric.buildActivity(activity, launcher).setup().visible().get();
        // Runs the work the activity posted during startup, within the paused clock's 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        print(shown.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Ids print as their resource entry names; a view with no id prints none.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
