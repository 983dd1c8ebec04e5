/*
 * Runs one activity of the app's manifest under Robolectric, with native graphics, against the
 * local BackendServer. It prints the class of the activity left on top and every text under its
 * window, then writes a PNG of that screen. System properties set the activity class, its string
 * extras, how long the app runs and where the picture goes.
 */
package com.prisavan;

import android.app.Activity;
import android.content.Intent;


import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs an activity of the manifest under Robolectric against the backend stand-in, prints
 * what the screen shows and saves a PNG of it. -Dactivity=class (default: the launcher),
 * -Dextras=key=value,key=value, -Dseconds=N (how long the app runs), -Dpng=path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        BackendServer.start();
        String name = System.getProperty("activity", "com.prisavan.loginandregister.SplashActivity");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        String extras = System.getProperty("extras", "");
        // An empty property splits into one empty string, and a pair with no '=' or a leading '='
        // has eq <= 0, so both are skipped. Only the first '=' splits a pair, so "a=b=c" gives the
        // key "a" the value "b=c"; every extra is put as a String.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // Whole seconds become milliseconds, so the default "6" gives 6000; a value that is not a
        // whole number makes parseLong throw and fails the run.
        long millis = Long.parseLong(System.getProperty("seconds", "6")) * 1000;
        // The condition never holds, so the app always runs the full time and the activity on top
        // at the end is the one reported.
        Activity shown = Screens.runUntil(Screens.start(cls, intent), millis, a -> false);
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : Screens.texts(shown.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        String png = System.getProperty("png", "target/screen.png");
        Screens.screenshot(shown, png);
        System.out.println("Picture: " + png);
    }
}
