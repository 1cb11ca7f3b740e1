/*
 * Read-only record of a message the user posted: title, content, reply flag and reply text, plus
 * attachment image paths packed into one comma-separated string that readers must split.
 */
package com.cytebex.hpzs.functions.main.bean;

/**
 * 我的吐槽（留言）
 */
public class GuestbookInfo {
    private String title;
    private String content;
    // 1 已回复
    private int is_reply;
    private String reply;
    // 图片路径，以","分隔
    private String attachment;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getIs_reply() {
        return is_reply;
    }

    public String getReply() {
        return reply;
    }

    public String getAttachment() {
        return attachment;
    }
}
