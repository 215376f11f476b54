/*
 * Plain data holder for a logged-in user: OnLoginCallBack.onLoginSuccess hands it to the game, and
 * JuHeStatus.userInfo keeps it until logout. Every field is a String with a matching getter and
 * setter that store and return the value as given, with no checks or copying, so any field that
 * was never set reads null.
 */
package com.gartavia.utils;

/**
 * 登录结果：交给游戏的用户信息
 */
public class JuHeUserInfo {

    private String code;
    private String msg;
    /**
     * channel_id is text, the same type as JuHeStatus.channel_id, which holds Channel_Id from
     * channel_config.xml.
     */
    private String channel_id;
    private String channel_name;
    private String channel_userid;
    private String juhe_nickname;
    private String juhe_token;
    /**
     * The ad tests put the logged-in user's id, 20001, in this field.
     */
    private String juhe_userid;
    private String juhe_username;
    /**
     * regTime is kept as text; nothing here parses or checks its format.
     */
    private String regTime;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_userid() {
        return channel_userid;
    }

    public void setChannel_userid(String channel_userid) {
        this.channel_userid = channel_userid;
    }

    public String getJuhe_nickname() {
        return juhe_nickname;
    }

    public void setJuhe_nickname(String juhe_nickname) {
        this.juhe_nickname = juhe_nickname;
    }

    public String getJuhe_token() {
        return juhe_token;
    }

    public void setJuhe_token(String juhe_token) {
        this.juhe_token = juhe_token;
    }

    public String getJuhe_userid() {
        return juhe_userid;
    }

    public void setJuhe_userid(String juhe_userid) {
        this.juhe_userid = juhe_userid;
    }

    public String getJuhe_username() {
        return juhe_username;
    }

    public void setJuhe_username(String juhe_username) {
        this.juhe_username = juhe_username;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }
}
