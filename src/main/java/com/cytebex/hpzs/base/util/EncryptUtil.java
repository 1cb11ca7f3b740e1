package com.cytebex.hpzs.base.util;

import java.nio.charset.StandardCharsets;

/**
 * openid/token 签名：openid 为 "时间戳:用户id" 的十六进制，token 为 openid+时间戳+密钥+用户id 的 MD5
 */
public class EncryptUtil {

    /**
     * @param time     10 位时间戳（秒）
     * @param passWord 登录返回的密钥（openid 中不使用）
     * @param userid   用户 id
     */
    public static String getOpenid(String time, String passWord, String userid) {
        return MD5Utils.toHex((time + ":" + userid).getBytes(StandardCharsets.UTF_8));
    }

    public static String getToken(String openid, String time, String passWord, String userid) {
        return MD5Utils.encrypt(openid + time + passWord + userid);
    }
}
