/*
 * Game-side callback for login success with user info, login failure codes, and logout.
 */
package com.gartavia.callback;

import com.gartavia.utils.JuHeUserInfo;

/**
 * 游戏登录回调
 */
public interface OnLoginCallBack {
    void onLoginSuccess(JuHeUserInfo userInfo);

    void onLoginFailed(String code, String msg, String errorCode);

    void onLogoutSuccess(String msg);
}
