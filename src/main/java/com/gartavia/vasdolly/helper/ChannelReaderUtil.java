package com.gartavia.vasdolly.helper;

import android.content.Context;

import com.gartavia.toufang.baiduvid.BaiDuPayloadReader;

import java.io.File;

/**
 * Reads a channel value that the packer wrote into the app's own APK Signing Block.
 */
public class ChannelReaderUtil {

    /**
     * The value stored under id in the app's APK, or null where there is none.
     */
    public static String getChannel(Context context, int id) {
        String apkPath = context.getApplicationInfo().sourceDir;
        if (apkPath == null) {
            return null;
        }
        return BaiDuPayloadReader.getString(new File(apkPath), id);
    }
}
