/*
 * encrypt turns UTF-8 text into Base64 ciphertext without line breaks, and decrypt reverses it.
 * Both build their cipher the same way, so a value decrypts only with the key string it was
 * encrypted with.
 */
package cn.talnono.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** DES (CBC, PKCS5, the key's first 8 bytes as key and IV) with Base64 text, as the servers read passwords. */
public class DesUtil {

    public static String encrypt(String data, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Checked crypto exceptions are wrapped as unchecked here, while decrypt passes them
            // on to its caller.
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String data, String key) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // Keys shorter than 8 bytes are padded and longer ones are cut, so two keys with the same
        // first 8 bytes give the same cipher.
        byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)), new IvParameterSpec(k));
        return cipher;
    }
}
