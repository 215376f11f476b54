// Stand-in for the channel's own SDK (its sign-in, real-name and logout service), which is not
// available here. It answers through the callback it is handed.
package com.gartavia.container;

import android.util.Log;

import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnShiMingCallBack;

public class JuHeSdkContainer {

    private static JuHeSdkContainer container;

    public static JuHeSdkContainer getInstance() {
        if (container == null) {
            container = new JuHeSdkContainer();
        }
        return container;
    }

    public String getChannelSdkVersion() {
        return "standin-1.0";
    }

    /**
     * No channel real-name page here: the user stays unverified.
     */
    public void doChannelShiMing(int type, OnShiMingCallBack callBack) {
        Log.d("JuHeSdkContainer", "doChannelShiMing type = " + type);
        callBack.onShiMingResult("unverified");
    }

    public void doChannelLogout(OnLogoutCallBack callBack) {
        callBack.onLogoutSuccess("channel logout success");
    }
}
