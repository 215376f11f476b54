/*
 * Collects device and network facts as strings for the caller, through one shared instance from
 * instance(). getImei is the only method that keeps state. It stores the chosen identifier in
 * private SharedPreferences, so later calls return the same value. getNetIsp maps the SIM operator
 * code to a localized name via JuHeResModel, and getNetworkStatus classifies the active connection
 * as Wi-Fi or a mobile generation using JuHeConstants values. The Wi-Fi SSID, MAC address and user
 * name getters return fixed placeholders, and the model and device getters read Build fields.
 */
package com.gartavia.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gartavia.models.JuHeResModel;
import com.gartavia.oaid.JuHeSdkOaidImp;
import com.gartavia.utils.JuHeConstants;

import java.util.UUID;

/**
 * 设备信息端口
 */
public class JuHeDeviceInfo {

    public static JuHeDeviceInfo model;
    private static final String TAG = "JuHeDeviceInfo";
    private Activity activity;

    /**
     * Lazily creates the instance on the first call; every later call returns that same object.
     */
    public static JuHeDeviceInfo instance(){
        if (model == null) {
            model = new JuHeDeviceInfo();
        }
        return model;
    }

    /**
     * 获取设备SSID，固定返回 "0"
     */
    public String getWifiSSID(Context context) {
        return "0";
    }

    /**
     * 获取网络运营商信息
     */
    public String getNetIsp(Context context) {
        // Starts empty, so a SecurityException caught below makes the method return an empty
        // string rather than "UNKNOWN".
        String netName = "";
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);

            String operator = tel.getSimOperator();
            if (operator != null) {
                // Only the listed operator codes get a resource string. The cast to Activity means
                // context must be an Activity here; otherwise a ClassCastException escapes, since
                // only SecurityException is caught.
                if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                    // 中国移动
                    netName = JuHeResModel.instance().getString((Activity) context, "juhe_china_yidong");
                } else if (operator.equals("46001")) {
                    // 中国联通
                    netName = JuHeResModel.instance().getString((Activity) context, "juhe_china_liantong");
                } else if (operator.equals("46003")) {
                    // 中国电信
                    netName = JuHeResModel.instance().getString((Activity) context, "juhe_china_dianxin");
                } else {
                    // Any other code, including an empty string, yields the literal "UNKNOWN".
                    netName = "UNKNOWN";
                }
            } else {
                netName = "UNKNOWN";
            }
        } catch (SecurityException e) {
            Log.d(TAG,"netName Exception = " + e.toString());
        }
        return netName;
    }

    /**
     * 获取网络状态信息
     */
    public String getNetworkStatus(Context context) {
        String netType;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            netType = JuHeConstants.NETWORK_NONE;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or one reported unavailable, gives NETWORK_NONE before any type
            // checks run.
            if (networkInfo == null || !networkInfo.isAvailable()) {
                netType = JuHeConstants.NETWORK_NONE;
            } else {
                // Wifi
                NetworkInfo wifiInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Wi-Fi is checked first, so when both Wi-Fi and mobile are up the result is
                // NETWORK_WIFI. CONNECTING counts the same as CONNECTED.
                if (wifiInfo != null) {
                    NetworkInfo.State state = wifiInfo.getState();
                    if (state != null) {
                        if (state == NetworkInfo.State.CONNECTED
                                || state == NetworkInfo.State.CONNECTING) {
                            netType = JuHeConstants.NETWORK_WIFI;
                            return netType;
                        }
                    }
                }

                // 移动网络
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE);
                if (mobileInfo != null) {
                    NetworkInfo.State state = mobileInfo.getState();
                    String strSubTypeName = mobileInfo.getSubtypeName();
                    if (state != null) {
                        if (state == NetworkInfo.State.CONNECTED
                                || state == NetworkInfo.State.CONNECTING) {
                            // The numeric subtype picks the generation; for example,
                            // NETWORK_TYPE_LTE gives NETWORK_4G and NETWORK_TYPE_EDGE gives
                            // NETWORK_2G.
                            switch (mobileInfo.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    netType = JuHeConstants.NETWORK_3G;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    netType = JuHeConstants.NETWORK_4G;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    netType = JuHeConstants.NETWORK_2G;
                                    break;
                                default:
                                    // Subtypes not listed above fall back to the subtype name,
                                    // compared without case, so a name of "wcdma" still maps to
                                    // NETWORK_3G. Any other name gives "UNKNOWN".
                                    if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                            || strSubTypeName.equalsIgnoreCase("WCDMA")
                                            || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                        netType = JuHeConstants.NETWORK_3G;
                                    } else {
                                        netType = "UNKNOWN";
                                    }
                                    break;
                            }
                            return netType;
                        }
                    }
                }
                // Reached when an active network exists but neither the Wi-Fi nor the mobile entry
                // is connecting or connected.
                netType = "UNKNOWN";
            }
        }
        return netType;
    }

    /**
     * 获取系统版本
     */
    public String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取设备标识：优先使用已缓存的值，其次 OAID、ANDROID_ID，最后随机生成 UUID
     */
    public String getImei(Context context) {
        String device_id = "";
        String SJJH_DEVICE_ID = "SJJH_DEVICE_ID";
        SharedPreferences device_id_Sp = context.getSharedPreferences(SJJH_DEVICE_ID, Activity.MODE_PRIVATE);
        // A value of "0" is the default when the key is absent and means nothing has been saved
        // yet. Any other stored value is returned as is, so the first identifier chosen sticks for
        // all later calls.
        device_id = device_id_Sp.getString("device_id", "0");

        if (!"0".equals(device_id)) {
            Log.d(TAG,"getImei ----- device_id = " + device_id);
            return device_id;
        } else {
            device_id = JuHeSdkOaidImp.getInstance(context).getOaid();
            // An OAID is accepted only if it is non-null, non-empty and has no run of ten zeros
            // once dashes are removed. For example, "12-00000-00000" strips to "120000000000" and
            // is rejected.
            if (device_id != null && !device_id.isEmpty() && !device_id.replace("-", "").contains("0000000000")) {
                device_id_Sp.edit().putString("device_id", device_id).apply();
                Log.d(TAG,"getImei ----- oaid = " + device_id);
                return device_id;
            }

            device_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The ANDROID_ID value passes the same filter before it is stored and returned.
            if (device_id != null && !device_id.isEmpty() && !device_id.replace("-", "").contains("0000000000")) {
                device_id_Sp.edit().putString("device_id", device_id).apply();
                Log.d(TAG,"getImei ----- android_id = " + device_id);
                return device_id;
            }

            // Used only when both sources fail. The random UUID is saved, so it is generated at
            // most once while the preference survives.
            device_id = UUID.randomUUID().toString();
            device_id_Sp.edit().putString("device_id", device_id).apply();
        }
        return device_id;
    }

    /**
     * 获取设备MAC地址，固定返回 "0"
     */
    public String getMacAddr(Context context) {
        return "0";
    }

    /**
     * 获取手机设备型号
     */
    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机设备名称
     */
    public String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * 获取设备登录用户名称，固定返回 "unknown"
     */
    public String getDeviceUserName() {
        return "unknown";
    }

}
