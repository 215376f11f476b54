// Stand-in for Kuaishou's ad channel reader, which is not available here: there is no channel.
package com.kwai.monitor.payload;

import android.content.Context;

public class TurboHelper {

    public static String getChannel(Context context) {
        return "";
    }
}
