/*
 * Maps one row of the xUtils table "label" for each tag, parent tags and their child tags alike.
 * Only the fields annotated with Column are stored, and list lives only in memory, so a parent's
 * children must be attached after loading. The tests count the stored children by querying
 * is_father "2".
 */
package com.galdator.noahdream.bean;

import java.util.List;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 聊天标签: parents (is_father "1") and their children (is_father "2") share one table.
 */
@Table(name = "label")
public class LabelBean {

    /**
     * Local row key for xUtils, separate from tag_id, which comes with the tag itself.
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "tag_id")
    private String tag_id;//标签ID

    @Column(name = "tag_name")
    private String tag_name;//标签名

    @Column(name = "is_father")
    private String is_father;

    private List<LabelBean> list; //子标签, not stored

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getIs_father() {
        return is_father;
    }

    public void setIs_father(String is_father) {
        this.is_father = is_father;
    }

    public List<LabelBean> getList() {
        return list;
    }

    public void setList(List<LabelBean> list) {
        this.list = list;
    }
}
