/*
 * Read-only preview of an enrollment application: the school and its public or private type, area
 * name, child, chosen plan, family member, house address and type, and optional parents' details.
 * Only getters exist, so every field keeps its default unless set through deserialization.
 */
package com.cytebex.hpzs.functions.main.bean;

/**
 * 入学申请的预览信息
 */
public class ApplyShow {
    // 1 公办 2 民办
    private int school_attr;
    private String apply_school_name;
    private String adcode_name;
    private String child_name;
    private String child_idcard;
    private String plan_name;
    private String family_name;
    private String family_idcard;
    private String house_address;
    // 与学生的关系，大于 2 为祖辈
    private int family_relation;
    private int house_type;
    /**
     * Holds the student's parents' details; by the relation comment above it applies when the
     * family member is a grandparent (relation over 2), and it is null if never set.
     */
    private Ancestor ancestor;

    public int getSchool_attr() {
        return school_attr;
    }

    public String getApply_school_name() {
        return apply_school_name;
    }

    public String getAdcode_name() {
        return adcode_name;
    }

    public String getChild_name() {
        return child_name;
    }

    public String getChild_idcard() {
        return child_idcard;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public String getFamily_name() {
        return family_name;
    }

    public String getFamily_idcard() {
        return family_idcard;
    }

    public String getHouse_address() {
        return house_address;
    }

    public int getFamily_relation() {
        return family_relation;
    }

    public int getHouse_type() {
        return house_type;
    }

    public Ancestor getAncestor() {
        return ancestor;
    }
}
