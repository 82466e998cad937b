/*
 * Builds and parses query strings of the form key=value&key=value, optionally passing each
 * non-blank value through an Encrypter on the way out or a Decrypter on the way in. The encode and
 * decode methods call the same code with a null cipher, so values pass through unchanged. Both
 * paths catch any exception, log it and return null. The two string methods wrap a jasypt
 * BasicTextEncryptor keyed by a password.
 */
package com.belnotec.cipher.client.utils;

import com.belnotec.cipher.client.encrypt.Decrypter;
import com.belnotec.cipher.client.encrypt.Encrypter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jasypt.util.text.BasicTextEncryptor;

public class CipherUtils {
    private static final Logger logger = Logger.getLogger(CipherUtils.class);

    /**
     * 对url参数串进行加密
     *
     * @param params   参数
     * @param encrypter 加密器
     */
    public static String encryptQueryString(Map<String, String> params, Encrypter encrypter) {
        try {
            StringBuilder sb = new StringBuilder();
            // Pairs come out in the map's iteration order, and keys are written as they are,
            // without URL encoding.
            for (String key : params.keySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(key).append("=");

                String value = params.get(key);
                // A blank value still writes its key, so a map with a="" and b="x" gives "a=&b=x".
                if (StringUtils.isNotBlank(value)) {
                    if(encrypter!=null) {
                        value = encrypter.encryptStr(value, "UTF-8");
                    }
                    sb.append(value);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            // A failure in any value gives null, never a partial string.
            logger.error("", e);
        }

        return null;
    }

    /**
     * 对URL参数串进行解密
     *
     * @param queryString url参数
     * @param decrypter 解密器
     */
    public static Map<String, String> decryptQueryString(String queryString, Decrypter decrypter) {
        try {
            Map<String, String> params = new HashMap<String, String>();

            // A null queryString throws here, and the catch below turns that into a null result.
            String[] args = queryString.split("&");
            for (String kv : args) {
                String key = kv;
                String value = "";
                // Only the first "=" splits a pair, so "a=b=c" gives key "a" and value "b=c". A
                // segment without "=" maps the whole segment to "". For a duplicate key, the later
                // value wins.
                int index = kv.indexOf("=");
                if (index > -1) {
                    key = kv.substring(0, index);
                    value = kv.substring(index + 1);
                    if(decrypter!=null && StringUtils.isNotBlank(value)) {
                        value = decrypter.decryptStr(value, "UTF-8");
                    }
                }
                params.put(key, value);
            }
            return params;
        } catch (Exception e) {
            logger.error("", e);
        }

        return null;
    }

    public static String encodeQueryString(Map<String, String> params) {
        return CipherUtils.encryptQueryString(params, null);
    }

    public static Map<String, String> decodeQueryString(String queryString) {
        return CipherUtils.decryptQueryString(queryString, null);
    }

    /**
     * 字符串加密，强度无法与公私钥加密相比
     */
    public static String encrypt(String content, String key) {
        // A new encryptor is built on every call, and decrypt only succeeds when it is given the
        // same key that was used here.
        BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
        textEncryptor.setPassword(key);
        return textEncryptor.encrypt(content);
    }

    /**
     * 字符串解密，强度无法与公私钥加密相比
     */
    public static String decrypt(String content, String key) {
        BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
        textEncryptor.setPassword(key);
        return textEncryptor.decrypt(content);

    }


}
