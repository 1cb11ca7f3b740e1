/*
 * Holds only the URL of an uploaded picture, read through a getter.
 */
package com.cytebex.hpzs.base.bean;

/**
 * 上传图片的返回结果
 */
public class ImageInfo {
    private String url;

    public String getUrl() {
        return url;
    }
}
