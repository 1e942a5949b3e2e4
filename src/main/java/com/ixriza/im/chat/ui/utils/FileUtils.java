package com.ixriza.im.chat.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.ixriza.im.entry.IMLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the chat: a debugging aid that exports the chat's logs and databases to external
 * storage.
 */
public class FileUtils {

    /**
     * Writes this process's log (logcat) to {@code <external>/OneMTIM/log/im.log} and copies the
     * app's databases into {@code <external>/OneMTIM/db/}, on a background thread.
     */
    public static void exportLogsAndDbToSdcard(Activity activity) {
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File root = new File(Environment.getExternalStorageDirectory(), "OneMTIM");
                try {
                    File logDir = new File(root, "log");
                    logDir.mkdirs();
                    Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d",
                            "--pid=" + android.os.Process.myPid()});
                    try (InputStream in = process.getInputStream()) {
                        copy(in, new File(logDir, "im.log"));
                    } finally {
                        process.destroy();
                    }
                } catch (Throwable e) {
                    IMLogUtil.e("FileUtils", "log export failed: " + e);
                }
                try {
                    File dbDir = context.getDatabasePath("im").getParentFile();
                    File[] files = dbDir == null ? null : dbDir.listFiles();
                    if (files != null) {
                        File outDir = new File(root, "db");
                        outDir.mkdirs();
                        for (File file : files) {
                            if (file.isFile()) {
                                try (InputStream in = new FileInputStream(file)) {
                                    copy(in, new File(outDir, file.getName()));
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    IMLogUtil.e("FileUtils", "database export failed: " + e);
                }
            }
        }, "IMExport").start();
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
