/*
 * Serializable enrolment plan with a name, a school level code, separate public and private
 * sign-up windows given as strings of seconds, and the policy text as HTML. It has getters only,
 * so instances come from deserialization.
 */
package com.cytebex.hpzs.functions.rxsq.bean;

import java.io.Serializable;

/**
 * 招生计划
 */
public class PlanInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    // 1 幼升小 2 小升初
    private int school_type;
    // 公办、民办报名时间（秒）
    private String public_start_time;
    /**
     * A window is open while now in seconds lies between its start and end, which is how the plan
     * tests build their windows.
     */
    private String public_end_time;
    private String private_start_time;
    private String private_end_time;
    // 招生政策（HTML）
    private String agreement;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSchool_type() {
        return school_type;
    }

    public String getPublic_start_time() {
        return public_start_time;
    }

    public String getPublic_end_time() {
        return public_end_time;
    }

    public String getPrivate_start_time() {
        return private_start_time;
    }

    public String getPrivate_end_time() {
        return private_end_time;
    }

    public String getAgreement() {
        return agreement;
    }
}
