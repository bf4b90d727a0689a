/*
 * Gson model for the dream circle page: the ordinary list and the hot list both hold DreamBean,
 * under the JSON keys list and hotlist.
 */
package com.galdator.noahdream.bean;

import java.util.List;

/**
 * The dream circle page {list, hotlist}.
 */
public class DreamBaseBean {

    private List<DreamBean> list;
    private List<DreamBean> hotlist;//热门

    public List<DreamBean> getList() {
        return list;
    }

    public void setList(List<DreamBean> list) {
        this.list = list;
    }

    public List<DreamBean> getHotlist() {
        return hotlist;
    }

    public void setHotlist(List<DreamBean> hotlist) {
        this.hotlist = hotlist;
    }
}
