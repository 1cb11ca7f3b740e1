/*
 * Pairs one flash-sale event with the schools it offers; both fields stay null unless filled in.
 */
package com.cytebex.hpzs.functions.main.bean;

import com.cytebex.hpzs.functions.school.bean.SchoolInfo;

import java.util.List;

/**
 * 秒杀信息：活动和可选学校
 */
public class MiaoShaInfo {
    private Seckill seckill;
    private List<SchoolInfo> school;

    public Seckill getSeckill() {
        return seckill;
    }

    public List<SchoolInfo> getSchool() {
        return school;
    }
}
