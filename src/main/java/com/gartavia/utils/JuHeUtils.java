/*
 * Hashes strings to lower-case hex; md5 and JuHeSHA256 share digestHex, which hashes the string's
 * UTF-8 bytes.
 */
package com.gartavia.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 工具类
 */
public class JuHeUtils {

    /**
     * MD5 of the UTF-8 bytes as lower-case hex.
     */
    public static String md5(String str) {
        return digestHex("MD5", str);
    }

    static String digestHex(String algorithm, String str) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm)
                    .digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask makes each byte unsigned and %02x pads it to two digits: byte -1 gives
                // ff and byte 10 gives 0a, so a digest of n bytes yields 2n characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
