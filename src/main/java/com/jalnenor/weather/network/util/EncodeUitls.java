/*
 * Static text helpers: DES in CBC mode with PKCS5 padding under a fixed key and IV, with Base64
 * output and input, plus two MD5 routines returning lowercase hex. desEncryptToBase64String and
 * decode are inverses for the same key, and the cipher methods return null when any cipher step
 * fails.
 */
package com.jalnenor.weather.network.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncodeUitls {
    /** 算法*/
    private static final String ALGORITHM            = "DES";
    /** DES 加密方式*/
    private static final String TRANSFORMATION       = "DES/CBC/PKCS5Padding";
    /** 密钥*/
    private static final String KEY                  = "YOUR_DES_KEY";
    /** 向量*/
    private static final String IVPARAMETERSPEC      = "01020304";

    /**
     * 加密
     *
     * @param src
     * @return
     */
    public static String desEncryptToBase64String(String src) {
        // getBytes uses the platform default charset, and decode rebuilds text with the same
        // default; a null src throws before the try.
        return encode(KEY, src.getBytes());
    }
    /**
     * 加密
     * @param keyString
     * @param src
     * @return
     */
    private static String encode(String keyString, byte[] src) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // CBC needs an IV of one 8-byte DES block, which the 8-character digit string yields.
            IvParameterSpec iv = new IvParameterSpec(IVPARAMETERSPEC.getBytes());
            byte[] data = keyString.getBytes();
            // DESKeySpec uses the first 8 key bytes and throws if fewer are given; that is caught
            // and yields null.
            DESKeySpec keySpec = new DESKeySpec(data);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeyFactory.generateSecret(keySpec), iv);//初始化
            byte[] encrypt = cipher.doFinal(src);
            return Base64.encodeToString(encrypt, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * 解密
     * @param str
     * @return
     */
    public static String decode(String str) {
        // Malformed Base64 throws IllegalArgumentException here, outside the try, so it reaches
        // the caller instead of becoming null.
        byte[] decryptFrom = Base64.decode(str, Base64.DEFAULT);
        return decode(KEY, decryptFrom);
    }
    /**
     * 解密
     * @param keyString
     * @param src
     * @return
     */
    private static String decode(String keyString, byte[] src) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec(IVPARAMETERSPEC.getBytes());
            byte[] data = keyString.getBytes();

            DESKeySpec keySpec = new DESKeySpec(data);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(keySpec), iv);
            byte[] decrypt = cipher.doFinal(src);
            return new String(decrypt);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMD5String(String key) {
        // Null or empty input returns an empty string without hashing.
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(key.getBytes());
            String result = "";
            for (byte b : bytes) {
                // b & 0xff maps a signed byte to 0–255, so -1 becomes ff; single digits get a
                // leading zero, so 0x0a becomes 0a, giving 32 characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 获取md5码
     */
    public static String EncodeMd5(String username) {
        if (TextUtils.isEmpty(username)) {
            return "";
        }

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte src[] = md5.digest(username.getBytes());
            // Two slots per digest byte, which the zero padding always fills, so the output
            // matches getMD5String.
            char[] chars = new char[src.length * 2];
            String temp = null;
            for (int i = 0, j = 0; i < src.length; i++) {
                temp = Integer.toHexString(src[i] & 0xff);
                if (temp.length() == 1) {
                    chars[j++] = '0';
                }
                for (char c : temp.toCharArray()) {
                    chars[j++] = c;
                }
            }
            return String.copyValueOf(chars);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
