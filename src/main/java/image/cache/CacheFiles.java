/*
 * Manages the on-disk image cache. It chooses a cache directory once per process and keeps it in
 * cacheDir, names cache files by the MD5 hex of their key, writes byte arrays to those files, and
 * reports free external space. The directory is the external cache when storage is mounted,
 * writable and has at least 10 MB free, and the internal cache directory otherwise.
 */
package image.cache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.crashlytics.android.core.CrashlyticsCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class CacheFiles {

    public static String cacheDir = null;

    public static String getCachePath(Context context) {
        String dir = null;

        try {
            // Chosen only on the first successful call. Later calls reuse the stored path even if
            // storage state changes.
            if (cacheDir == null) {
                File cacheDirFile;
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    cacheDirFile = context.getExternalCacheDir();
                } else {
                    cacheDirFile = null;
                }

                if (cacheDirFile != null && !cacheDirFile.canWrite()) {
                    cacheDirFile = null;
                }

                if (cacheDirFile == null) {
                    cacheDirFile = context.getCacheDir();
                    if (cacheDirFile == null) {
                        return dir;
                    }
                } else {
                    long freeSpace = getFreeSpaceMb(context);
                    // A free space of -1, meaning it could not be measured, is also below 10, so
                    // that case uses internal storage as well.
                    if (freeSpace < 10) {
                        // too little room on external storage, use the internal cache
                        cacheDirFile = context.getCacheDir();
                        if (cacheDirFile == null) {
                            return dir;
                        }

                    }
                }

                // Stored with a trailing separator so file names can be appended directly.
                cacheDir = cacheDirFile.getPath() + File.separator;
            }

            File cacheDirFile = new File(cacheDir);
            // Runs on every call, so a directory removed after selection is created again.
            cacheDirFile.mkdirs();
            dir = cacheDir;

        } catch (Exception e) {

            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {}

        }

        return dir;
    }

    public static String getCacheFilePath(Context context, String key) {

        // An empty string, not null, signals that no path could be built.
        if (TextUtils.isEmpty(key))
            return "";

        String dir = getCachePath(context);
        if (TextUtils.isEmpty(dir))
            return "";

        return dir + md5(key);
    }

    public static String md5(String s) {

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so keys with non-ASCII characters hash
            // according to it.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte element : messageDigest) {
                // Each byte becomes exactly two lowercase hex digits, giving 32 characters.
                // Masking after the shift removes sign extension, so byte 0xA3 (-93) yields a then
                // 3.
                hexString.append(Integer.toHexString((element >> 4) & 0xF)).append(Integer.toHexString(element & 0xF));
            }

            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {}
        }

        return null;
    }

    public static boolean writeBytes(String filePath, byte[] data) {
        boolean writed = true;
        FileOutputStream fileOutputStream = null;

        try {
            File file = new File(filePath);
            File dir = file.getParentFile();
            if (dir == null)
                return false;

            dir.mkdirs();
            // false means an existing file is overwritten, not appended to.
            fileOutputStream = new FileOutputStream(filePath, false);
            fileOutputStream.write(data);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (IOException e) {

            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable t) {}

            writed = false;
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {

                    try {
                        CrashlyticsCore.getInstance().logException(e);
                    } catch (Throwable t) {}

                    e1.printStackTrace();
                }
            }
            // The file is deleted after a failed write, so no partial file remains at that path.
            new File(filePath).delete();
        }

        return writed;
    }

    // Free space of the external cache directory in megabytes, -1 if unavailable
    public static long getFreeSpaceMb(Context context) {

        long size = -1;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                // If there is no external cache directory the call throws. The exception is caught
                // and logged, and -1 is returned.
                File path = new File(context.getExternalCacheDir().getAbsolutePath());
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Example: 2560 available blocks of 4096 bytes is 10485760 bytes, which divides to
                // 10 MB.
                size = availableBlocks * blockSize / 1024 / 1024;
            } catch (Exception e) {

                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable t) {}

            }
        }

        return size;
    }
}
