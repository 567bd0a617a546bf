/*
 * Turns log lines into Base64 text. messageEncode only Base64-encodes the UTF-8 bytes, while
 * messageEncodeV3 AES-CBC-encrypts them first. Neither adds line breaks, so each result stays on
 * one line.
 */
package com.syvatix.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes log lines so that the log files are not plain text. Decoding of the SDK's hidden
 * strings is not provided: messageDecode gives the empty string, as the native settings do
 * without their library.
 */
public class MessageEncryptUtil {

    public static String messageEncode(String message) {
        return Base64.encodeToString(message.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * AES-encrypts one line with a key made from the given text (SHA-256, first 16 bytes) and a
     * random IV, which leads the Base64 result; "" when encryption fails.
     */
    public static String messageEncodeV3(String message, String key) {
        try {
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            byte[] iv = new byte[16];
            // A fresh IV on every call makes the same line encode differently each time. The IV
            // travels in the output, so reading a line back needs only the key text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            // PKCS5 padding rounds up to a whole 16-byte block: a 20-byte line gives 32 bytes,
            // which is 48 with the IV and 64 Base64 characters.
            byte[] data = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    public static String messageDecode(String message) {
        return "";
    }
}
