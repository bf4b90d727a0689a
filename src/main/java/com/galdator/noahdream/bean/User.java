/*
 * Maps the local xUtils table "user" and is also the Gson target for the data object of the login
 * reply, so each field name must match its JSON key as well as its column. After login, user_id
 * rather than the row id becomes the stored user id and the chat account name.
 */
package com.galdator.noahdream.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户: the local user table; XDBHelper keys it on user_id.
 */
@Table(name = "user")
public class User {

    /**
     * Local row key for xUtils, distinct from user_id, which is the server's id.
     */
    @Column(name = "id", isId = true)
    private int id;

    /**
     * The identity used across the app: it is saved to preferences and passed as the chat account
     * name at login.
     */
    @Column(name = "user_id")
    private String user_id;//用户ID

    @Column(name = "user_name")
    private String user_name;//用户名(手机号)

    @Column(name = "user_nickname")
    private String user_nickname;//昵称

    @Column(name = "user_avatar")
    private String user_avatar;//头像

    @Column(name = "user_introduction")
    private String user_introduction;//用户介绍

    /**
     * Kept as text like every other field, so any arithmetic on it needs parsing first.
     */
    @Column(name = "user_credits")
    private String user_credits;//爱心值

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getUser_introduction() {
        return user_introduction;
    }

    public void setUser_introduction(String user_introduction) {
        this.user_introduction = user_introduction;
    }

    public String getUser_credits() {
        return user_credits;
    }

    public void setUser_credits(String user_credits) {
        this.user_credits = user_credits;
    }
}
