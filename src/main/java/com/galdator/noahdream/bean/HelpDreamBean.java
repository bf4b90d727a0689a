/*
 * Carries one fundraising entry for a wish, with its money figures, status, sponsor and supporting
 * material. Instances can go through Java serialization. Every field is a String that starts null,
 * including the amounts and counts. Any arithmetic, such as progress toward the goal, needs the
 * caller to parse these and to handle null or non-numeric text. Nothing checks that the goal,
 * remaining and received amounts agree with each other.
 */
package com.galdator.noahdream.bean;

import java.io.Serializable;

public class HelpDreamBean implements Serializable {
    /**
     * An explicit version ID keeps serialized instances loadable while it stays unchanged.
     * Changing it makes earlier serialized forms fail with an InvalidClassException.
     */
    private static final long serialVersionUID = -7360985747123127917L;
    private String budream_id;
    private String budream_name;
    private String budream_intro;
    private String budream_images;
    /**
     * The allowed type values are not listed here, so an unknown type passes through unchecked.
     */
    private String budream_type;//救梦类型
    /**
     * Held as text, so "1000" and "1000.00" are unequal as Strings even though they are the same
     * amount. Compare amounts only after parsing.
     */
    private String budream_credits;//梦想金额
    private String budream_surplus;//剩余梦想金额
    private String budream_income;//收入梦想金额
    /**
     * A status code whose values are not defined here. Callers compare against whatever text the
     * source sends.
     */
    private String budream_status;//状态
    private String budream_position;
    private String budream_person_name;
    private String budream_details;
    private String budream_sponsor;
    private String budream_certification;
    private String budream_other_data;
    private String user_id;
    /**
     * Only a String here, so ordering entries by time needs parsing unless the text format happens
     * to sort lexically.
     */
    private String dream_time;
    /**
     * A count kept as text. Parse it before comparing, because as Strings "9" sorts after "10".
     */
    private String totalnumber; //达成目标完成人数

    public String getBudream_id() {
        return budream_id;
    }

    public void setBudream_id(String budream_id) {
        this.budream_id = budream_id;
    }

    public String getBudream_name() {
        return budream_name;
    }

    public void setBudream_name(String budream_name) {
        this.budream_name = budream_name;
    }

    public String getBudream_intro() {
        return budream_intro;
    }

    public void setBudream_intro(String budream_intro) {
        this.budream_intro = budream_intro;
    }

    public String getBudream_images() {
        return budream_images;
    }

    public void setBudream_images(String budream_images) {
        this.budream_images = budream_images;
    }

    public String getBudream_position() {
        return budream_position;
    }

    public void setBudream_position(String budream_position) {
        this.budream_position = budream_position;
    }

    public String getBudream_person_name() {
        return budream_person_name;
    }

    public void setBudream_person_name(String budream_person_name) {
        this.budream_person_name = budream_person_name;
    }

    public String getBudream_details() {
        return budream_details;
    }

    public void setBudream_details(String budream_details) {
        this.budream_details = budream_details;
    }

    public String getBudream_sponsor() {
        return budream_sponsor;
    }

    public void setBudream_sponsor(String budream_sponsor) {
        this.budream_sponsor = budream_sponsor;
    }

    public String getBudream_certification() {
        return budream_certification;
    }

    public void setBudream_certification(String budream_certification) {
        this.budream_certification = budream_certification;
    }

    public String getBudream_other_data() {
        return budream_other_data;
    }

    public void setBudream_other_data(String budream_other_data) {
        this.budream_other_data = budream_other_data;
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

    public String getBudream_type() {
        return budream_type;
    }

    public void setBudream_type(String budream_type) {
        this.budream_type = budream_type;
    }

    public String getBudream_credits() {
        return budream_credits;
    }

    public void setBudream_credits(String budream_credits) {
        this.budream_credits = budream_credits;
    }

    public String getBudream_surplus() {
        return budream_surplus;
    }

    public void setBudream_surplus(String budream_surplus) {
        this.budream_surplus = budream_surplus;
    }

    public String getBudream_income() {
        return budream_income;
    }

    public void setBudream_income(String budream_income) {
        this.budream_income = budream_income;
    }

    public String getBudream_status() {
        return budream_status;
    }

    public void setBudream_status(String budream_status) {
        this.budream_status = budream_status;
    }

    public String getTotalnumber() {
        return totalnumber;
    }

    public void setTotalnumber(String totalnumber) {
        this.totalnumber = totalnumber;
    }

}
