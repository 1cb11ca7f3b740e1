/*
 * Serializable holder pairing an area code and name with an education id and name and an integer
 * unread total; the accessors store and return values unchanged.
 */
package com.cytebex.hpzs.functions.main.bean;

import java.io.Serializable;

/**
 * 未读数量的Bean
 */
public class AreaEducationInfo implements Serializable {
    /**
     * Pinned so that member changes do not alter the serialization version Java would otherwise
     * compute.
     */
    private static final long serialVersionUID = 6669272849439285679L;
    private String adcode_name;
    private String adcode;
    private String education_id;
    private String education_name;
    /**
     * The only numeric field; it is 0 when never set, which reads the same as zero unread.
     */
    private int not_read_total;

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

    public String getEducation_id() {
        return education_id;
    }

    public void setEducation_id(String education_id) {
        this.education_id = education_id;
    }

    public String getEducation_name() {
        return education_name;
    }

    public void setEducation_name(String education_name) {
        this.education_name = education_name;
    }

    public int getNot_read_total() {
        return not_read_total;
    }

    public void setNot_read_total(int not_read_total) {
        this.not_read_total = not_read_total;
    }
}
