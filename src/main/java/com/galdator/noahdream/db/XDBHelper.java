/*
 * Keeps users, dreams, labels and fans in one local xUtils database, using static helpers that
 * each fetch a DbManager through getDB. The save-or-update methods first look up an existing row
 * by the bean's own id column. When a row is found, they copy its primary id onto the incoming
 * bean so the write updates that row; otherwise they insert the bean. Every method catches
 * DbException, prints it and carries on. Lookups then return null and list queries return an empty
 * list, so callers never see a database error.
 */
package com.galdator.noahdream.db;

import com.galdator.noahdream.bean.DreamBean;
import com.galdator.noahdream.bean.Fans;
import com.galdator.noahdream.bean.LabelBean;
import com.galdator.noahdream.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.x;

public class XDBHelper {
    /**
     * Each call builds the same config (database name, version 1, no upgrade listener) and asks
     * xUtils for the matching DbManager; no instance is held in a field, so every helper below
     * obtains it per operation.
     */
    public static DbManager getDB(){
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("noah_dream_db")
                .setDbVersion(1)
                .setDbUpgradeListener(null);
        return x.getDb(daoConfig);
    }
    /**
     * The lookup runs before the try block. Copying the found row's primary id onto user is what
     * makes update overwrite that row instead of leaving a second one with the same user_id; a
     * failed write is only printed.
     */
    public static void saveOrUpdateUser(User user){
        User oldUser = getUserFromId(user.getUser_id());
        try {
            if(oldUser != null){
                user.setId(oldUser.getId());
                getDB().update(user);
                LogUtil.i("update user");
            }else{
                getDB().save(user);
                LogUtil.i("save user");

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose user_id equals userId, or null when nothing matches or the query
     * throws.
     */
    public static User getUserFromId(String userId){
        User user = null;
        try {
            Selector<User> selector = getDB().selector(User.class);
            user = selector.where("user_id","=",userId)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }
    public static List<User> getUserList(){
        List<User> list = new ArrayList<>();
        try {
            Selector<User> selector = getDB().selector(User.class);
            // The result of findAll replaces the empty default; if the query throws, the empty
            // list created above is returned.
            list = selector.findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveOrUpdateDream(DreamBean dream){
        // Same upsert as saveOrUpdateUser, keyed on the dream_id column.
        DreamBean oldDream = getDreamBeanById(dream.getDream_id());
        try {
            if(oldDream != null){
                dream.setId(oldDream.getId());
                getDB().update(dream);
                LogUtil.i("update dream");

            }else{
                getDB().save(dream);
                LogUtil.i("save dream");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static DreamBean getDreamBeanById(String id){
        DreamBean bean = null;
        try {
            bean = getDB().selector(DreamBean.class)
                    .where("dream_id", "=", id)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static void saveOrUpdateLabel(LabelBean label){
        // Same upsert, keyed on tag_id; the fragment's label refresh calls this once per parent
        // and once per child label.
        LabelBean oldlabel = getLabelBeanById(label.getTag_id());
        try {
            if(oldlabel != null){
                label.setId(oldlabel.getId());
                getDB().update(label);
                LogUtil.i("update label");

            }else{
                getDB().save(label);
                LogUtil.i("save label");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every LabelBean row; the fragment calls this before rewriting the whole label set
     * from the server.
     */
    public static void deleteAllLabels(){
        try {
            getDB().delete(LabelBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static LabelBean getLabelBeanById(String id){
        LabelBean bean = null;
        try {
            bean = getDB().selector(LabelBean.class)
                    .where("tag_id", "=", id)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Compares on tag_name, so if several labels share a name only the first row found is
     * returned.
     */
    public static LabelBean getLabelBeanByTagName(String tag_name){
        LabelBean bean = null;
        try {
            bean = getDB().selector(LabelBean.class)
                    .where("tag_name", "=", tag_name)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }
    /**
     * isFather is matched as a string against is_father; the fragment stores parent labels as "1"
     * and child labels as "2". Returns the empty default list when the query throws.
     */
    public static List<LabelBean> getAllLabels(String isFather){
        List<LabelBean> list = new ArrayList<>();
        try {
            list = getDB().selector(LabelBean.class).where("is_father","=",isFather)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<Fans> getFansList(){
        List<Fans> fList = new ArrayList<>();
        try {
            Selector<Fans> selector = getDB().selector(Fans.class);
            fList = selector.findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return fList;
    }

    /**
     * Returns the first Fans row whose fans_id equals fansid, or null when none matches or the
     * query throws.
     */
    public static Fans getFansFromId(String fansid){
        Fans fans = null;
        try {
            Selector<Fans> selector = getDB().selector(Fans.class);
            fans = selector.where("fans_id","=",fansid)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return fans;
    }

    public static void saveOrUpdateFans(Fans fans){
        // The existing row is looked up by passing the bean's getUser_id value to getFansFromId,
        // which matches it against fans_id; on a hit the primary id is copied over before update,
        // otherwise the bean is inserted.
        Fans oldFans = getFansFromId(fans.getUser_id());
        try {
            if(oldFans != null){
                fans.setId(oldFans.getId());
                getDB().update(fans);
                LogUtil.i("update fans");
            }else{
                getDB().save(fans);
                LogUtil.i("save fans");

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
