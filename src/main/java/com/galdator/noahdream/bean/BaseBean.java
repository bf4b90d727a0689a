/*
 * Gson target for a {status, message, data} reply, so each field name must equal its JSON key;
 * PersonalPageActivity.follow reads only message from it.
 */
package com.galdator.noahdream.bean;

/**
 * A reply {status, message, data}; data is a dream where the call returns one.
 */
public class BaseBean {

    private int status;
    private String message;
    /**
     * Typed as a single DreamBean, so only replies whose data is one dream object fill it.
     */
    private DreamBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DreamBean getData() {
        return data;
    }

    public void setData(DreamBean data) {
        this.data = data;
    }
}
