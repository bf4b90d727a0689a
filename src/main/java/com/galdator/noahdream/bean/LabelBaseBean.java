/*
 * Gson target for the tag-list reply; unlike the other list replies, its entries sit under the key
 * list rather than data.
 */
package com.galdator.noahdream.bean;

import java.util.List;

/**
 * The tag list reply {status, list}: parent tags, each with its child tags.
 */
public class LabelBaseBean {

    private int status;
    private List<LabelBean> list;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<LabelBean> getList() {
        return list;
    }

    public void setList(List<LabelBean> list) {
        this.list = list;
    }
}
