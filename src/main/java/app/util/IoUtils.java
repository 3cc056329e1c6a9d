/*
 * Reads streams, raw resources and internal files into byte arrays, and writes strings or stream
 * contents to files. Caught exceptions are reported to Crashlytics instead of being rethrown, and
 * callers see a failure as a false or null result. readStream is the shared reader: readBytes
 * wraps it, and readRawResource and readInternalFile use readBytes, optionally passing the bytes
 * through AesUtil.decryptBase64. Both write paths create missing parent directories and the file
 * first, then open a non-appending FileOutputStream, so existing content is replaced.
 */
package app.util;

import android.content.Context;

import com.crashlytics.android.core.CrashlyticsCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 工具
 */
public class IoUtils {
    /**
     * 读取数据
     *
     * @param in 输入流
     * @return ByteArrayOutputStream
     */
    public static ByteArrayOutputStream readStream(InputStream in) {
        // The loop continues until the end of the stream (-1); a shorter read does not end it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer size only sets the chunking: a 2500-byte stream is copied as 1024, 1024 and
        // 452 bytes, and the next read returns -1.
        byte[] bytes = new byte[1024];
        int len = -1;
        do {
            try {
                len = in.read(bytes);
                // A read that returns 0 writes nothing but does not stop the loop, because only -1
                // ends it.
                if (len > 0) {
                    out.write(bytes, 0, len);
                }
            } catch (Exception e) {
                // Read errors are logged, not thrown, and end the loop: the caller gets whatever
                // bytes were collected before the error.
                len = -1;
                e.printStackTrace();
                try {
                    // The Throwable catch around the Crashlytics call means a failure inside error
                    // reporting cannot escape this method; the same guard appears at every
                    // reporting site below.
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable ignored) {
                }
            }
        }
        while (len != -1);
        return out;
    }


    /**
     * 指定File对象往目标路径写入字符
     */
    public static boolean writeFile(File filePath, String message) {
        // Creation is skipped when the path has no parent directory, such as a bare relative name;
        // the FileOutputStream below then has to create the file itself.
        if (!filePath.exists() && null != filePath.getParentFile()) {
            filePath.getParentFile().mkdirs();
            try {
                // A failed createNewFile is only logged; whether the method succeeds is decided
                // when the stream is opened below.
                filePath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable ignored) {
                }
            }
        }
        FileOutputStream out = null;
        try {
            // No append flag is given, so any existing file is truncated and message replaces its
            // content.
            out = new FileOutputStream(filePath);
            // getBytes() with no argument encodes with the platform default charset.
            out.write(message.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable ignored) {
            }
            // Returning here still runs the finally block, so a stream opened before the failed
            // write is closed.
            return false;
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        CrashlyticsCore.getInstance().logException(e);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        // True means both the open and the write succeeded; a failed close is logged but does not
        // change the result.
        return true;
    }

    /**
     * Copies the rest of in to filePath and overwrites any existing file; except when in is null,
     * the method closes in itself, so the caller must not reuse it.
     */
    public static boolean copyToFile(InputStream in, String filePath) {
        if (null == in) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable ignored) {
                }
            }
        }
        FileOutputStream out = null;
        boolean success = false;
        try {
            out = new FileOutputStream(filePath);
            // The buffer size only affects chunking, not the result.
            byte[] buffer = new byte[1444];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // success is set only after the loop reaches end of stream, so a copy cut short by an
            // exception returns false even if some bytes were written.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable ignored) {
            }
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
                // The input stream is closed here on both the success and the failure path.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable ignored) {
                }
            }
        }
        return success;
    }

    /**
     * 读取Raw目录下的原始资源
     */
    public static byte[] readRawResource(Context context, int resId, final boolean decrypt) {
        // A null context returns null without touching resources.
        if (null != context) {
            byte[] bytes = null;
            InputStream in = null;
            try {
                in = context.getResources().openRawResource(resId);
                if (null != in) {
                    bytes = IoUtils.readBytes(in);
                    if ((null != bytes) && decrypt) {
                        // Decryption runs only when the caller asks for it; without it, an empty
                        // resource yields an empty array rather than null.
                        bytes = AesUtil.decryptBase64(bytes);
                    }
                }
            } catch (Exception e) {
                // Bytes that could not be decrypted are not handed on as if they were.
                bytes = null;
                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable ignored) {
                }
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            CrashlyticsCore.getInstance().logException(e);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
            return bytes;
        }
        return null;
    }

    /**
     * 读取保存在application上下文的文件数据
     */
    public static byte[] readInternalFile(final Context context, String fileName, boolean verify) {
        // 通过file对象管理
        File file = new File(context.getFilesDir(), fileName);
        byte[] buffer = null;
        FileInputStream inputStream = null;
        try {
            // A directory or a missing path both return null before any stream is opened; the
            // finally block then sees a null stream and closes nothing.
            if (!file.isFile() || !file.exists()) {
                Logger.debug("找不到指定的文件");
                return null;
            }
            inputStream = new FileInputStream(file);//为FileInputStream指定路径
            buffer = IoUtils.readBytes(inputStream);
            // When verify is set, the file contents go through AesUtil.decryptBase64 before being
            // returned; a file that cannot be decoded gives null.
            if (verify) {
                buffer = AesUtil.decryptBase64(buffer);
            }
        } catch (Exception e) {
            Logger.debug("读取文件内容出错");
            buffer = null;
            e.printStackTrace();
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable ignored) {
            }
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        CrashlyticsCore.getInstance().logException(e);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return buffer;
    }

    /**
     * The result is never null: a read error part-way through gives the bytes collected so far,
     * and an empty or failing stream gives an empty array.
     */
    public static byte[] readBytes(InputStream is) {
        return IoUtils.readStream(is).toByteArray();
    }

}
