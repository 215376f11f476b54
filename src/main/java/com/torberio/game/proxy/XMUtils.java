/*
 * Reads the XM_PRODUCT_CODE meta-data value from the app's manifest for the given Activity.
 */
package com.torberio.game.proxy;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.torberio.game.proxy.util.LogUtils;

public class XMUtils {
	private static final String PRODUCT_CODE = "XM_PRODUCT_CODE";

	/**
	 * The product code from the app's manifest meta-data, "" when there is none.
	 */
	public static String getProductCode(Activity activity) {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			// get returns whatever type is stored, so a number in the manifest comes back as its
			// text; a missing key or missing meta-data falls through to "".
			if (info.metaData != null && info.metaData.get(PRODUCT_CODE) != null) {
				return String.valueOf(info.metaData.get(PRODUCT_CODE));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.d("getProductCode : " + e);
		}
		return "";
	}
}
