/*
 * Mutable fields with setters so a JSON parser can fill a push payload. The type and id are
 * strings, and the code here does not check them.
 */
package com.cytebex.hpzs.jpush;

/**
 * 推送消息内容（由 fastjson 解析）
 */
public class PushBean {
    private String type;
    private String id;
    private String title;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
