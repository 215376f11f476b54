// Stand-in for the ad platforms' SDKs that filter each report; none is available here, so every
// report passes with deduction code 0.
package com.gartavia.toufang;

import android.app.Activity;

public class JuHeSDKTouFang {

    private static JuHeSDKTouFang touFang;

    public static JuHeSDKTouFang instance() {
        if (touFang == null) {
            touFang = new JuHeSDKTouFang();
        }
        return touFang;
    }

    public void register(Activity activity, String userid, FilterCallBack callBack) {
        callBack.filterResult(0);
    }

    public void roleLogin(Activity activity, String userid, String role_id, String role_name,
            String server_id, String server_name, String role_level, FilterCallBack callBack) {
        callBack.filterResult(0);
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }
}
