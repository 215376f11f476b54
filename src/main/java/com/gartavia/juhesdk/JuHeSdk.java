/*
 * Entry point the game calls to log in: login records the Activity and the channel id in
 * JuHeStatus, keeps the callback, and hands the channel account to JuHeLoginCtrl.
 */
package com.gartavia.juhesdk;

import android.app.Activity;

import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.models.JuHeLoginCtrl;
import com.gartavia.status.JuHeStatus;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeXmlTools;

/**
 * 游戏调用的入口
 */
public class JuHeSdk {

    private static JuHeSdk sdk;

    private OnLoginCallBack loginCb;

    public static JuHeSdk getInstance() {
        // Created on first use; later calls return the same object, so loginCb is kept between
        // calls.
        if (sdk == null) {
            sdk = new JuHeSdk();
        }
        return sdk;
    }

    /**
     * Logs the channel account in to the SDK's server; the result reaches loginCb.
     */
    public void login(Activity activity, ChannelUserInfo channelUserInfo, OnLoginCallBack loginCb) {
        this.loginCb = loginCb;
        JuHeStatus.instance().gameActivity = activity;
        // Null when channel_config.xml or its Channel_Id element is missing; it is stored before
        // startLogin is called.
        JuHeStatus.instance().channel_id = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_Id");
        JuHeLoginCtrl.instance().startLogin(activity, channelUserInfo, loginCb);
    }

    public OnLoginCallBack getLoginCb() {
        return loginCb;
    }
}
