/*
 * Gson target for a room-list reply: status plus data, which is parsed as a list of ChatRoomBean;
 * the field names must match the JSON keys.
 */
package com.galdator.noahdream.bean;

import java.util.List;

/**
 * A room list reply {status, data}.
 */
public class ChatRoomBaseBean {

    private int status;
    private List<ChatRoomBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<ChatRoomBean> getData() {
        return data;
    }

    public void setData(List<ChatRoomBean> data) {
        this.data = data;
    }
}
