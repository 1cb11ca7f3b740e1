/*
 * Holds the signed-in user's fields and offers only getters. With private fields, no setters and
 * no constructor, its values can come only from reflection or deserialization. As a Serializable
 * object it can be stored through SharedPreferencesUtil.saveSerializable.
 */
package com.cytebex.hpzs.functions.login.bean;

import java.io.Serializable;

/**
 * 登录用户信息
 */
public class UserInfo implements Serializable {
    /**
     * A fixed version id keeps previously serialized copies readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;
    private String token;
    private String mobile;
    private String userid;
    // 签名用的密钥
    private String passWord;
    // 是否需要补录：0 否
    private int is_replenish;
    private String replenish_adcode;

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserid() {
        return userid;
    }

    public String getPassWord() {
        return passWord;
    }

    public int getIs_replenish() {
        return is_replenish;
    }

    public String getReplenish_adcode() {
        return replenish_adcode;
    }
}
