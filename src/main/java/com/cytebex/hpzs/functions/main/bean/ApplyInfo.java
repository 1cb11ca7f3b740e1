/*
 * Plain serializable data holder for one entry of an application list, pairing a plan (id, name,
 * time) with a child (id, name, id card number), an area code with its name, and several integer
 * school and status fields. Every field is private with a matching getter and setter and no
 * validation, so any value, including a null String, is stored as given, and toString renders the
 * whole record.
 */
package com.cytebex.hpzs.functions.main.bean;

import java.io.Serializable;

/**
 * app端我的申请 报名或报读列表
 */
public class ApplyInfo implements Serializable {
    /**
     * Pinned serialization version; without it Java derives one from the class shape, so any
     * member change would stop previously serialized instances from loading.
     */
    private static final long serialVersionUID = -2566300473651117433L;

    /**
     * Field names are snake_case; a reflective JSON mapper such as the Gson used elsewhere in this
     * program binds each field to the key with the same spelling, so renaming a field changes
     * which key it reads.
     */
    private int id;
    private String plan_id;
    private String plan_name;
    private String plan_time;
    /**
     * The only long field; unlike plan_time, which is kept as a String, it holds a number and is 0
     * when never set.
     */
    private long apply_time;
    private String child_id;
    private String name;
    private String idcard;
    private String adcode_name;
    private String adcode;
    /**
     * These five ints are 0 when never set, which cannot be told apart from an explicit 0.
     */
    private int school_type;
    private int school_attr;
    private int is_audit;
    private int is_void;
    private int is_prepare;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getPlan_time() {
        return plan_time;
    }

    public void setPlan_time(String plan_time) {
        this.plan_time = plan_time;
    }

    public long getApply_time() {
        return apply_time;
    }

    public void setApply_time(long apply_time) {
        this.apply_time = apply_time;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getAdcode_name() {
        return adcode_name;
    }

    public void setAdcode_name(String adcode_name) {
        this.adcode_name = adcode_name;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public int getSchool_type() {
        return school_type;
    }

    public void setSchool_type(int school_type) {
        this.school_type = school_type;
    }

    public int getSchool_attr() {
        return school_attr;
    }

    public void setSchool_attr(int school_attr) {
        this.school_attr = school_attr;
    }

    public int getIs_audit() {
        return is_audit;
    }

    public void setIs_audit(int is_audit) {
        this.is_audit = is_audit;
    }

    public int getIs_void() {
        return is_void;
    }

    public void setIs_void(int is_void) {
        this.is_void = is_void;
    }

    public int getIs_prepare() {
        return is_prepare;
    }

    public void setIs_prepare(int is_prepare) {
        this.is_prepare = is_prepare;
    }

    @Override
    public String toString() {
        // Lists all fifteen fields in declaration order, wrapping String values in single quotes;
        // a null String prints as 'null', the same as the text null.
        return "ApplyInfo{" +
                "id=" + id +
                ", plan_id='" + plan_id + '\'' +
                ", plan_name='" + plan_name + '\'' +
                ", plan_time='" + plan_time + '\'' +
                ", apply_time=" + apply_time +
                ", child_id='" + child_id + '\'' +
                ", name='" + name + '\'' +
                ", idcard='" + idcard + '\'' +
                ", adcode_name='" + adcode_name + '\'' +
                ", adcode='" + adcode + '\'' +
                ", school_type=" + school_type +
                ", school_attr=" + school_attr +
                ", is_audit=" + is_audit +
                ", is_void=" + is_void +
                ", is_prepare=" + is_prepare +
                '}';
    }
}
