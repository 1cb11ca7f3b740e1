/*
 * A serializable holder for one article's fields, with getters and no setters.
 */
package com.cytebex.hpzs.base.bean;

import java.io.Serializable;

/**
 * 文章（新闻、区县文章、政策、帮助、关于我们）
 */
public class ArticleInfo implements Serializable {
    /**
     * A fixed version id, so a serialized copy stays readable while the class keeps a compatible
     * shape.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String title_pic;
    private String title_color;
    private String smalltext;
    private String content;
    // 发布时间（秒）
    private String create_time;
    private int is_read;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_pic() {
        return title_pic;
    }

    public String getTitle_color() {
        return title_color;
    }

    public String getSmalltext() {
        return smalltext;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getIs_read() {
        return is_read;
    }
}
