/*
 * Serializable holder for one log message tied to an integer apply id, with its creation time kept
 * as an unparsed String; the accessors store and return values unchanged.
 */
package com.cytebex.hpzs.functions.main.bean;

import java.io.Serializable;

public class ApplyLogInfo implements Serializable {
    private static final long serialVersionUID = -5838954987648355545L;

    /**
     * Is 0 when never set, so a missing id reads as 0.
     */
    private int user_apply_id;
    private String apply_message;
    private String create_time;

    public int getUser_apply_id() {
        return user_apply_id;
    }

    public void setUser_apply_id(int user_apply_id) {
        this.user_apply_id = user_apply_id;
    }

    public String getApply_message() {
        return apply_message;
    }

    public void setApply_message(String apply_message) {
        this.apply_message = apply_message;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
