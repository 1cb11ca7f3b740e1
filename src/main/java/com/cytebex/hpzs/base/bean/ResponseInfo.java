/*
 * A generic reply wrapper whose payload type T is chosen by the user of the class. Every field is
 * read-only through getters.
 */
package com.cytebex.hpzs.base.bean;

/**
 * 接口返回的统一结构：{code, msg, time, data}，code 为 1 表示成功
 */
public class ResponseInfo<T> {
    private int code;
    private String msg;
    // 服务器时间（秒）
    private long time;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }

    public T getData() {
        return data;
    }
}
