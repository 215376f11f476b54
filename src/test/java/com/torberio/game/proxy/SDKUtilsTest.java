/*
 * Checks what SDKUtils sends to the server's /client path for each status type, that a splash
 * activity gets only a toast, its main-thread test and its error dialog. awaitStatus awaits a
 * /client request of the given type and hands back that request's fields.
 */
package com.torberio.game.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gartavia.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class SDKUtilsTest extends SdkTestBase {

    /**
     * Returns the first recorded request of that type, so if a type were sent twice in one test
     * only its first report would be checked.
     */
    private static Map<String, String> awaitStatus(String type) throws Exception {
        await(() -> server.received("/client").stream().anyMatch(r -> type.equals(r.fields.get("type"))));
        return server.received("/client").stream().filter(r -> type.equals(r.fields.get("type")))
                .findFirst().get().fields;
    }

    @Test
    public void sendDataReportsTypeProductAndArgs() throws Exception {
        SDKUtils.getInstance().sendData(activity, "pkgCheck");
        Map<String, String> pkgCheck = awaitStatus("pkgCheck");
        assertEquals("xm_product_demo", pkgCheck.get("product"));
        assertEquals("com.gartavia.juhesdk", pkgCheck.get("packageName"));
        assertNull(pkgCheck.get("ext"));

        // A single argument is sent under a field named after the type; for platform it also
        // appears as ext.
        SDKUtils.getInstance().sendData(activity, "devEngine", "unity3d");
        assertEquals("unity3d", awaitStatus("devEngine").get("devEngine"));

        SDKUtils.getInstance().sendData(activity, "platform", "android");
        Map<String, String> platform = awaitStatus("platform");
        assertEquals("android", platform.get("platform"));
        assertEquals("android", platform.get("ext"));
        // The server answers /client with result true, which the GameProxy log shows as Handle
        // Result = true.
        await(() -> ShadowLog.getLogsForTag("GameProxy").stream()
                .anyMatch(log -> log.msg.contains("Type = platform") && log.msg.endsWith("Handle Result = true")));
    }

    @Test
    public void splashScreenOnlyShowsTheToast() throws Exception {
        // On the splash activity, sendData shows a toast mentioning Splash and sends no request.
        XMSplashActivity splash = Robolectric.buildActivity(XMSplashActivity.class).setup().get();
        SDKUtils.getInstance().sendData(splash, "pkgCheck");
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Splash"));
        assertTrue(server.received("/client").isEmpty());
    }

    @Test
    public void devEngineIsJavaWithoutAnEngine() throws Exception {
        // With no game engine found, the reported engine is java.
        SDKUtils.getInstance().sendDevEngine(activity);
        Map<String, String> devEngine = awaitStatus("devEngine");
        assertEquals("java", devEngine.get("devEngine"));
        assertEquals("xm_product_demo", devEngine.get("product"));
    }

    @Test
    public void isMainThreadTellsTheThreads() throws Exception {
        // Robolectric runs the test on the main looper thread, and a new Thread is not that
        // thread; join makes the worker's write to the array visible here.
        assertTrue(SDKUtils.getInstance().isMainThread());
        boolean[] onWorker = {true};
        Thread worker = new Thread(() -> onWorker[0] = SDKUtils.getInstance().isMainThread());
        worker.start();
        worker.join();
        assertFalse(onWorker[0]);
    }

    @Test
    public void errorDialogShowsTheMessage() throws Exception {
        SDKUtils.showErrorDialog(activity, "网络错误");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络错误", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
