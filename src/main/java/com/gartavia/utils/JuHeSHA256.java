package com.gartavia.utils;

/**
 * SHA-256 签名
 */
public class JuHeSHA256 {

    /**
     * SHA-256 of the UTF-8 bytes as lower-case hex.
     */
    public static String shaEncrypt(String str) {
        return JuHeUtils.digestHex("SHA-256", str);
    }
}
