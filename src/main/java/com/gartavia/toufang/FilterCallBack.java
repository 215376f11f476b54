/*
 * Callback that receives one int deduction code from a filter.
 */
package com.gartavia.toufang;

/**
 * 投放过滤结果回调
 */
public interface FilterCallBack {
    void filterResult(int deduction_code);
}
