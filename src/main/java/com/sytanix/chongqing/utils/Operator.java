/*
 * One shared Operator builds a new Cipher on each encrypt call, so calls share no cipher state.
 * Text goes to UTF-8 bytes, through AES and out as Base64.
 */
package com.sytanix.chongqing.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the UploadTimeNode parameter ("CourseId=..&TimeNode=HHmmss"): AES/CBC/PKCS5Padding with
 * the key and IV the server holds too, sent as Base64.
 */
public class Operator {
    /**
     * These are 16 UTF-8 bytes, so the cipher runs as AES-128.
     */
    private static final String KEY = "cqgbxx2017course";
    /**
     * CBC needs exactly 16 bytes of IV, which these 16 ASCII characters give.
     */
    private static final String IV = "0102030405060708";
    private static Operator instance;

    public static synchronized Operator getInstance() {
        if (instance == null) {
            instance = new Operator();
        }
        return instance;
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        // PKCS5 pads to whole 16-byte blocks: "CourseId=12&TimeNode=093015" is 27 bytes, padded to
        // 32, which gives 44 Base64 characters. NO_WRAP keeps them on one line.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
