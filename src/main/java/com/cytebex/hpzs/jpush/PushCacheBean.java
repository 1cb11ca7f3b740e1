/*
 * Fields are set once in the constructor and have no setters. targetActivity is a Class so it can
 * be put straight into an Intent when the notification is opened.
 */
package com.cytebex.hpzs.jpush;

/**
 * 最近一条推送：消息 id、类型和点击后打开的页面
 */
public class PushCacheBean {
    private String id;
    private String type;
    private Class<?> targetActivity;

    public PushCacheBean(String id, String type, Class<?> targetActivity) {
        this.id = id;
        this.type = type;
        this.targetActivity = targetActivity;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Class<?> getTargetActivity() {
        return targetActivity;
    }
}
