/*
 * Turns a password into the Base64 ciphertext that the request bodies here carry; callers pass the
 * plain password and send what comes back.
 */
package cn.sylato.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts the password with 3DES before it is sent to the server.
 */
public class ApaiDes3Util {
    private static final String KEY = "sylato-smartcat-3des-key";
    private static final String IV = "01234567";

    /** 3DES (CBC, PKCS5 padding) of the UTF-8 text, as Base64 text. */
    public static String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // DESedeKeySpec takes the first 24 bytes of the key text, and the IV must be 8 bytes, one
        // DES block.
        cipher.init(Cipher.ENCRYPT_MODE,
            SecretKeyFactory.getInstance("desede").generateSecret(
                new DESedeKeySpec(KEY.getBytes(StandardCharsets.UTF_8))),
            new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        // PKCS5 padding fills up to whole 8-byte blocks, so a 6-byte password gives 8 bytes and an
        // 8-byte one gives 16.
        byte[] data = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 on a single line with no newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
