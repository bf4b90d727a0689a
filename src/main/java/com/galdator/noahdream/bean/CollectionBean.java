/*
 * Holds one favorited post together with display data for the post's author, so a list row can be
 * drawn from one object. Every field is a String that starts null. The fields are read and written
 * only through plain getters and setters, with no checks, conversion or defaults.
 */
package com.galdator.noahdream.bean;

/**
 * 收藏实体
 */
public class CollectionBean {

    /**
     * Names the user who saved the favorite, while the d-prefixed fields below describe the post's
     * author. The two may or may not be the same person.
     */
    private String user_id;

    private String dream_id; //梦话

    /**
     * Kept as a String, so sorting favorites by time or doing any date math needs the caller to
     * parse it first.
     */
    private String col_time; //收藏时间

    private String dream_describe; //梦话内容

    private String dream_images; //梦话图片

    private String duser_name; //梦话用户名

    private String duser_nickname; //昵称

    private String duser_avatar; //梦话用户头像

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDream_id() {
        return dream_id;
    }

    public void setDream_id(String dream_id) {
        this.dream_id = dream_id;
    }

    public String getCol_time() {
        return col_time;
    }

    public void setCol_time(String col_time) {
        this.col_time = col_time;
    }

    public String getDream_describe() {
        return dream_describe;
    }

    public void setDream_describe(String dream_describe) {
        this.dream_describe = dream_describe;
    }

    public String getDream_images() {
        return dream_images;
    }

    public void setDream_images(String dream_images) {
        this.dream_images = dream_images;
    }

    public String getDuser_name() {
        return duser_name;
    }

    public void setDuser_name(String duser_name) {
        this.duser_name = duser_name;
    }

    public String getDuser_nickname() {
        return duser_nickname;
    }

    public void setDuser_nickname(String duser_nickname) {
        this.duser_nickname = duser_nickname;
    }

    public String getDuser_avatar() {
        return duser_avatar;
    }

    public void setDuser_avatar(String duser_avatar) {
        this.duser_avatar = duser_avatar;
    }
}
