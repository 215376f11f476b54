package com.gartavia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.gartavia.standin.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server once, points the JVM's http proxy at it, and gives each test an Activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static StandInServer server;

    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new StandInServer(0);
        }
        server.useAsProxy();
        server.clearFailures();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until condition holds, for 10 seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, so that anything that would be sent is. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for a shown dialog with that title. */
    public static AlertDialog awaitDialog(String title) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
