package com.gartavia.callback;

/**
 * 网络请求结果回调
 */
public interface JuHeWebResult {
    /**
     * @param res the answer body, or null when the call failed
     */
    void result(String res);
}
