/*
 * Checks JuHeDeviceInfo's operator name, network status and device id. Each test sets Robolectric
 * shadow state for telephony, connectivity and settings on the test activity, then reads the
 * result back through the shared instance.
 */
package com.gartavia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.gartavia.SdkTestBase;
import com.gartavia.utils.JuHeConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

public class JuHeDeviceInfoTest extends SdkTestBase {

    private final JuHeDeviceInfo info = JuHeDeviceInfo.instance();

    @Test
    public void netIspNamesTheOperator() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Each SIM operator code is paired with the name expected for it, and a code not in the
        // table gives UNKNOWN. The code also serves as the assertion message, so a failure names
        // it.
        String[][] cases = {{"46000", "中国移动"}, {"46002", "中国移动"}, {"46007", "中国移动"},
                {"46001", "中国联通"}, {"46003", "中国电信"}, {"31026", "UNKNOWN"}};
        for (String[] c : cases) {
            shadowOf(telephony).setSimOperator(c[0]);
            assertEquals(c[0], c[1], info.getNetIsp(activity));
        }
    }

    /**
     * The network is always marked available; its detailed state and its state both follow
     * connected.
     */
    private static NetworkInfo network(int type, int subtype, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void networkStatusFollowsTheConnectedNetwork() {
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(null);
        assertEquals(JuHeConstants.NETWORK_NONE, info.getNetworkStatus(activity));

        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, 0, true);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setActiveNetworkInfo(wifi);
        assertEquals(JuHeConstants.NETWORK_WIFI, info.getNetworkStatus(activity));

        // Wi-Fi is registered as disconnected so that only the mobile network is connected during
        // the cases below.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, 0, false));
        // Subtype to generation: LTE gives 4G, UMTS and HSPAP give 3G, GPRS and EDGE give 2G. The
        // expected text is the number followed by G.
        int[][] cases = {{TelephonyManager.NETWORK_TYPE_LTE, 4}, {TelephonyManager.NETWORK_TYPE_UMTS, 3},
                {TelephonyManager.NETWORK_TYPE_HSPAP, 3}, {TelephonyManager.NETWORK_TYPE_GPRS, 2},
                {TelephonyManager.NETWORK_TYPE_EDGE, 2}};
        for (int[] c : cases) {
            NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, c[0], true);
            connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
            connectivity.setActiveNetworkInfo(mobile);
            assertEquals(c[1] + "G", info.getNetworkStatus(activity));
        }
    }

    /** The code reads android_id through Settings.System, which a device forwards to Secure and Robolectric does not. */
    private void setAndroidId(String id) {
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void imeiTakesAndroidIdAndKeepsTheFirstIdFound() {
        setAndroidId("a1b2c3d4");
        assertEquals("a1b2c3d4", info.getImei(activity));
        // Once an id has been found, a new android_id is ignored. The test clears the
        // SJJH_DEVICE_ID preferences before it expects a different id.
        setAndroidId("ffff0001");
        assertEquals("a1b2c3d4", info.getImei(activity));

        activity.getSharedPreferences("SJJH_DEVICE_ID", Context.MODE_PRIVATE).edit().clear().commit();
        // With no android_id, a random id in lowercase 8-4-4-4-12 hex form is made, and the next
        // call returns that same id.
        setAndroidId(null);
        String random = info.getImei(activity);
        assertTrue(random, random.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(random, info.getImei(activity));
    }
}
