/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding, wrapping the data in Base64,
 * using a key rearranged by buildKeyBytes. encrypt and decrypt catch any failure, log it and
 * return null. The Base64 string helpers turn that null into an empty string by catching the
 * NullPointerException it causes downstream, and the byte helper returns null.
 */
package app.util;

import android.util.Base64;

import com.crashlytics.android.core.CrashlyticsCore;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private final static String DEFAULT_KEY = "YOUR_AES_KEY_16B";

    public static String decryptBase64(String base64Str) {
        try {
            // A failed decrypt returns null, and new String(null) throws the NullPointerException
            // caught below; a null input to Base64.decode throws it too. The plaintext bytes are
            // read with the platform default charset.
            byte[] plainBytes = decryptWithDefaultKey(Base64.decode(base64Str, Base64.DEFAULT));
            return new String(plainBytes);
        } catch (NullPointerException e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
                // ignored
            }
            return "";
        }
    }

    public static byte[] decryptBase64(byte[] base64Bytes) {
        // A null input, or a decrypt failure, yields null rather than an exception.
        if (base64Bytes == null) {
            return null;
        }
        return decryptWithDefaultKey(Base64.decode(base64Bytes, Base64.DEFAULT));
    }

    public static byte[] decryptWithDefaultKey(byte[] encryptedBytes) {
        return decrypt(encryptedBytes, DEFAULT_KEY);
    }

    public static String encryptBase64(String plainStr) {
        try {
            byte[] encryptedBytes = encrypt(plainStr, DEFAULT_KEY);
            // A null from encrypt, whether from a null plainStr or a cipher failure, makes
            // Base64.encode throw, and the method then returns an empty string.
            byte[] base64Bytes = Base64.encode(encryptedBytes, Base64.DEFAULT);
            return new String(base64Bytes);
        } catch (NullPointerException e) {
            return "";
        }
    }

    public static byte[] encrypt(String decryptedText, String key) {
        try {
            byte[] raw = buildKeyBytes(key);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] encrypted = decryptedText.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
                // ignored
            }
        }
        return null;
    }

    private static byte[] decrypt(byte[] encryptedBytes, String key) {
        try {
            byte[] raw = buildKeyBytes(key);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return cipher.doFinal(encryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
                // ignored
            }
        }
        return null;
    }

    // Swaps the 4-character blocks of the 16-character key: 1,0,3,2.
    private static byte[] buildKeyBytes(String key) {
        // Example: the key ABCDEFGHIJKLMNOP becomes EFGHABCDMNOPIJKL. A key shorter than 16
        // characters throws from subSequence, which encrypt and decrypt catch and turn into null.
        // Characters past the 16th are dropped. Sixteen single-byte characters give 16 bytes, an
        // AES-128 key.
        StringBuilder sb = new StringBuilder();
        sb.append(key.subSequence(4, 8));
        sb.append(key.subSequence(0, 4));
        sb.append(key.subSequence(12, 16));
        sb.append(key.subSequence(8, 12));
        try {
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {
                // ignored
            }
            return null;
        }
    }

}
