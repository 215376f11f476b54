/*
 * Reads the Tencent-delivered channel from the app's own APK Signing Block, or null when there is
 * none.
 */
package com.gartavia.toufang;

import android.content.Context;

import com.gartavia.vasdolly.helper.ChannelReaderUtil;

/**
 * 腾讯投放渠道：VasDolly 写在 APK 签名块里的渠道号
 */
public class JuHeTencentChannelTool {

    /**
     * Pair id passed to ChannelReaderUtil; the ad tests write this same id into their signed
     * blocks.
     */
    private static final int VASDOLLY_CHANNEL_BLOCK_ID = 0x881155ff;

    public static String getChannel(Context context) {
        return ChannelReaderUtil.getChannel(context, VASDOLLY_CHANNEL_BLOCK_ID);
    }
}
