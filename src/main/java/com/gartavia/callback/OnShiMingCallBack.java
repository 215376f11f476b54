/*
 * Callback that hands the game the check's result as a single string.
 */
package com.gartavia.callback;

/**
 * 实名认证结果回调
 */
public interface OnShiMingCallBack {
    void onShiMingResult(String result);
}
