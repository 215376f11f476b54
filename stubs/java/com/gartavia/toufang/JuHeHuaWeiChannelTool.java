// Stand-in for HUAWEI Ads' install referrer, which is not available here: there is no channel id
// and no callback info.
package com.gartavia.toufang;

public class JuHeHuaWeiChannelTool {

    public static String getChannelId() {
        return "";
    }

    public static String getCallbackInfo() {
        return "";
    }
}
