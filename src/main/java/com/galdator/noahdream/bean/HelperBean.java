/*
 * Gson model for one donation entry, holding the donor's name and avatar, the amount and the
 * message left. The field names must equal the JSON keys.
 */
package com.galdator.noahdream.bean;

/**
 * 助梦人: one donation to a help dream.
 */
public class HelperBean {

    private String user_name;
    private String user_avatar;
    /**
     * The amount is kept as text, so no numeric parsing happens in this class.
     */
    private String mon_value;//捐款金额
    private String budream_message;//留言

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getMon_value() {
        return mon_value;
    }

    public void setMon_value(String mon_value) {
        this.mon_value = mon_value;
    }

    public String getBudream_message() {
        return budream_message;
    }

    public void setBudream_message(String budream_message) {
        this.budream_message = budream_message;
    }
}
