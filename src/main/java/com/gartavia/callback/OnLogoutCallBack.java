/*
 * Game-side callback for logout, with a message on success or failure.
 */
package com.gartavia.callback;

/**
 * 注销回调
 */
public interface OnLogoutCallBack {
    void onLogoutSuccess(String msg);

    void onLogoutFailed(String msg);
}
