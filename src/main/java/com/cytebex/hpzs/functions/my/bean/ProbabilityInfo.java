package com.cytebex.hpzs.functions.my.bean;

import java.io.Serializable;

/**
 * RetInfo 中 ret 列表的元素
 */
public class ProbabilityInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
