/*
 * Pairs a user's nickname with a login-state value. Both are Strings that start null and pass
 * through plain getters and setters unchecked.
 */
package com.galdator.noahdream.bean;

/**
 * 在线信息
 */
public class OnlineBean {
    private String login_status; //登录状态
    private String user_nickname;

    public String getLogin_status() {
        return login_status;
    }

    public void setLogin_status(String login_status) {
        this.login_status = login_status;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }
}
