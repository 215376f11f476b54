package com.gartavia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.os.Looper;

import com.gartavia.standin.StandInServer;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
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
        server.reset();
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

    /** An Activity whose assets serve the given files in place of the packaged ones. */
    public static class ConfigActivity extends Activity {
        final Map<String, String> files = new HashMap<>();
        AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets == null ? super.getAssets() : assets;
        }
    }

    /** @param nameThenXml asset name, then its XML, for each file to replace */
    protected static Activity withAssets(String... nameThenXml) throws IOException {
        ConfigActivity configured = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        for (int i = 0; i < nameThenXml.length; i += 2) {
            configured.files.put(nameThenXml[i], nameThenXml[i + 1]);
        }
        AssetManager real = configured.getAssets();
        configured.assets = mock(AssetManager.class);
        when(configured.assets.open(anyString())).thenAnswer(call -> {
            String xml = configured.files.get(call.getArgument(0));
            return xml == null ? real.open(call.getArgument(0))
                    : new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
        });
        return configured;
    }

    /** A file ending in an APK Signing Block with these id/value pairs and an empty central directory. */
    public static File signedBlockFile(Map<Integer, String> values) throws IOException {
        ByteArrayOutputStream pairs = new ByteArrayOutputStream();
        for (Map.Entry<Integer, String> entry : values.entrySet()) {
            byte[] value = entry.getValue().getBytes(StandardCharsets.UTF_8);
            pairs.write(le(12 + value.length).putLong(4 + value.length).putInt(entry.getKey()).put(value).array());
        }
        long blockSize = pairs.size() + 24;
        ByteBuffer file = le((int) blockSize + 8 + 22).putLong(blockSize).put(pairs.toByteArray()).putLong(blockSize)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII))
                .putInt(0x06054b50).putLong(0).putInt(0).putInt((int) blockSize + 8).putShort((short) 0);
        File apk = File.createTempFile("signed", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), file.array());
        return apk;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
