/*
 * Gson model for one chat room. The snake_case field names must equal the JSON keys, because Gson
 * fills fields by name. Every value, ids and times included, is held as text.
 */
package com.galdator.noahdream.bean;

import java.util.List;

/**
 * 聊天室: one room of a room list.
 */
public class ChatRoomBean {

    /**
     * A separate value from chatroom_id; both are kept as the server sends them.
     */
    private String chat_id;
    private String chatroom_id;//聊天室ID
    private String chat_name;
    private String dream_id;
    private String user_id;//房主ID
    private String user_avatar;
    private String chat_time;//创建时间
    /**
     * Each tag id is a string, and the list is null when the key is absent.
     */
    private List<String> taglist;//标签ID

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getChatroom_id() {
        return chatroom_id;
    }

    public void setChatroom_id(String chatroom_id) {
        this.chatroom_id = chatroom_id;
    }

    public String getChat_name() {
        return chat_name;
    }

    public void setChat_name(String chat_name) {
        this.chat_name = chat_name;
    }

    public String getDream_id() {
        return dream_id;
    }

    public void setDream_id(String dream_id) {
        this.dream_id = dream_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getChat_time() {
        return chat_time;
    }

    public void setChat_time(String chat_time) {
        this.chat_time = chat_time;
    }

    public List<String> getTaglist() {
        return taglist;
    }

    public void setTaglist(List<String> taglist) {
        this.taglist = taglist;
    }
}
