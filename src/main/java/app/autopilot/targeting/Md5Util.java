/*
 * Hashes bytes with MD5 and renders the 16-byte digest as 32 lower-case hex characters. Streams
 * are read in 8 KiB chunks into one digest, and files go through the stream path. Strings are
 * hashed as their UTF-8 bytes.
 */
package app.autopilot.targeting;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 of streams, files and strings.
 */
public class Md5Util {

    public static String compute(InputStream in) throws IOException {
        MessageDigest digest = newDigest();
        byte[] buffer = new byte[8192];
        // Reads until read reports no more bytes. The caller owns the stream and must close it, as
        // fileMd5 does with try-with-resources.
        for (int n; (n = in.read(buffer)) > 0; ) {
            digest.update(buffer, 0, n);
        }
        return toHex(digest.digest());
    }

    /**
     * "" when the file can't be read.
     */
    public static String fileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return compute(in);
        } catch (IOException e) {
            return "";
        }
    }

    public static String stringMd5(String text) {
        return toHex(newDigest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this branch is not expected
            // to run.
            throw new AssertionError(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a byte prints its unsigned value in two digits, so -1 becomes ff and 10
            // becomes 0a.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
