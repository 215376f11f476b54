/*
 * Gathers values that describe the app. The three aggregation parameters are read from
 * assets/juhe_config.xml through JuHeXmlTools and are null when the file or the element is
 * missing. The package name, label and version come from the Context and its package manager.
 */
package com.gartavia.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeXmlTools;

/**
 * 应用信息：聚合参数来自 assets/juhe_config.xml，包名、名称和版本来自包管理器
 */
public class JuHeAppInfo {

    private static final String CONFIG = "juhe_config.xml";

    public static JuHeAppInfo model;

    public static JuHeAppInfo instance() {
        if (model == null) {
            model = new JuHeAppInfo();
        }
        return model;
    }

    /**
     * Each config getter parses juhe_config.xml again; nothing is cached between calls.
     */
    public String getPackageId(Context context) {
        return JuHeXmlTools.readXmlMsg(context, CONFIG, "JuHe_Package_Id");
    }

    public String getAppSecret(Context context) {
        return JuHeXmlTools.readXmlMsg(context, CONFIG, "JuHe_App_Secret");
    }

    public String getJuHeAppId(Context context) {
        return JuHeXmlTools.readXmlMsg(context, CONFIG, "JuHe_App_Id");
    }

    public String getBundleId(Context context) {
        return context.getPackageName();
    }

    public String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The version code as text, "0" when the package manager has none.
     */
    public String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is an int, so a code of 3 becomes "3"; "0" is returned when the lookup
        // fails.
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    public String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns an empty string when the lookup fails, but a found package can still report a
        // null versionName.
        return info == null ? "" : info.versionName;
    }

    public String getJuHeSdkVersion() {
        return JuHeConstants.JUHE_SDK_VERSION;
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("kxd", "getPackageInfo : " + e);
            return null;
        }
    }
}
