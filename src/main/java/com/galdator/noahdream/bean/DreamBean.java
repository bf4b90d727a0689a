/*
 * Represents one dream post both as a row in the xUtils table dream and as an in-memory carrier
 * for its comments, chat room and hot flag. Fields marked @Column map to table columns. chat_id,
 * chatroom_id, exp_val, commlist and isHot carry no annotation, so they are not part of the table
 * row. The onCreated hook adds a unique index on dream_id, so the database rejects a second row
 * with the same dream_id instead of storing a duplicate.
 */
package com.galdator.noahdream.bean;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="dream",onCreated = "CREATE UNIQUE INDEX index_dream_name ON dream(dream_id)")
public class DreamBean implements Serializable {
    /**
     * Fixed at 1. Changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Local row key, separate from the server-side dream_id. As an int it is 0 on a freshly built
     * bean.
     */
    @Column(name = "id", isId = true ,property = "identity")
    private int id;

    @Column(name = "dream_id")
    private String dream_id;//梦ID

    @Column(name = "dream_describe")
    private String dream_describe; //梦内容

    //梦图片
    @Column(name = "dream_images")
    private String dream_images;

    //梦境地址
    @Column(name = "dream_position")
    private String dream_position;

    @Column(name = "user_id")
    private String user_id; //用户ID

    @Column(name = "dream_time")
    private String dream_time; //发梦时间

    @Column(name = "dream_value") //梦币
    private String dream_value;

    @Column(name = "dream_status") //梦状态
    private String dream_status;

    /**
     * Exposed through getDream_like and setDream_like rather than getLike, so code must use those
     * accessor names. As an int it reads 0 when unset, while the String count liketotal reads
     * null.
     */
    @Column(name = "like")  //梦喜欢
    private int like;

    private String chat_id;
    private String chatroom_id;//房间ID
    private String exp_val;//该用户的经验值
    @Column(name = "liketotal")
    private String liketotal;//梦的喜欢数
    //用户信息
    @Column(name = "user_name")
    private String user_name;

    @Column(name = "user_nickname")
    private String user_nickname;

    @Column(name = "user_avatar")
    private String user_avatar;

    //收藏
    @Column(name = "col")
    private int col; //收藏状态

    //梦评论
    private List<CommentBean> commlist; //梦评

    /**
     * Starts false on every new instance and is not stored in the table. A post rebuilt from the
     * database therefore comes out not hot until setHot is called.
     */
    private boolean isHot = false;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDream_id() {
        return dream_id;
    }

    public void setDream_id(String dream_id) {
        this.dream_id = dream_id;
    }

    public String getDream_describe() {
        return dream_describe;
    }

    public void setDream_describe(String dream_describe) {
        this.dream_describe = dream_describe;
    }

    /**
     * Backs the dream_images column. The accessor pair is named getDream_imgages and
     * setDream_imgages, so callers must use those names.
     */
    public String getDream_imgages() {
        return dream_images;
    }

    public void setDream_imgages(String dream_imgages) {
        this.dream_images = dream_imgages;
    }

    public String getDream_position() {
        return dream_position;
    }

    public void setDream_position(String dream_position) {
        this.dream_position = dream_position;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDream_time() {
        return dream_time;
    }

    public void setDream_time(String dream_time) {
        this.dream_time = dream_time;
    }

    public String getDream_value() {
        return dream_value;
    }

    public void setDream_value(String dream_value) {
        this.dream_value = dream_value;
    }

    public String getDream_status() {
        return dream_status;
    }

    public void setDream_status(String dream_status) {
        this.dream_status = dream_status;
    }

    public int getDream_like() {
        return like;
    }

    public void setDream_like(int dream_like) {
        this.like = dream_like;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean isHot) {
        this.isHot = isHot;
    }

    public List<CommentBean> getCommlist() {
        return commlist;
    }

    public void setCommlist(List<CommentBean> commlist) {
        this.commlist = commlist;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public String getLiketotal() {
        return liketotal;
    }

    public void setLiketotal(String liketotal) {
        this.liketotal = liketotal;
    }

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

    public String getExp_val() {
        return exp_val;
    }

    public void setExp_val(String exp_val) {
        this.exp_val = exp_val;
    }
}
