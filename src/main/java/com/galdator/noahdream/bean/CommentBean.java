/*
 * Carries one comment on a post plus display data for two users, so a comment row can be drawn
 * without further lookups. The user_ and comm_user_ fields form two parallel sets of name,
 * nickname and avatar, each with its own getter and setter. Mixing the two sets up shows the wrong
 * person. Every field is a String that starts null, and nothing here links values to each other,
 * so keeping each set consistent with its id is up to the code that fills the bean.
 */
package com.galdator.noahdream.bean;

public class CommentBean {

    private String comm_id;//梦评
    private String dream_id;//梦话ID
    private String comm_content; //评论内容
    private String user_id; //用户
    private String comm_user_id; //评论用户ID
    private String comm_time;//评论时间
    /**
     * Held as a String code whose values are not defined here, so any comparison must match
     * whatever text the source supplies.
     */
    private String comm_status; //评论状态

    private String user_name; //用户名
    private String user_nickname; //用户昵称
    private String user_realname; //姓名

    private String comm_user_name; //用户名
    private String comm_user_nickname; //用户昵称

    /**
     * Named without the user_ infix, unlike its neighbours, so its accessors are getComm_realname
     * and setComm_realname.
     */
    private String comm_realname; //姓名
    private String user_avatar; //用户头像
    private String comm_user_avatar; //用户头像

    //针对回评的字段
    private String father_id; //梦评的父ID

    public String getComm_id() {
        return comm_id;
    }

    public void setComm_id(String comm_id) {
        this.comm_id = comm_id;
    }

    public String getDream_id() {
        return dream_id;
    }

    public void setDream_id(String dream_id) {
        this.dream_id = dream_id;
    }

    public String getComm_content() {
        return comm_content;
    }

    public void setComm_content(String comm_content) {
        this.comm_content = comm_content;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getComm_user_id() {
        return comm_user_id;
    }

    public void setComm_user_id(String comm_user_id) {
        this.comm_user_id = comm_user_id;
    }

    public String getComm_time() {
        return comm_time;
    }

    public void setComm_time(String comm_time) {
        this.comm_time = comm_time;
    }

    public String getComm_status() {
        return comm_status;
    }

    public void setComm_status(String comm_status) {
        this.comm_status = comm_status;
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

    public String getUser_realname() {
        return user_realname;
    }

    public void setUser_realname(String user_realname) {
        this.user_realname = user_realname;
    }

    public String getComm_user_name() {
        return comm_user_name;
    }

    public void setComm_user_name(String comm_user_name) {
        this.comm_user_name = comm_user_name;
    }

    public String getComm_user_nickname() {
        return comm_user_nickname;
    }

    public void setComm_user_nickname(String comm_user_nickname) {
        this.comm_user_nickname = comm_user_nickname;
    }

    public String getComm_realname() {
        return comm_realname;
    }

    public void setComm_realname(String comm_realname) {
        this.comm_realname = comm_realname;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getComm_user_avatar() {
        return comm_user_avatar;
    }

    public void setComm_user_avatar(String comm_user_avatar) {
        this.comm_user_avatar = comm_user_avatar;
    }

    /**
     * Returns null unless setFather_id has been called. The parent link is only this string, and
     * nothing here checks that it names an existing comment.
     */
    public String getFather_id() {
        return father_id;
    }

    public void setFather_id(String father_id) {
        this.father_id = father_id;
    }
}
