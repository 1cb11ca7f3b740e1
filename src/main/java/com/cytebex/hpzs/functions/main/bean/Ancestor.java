/*
 * Read-only holder for the student's mother's and father's names and ID card numbers; nothing in
 * the class assigns the fields, so they stay null unless filled by field-level deserialization.
 */
package com.cytebex.hpzs.functions.main.bean;

/**
 * 三代同堂时学生的父母信息
 */
public class Ancestor {
    private String mother_name;
    private String mother_idcard;
    private String father_name;
    private String father_idcard;

    public String getMother_name() {
        return mother_name;
    }

    public String getMother_idcard() {
        return mother_idcard;
    }

    public String getFather_name() {
        return father_name;
    }

    public String getFather_idcard() {
        return father_idcard;
    }
}
