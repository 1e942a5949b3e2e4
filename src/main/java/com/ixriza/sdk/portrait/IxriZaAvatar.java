package com.ixriza.sdk.portrait;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.media.MediaConstants;
import com.ixriza.sdk.media.MediaManager;
import com.ixriza.sdk.media.PermissionChecker;
import com.ixriza.sdk.media.callback.OnPictureSelectCallback;
import com.ixriza.sdk.portrait.callback.GetLatestAvatarInfoCallback;
import com.ixriza.sdk.portrait.callback.OnReportAvatarCallback;
import com.ixriza.sdk.portrait.callback.OnSubmitAvatarCallback;
import com.ixriza.sdk.portrait.entity.GetFrozenTimeResp;
import com.ixriza.sdk.portrait.entity.GetLatestAvatarInfoResp;
import com.ixriza.sdk.portrait.entity.SubmitAvatarResp;
import com.ixriza.sdk.portrait.http.AvatarApiProvider;
import com.ixriza.sdk.portrait.http.AvatarUploader;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * 头像接口: the player's avatar, picked from the gallery or taken with the camera, cropped square
 * and uploaded to the avatar server; reports of other players' avatars; the state of the latest
 * upload. Answers arrive on the main thread.
 */
public class IxriZaAvatar {

    /**
     * Address prefix of the avatar files, from the avatar server's settings; asked for once.
     */
    private static volatile String avatarDomain;

    /**
     * Sets the crop size, in pixels a side; sizes outside 30..2000 throw IllegalArgumentException.
     */
    public static void init(int size) {
        MediaManager.init(size);
    }

