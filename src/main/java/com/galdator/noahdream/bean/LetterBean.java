/*
 * Carries one private message with the display names and avatars of its sender and receiver, plus
 * processing state and a send address. Sender data uses suser_name and user_avatar, while receiver
 * data uses the ruser_ prefix, so the two avatar fields are not named symmetrically. Every field
 * is a String that starts null, except handlestatus, an int that starts at 0.
 */
package com.galdator.noahdream.bean;

public class LetterBean {
    private String letter_id; //私信ID
    private String send_id; //发送者
    private String rece_id; //接收者

    //私信发送者
    private String suser_name; //用户名
    private String user_avatar; //发送者头像

    //私信接收者
    private String ruser_name; //用户名
    private String ruser_avatar; //接收者头像


    private String letter_content; //私信内容
    /**
     * Stored as text, so ordering messages by time needs parsing unless the format sorts
     * lexically.
     */
    private String letter_time; //私信发送时间

    /**
     * Kept apart from handlestatus: one is a String code and the other an int, and nothing here
     * keeps the two in step.
     */
    private String letter_status; //私信状态
    /**
     * Being an int, an unset message reads 0, which callers cannot tell apart from an explicit 0.
     */
    private int handlestatus;//处理状态
    private String address;//发送地址


    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public int getHandlestatus() {
        return handlestatus;
    }
    public void setHandlestatus(int handlestatus) {
        this.handlestatus = handlestatus;
    }
    public String getLetter_id() {
        return letter_id;
    }

    public void setLetter_id(String letter_id) {
        this.letter_id = letter_id;
    }

    public String getSend_id() {
        return send_id;
    }

    public void setSend_id(String send_id) {
        this.send_id = send_id;
    }

    public String getRece_id() {
        return rece_id;
    }

    public void setRece_id(String rece_id) {
        this.rece_id = rece_id;
    }

    public String getLetter_content() {
        return letter_content;
    }

    public void setLetter_content(String letter_content) {
        this.letter_content = letter_content;
    }

    public String getLetter_time() {
        return letter_time;
    }

    public void setLetter_time(String letter_time) {
        this.letter_time = letter_time;
    }

    public String getLetter_status() {
        return letter_status;
    }

    public void setLetter_status(String letter_status) {
        this.letter_status = letter_status;
    }

    public String getSuser_name() {
        return suser_name;
    }

    public void setSuser_name(String suser_name) {
        this.suser_name = suser_name;
    }

    public String getRuser_name() {
        return ruser_name;
    }

    public void setRuser_name(String ruser_name) {
        this.ruser_name = ruser_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getRuser_avatar() {
        return ruser_avatar;
    }

    public void setRuser_avatar(String ruser_avatar) {
        this.ruser_avatar = ruser_avatar;
    }

}
