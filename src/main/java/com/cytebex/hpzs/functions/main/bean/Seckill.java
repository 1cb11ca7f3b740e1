/*
 * Flash-sale timing: seconds left until the start, and the end time in seconds.
 */
package com.cytebex.hpzs.functions.main.bean;

/**
 * 秒杀活动
 */
public class Seckill {
    // 距开始的秒数，小于等于 0 表示已开始
    private long surplus_time;
    // 结束时间（秒）
    private long end_time;

    public long getSurplus_time() {
        return surplus_time;
    }

    public long getEnd_time() {
        return end_time;
    }
}
