/*
 * One page of a list, typed by its item class T: the total count, the page size and that page's
 * items.
 */
package com.cytebex.hpzs.base.bean;

import java.util.List;

/**
 * 分页数据：{total, per_page, data}
 */
public class ListInfo<T> {
    private int total;
    private int per_page;
    private List<T> data;

    public int getTotal() {
        return total;
    }

    public int getPer_page() {
        return per_page;
    }

    public List<T> getData() {
        return data;
    }
}
