/*
 * Serializable holder of one person's id, name, ID card number and relation code, read only
 * through getters and passed between screens as an intent extra.
 */
package com.cytebex.hpzs.functions.rxsq.bean;

import java.io.Serializable;

/**
 * 学生或家庭成员
 */
public class PersonInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String idcard;
    // 与学生的关系："1"、"2" 为父母，其余为祖辈
    private String relation;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getRelation() {
        return relation;
    }
}
