package com.gartavia.status;

import android.app.Activity;

import com.gartavia.utils.JuHeUserInfo;

/**
 * SDK运行状态
 */
public class JuHeStatus {

    private static JuHeStatus status;

    /**
     * The logged-in user, null before login and after logout.
     */
    public JuHeUserInfo userInfo;

    /**
     * Channel_Id of assets/channel_config.xml.
     */
    public String channel_id;

    public Activity gameActivity;

    public static JuHeStatus instance() {
        if (status == null) {
            status = new JuHeStatus();
        }
        return status;
    }
}
