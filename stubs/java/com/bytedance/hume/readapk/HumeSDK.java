// Stand-in for ByteDance's ad channel reader, which is not available here: there is no channel.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }
}
