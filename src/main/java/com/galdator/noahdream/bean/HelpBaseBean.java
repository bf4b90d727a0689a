/*
 * Gson target for a help-dream list reply: status plus data, which is parsed as a list of
 * HelpDreamBean; the field names must equal the JSON keys.
 */
package com.galdator.noahdream.bean;

import java.util.List;

/**
 * A help dream list reply {status, data}.
 */
public class HelpBaseBean {

    private int status;
    private List<HelpDreamBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<HelpDreamBean> getData() {
        return data;
    }

    public void setData(List<HelpDreamBean> data) {
        this.data = data;
    }
}
