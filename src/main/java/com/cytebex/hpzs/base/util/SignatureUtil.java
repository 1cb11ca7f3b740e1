/*
 * Builds MD5 request signatures and signed URLs. sort joins each key directly with its value
 * (dropping any key equal to "sign", ignoring case), orders those strings with an English collator
 * and wraps them with apiKey on both ends. toMd5 hashes that text as UTF-8 into uppercase hex, and
 * toSignature chains sort then toMd5. SignatureURL writes every parameter as a URL-encoded query
 * pair and ends with sign set to that signature. All methods are static and share no state, while
 * getTimestamp supplies the date-time text callers can put in the map.
 */
package com.cytebex.hpzs.base.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 签名工具类
 */
public class SignatureUtil {

    /**
     * 获取当前的时间字符串 格式为：yyyy-MM-dd HH:mm:ss
     *
     * @return 字符串
     */
    public static String getTimestamp() {
        // Locale.US keeps the digits ASCII whatever the device locale is, while the time itself is
        // in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * 将一个String字符串转换为md5加密的字符串
     *
     * @param src 原字符串
     * @return 加密后字符串
     */
    public static String toMd5(String src) {
        // 判断传入的参数
        if (null == src || 0 == src.length()) {
            // A null or empty source fails here, before any digest work starts.
            throw new IllegalArgumentException("参数不能为空!");
        }
        // 生成的加密串
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashing UTF-8 bytes makes a value such as 张三 give the same digest whatever the
            // platform's default charset is.
            md.update(src.getBytes("utf-8"));
            byte b[] = md.digest();
            int i;
            // 循环取出散列码，直接拼接到字符串上
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so adding 256 maps for example -1 to 255, which prints as
                // "ff".
                i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                // Values below 16 get a leading zero, for example 10 becomes "0a", so each byte
                // gives two characters and a 16-byte digest gives 32.
                if (i < 16) {
                    sb.append("0" + Integer.toHexString(i));
                } else {
                    sb.append(Integer.toHexString(i));
                }
            }
        } catch (Exception e) {

        }
        // The hex is uppercased, so "0a" is returned as "0A".
        return sb.toString().toUpperCase();
    }



    /**
     * 将每一个参数拼接成键值对。
     * 然后将所有拼接好的键值对 按照字母顺序 排序（请注意，前面不加提醒符号） 并在两端加上APIKey | 密钥
     *
     * @param params 所有参数 键值对
     * @param apiKey Api密钥
     * @return 返回已排序并拼接好的字符串
     */
    public static String sort(Map<String, Object> params, String apiKey) throws UnsupportedEncodingException {
        // 接受键值对的集合
        List<String> list = new ArrayList<String>(0);
        // 取出Key 并按预定规则将所有参数拼接
        for (String key : params.keySet()) {
            // 签名的字段名为 sign
            if ("sign".equalsIgnoreCase(key)) {
                // Leaving out a sign entry keeps a signature already in the map from feeding into
                // its own hash.
                continue;
            }
            // 将键值对 拼接成 k0v0的效果
            list.add(key + params.get(key));
        }
        // 对键值对进行排序
        Collections.sort(list, Collator.getInstance(Locale.ENGLISH));
        // 为字符串添加前后缀 并准备返回数据
        String sortedStr = apiKey;
        // Pairs are sorted as whole key-plus-value strings with no separator, and a null value
        // concatenates as "null"; for example {v:1.0, format:json} sorts to "formatjson", "v1.0".
        for (String str : list) {
            sortedStr += str;
        }
        // 添加后缀
        sortedStr += apiKey;
        // Continuing that example, the result is apiKey + "formatjson" + "v1.0" + apiKey.
        return sortedStr;
    }

    /**
     * 计算参数的MD5签名
     * @param params 所有参数 键值对
     * @param apiKey Api密钥
     * @return 签名，编码失败时为null
     */
    public static String toSignature(Map<String, Object> params, String apiKey) {
        // Only sort declares UnsupportedEncodingException; toMd5 handles its own exceptions
        // internally.
        try {
            return toMd5(sort(params, apiKey));
        } catch (UnsupportedEncodingException e) {
            // Callers get null here, and SignatureURL appends it as the text "null".
            return null;
        }

    }

    public static String SignatureURL(String baseurl,Map<String, Object> params, String apiKey) throws UnsupportedEncodingException {
        Set<String> keys = params.keySet();// 拿到所有字段的key
        StringBuilder builder = new StringBuilder();
        // Pairs follow the map's key-set order, not the sorted order used for signing, and
        // URLEncoder turns the space in a timestamp into "+".
        for (String string : keys) {// 遍历所有的参数key
            if ("timestamp".equalsIgnoreCase(string)) {
                builder.append(string);
                builder.append("=");
                builder.append(URLEncoder.encode(params.get(string) + "",
                        "utf-8"));
                builder.append("&");
                continue;
            }

            builder.append(string);
            builder.append("=");
            builder.append(URLEncoder.encode(params.get(string) + "", "utf-8"));
            builder.append("&");
        }// 遍历完成后
        // Each pair already ends with "&", so sign follows without a gap; an empty map gives
        // baseurl?sign=<digest>.
        String url = baseurl + "?" + builder.append("sign").append("=")
                .append(toSignature(params,apiKey));
        // The full URL, including the signature, is logged at error level under the tag "TAG".
        Log.e("TAG", "生成防篡改的访问url:\n" + url);
        return url;
    }

    /**
     * Hashes a hand-built string laid out the way sort produces one (key, sorted key-value pairs,
     * key) and prints its digest.
     */
    public static void main(String[] args) {
        // timestamp == 2016-04-19 17:39:16
        System.out
                .println(toMd5("YOUR_SECRET"
                        + "api_key"
                        + "YOUR_API_KEY"
                        + "format"
                        + "json"
                        + "method"
                        + "com.platform.sub.gongshang.GxjSubSerice"
                        + "timestamp"
                        + "2016-04-19 17:39:16"
                        + "user_name"
                        + "张三"
                        + "v"
                        + "1.0"
                        + "YOUR_SECRET"));

        System.out
                .println(toMd5("YOUR_SECRET"
                        + "api_key"
                        + "YOUR_API_KEY"
                        + "format"
                        + "json"
                        + "method"
                        + "com.platform.sub.gongshang.GxjSubSerice"
                        + "timestamp"
                        + "2016-04-19 17:39:16"
                        + "user_name"
                        + "张三"
                        + "v"
                        + "1.0"
                        + "YOUR_SECRET"));

    }
}
