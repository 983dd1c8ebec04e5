/*
 * Encrypts and decrypts strings with one symmetric key. Text is taken as UTF-8 bytes, encrypt
 * hands its result out as Base64, and decrypt Base64-decodes first. Both go through run, which
 * builds the key and the cipher anew on every call.
 */
package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the first 8 bytes of the given key; the cipher text travels as
 * Base64 without line breaks. A key shorter than 8 bytes or text that does not decrypt throws
 * IllegalArgumentException.
 */
public class CryptoUtil {

    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static String encrypt(String data, String key) {
        byte[] encrypted = run(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) {
        byte[] decrypted = run(Cipher.DECRYPT_MODE, key, Base64.decode(data, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, String key, byte[] input) {
        try {
            // Only the first 8 bytes of the UTF-8 key are used, so keys that differ only after the
            // eighth byte give the same cipher.
            DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, secretKey);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Wrapping in an unchecked exception means callers need no try block, but they must
            // expect it at runtime, for example on decrypt with the wrong key.
            throw new IllegalArgumentException(e);
        }
    }
}
