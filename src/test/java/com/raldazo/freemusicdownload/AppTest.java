package com.raldazo.freemusicdownload;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.IOException;

import jamendo.JamendoApiStandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the Jamendo API stand-in once, points the app at it, and starts the app as a launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static JamendoApiStandIn standIn;
    protected ActivityController<MainActivity> app;
    protected MainActivity activity;

    @BeforeClass
    public static void startStandIn() throws IOException {
        if (standIn == null) {
            standIn = new JamendoApiStandIn(JamendoApiStandIn.CATALOGUE, 0);
            System.setProperty("jamendo.api.url", "http://127.0.0.1:" + standIn.getPort());
        }
    }

    @Before
    public void startApp() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
    }

    /** Runs the main looper until a task's onPostExecute has hidden the view, for ten seconds at most. */
    protected static void waitUntilGone(View view) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && view.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
