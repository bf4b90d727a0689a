/*
 * Describes one follow relationship along with the followed user's profile data, so a follow list
 * row can be drawn from one object. All six fields are Strings that start null, with plain getters
 * and setters and no checks.
 */
package com.galdator.noahdream.bean;

/**
 * 关注实体
 */
public class FollowBean {

    private String user_id;

    private String follow_id;

    private String fuser_name; //关注用户名

    private String fuser_nickname; //昵称

    private String fuser_avatar; //关注用户头像

    /**
     * Free display text. Nothing here limits its length or content.
     */
    private String fuser_introduction; //用户介绍

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFollow_id() {
        return follow_id;
    }

    public void setFollow_id(String follow_id) {
        this.follow_id = follow_id;
    }

    public String getFuser_name() {
        return fuser_name;
    }

    public void setFuser_name(String fuser_name) {
        this.fuser_name = fuser_name;
    }

    public String getFuser_nickname() {
        return fuser_nickname;
    }

    public void setFuser_nickname(String fuser_nickname) {
        this.fuser_nickname = fuser_nickname;
    }

    public String getFuser_avatar() {
        return fuser_avatar;
    }

    public void setFuser_avatar(String fuser_avatar) {
        this.fuser_avatar = fuser_avatar;
    }

    public String getFuser_introduction() {
        return fuser_introduction;
    }

    public void setFuser_introduction(String fuser_introduction) {
        this.fuser_introduction = fuser_introduction;
    }
}
