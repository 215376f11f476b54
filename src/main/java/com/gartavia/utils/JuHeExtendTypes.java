package com.gartavia.utils;

/**
 * 扩展类型
 */

public class JuHeExtendTypes {
    /**
     * 获取渠道Vip信息
     */
    public static final int Get_LeiDian_Vip_Info = 1000;
    /**
     * 检查是否绑定手机
     */
    public static final int Check_Is_Bind_Phone = 1001;

    /**
     * 打开绑定手机页面
     */
    public static final int Open_Bind_Phone_Page = 1002;
    /**
     * 打开交易页面
     */
    public static final int Open_Trade_Page = 1003;
    /**
     * 获取渠道用户信息
     */
    public static final int Get_Channel_User_Info = 1004;
    /**
     * 打开退款页面
     */
    public static final int Open_Refund_Page = 1005;
}