    /**
     * Picks a picture from the gallery. Without the storage permission the callback gets
     * ERROR_CODE_LACK_STORAGE_PERMISSION; while the player may not change the avatar yet,
     * ERROR_CODE_CAN_NOT_CAPTURE.
     */
    public static void pickAvatar(final Activity activity, final OnSubmitAvatarCallback callback) {
        PermissionChecker.checkStoragePermission(activity, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                whenNotFrozen(activity, callback, () -> MediaManager.pickAvatar(activity, new AvatarUpload(activity, callback)));
            }

            @Override
            public void onDenied(String permission) {
                callback.onError(MediaConstants.ERROR_CODE_LACK_STORAGE_PERMISSION);
            }
        });
    }

    /**
     * Takes a picture with the camera; as pickAvatar, and without the camera permission the
     * callback gets ERROR_CODE_LACK_CAMERA_PERMISSION.
     */
    public static void captureAvatar(final Activity activity, final OnSubmitAvatarCallback callback) {
        PermissionChecker.checkCameraAndStoragePermission(activity, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                whenNotFrozen(activity, callback, () -> MediaManager.captureAvatar(activity, new AvatarUpload(activity, callback)));
            }

            @Override
            public void onDenied(String permission) {
                callback.onError(Manifest.permission.CAMERA.equals(permission)
                        ? MediaConstants.ERROR_CODE_LACK_CAMERA_PERMISSION
                        : MediaConstants.ERROR_CODE_LACK_STORAGE_PERMISSION);
            }
        });
    }

    /**
     * The address of the avatar file with the given key: the settings' avatarDomain followed by
     * the key. The settings are asked for on the caller's thread the first time (Unity calls from
     * its own thread, not the main one). "" for an empty key or when the settings can't be had.
     */
    public static String getAvatarUrl(String avatarKey) {
        if (TextUtils.isEmpty(avatarKey)) {
            return "";
        }
        try {
            if (avatarDomain == null) {
                String settings = AvatarApiProvider.getAvatarApiService()
                        .getSettings(SdkRequestBodyFactory.createRequestBody(null)).blockingFirst();
                avatarDomain = new JSONObject(settings).getString("avatarDomain");
            }
            return avatarDomain + avatarKey;
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
            return "";
        }
    }

    /**
     * Reports another player's avatar. A picture the server does not accept for review
     * (BUSINESS_PICTURE_NOPASS) gives ERROR_CODE_REPORT_PICTURE_NOPASS, any other failure
     * ERROR_CODE_REQUEST_FAILED.
     */
    public static void reportAvatar(final String avatarUrl, final OnReportAvatarCallback callback) {
        IxriZaHttp.execute(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("avatarUrl", avatarUrl);
            return AvatarApiProvider.getAvatarApiService().reportAvatar(SdkRequestBodyFactory.createRequestBody(map));
        }, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            protected boolean handleServerError(String errorCode, String errorMsg) {
                callback.onError(MediaConstants.BUSINESS_MESSAGE_PICTURE_NOPASS.equals(errorCode)
                        ? MediaConstants.ERROR_CODE_REPORT_PICTURE_NOPASS
                        : MediaConstants.ERROR_CODE_REQUEST_FAILED);
                return true;
            }

            @Override
            protected void onFailed(Throwable e) {
                callback.onError(MediaConstants.ERROR_CODE_REQUEST_FAILED);
            }
        });
    }

    /**
     * The review status and upload time of the player's latest avatar.
     */
    public static void getLatestAvatarInfo(final GetLatestAvatarInfoCallback callback) {
        IxriZaHttp.execute(() -> AvatarApiProvider.getAvatarApiService()
                .getLatestAvatarInfo(SdkRequestBodyFactory.createRequestBody(null)), new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String data) {
                GetLatestAvatarInfoResp resp = GsonUtil.fromJsonStr(data, GetLatestAvatarInfoResp.class);
                if (resp == null) {
                    callback.onError(MediaConstants.ERROR_CODE_REQUEST_FAILED);
                } else {
                    callback.onSuccess(resp);
                }
            }

            @Override
            protected void onFailed(Throwable e) {
                callback.onError(MediaConstants.ERROR_CODE_REQUEST_FAILED);
            }
        });
    }

    /**
     * The game activity hands every activity result here; only the results of the media requests
     * (gallery, camera, crop, video) go on to MediaManager.
     */
    public static void onAvatarResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == MediaConstants.REQUEST_CODE_CHOOSE_PICTURE
                || requestCode == MediaConstants.REQUEST_CODE_CAPTURE_PICTURE
                || requestCode == MediaConstants.REQUEST_CODE_CHOOSE_VIDEO
                || requestCode == UCrop.REQUEST_CROP) {
            MediaManager.onMediaResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Runs next unless the server says the avatar is frozen (frozenTimes, the seconds left before
     * the player may upload again, above 0), which gives ERROR_CODE_CAN_NOT_CAPTURE.
     */
    private static void whenNotFrozen(Activity activity, final OnSubmitAvatarCallback callback, final Runnable next) {
        IxriZaHttp.execute(activity, () -> AvatarApiProvider.getAvatarApiService()
                .getFrozenTime(SdkRequestBodyFactory.createRequestBody(null)), new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String data) {
                GetFrozenTimeResp resp = GsonUtil.fromJsonStr(data, GetFrozenTimeResp.class);
                if (resp == null) {
                    callback.onError(MediaConstants.ERROR_CODE_REQUEST_FAILED);
                } else if (resp.getFrozenTimes() > 0) {
                    callback.onError(MediaConstants.ERROR_CODE_CAN_NOT_CAPTURE);
                } else {
                    next.run();
                }
            }

            @Override
            protected void onFailed(Throwable e) {
                callback.onError(MediaConstants.ERROR_CODE_REQUEST_FAILED);
            }
        });
    }

    /**
     * Uploads the cropped picture and hands the server's SubmitAvatarResp to the caller's
     * callback.
     */
    private static class AvatarUpload implements OnPictureSelectCallback {
        private final Activity activity;
        private final OnSubmitAvatarCallback callback;

        AvatarUpload(Activity activity, OnSubmitAvatarCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void OnCropSuccess(final Uri uri) {
            callback.onUploading();
            final Context context = activity.getApplicationContext();
            IxriZaHttp.execute(activity, () -> Observable.fromCallable(() -> readBytes(context, uri))
                            .flatMap(bytes -> AvatarUploader.upload(uri.getLastPathSegment(), bytes)),
                    new SdkHttpResultObserver() {
                        @Override
                        protected void onSuccess(String data) {
                            SubmitAvatarResp resp = GsonUtil.fromJsonStr(data, SubmitAvatarResp.class);
                            if (resp == null) {
                                callback.onError(MediaConstants.ERROR_CODE_REQUEST_FAILED);
                            } else {
                                callback.onSuccess(resp);
                            }
                        }

                        @Override
                        protected void onFailed(Throwable e) {
                            callback.onError(MediaConstants.ERROR_CODE_REQUEST_FAILED);
                        }
                    });
        }

        @Override
        public void onError(int code) {
            callback.onError(code);
        }

        private static byte[] readBytes(Context context, Uri uri) throws IOException {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new FileNotFoundException(String.valueOf(uri));
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        }
    }
}
