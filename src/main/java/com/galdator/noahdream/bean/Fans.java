/*
 * A fan record that is both filled by Gson from the fans-list reply and stored by xUtils in the
 * local fans table. For that reason each field name matches both its JSON key and its column name.
 * PersonalPageActivity saves every fan through XDBHelper before FansListAdapter is built, so the
 * table holds isfollow for the rows shown.
 */
package com.galdator.noahdream.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 粉丝: the local fans table; XDBHelper looks it up by fans_id.
 */
@Table(name = "fans")
public class Fans {

    /**
     * The table's own id column, separate from fans_id, which is the value the lookup uses.
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "fans_id")
    private String fans_id;//粉丝ID

    @Column(name = "user_id")
    private String user_id;//粉丝的用户ID

    @Column(name = "user_nickname")
    private String user_nickname;//昵称

    @Column(name = "user_avatar")
    private String user_avatar;//头像

    @Column(name = "user_introduction")
    private String user_introduction;//用户介绍

    /**
     * Stored as an int; the adapter reads this column from the database.
     */
    @Column(name = "isfollow")
    private int isfollow;//1 互相关注, 2 未关注

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFans_id() {
        return fans_id;
    }

    public void setFans_id(String fans_id) {
        this.fans_id = fans_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public int getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }
}
