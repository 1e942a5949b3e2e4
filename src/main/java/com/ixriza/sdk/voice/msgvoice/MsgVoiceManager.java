/*
 * Manages chat voice messages: recording to local AMR files, uploading them, downloading server
 * voices into a cache, and playing either kind while switching between speaker and earpiece from
 * proximity readings. Ids that start with "local" are this device's recordings under voice/local/,
 * and any other id is a server file cached under voice/remote/. play() sends a server id without a
 * cached file through fetchAudioFile, whose DownloadTask events reach onDownloadTaskUpdate and
 * then downloadCompleteListener, which starts playback once the file arrives. Mutable state
 * (playingPath, downloadingId, the current progress and capture listeners, and completeListeners
 * keyed by file id) is shared by all of these paths. Cache cleanup and size queries run on an
 * RxJava io thread and report back on the main thread.
 */
package com.ixriza.sdk.voice.msgvoice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.sdk.callback.voice.GameBgmCallback;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.component.permission.PermissionUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.voice.msgvoice.download.DownloadManager;
import com.ixriza.sdk.voice.msgvoice.download.DownloadTask;
import com.ixriza.sdk.voice.msgvoice.download.VoiceFileHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 聊天语音管理类
 */
public class MsgVoiceManager implements SensorEventListener {
    private static final int MSG_VOICE_CODE = 60500;

    /**
     * playFile results: OK is 1, FILE_MISSING works out to -1 - 100 = -101, and PLAY_FAILED to -1
     * - 101 = -102. The three values are distinct, so playRemote can tell "not downloaded yet"
     * apart from "player refused".
     */
    private static final int RESULT_OK = 1;
    private static final int RESULT_FILE_MISSING = -RESULT_OK - 100;
    private static final int RESULT_PLAY_FAILED = -RESULT_OK - 101;

    private static final String LOCAL_PREFIX = "local";

    /**
     * Lazily created singleton. The field is volatile so the double-checked locking in getInstance
     * publishes a fully constructed object.
     */
    private static volatile MsgVoiceManager instance;
    /**
     * Paths are cached once per process and end with a separator: <filesDir>/voice/, then
     * voice/local/ for recordings and voice/remote/ for downloads.
     */
    private static String cacheRoot;
    private static String localDir;
    private static String remoteDir;

    /**
     * Volatile because audio helper events and download callbacks read these fields while public
     * calls replace or clear them.
     */
    private volatile MsgVoiceCallback.OnProgressListener progressListener;
    private volatile MsgVoiceCallback.OnCaptureListener captureListener;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private AudioManager audioManager;
    private MsgVoiceAudioHelper audioHelper;

    /**
     * Set as soon as play() receives a non-empty path, even if playback then fails or has to wait
     * for a download. onPlayStop resets it to "".
     */
    private String playingPath;
    /**
     * Server id whose download will start playback when it completes. A non-null value makes
     * isBusy() true, and cancelPendingWork or downloadCompleteListener clear it.
     */
    private String downloadingId;
    /**
     * Name of the recording in progress, without the .amr extension. stopRecord hands it out and
     * clears it.
     */
    private String recordFileName;
    private long recordStartTime = 0;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Callbacks waiting for each server file id's download. onDownloadTaskUpdate fires them, and
     * they are removed once the task finishes, pauses or fails.
     */
    private HashMap<String, List<MsgVoiceCallback.OnCompleteListener>> completeListeners = new HashMap<>();

    /**
     * Needs IxriZaCore's application context to be available before the first getInstance() call.
     * It also registers this singleton with DownloadManager for as long as the process lives.
     */
    private MsgVoiceManager() {
        audioHelper = new MsgVoiceAudioHelper();
        audioHelper.setMaxDuration(MSG_VOICE_CODE);
        audioHelper.setOnEventListener(audioEventListener);

        // 距离传感器
        sensorManager = (SensorManager) IxriZaCore.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        audioManager = (AudioManager) IxriZaCore.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        DownloadManager.getInstance().addTaskEventListener(downloadTaskListener);
    }

