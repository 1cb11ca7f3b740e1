/*
 * Carries five values as a Serializable bean: four strings and a list of ProbabilityInfo entries.
 * Each value has a plain getter and setter with no checks, so any of them is null until set.
 */
package com.cytebex.hpzs.functions.my.bean;

import java.io.Serializable;
import java.util.List;

public class RetInfo implements Serializable {

    private String isStructured;
    private String logId;
    /**
     * getRet hands back this same list object rather than a copy, so callers that change it change
     * the bean.
     */
    private List<ProbabilityInfo> ret;
    private String scores;
    private String templateSign;

    public String getTemplateSign() {
        return templateSign;
    }

    public void setTemplateSign(String templateSign) {
        this.templateSign = templateSign;
    }

    public String getScores() {
        return scores;
    }

    public void setScores(String scores) {
        this.scores = scores;
    }

    public String getIsStructured() {
        return isStructured;
    }

    public void setIsStructured(String isStructured) {
        this.isStructured = isStructured;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public List<ProbabilityInfo> getRet() {
        return ret;
    }

    public void setRet(List<ProbabilityInfo> ret) {
        this.ret = ret;
    }
}
