/*
 * Serializable message record holding title, body and creation time; the time is a string of
 * seconds, so callers must parse it before formatting.
 */
package com.cytebex.hpzs.functions.main.bean;

import java.io.Serializable;

/**
 * 消息
 */
public class NewsInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String apply_message;
    // 时间（秒）
    private String create_time;

    public String getTitle() {
        return title;
    }

    public String getApply_message() {
        return apply_message;
    }

    public String getCreate_time() {
        return create_time;
    }
}
