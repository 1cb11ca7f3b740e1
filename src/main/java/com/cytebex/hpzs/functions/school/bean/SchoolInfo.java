/*
 * Serializable school record with its id, name, address, picture path, a "longitude,latitude"
 * point string, HTML introduction and district code, read through getters only.
 */
package com.cytebex.hpzs.functions.school.bean;

import java.io.Serializable;

/**
 * 学校
 */
public class SchoolInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The id is an int, while most other records keep ids as strings.
     */
    private int id;
    private String name;
    private String address;
    private String pic;
    // 百度坐标 "经度,纬度"
    private String point;
    // 学校简介（HTML）
    private String content;
    /**
     * District code of the school, the same kind of value the district choice stores.
     */
    private String adcode;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPic() {
        return pic;
    }

    public String getPoint() {
        return point;
    }

    public String getContent() {
        return content;
    }

    public String getAdcode() {
        return adcode;
    }
}
