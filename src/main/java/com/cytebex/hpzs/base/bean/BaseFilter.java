/*
 * Contract for objects that supply the string value to filter by.
 */
package com.cytebex.hpzs.base.bean;

public interface BaseFilter {
    // 返回过滤的值
    String getFilterStr();
}
