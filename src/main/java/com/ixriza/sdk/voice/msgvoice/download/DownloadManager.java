package com.ixriza.sdk.voice.msgvoice.download;

import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.voice.msgvoice.MsgVoiceApiService;
import com.ixriza.sdk.voice.msgvoice.VoiceFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.ResponseBody;

/**
 * Downloads the files of the voice messages, one task at a time, each to a temporary file that
 * is renamed to the task's save path once complete. Tasks are kept in download.db
 * (DownloadTaskDatabase) from addTask to removeTask. A task's state changes and every listener
 * call happen on the main thread, in order.
 */
public class DownloadManager {

    public interface OnTaskEventListener {
        void onFailure(DownloadTask task);

        void onPaused(DownloadTask task);

        void onProgress(DownloadTask task);

        void onStart(DownloadTask task);

        void onSuccess(DownloadTask task);

        void onAdded(DownloadTask task);

        void onRemoved(DownloadTask task);
    }

    private static volatile DownloadManager instance;

    private final List<OnTaskEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private final Map<String, Future<?>> downloads = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void addTaskEventListener(OnTaskEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Stores the task and queues its download. A task whose id is already held (until
     * removeTask) is not added again.
     */
    public void addTask(final DownloadTask task) {
        if (task == null || tasks.putIfAbsent(task.getId(), task) != null) {
            return;
        }
        final AbstractFileTypeHelper helper = VoiceFileType.getFileTypeHelper(task.getFileType());
        if (helper != null) {
            helper.onDownloadTaskNew(task);
        }
        DownloadTaskDatabase.getInstance().insert(task);
        mainHandler.post(() -> {
            if (helper != null) {
                helper.onDownloadAdded(task);
            }
            for (OnTaskEventListener listener : listeners) {
                listener.onAdded(task);
            }
        });
        downloads.put(task.getId(), executor.submit(() -> download(task, helper)));
    }

    /**
     * Stops a task that has not finished yet and reports it Paused. Its partial file is dropped.
     */
    public void cancelTask(String id) {
        DownloadTask task = id == null ? null : tasks.get(id);
        if (task == null || task.getState() == DownloadTask.State.Completed || task.getState() == DownloadTask.State.Failed
                || task.getState() == DownloadTask.State.Paused) {
            return;
        }
        Future<?> download = downloads.remove(id);
        if (download != null) {
            download.cancel(true);
        }
        change(task, DownloadTask.State.Paused);
    }

    /**
     * Forgets the task and deletes its row; its file too when its type's helper says so.
     */
    public void removeTask(String id) {
        DownloadTask task = id == null ? null : tasks.remove(id);
        if (task == null) {
            return;
        }
        Future<?> download = downloads.remove(id);
        if (download != null) {
            download.cancel(true);
        }
        DownloadTaskDatabase.getInstance().delete(task);
        AbstractFileTypeHelper helper = VoiceFileType.getFileTypeHelper(task.getFileType());
        if (helper != null && helper.deleteFileWhenRemoveTask()) {
            VoiceFileUtil.deleteFile(task.getSavePath());
        }
        mainHandler.post(() -> {
            for (OnTaskEventListener listener : listeners) {
                listener.onRemoved(task);
            }
        });
    }

    /**
     * Runs on the download thread: fetches the task's URL through the voice API and writes it to
     * the save path. The state changes it asks for are made on the main thread.
     */
    private void download(final DownloadTask task, final AbstractFileTypeHelper helper) {
        mainHandler.post(() -> {
            if (change(task, DownloadTask.State.Started) && helper != null) {
                helper.onDownloadStarted(task);
            }
        });
        final File target = new File(task.getSavePath());
        final File temp = new File(task.getSavePath() + ".tmp");
        try {
            // the body is read while the call is open, before taking the first item ends it
            final long saved = IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.VOICE), MsgVoiceApiService.class)
                    .download(task.getDownloadUrl())
                    .map(body -> save(task, body, temp))
                    .blockingFirst();
            VoiceFileUtil.renameFile(temp.getPath(), target.getPath());
            if (!target.isFile()) {
                throw new IOException("not saved: " + target);
            }
            mainHandler.post(() -> {
                task.setCurLength(saved);
                task.setTotalLength(saved);
                task.setProgress(1f);
                if (change(task, DownloadTask.State.Completed) && helper != null) {
                    helper.onDownloadSuccess(task);
                }
            });
        } catch (Throwable throwable) {
            temp.delete();
            if (Thread.currentThread().isInterrupted() || task.getState() == DownloadTask.State.Paused) {
                return;
            }
            IxriZaLogger.logError(throwable);
            mainHandler.post(() -> change(task, DownloadTask.State.Failed));
        } finally {
            downloads.remove(task.getId());
        }
    }

    /**
     * Writes the body to the temporary file, reporting the progress; returns the length written.
     */
    private long save(final DownloadTask task, ResponseBody body, File temp) throws IOException, InterruptedException {
        final long total = body.contentLength();
        File dir = temp.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        long length = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                out.write(buffer, 0, n);
                length += n;
                final long current = length;
                mainHandler.post(() -> {
                    task.setCurLength(current);
                    task.setTotalLength(total);
                    task.setProgress(total > 0 ? (float) current / total : 0f);
                    change(task, DownloadTask.State.Downloading);
                });
            }
        }
        return length;
    }

    /**
     * On the main thread: moves a task that is still held and not paused to the given state,
     * stores it and tells the listeners. Returns whether it did.
     */
    private boolean change(DownloadTask task, DownloadTask.State state) {
        if (tasks.get(task.getId()) != task || task.getState() == DownloadTask.State.Paused) {
            return false;
        }
        task.setState(state);
        DownloadTaskDatabase.getInstance().update(task);
        for (OnTaskEventListener listener : listeners) {
            switch (state) {
                case Started:
                    listener.onStart(task);
                    break;
                case Downloading:
                    listener.onProgress(task);
                    break;
                case Completed:
                    listener.onSuccess(task);
                    break;
                case Paused:
                    listener.onPaused(task);
                    break;
                case Failed:
                    listener.onFailure(task);
                    break;
            }
        }
        return true;
    }
}
