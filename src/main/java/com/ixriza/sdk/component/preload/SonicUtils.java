/*
 * Provides helpers for the preloader: MD5 names for cache files and directories, session cache
 * keys, MIME types guessed from file suffixes, file listing and deletion, and downloads through
 * the engine's connection factory. downloadToDir and fetchText both open a HttpStreamSource, read
 * it in 1 KB chunks and close it; the first writes a file and the second returns text. reportError
 * forwards failures to the engine's event provider when one is set.
 */
package com.ixriza.sdk.component.preload;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.preload.http.HttpStreamSource;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public class SonicUtils {

    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    /**
     * Decides by the path suffix and ignores the query; for example "/a/b.js?v=1" gives
     * "application/x-javascript", and an unknown suffix falls back to "text/html".
     */
    static String getMimeType(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path.endsWith(".css")) {
            return "text/css";
        } else if (path.endsWith(".js")) {
            return "application/x-javascript";
        } else if (path.endsWith(".jpg") || path.endsWith(".gif") || path.endsWith(".png") ||
                path.endsWith(".jpeg") || path.endsWith(".webp") || path.endsWith(".bmp")) {
            return "image/*";
        } else {
            return "text/html";
        }
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first; for example byte 0x3F becomes
     * "3f", so an MD5 digest gives 32 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            ret.append(HEX_DIGITS[bytes[i] & 0xf]);
        }
        return ret.toString();
    }


    /**
     * Deletes files throughout the tree but leaves the directories themselves; a null or
     * non-directory argument does nothing.
     */
    static void deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            for (File element : file.listFiles()) {
                if (element.isDirectory()) {
                    deleteRecursively(element);
                } else {
                    element.delete();
                }
            }
        }
    }

    /**
     * The target is named by the MD5 of the URL, the same name isCached and getCacheFile use, and
     * any old file is removed first. Does nothing when the factory returns no connection.
     */
    static void downloadToDir(final String url, String cacheDir) throws IOException {
        String fileName = md5(url);
        HttpStreamSource connection = SonicEngine.getInstance().getConnectionFactory().create();
        File cacheSubDir = new File(cacheDir);
        if (!cacheSubDir.exists()) {
            cacheSubDir.mkdirs();
        }

        File targetFile = new File(cacheDir + File.separator + fileName);
        if (targetFile.exists()) {
            targetFile.delete();
        }

        // Download into a temporary file first, then rename it once complete
        File bufferFile = new File(targetFile.getAbsolutePath() + ".tmp");
        if (bufferFile.exists()) {
            bufferFile.delete();
        }

        FileOutputStream bufferOut = null;
        if (connection != null) {
            try {
                if (!bufferFile.createNewFile()) {
                    throw new FileNotFoundException("cannot create file");
                }

                bufferOut = new FileOutputStream(bufferFile);
                connection.open(url);
                BufferedInputStream inputStream = connection.getStream();
                byte[] byteBuffer = new byte[1024];
                int byteCount;
                while ((byteCount = inputStream.read(byteBuffer)) != -1) {
                    bufferOut.write(byteBuffer, 0, byteCount);
                }

                // The rename happens only after the stream has been read to the end, so isCached,
                // which checks only the final name, never sees a partial file.
                bufferFile.renameTo(targetFile);
            } catch (Exception ex) {
                if (bufferFile.exists()) {
                    bufferFile.delete();
                }
                throw ex;
            } finally {
                // The connection and the file stream are closed on both paths; a failure while
                // closing the file stream is only printed.
                connection.close();
                try {
                    if (bufferOut != null) {
                        bufferOut.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing when no provider is configured; the stack trace is sent as text.
     */
    static void reportError(String method, String msg, Throwable throwable) {
        EventReportProvider provider = SonicEngine.getInstance().getEventReportProvider();
        if (provider != null) {
            provider.report(method, msg, Log.getStackTraceString(throwable));
        }
    }

    /**
     * Names are plain file names inside folder; missing files and a missing folder are skipped.
     */
    static void deleteFiles(String folder, List<String> names) {
        File file = new File(folder);
        if (file.isDirectory()) {
            if (names != null) {
                for (String name : names) {
                    File target = new File(file.getAbsolutePath() + File.separator + name);
                    if (target.exists()) {
                        target.delete();
                    }
                }
            }
        }
    }

    static String buildCacheKey(String url) {
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        String path = uri.getPath();
        String version = uri.getQueryParameter("version");
        return md5(authority + path + "?version=" + version);
    }

    /**
     * Returns null for empty arguments or when the parameter is absent.
     */
    static String getQueryParam(String url, String name) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
            Uri uri = Uri.parse(url);
            return uri != null ? uri.getQueryParameter(name) : null;
        }
        return null;
    }

    /**
     * Returns "" for empty input or when MD5 is unavailable; the bytes come from the platform
     * default charset.
     */
    static String md5(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(input.getBytes(), 0, input.getBytes().length);
            return toHex(md5.digest());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Checks only that the file exists, not its size or content.
     */
    static boolean isCached(String cacheDir, String url) {
        File cacheDirFile = new File(cacheDir);
        File cacheSubDirFile = new File(cacheDirFile + File.separator + md5(url));
        return cacheSubDirFile.exists();
    }

    static File getCacheFile(String cacheDir, String url) {
        return new File(cacheDir + File.separator + md5(url));
    }

    /**
     * Returns the body decoded as UTF-8, or null when no connection is available or the read
     * fails, in which case the error is reported first.
     */
    static String fetchText(String url) {
        HttpStreamSource connectionSource = SonicEngine.getInstance().getConnectionFactory().create();
        if (connectionSource != null) {
            try {
                connectionSource.open(url);
                BufferedInputStream inputStream = connectionSource.getStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream builder = new ByteArrayOutputStream();
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    builder.write(buffer, 0, count);
                }
                return builder.toString("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                SonicUtils.reportError("SonicUtils|fetchConfig", url, e);
            } finally {
                connectionSource.close();
            }
        }
        return null;
    }

    /**
     * Returns null when the path does not exist; the list from Arrays.asList is fixed-size, so
     * callers copy it before removing entries, as cleanupStaleFiles does.
     */
    static List<String> listFileNames(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return Arrays.asList(file.list());
        }
        return null;
    }

}