    public static MsgVoiceManager getInstance() {
        if (instance == null) {
            synchronized (MsgVoiceManager.class) {
                if (instance == null) {
                    instance = new MsgVoiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Routes audio to the loudspeaker in normal mode. useEarpiece is its counterpart, using
     * communication mode with the speaker off.
     */
    public void useSpeaker() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    public void stopSpeaker() {
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * 取消正在录制的语音
     */
    public void cancelRecording() {
        // The listener is cleared before stopping, so any stop event the helper raises afterwards
        // sends no progress and only resumes the game BGM. The partial .amr file is then deleted.
        captureListener = null;
        audioHelper.stopRecording();
        if (!TextUtils.isEmpty(recordFileName)) {
            // 删除本地临时文件
            VoiceFileUtil.deleteFile(getLocalFilePath(recordFileName));
        }
        recordFileName = null;
    }

    /**
     * 结束录制语音
     *
     * @return 语音ID
     */
    public String stopRecord() {
        captureListener = null;
        audioHelper.stopRecording();
        // The name is returned before the field is cleared. A second call, with no new recording
        // started, returns null.
        String resultFileId = recordFileName;
        recordFileName = null;
        return resultFileId;
    }

    /**
     * 停止正在播放的语音
     */
    public void stopPlaying() {
        // Clearing the listener first means the onPlayStop that follows sends no final -1 progress
        // to the old caller.
        progressListener = null;
        audioHelper.stopPlayback();
    }

    /**
     * 正在录音
     *
     * @return 是否正在录音
     */
    public boolean isRecording() {
        return audioHelper.isRecording();
    }

    /**
     * 是否正忙，即是否正在下载或播放语音
     */
    public boolean isBusy() {
        // True while a remote voice waits on its download, not only while audio is playing.
        return downloadingId != null || audioHelper.isPlaying();
    }

    /**
     * 获取当前正在播放路径，空表示没有播放语音，其他表示当前播放语音的路径
     */
    public String getPlayingPath() {
        return playingPath;
    }

    /**
     * 移除下载完成监听器和语音录制监听器
     */
    public void clearListeners() {
        // Pending download callbacks and the capture listener are dropped. The playback progress
        // listener is left untouched.
        if (completeListeners != null && !completeListeners.isEmpty()) {
            completeListeners.clear();
        }
        if (captureListener != null) {
            captureListener = null;
        }
    }

    /**
     * 播放指定路径的语音
     *
     * @param path             音频路径
     * @param callBackListener 播放进度回调监听器
     * @return 是否成功执行播放动作
     */
    public boolean play(String path, MsgVoiceCallback.OnProgressListener callBackListener) {
        // Routing: "local…" ids play from voice/local/. Other ids first look for a recording this
        // device uploaded, then for the remote cache, and finally start a download.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        playingPath = path;
        if (path.startsWith(LOCAL_PREFIX)) {
            return playLocal(path, callBackListener);
        }
        // 检查自己创建的语音文件是否存在
        String localFileName = findLocalFileName(path);
        // Example: uploading local123abc returned server id S, so uploadAndSave created
        // voice/local/S/local123abc. play("S") then plays voice/local/local123abc.amr instead of
        // downloading.
        if (!TextUtils.isEmpty(localFileName)) {
            return playLocal(localFileName, callBackListener);
        } else {
            return playRemote(path, callBackListener);
        }
    }

    /**
     * 下载指定路径的音频文件
     *
     * @param fileId   音频路径
     * @param listener 简单回调方法
     * @return 是否成功执行下载动作
     */
    public boolean fetchAudioFile(final String fileId, final MsgVoiceCallback.OnCompleteListener listener) {
        // Returns true when the file is already cached or a request was sent. The actual result
        // arrives later through the listener.
        if (fileId == null) {
            return false;
        }
        String remoteFilePath = getRemoteFilePath(fileId);
        File file = new File(remoteFilePath);
        if (file.exists()) {
            // The callback is posted to the main looper even when the file already exists, so
            // callers always receive it asynchronously, never inside this call.
            if (listener != null) {
                // 模拟异步回调
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(true, fileId, fileId);
                    }
                });
            }
            return true;
        }
        if (listener != null) {
            // Several callers asking for the same id share one entry, and each of them is called
            // when the download task reports back.
            addCompleteListener(fileId, listener);
        }
        String appId = IxriZaCore.getGameAppId();
        String appKey = IxriZaCore.getGameAppKey();
        String timestamp = String.valueOf(System.currentTimeMillis());

        // Signature is md5 of "appid=<id>&timestamp=<ms>" followed by the app key, with null id or
        // key treated as empty.
        String param = "appid=" + (appId != null ? appId : "") + "&timestamp=" + timestamp;
        // Example: appId "A", timestamp "5" and key "k" give md5("appid=A&timestamp=5k").
        String originalStr = param + (appKey != null ? appKey : "");
        String sign = VoiceFileUtil.md5(originalStr);
        MsgVoiceApiService service = IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("voice"), MsgVoiceApiService.class);
        // The HTTP call only resolves a download url. The file itself is fetched by a
        // DownloadTask, whose events reach onDownloadTaskUpdate through downloadTaskListener.
        IxriZaHttp.execute(service.download(appId, timestamp, fileId, sign), new SdkHttpResultObserver() {
            @Override
            public void onSuccess(String result) {
                // Stays null when the body is not JSON or has no "url" field, which leads to the
                // failure branch below.
                String url = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    url = jsonObject.getString("url");
                } catch (Exception e) {
                    IxriZaLogger.logError(e);
                }
                // No url means no download task is queued, so the request is reported as failed.
                if (TextUtils.isEmpty(url)) {
                    // Takes the same monitor as the synchronized onDownloadTaskUpdate, so the
                    // listener map is not changed while task events iterate over it.
                    synchronized (MsgVoiceManager.this) {
                        List<MsgVoiceCallback.OnCompleteListener> pending = completeListeners.get(fileId);
                        if (pending != null) {
                            pending.remove(listener);
                            if (pending.isEmpty()) {
                                completeListeners.remove(fileId);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onComplete(false, fileId, null);
                    }
                    return;
                }
                // VoiceFileHelper builds the task for this id, and DownloadManager reports its
                // state changes, keyed by the same id, back to this class.
                DownloadTask task = VoiceFileHelper.createTask(fileId, url);
                DownloadManager.getInstance().addTask(task);
            }

            // Only the caller's own listener is told about the failure here.
            @Override
            public void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                if (listener != null) {
                    listener.onComplete(false, fileId, null);
                }
            }
        });
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the reported distance. Only an exact match with the sensor's maximum range
        // counts as "far"; every other reading counts as near.
        float distance = event.values[0];
        if (audioHelper.isPlaying()) {
            // While playing, far switches to the speaker and near to the earpiece. When idle, only
            // the switch back to the speaker is made, so the earpiece is never chosen outside
            // playback.
            if (distance == proximitySensor.getMaximumRange()) { // 远
                useSpeaker();
            } else { // 近
                useEarpiece();
            }
        } else { // 不是播放状态
            if (distance == proximitySensor.getMaximumRange()) { // 远
                useSpeaker();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 获取当前sdk正在使用的缓存目录
     *
     * @return 路径
     */
    private String getVoiceRoot() {
        // Internal app storage, so the cache needs no storage permission and is removed with the
        // app.
        if (cacheRoot == null) {
            cacheRoot = IxriZaCore.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "voice" + File.separator;
        }
        return cacheRoot;
    }

    /**
     * 获取当前sdk正在使用的录音缓存目录
     *
     * @return 路径
     */
    private String getLocalDir() {
        if (localDir == null) {
            localDir = getVoiceRoot() + LOCAL_PREFIX + File.separator;
        }
        return localDir;
    }

    /**
     * 获取当前sdk正在使用的下载语音缓存目录
     *
     * @return 路径
     */
    private String getRemoteDir() {
        if (remoteDir == null) {
            remoteDir = getVoiceRoot() + "remote" + File.separator;
        }
        return remoteDir;
    }

    /**
     * 取消之前的所有任务，包括播放和下载语音
     */
    private void cancelPendingWork() {
        // Stops any playback before a new play. stopPlaying also drops the old progress listener.
        if (isBusy()) {
            stopPlaying();
        }
        // Cancels the download of a voice the user has moved away from, so it cannot start playing
        // later.
        if (downloadingId != null) {
            DownloadManager.getInstance().cancelTask(downloadingId);
            downloadingId = null;
        }
    }

    /**
     * 生成带签名的语音下载地址
     *
     * @param fileId 语音id
     * @return 下载地址
     */
    private String getDownloadUrl(String fileId) {
        String appId = IxriZaCore.getGameAppId();
        String appKey = IxriZaCore.getGameAppKey();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String param = "appid=" + (appId == null ? "" : appId) + "&timestamp=" + timestamp;
        String sign = VoiceFileUtil.md5(param + (appKey == null ? "" : appKey));
        return SdkHttpUrlManager.getBaseUrl("voice") + "/file/download?" + param + "&fileid=" + fileId + "&sign=" + sign;
    }

    /**
     * 查找本地录制的语音文件的文件名
     *
     * @param fileId 语音id
     * @return 文件名
     */
    private String findLocalFileName(String fileId) {
        // Looks in voice/local/<id>/, the directory uploadAndSave creates with one empty file
        // named after the original recording.
        String fileDir = getLocalDir() + fileId;
        File dir = new File(fileDir);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // Anything other than exactly one entry (missing, empty or several files) yields null,
            // and the caller falls back to the remote cache.
            if (files != null && files.length == 1) {
                File voiceFile = files[0];
                return voiceFile.getName();
            }
        }
        return null;
    }

    /**
     * 验证本地是否有缓存该语音文件
     *
     * @param path 该语音文件的路径
     * @return 本地是否已有缓存该语音文件
     */
    public boolean isCached(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String filePath = null;
        // Local recordings are looked up in the local directory, server ids in the remote one.
        if (path.startsWith(LOCAL_PREFIX)) {
            filePath = getLocalFilePath(path);
        } else {
            filePath = getRemoteFilePath(path);
        }
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return VoiceFileUtil.fileExists(filePath);
    }

    /**
     * 使用听筒播放
     */
    public void useEarpiece() {
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * 开启录制音频
     *
     * @param listener 录制状态回调
     * @return 是否成功开启录制
     */
    private boolean startRecording(MsgVoiceCallback.OnCaptureListener listener) {
        // A recording still in progress is cancelled and its file deleted before a new one starts.
        if (isRecording()) {
            cancelRecording();
        }
        File localDir = new File(getLocalDir());
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        // The name always starts with LOCAL_PREFIX, which is what later routes play, isCached and
        // getDurationSeconds to voice/local/. Millisecond time plus a random UUID makes clashes
        // unlikely.
        recordFileName = LOCAL_PREFIX + String.valueOf(System.currentTimeMillis()) + UUID.randomUUID();
        captureListener = listener;
        String path = getLocalFilePath(recordFileName);
        // The helper receives the listener directly. On success, recordStartTime becomes the zero
        // point for every duration reported during the recording.
        boolean recording = audioHelper.startRecording(path, captureListener);
        if (recording) {
            recordStartTime = System.currentTimeMillis();
            // Game background music is paused only when recording really started. On failure it is
            // told to resume instead.
            GameBgmCallback gameBgmCallback = IxriZaCore.getGameBgmCallback();
            if (gameBgmCallback != null) {
                gameBgmCallback.onPause();
            }
        } else {
            recordFileName = null;
            GameBgmCallback gameBgmCallback = IxriZaCore.getGameBgmCallback();
            if (gameBgmCallback != null) {
                gameBgmCallback.onResume();
            }
        }
        return recording;
    }

    /**
     * Returns null for a null name. Otherwise it returns <local dir><name>.amr, so "local1x"
     * becomes voice/local/local1x.amr.
     */
    private String getLocalFilePath(String path) {
        if (path == null) {
            return null;
        }
        return getLocalDir() + path + ".amr";
    }

    /**
     * 播放本地的语音
     *
     * @param path             语音路径
     * @param callBackListener 语音播放回调
     * @return 是否成功播放
     */
    private boolean playLocal(String path, MsgVoiceCallback.OnProgressListener callBackListener) {
        return playFile(getLocalFilePath(path), callBackListener) == RESULT_OK;
    }

    /**
     * 播放远端的语音
     *
     * @param path             语音路径
     * @param callBackListener 语音播放回调
     * @return 是否成功播放
     */
    private boolean playRemote(String path, MsgVoiceCallback.OnProgressListener callBackListener) {
        // playFile has already cancelled earlier work by this point. The download is only
        // requested when the cached file is missing, not when the player failed on an existing
        // file.
        int res = playFile(getRemoteFilePath(path), callBackListener);
        if (res == RESULT_OK) {
            return true;
        } else {
            if (res == RESULT_FILE_MISSING) {
                //下载文件
                boolean success = fetchAudioFile(path, downloadCompleteListener);
                if (success) {
                    // Set after playFile's cancelPendingWork, which would otherwise clear both
                    // fields. The listener and id are kept so downloadCompleteListener can start
                    // playback once the file arrives.
                    progressListener = callBackListener;
                    downloadingId = path;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 获取远端语音文件的本地缓存路径
     *
     * @param path 语音路径
     * @return 远端文件路径
     */
    public String getRemoteFilePath(String path) {
        // Maps a server id to voice/remote/<id>.amr whether or not the file exists.
        return getRemoteDir() + path + ".amr";
    }

    /**
     * 播放本地音频文件
     *
     * @param audioFilePath 文件路径
     * @return 播放状态
     */
    private int playFile(String audioFilePath, MsgVoiceCallback.OnProgressListener callBackListener) {
        // Each attempt stops current playback and any download waiting for playback, even when the
        // new file turns out to be missing.
        cancelPendingWork();
        if (!VoiceFileUtil.fileExists(audioFilePath)) {
            return RESULT_FILE_MISSING;
        }
        // Set only once the file exists. On a missing file, the caller installs its listener after
        // requesting the download.
        progressListener = callBackListener;

        boolean success = audioHelper.startPlaying(audioFilePath);
        return success ? RESULT_OK : RESULT_PLAY_FAILED;
    }

    /**
     * 获取语音时长
     *
     * @param path 语音路径
     * @return 语音时长（秒）
     */
    public int getDurationSeconds(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        String filePath;
        if (path.startsWith(LOCAL_PREFIX)) {
            filePath = getLocalFilePath(path);
        } else {
            filePath = getRemoteFilePath(path);
        }
        // Integer division truncates the helper's millisecond value, so 2999 ms reports 2 seconds.
        int millSecond = audioHelper.getAudioDuration(filePath);
        return millSecond / 1000;
    }

    /**
     * 启动捕捉
     *
     * @param listener 捕捉状态回调
     */
    public void startCapture(final MsgVoiceCallback.OnCaptureListener listener) {
        // With the permission granted, recording starts at once. Otherwise it starts only after
        // the user grants it, and a denial reaches the listener as onFailed(1).
        if (PermissionUtil.isPermissionGranted(IxriZaCore.getApplicationContext(), "android.permission.RECORD_AUDIO")) {
            startRecording(listener);
        } else {
            PermissionManager.getInstance(IxriZaCore.getApplicationContext())
                    .request(new String[]{"android.permission.RECORD_AUDIO"}, new OnPermissionResultListener() {
                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            if (listener != null) {
                                listener.onFailed(1);
                            }
                        }

                        @Override
                        public void onGranted() {
                            startRecording(listener);
                        }
                    });
        }
    }

    /**
     * 上传本地录制的语音文件
     *
     * @param fileId   语音Id
     * @param listener 上传回调
     */
    public void fetchAudio(String fileId, MsgVoiceCallback.OnCompleteListener listener) {
        String filePath = getLocalFilePath(fileId);
        if (filePath != null && VoiceFileUtil.fileExists(filePath)) {
            File file = new File(filePath);
            uploadAndSave(file, fileId, listener);
        } else {
            if (listener != null) {
                listener.onComplete(false, fileId, null);
            }
        }
    }

    /**
     * A null key is ignored. Duplicate listeners for the same key are added only once.
     */
    private void addCompleteListener(String key, MsgVoiceCallback.OnCompleteListener listener) {
        if (key == null) {
            return;
        }
        List<MsgVoiceCallback.OnCompleteListener> listeners = completeListeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            completeListeners.put(key, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * After a successful upload, this records which local recording the returned server id came
     * from, so play() can later use the local file.
     */
    private void uploadAndSave(final File file, final String fileId, final MsgVoiceCallback.OnCompleteListener listener) {
        MsgVoiceAudioUploadUtil.upload2(file, new MsgVoiceAudioUploadUtil.UploadFileHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onUploadSuccess(String fid) {
                if (listener != null) {
                    // Creates voice/local/<server id>/<local id> as an empty marker file. This
                    // happens only when a listener was passed and the directory is new, and
                    // findLocalFileName reads it back.
                    String fileDirPath = getLocalDir() + fid;
                    File fileDir = new File(fileDirPath);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs(); // 创建文件夹
                        File resultFile = new File(fileDir.getPath() + File.separator + fileId);// 创建文件
                        try {
                            resultFile.createNewFile();
                        } catch (Exception e) {
                            IxriZaLogger.logError(e);
                        }
                    }
                    // Reports the local id as the old id and the server id as the new one.
                    listener.onComplete(true, fileId, fid);
                }
            }

            @Override
            public void onUploadFailed(Throwable e) {
                if (listener != null) {
                    listener.onComplete(false, fileId, null);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 获取语音文件 文件请求结果监听
     */
    private MsgVoiceCallback.OnCompleteListener downloadCompleteListener = new MsgVoiceCallback.OnCompleteListener() {
        // Used only for downloads started by playRemote. A success triggers playback only if the
        // finished id is still the one waiting to play.
        @Override
        public void onComplete(boolean success, String oldFileId, String newFileId) {
            if (success) {
                // A download that completes after the user has started another voice is ignored,
                // so older audio cannot interrupt newer playback.
                if (downloadingId == null || !downloadingId.equals(newFileId)) {
                    return;
                }
                downloadingId = null;
                String filePath = getRemoteFilePath(newFileId);
                // The listener argument is read before playFile's cancelPendingWork clears the
                // field, so the original caller keeps receiving progress.
                playFile(filePath, progressListener);
            } else {
                // Matched on newFileId, which the paused-task path fills; the request-failure
                // path in fetchAudioFile passes null there, so oldFileId is used instead.
                String failedId = newFileId != null ? newFileId : oldFileId;
                if (downloadingId != null && downloadingId.equals(failedId)) {
                    downloadingId = null;
                }
            }
        }
    };

    /**
     * 语音 文件下载状态监听
     */
    private DownloadManager.OnTaskEventListener downloadTaskListener = new DownloadManager.OnTaskEventListener() {
        // Every state change is routed to onDownloadTaskUpdate. Add and remove events are ignored.
        @Override
        public void onFailure(DownloadTask task) {
            onDownloadTaskUpdate(task);
        }

        @Override
        public void onPaused(DownloadTask task) {
            onDownloadTaskUpdate(task);
        }

        @Override
        public void onProgress(DownloadTask task) {
            onDownloadTaskUpdate(task);
        }

        @Override
        public void onStart(DownloadTask task) {
            onDownloadTaskUpdate(task);
        }

        @Override
        public void onSuccess(DownloadTask task) {
            onDownloadTaskUpdate(task);
        }

        @Override
        public void onAdded(DownloadTask task) {
        }

        @Override
        public void onRemoved(DownloadTask task) {
        }
    };

    /**
     * Started is ignored and Downloading reports nothing; Completed calls back with success, and
     * Paused or Failed with failure, after which the id's listeners are dropped.
     */
    private synchronized void onDownloadTaskUpdate(DownloadTask task) {
        // Synchronized with the cleanup in fetchAudioFile's success callback, since both change
        // completeListeners.
        final String fileId = task.getId();
        List<MsgVoiceCallback.OnCompleteListener> listeners = completeListeners.get(fileId);
        // 是否完成、错误或者停止
        boolean finished = false;
        // When no one is waiting for this id, the task is still removed below once it finishes.
        if (listeners != null) {
            for (MsgVoiceCallback.OnCompleteListener listener : listeners) {
                DownloadTask.State state = task.getState();
                if (state == DownloadTask.State.Started) {
                    continue;
                } else if (state == DownloadTask.State.Completed) {
                    // 下载成功，回调成功方法
                    finished = true;
                    // Success reports the same id as old and new, which is how
                    // downloadCompleteListener matches it against downloadingId.
                    listener.onComplete(true, fileId, fileId);
                } else if (state == DownloadTask.State.Paused || state == DownloadTask.State.Failed) {
                    // 停止或下载失败，回调失败方法
                    finished = true;
                    listener.onComplete(false, null, fileId);
                } else if (state == DownloadTask.State.Downloading) {
                    // 正在下载
                    float progress = task.getProgress();
                }
            }

            if (finished) {
                // 已完成、错误或者停止后需要从队列中清除数据
                listeners.clear();
                // Drops the whole entry, so a later fetch for the same id starts with a fresh
                // list.
                completeListeners.remove(fileId);
            }
        }

        // 如果下载完成则移除对应的task
        if (finished) {
            // The removal is deferred to the main thread's queue instead of happening inside the
            // DownloadManager event callback.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.getInstance().removeTask(fileId);
                }
            });
        }
    }

    /**
     * 清理本地缓存，包括录音文件和下载的文件
     *
     * @param listener 回调
     */
    public void clearCache(final MsgVoiceCallback.OnCleanCacheListener listener) {
        // Deletion runs on an io thread and the listener is called on the main thread.
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) throws Exception {
                        // Removes both recordings and downloads. deleteDirectory reports success
                        // when the root no longer exists, including when it never existed.
                        return VoiceFileUtil.deleteDirectory(new File(getVoiceRoot()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (listener != null) {
                            listener.onComplete(success);
                        }
                    }
                });
    }

    /**
     * 清理指定的语音文件缓存
     *
     * @param cacheList 指定的语音文件id列表
     * @param listener  回调
     */
    public void clearCacheFiles(final ArrayList<String> cacheList, final MsgVoiceCallback.OnCleanCacheListener listener) {
        // A null or empty list counts as success straight away.
        if (cacheList == null || cacheList.size() <= 0) {
            if (listener != null) {
                listener.onComplete(true);
            }
            return;
        }
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) throws Exception {
                        // The overall result is true only if every entry succeeded. Empty entries
                        // mark failure but do not stop the loop.
                        boolean isSuccess = true;
                        // 单个语音的删除结果，每个语音开始时重置
                        boolean itemSuccess = true;
                        for (String msgVoice : cacheList) {
                            // Each entry starts as failed and only becomes successful through one
                            // of the delete branches below.
                            itemSuccess = false;
                            if (TextUtils.isEmpty(msgVoice)) {
                                isSuccess = false;
                                continue;
                            }
                            if (msgVoice.startsWith(LOCAL_PREFIX)) { // 检查自己创建的语音文件是否存在
                                String localFilePath = getLocalFilePath(msgVoice);
                                // A local id must resolve inside voice/local/. For example,
                                // "local/../../x" resolves outside it and is skipped as a failure.
                                itemSuccess = isInsideDir(getLocalDir(), localFilePath) && VoiceFileUtil.deleteFile(localFilePath);
                            } else {
                                String remoteFilePath = getRemoteFilePath(msgVoice);
                                String localVoiceDir = getLocalDir() + msgVoice;
                                // Both the remote file and the upload marker directory must stay
                                // inside their cache folders, or nothing is deleted for this
                                // entry.
                                if (!isInsideDir(getRemoteDir(), remoteFilePath) || !isInsideDir(getLocalDir(), localVoiceDir)) {
                                    itemSuccess = false;
                                } else {
                                    // A server id may have a downloaded copy, a local recording
                                    // linked through its marker directory, or both. The entry
                                    // succeeds if any of these deletions succeeds.
                                    boolean success = VoiceFileUtil.deleteFile(remoteFilePath);
                                    success = success || itemSuccess;
                                    // The linked recording is removed before its marker directory,
                                    // because findLocalFileName needs that directory to find the
                                    // recording's name.
                                    String localFileName = findLocalFileName(msgVoice);
                                    if (!TextUtils.isEmpty(localFileName)) {
                                        success = VoiceFileUtil.deleteFile(getLocalFilePath(localFileName)) || success;
                                    }
                                    itemSuccess = VoiceFileUtil.deleteDirectory(new File(localVoiceDir)) || success;
                                }
                            }
                            // One failed entry makes the final result false, even if later entries
                            // succeed.
                            isSuccess = isSuccess && itemSuccess;
                        }
                        return isSuccess;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (listener != null) {
                            listener.onComplete(success);
                        }
                    }
                });
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the check.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        if (baseDir == null || path == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so that a sibling such as voice/local2 does not count as
            // inside voice/local, and the base directory itself is not counted as inside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            IxriZaLogger.logError(e);
            return false;
        }
    }

    /**
     * 获取缓存文件已使用文件总大小
     *
     * @param listener 回调
     */
    public void getCacheSize(final MsgVoiceCallback.OnGetCacheSizeListener listener) {
        // Like clearCache, the size is computed on an io thread and reported on the main thread.
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .map(new Function<Integer, Long>() {
                    @Override
                    public Long apply(Integer integer) throws Exception {
                        // Sums file lengths recursively. It returns -1 when the voice root does
                        // not exist yet and 0 when it is empty.
                        return VoiceFileUtil.getPathSize(getVoiceRoot());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long size) throws Exception {
                        if (listener != null) {
                            listener.onComplete(size);
                        }
                    }
                });
    }


    /**
     * Receives the audio helper's events and turns them into listener callbacks and game BGM pause
     * or resume calls.
     */
    private MsgVoiceAudioHelper.OnEventListener audioEventListener = new MsgVoiceAudioHelper.OnEventListener() {
        @Override
        public void onPlayStart() {
            GameBgmCallback gameBgmCallback = IxriZaCore.getGameBgmCallback();
            if (gameBgmCallback != null) {
                gameBgmCallback.onPause();
            }
        }

        @Override
        public void onPlayStop() {
            // "" marks that nothing is playing, and the progress values (-1, -1) tell the listener
            // that playback has stopped.
            playingPath = "";
            if (progressListener != null) {
                progressListener.onProgress(-1.0f, -1);
            }
            GameBgmCallback gameBgmCallback = IxriZaCore.getGameBgmCallback();
            if (gameBgmCallback != null) {
                gameBgmCallback.onResume();
            }
        }

        @Override
        public void onPlayProgress(final int progress, final int currentTimeMillis) {
            // The first value passed is the music stream volume as a fraction: volume 6 of a
            // maximum of 15 is reported as 0.4.
            final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            final int maxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (progressListener != null) {
                progressListener.onProgress((float) volume / maxValue, progress);
            }
        }

        @Override
        public void onRecordStop() {
            if (captureListener != null) {
                long stopRecordTime = System.currentTimeMillis();
                // Example: recording started at 1000 ms and stopped at 4500 ms, so the listener
                // gets (-1, 3500). The value -1 marks the end of the recording.
                final int durationMs = (int) (stopRecordTime - recordStartTime);
                try {
                    captureListener.onProgress(-1f, durationMs);
                } catch (Throwable e) {
                    IxriZaLogger.logError(e);
                }
            }
            GameBgmCallback gameBgmCallback = IxriZaCore.getGameBgmCallback();
            if (gameBgmCallback != null) {
                gameBgmCallback.onResume();
            }
        }

        @Override
        public void onRecordAutoStop() {
            if (captureListener != null) {
                long stopRecordTime = System.currentTimeMillis();
                final int durationMs = (int) (stopRecordTime - recordStartTime);
                // Gives the listener the recording's name, since an automatic stop happens without
                // a stopRecord() call returning it.
                captureListener.onCaptureAutoStop(recordFileName, durationMs);
            }
            GameBgmCallback gameBgmCallback = IxriZaCore.getGameBgmCallback();
            if (gameBgmCallback != null) {
                gameBgmCallback.onResume();
            }
        }

        @Override
        public void onRecordUpdateMicState(float maxAmplitude) {
            if (captureListener != null) {
                long recordCurrentTime = System.currentTimeMillis();
                final int durationMs = (int) (recordCurrentTime - recordStartTime);
                try {
                    captureListener.onProgress(maxAmplitude, durationMs);
                } catch (Throwable e) {
                    IxriZaLogger.logError(e);
                }
            }
        }
    };
}
