package com.ixriza.sdk.voice.msgvoice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 语音文件工具类
 */
public class VoiceFileUtil {

    public static final String md5(String str) {
        char[] md5String = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // Uses the platform default charset, which is UTF-8 on Android.
            byte[] strTemp = str.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str2[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, so the mask keeps only the high nibble; e.g.
                // byte 0xA5 gives 'a' then '5'. 16 digest bytes give 32 hex characters.
                str2[k++] = md5String[byte0 >>> 4 & 0xf];
                str2[k++] = md5String[byte0 & 0xf];
            }
            return new String(str2);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers receive null when no digest could be computed.
            return null;
        }
    }

    public static boolean fileExists(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns false for a null path, a missing file or a failed delete.
     */
    public static boolean deleteFile(String path) {
        try {
            boolean success = false;
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    success = file.delete();
                }
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static long getPathSize(String path) {
        return computeSize(new File(path));
    }

    /**
     * @return true if file is a directory and exists. False otherwise.
     */
    public static boolean isExistingDir(File file) {
        return file != null && file.exists() && file.isDirectory();
    }

    /**
     * 删除文件夹
     *
     * @param dir 文件夹
     * @return 是否删除成功
     */
    public static boolean deleteDirectory(File dir) {
        // Errors are ignored during removal; the result is only whether the directory is gone, so
        // a missing directory counts as success.
        removeTree(dir, false);
        return !dir.exists();
    }

    /**
     * 获取总体大小
     *
     * @param rootFile 从哪个位置开始计算大小
     * @return 文件总体大小
     */
    public static long computeSize(File rootFile) {
        // -1 marks a missing root. A plain file as root has no children, so it yields 0 rather
        // than its length.
        if (rootFile == null || !rootFile.exists()) {
            return -1;
        }

        long totalSize = 0;
        File[] files = rootFile.listFiles();
        if (files == null || files.length == 0) {
            return totalSize;
        }
        for (File f : files) {
            totalSize += f.isDirectory() ? computeSize(f) : f.length();
        }
        return totalSize;
    }

    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                // The subscribeOn nearest the source wins, so the source runs on io. doOnSubscribe
                // runs on the main thread, and results arrive there.
                return observable.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {

                            }
                        }).subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static void renameFile(String oldPath, String newPath) {
        // Does nothing when the paths are equal or the source is missing; the rename result is not
        // reported.
        if (oldPath != null && newPath != null && !oldPath.equals(newPath)) {
            File file = new File(oldPath);
            if (file.exists()) {
                file.renameTo(new File(newPath));
            }
        }
    }

    /**
     * 检查网络是否可用
     *
     * @param context 上下文
     * @return 网络可用状态
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Requires both a connected and an available active network.
            if (info != null && info.isConnected()) {
                return info.isAvailable();
            }
            return false;
        }
    }

    /**
     * Deletes all files and directories starting from specified directory,
     * including specified directory. Throws IOException on error.
     *
     * @param root file to specified directory to delete.
     * @throws IOException in case of error.
     */
    public static void deleteOrThrow(File root) throws IOException {
        File failedFile = removeTree(root, true);
        if (failedFile != null) {
            throw new IOException("Could not delete file: " + failedFile.getPath());
        }
    }

    /**
     * Deletes all files and directories starting from specified directory,
     * including specified directory.
     *
     * @param root            file to specified directory to delete.
     * @param stopOnException If true, returns immediately when a file cannot be deleted,
     *                        instead of continuing to try to delete other files in the tree, and
     *                        returns a reference to that file.
     * @return null on success. If a file cannot be deleted and
     * stopOnException is set to true, returns
     * a reference to that file.
     */
    private static File removeTree(File root, boolean stopOnException) {
        if (!root.exists()) {
            return null;
        }
        File[] files = root.listFiles();
        // A plain file as root lists null and is left undeleted.
        if (files == null) {
            return null;
        }

        File failedFile;
        for (File file : files) {
            if (file.isDirectory()) {
                failedFile = removeTree(file, stopOnException);
                if (stopOnException && failedFile != null) {
                    return failedFile;
                }
            }
            // Children are emptied first so the directory delete can succeed; a file that vanished
            // meanwhile does not count as a failure.
            if (!file.delete()) {
                if (stopOnException && file.exists()) {
                    return file;
                }
            }
        }

        if (!root.delete()) {
            if (stopOnException && root.exists()) {
                return root;
            }
        }

        return null;
    }
}
