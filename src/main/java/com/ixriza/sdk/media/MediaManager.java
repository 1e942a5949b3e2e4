/*
 * Starts camera capture, gallery picks and video picks for an Activity, then routes the later
 * result back through onMediaResult, which takes the request code, result code and Intent of an
 * activity result. Each start method stores its callback in a static field before launching its
 * helper, so onMediaResult reports to the callback of the latest request of that kind. Picture
 * results go through gallery handling or cropping before OnCropSuccess. Video picks must pass
 * checkVideo's metadata, length and size checks before the helper gets them. init sets the crop
 * size shared through AvatarGlobal.
 */
package com.ixriza.sdk.media;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.media.callback.BaseCallback;
import com.ixriza.sdk.media.callback.OnPictureSelectCallback;
import com.ixriza.sdk.media.callback.OnVideoCompressCallback;
import com.ixriza.sdk.media.helper.CaptureHelper;
import com.ixriza.sdk.media.helper.CropHelper;
import com.ixriza.sdk.media.helper.LocalPicPickerHelper;
import com.ixriza.sdk.media.helper.VideoPickerHelper;
import com.ixriza.sdk.media.util.MediaUtils;
import com.yalantis.ucrop.UCrop;

public class MediaManager {

    /**
     * Set by captureAvatar and pickAvatar, read in onMediaResult, and cleared only by
     * notifySubmitAvatarErrorCallback.
     */
    private static OnPictureSelectCallback pictureSelectCallback;
    private static OnVideoCompressCallback videoCompressCallback;

    /**
     * Accepts 30 to 2000 inclusive; for example, 20 throws, while 300 is stored and later returned
     * by getCropSize.
     */
    public static void init(int cropSize){
        if(cropSize<30||cropSize>2000){
            throw new IllegalArgumentException("头像裁剪尺寸只能在 30~2000 区间！！");
        }
        AvatarGlobal.setCropSize(cropSize);
    }

    /**
     * 拍照选择图片
     */
    public static void captureAvatar(Activity activity, OnPictureSelectCallback callback){
        // checkActivity is true for a null Activity, so a null Activity or a null callback returns
        // without any callback call.
        if(checkActivity(activity) || callback==null){
            return;
        }
        try{
            // Stored before launching so onMediaResult can reach it later. A Throwable from the
            // helper is only logged and leaves the callback set.
            pictureSelectCallback=callback;
            CaptureHelper.getInstance().onOpenCamera(activity,callback);
        }catch (Throwable e){
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 选择图片并裁剪
     */
    public static void pickAvatar(Activity activity, OnPictureSelectCallback callback){
        if(checkActivity(activity) || callback==null){
            return;
        }
        try{
            pictureSelectCallback=callback;
            LocalPicPickerHelper.getInstance().startSystemGallery(activity);
        }catch (Throwable e){
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 选择视频
     */
    public static void pickVideo(Activity activity, OnVideoCompressCallback callback){
        if(checkActivity(activity) || callback==null){
            return;
        }
        try{
            videoCompressCallback=callback;
            VideoPickerHelper.getInstance().startSystemVideo(activity);
        }catch (Throwable e){
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Any result other than RESULT_OK (-1) is reported as ERROR_CODE_CROP, a cancelled video pick
     * to the video callback and any other to the picture callback.
     */
    public static void onMediaResult(Activity activity, int requestCode, int resultCode, Intent data){
        if(resultCode!=-1){
            if(requestCode==MediaConstants.REQUEST_CODE_CHOOSE_VIDEO){
                notifyVideoErrorCallback(MediaConstants.ERROR_CODE_CROP);
            }else{
                notifySubmitAvatarErrorCallback(MediaConstants.ERROR_CODE_CROP);
            }
            return;
        }
        try{
            if(requestCode==MediaConstants.REQUEST_CODE_CHOOSE_PICTURE){
                //本地相册选择成功
                LocalPicPickerHelper.getInstance().onGalleryResult(activity, data, new BaseCallback() {
                    @Override
                    public void onError(int code) {
                        pictureSelectCallback.onError(code);
                    }
                });
            }else if(requestCode==MediaConstants.REQUEST_CODE_CAPTURE_PICTURE){
                // The capture result Intent isn't read here; the Uri comes from
                // MediaParamsManager, and a null one gives the picture callback
                // ERROR_CODE_REQUEST_FAILED.
                Uri sourceUri=MediaParamsManager.getInstance().getUriSource();
                if(sourceUri!=null){
                    CropHelper.getInstance().cropPicture(activity, sourceUri);
                }else{
                    notifySubmitAvatarErrorCallback(MediaConstants.ERROR_CODE_REQUEST_FAILED);
                }
            }else if (requestCode == UCrop.REQUEST_CROP) {
                // UCrop.getOutput reads the cropped image Uri from the result Intent; success
                // leaves the callback set.
                Uri output = UCrop.getOutput(data);
                if (output != null) {
                    pictureSelectCallback.OnCropSuccess(output);
                } else {
                    notifySubmitAvatarErrorCallback(MediaConstants.ERROR_CODE_REQUEST_FAILED);
                }
            } else if (requestCode == MediaConstants.REQUEST_CODE_CHOOSE_VIDEO) {
                // A result without a data Uri fails with ERROR_ABOUT_VIDEO before any metadata is
                // read.
                if(data.getData()==null){
                    notifyVideoErrorCallback(MediaConstants.ERROR_ABOUT_VIDEO);
                    return;
                }
                // checkVideo has already sent the error code to the video callback when it returns
                // a message, so only the toast is left to do here.
                String message = checkVideo(activity, data.getData());
                if (StringUtil.isEmpty(message)) {
                    //视频选择成功
                    VideoPickerHelper.getInstance().onGalleryResult(activity, data,videoCompressCallback);
                } else {
                    ToastUtil.showToastShort(activity,message);
                }
            }
        } catch (Throwable ex) {
            IxriZaLogger.logError(ex);
        }
    }

    /**
     * Checks MIME type, then duration, then size, and returns the first failure's localized
     * message after notifying the video callback, or "" when all pass. A missing duration makes
     * parseInt throw, which is reported as ERROR_ABOUT_VIDEO.
     */
    private static String checkVideo(Activity activity, Uri uri) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        int timeInSeconds;
        try {
            metaRetriever.setDataSource(activity, uri);
            // Duration metadata is in milliseconds and integer division truncates, so 9,999 ms
            // gives 9 and anything under 1,000 ms gives 0.
            timeInSeconds = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            String mimeType=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            if(StringUtil.isEmpty(mimeType)){
                notifyVideoErrorCallback(MediaConstants.ERROR_ABOUT_VIDEO);
                return activity.getString(R.string.sdk_media_message_video_pickFail);
            }
            // Any MIME type containing "mp4", such as video/mp4, passes.
            if(!mimeType.contains("mp4")){
                notifyVideoErrorCallback(MediaConstants.ERROR_ABOUT_VIDEO);
                return activity.getString(R.string.sdk_media_message_video_pickFail);
            }
        } catch (Throwable ex) {
            notifyVideoErrorCallback(MediaConstants.ERROR_ABOUT_VIDEO);
            return activity.getString(R.string.sdk_media_message_video_pickFail);
        } finally {
            try {
                // Runs on every return above; a failure while releasing is ignored.
                metaRetriever.release();
            } catch (Throwable ignored) {
            }
        }

        int limitSeconds=MediaParamsManager.getInstance().getVideoTime();
        // Zero covers clips under one second. With the default limit of 10, a 12 s clip fails and
        // the message shows 10 in place of ${1}.
        if (timeInSeconds == 0 || timeInSeconds > limitSeconds) {
            notifyVideoErrorCallback(MediaConstants.ERROR_MAX_TIME);
            return activity.getString(R.string.sdk_media_message_video_beyondTime).replace("${1}", String.valueOf(limitSeconds));
        }

        // Integer division to whole units of 1024 × 1024 bytes rounds down, so a file of 10.9 such
        // units counts as 10.
        long fileSize = MediaUtils.getFileSize(activity,uri) / (1024 * 1024);      //byte--->kb--->mb
        //视频上传限制大小
        long sizeLimit = MediaParamsManager.getInstance().getVideoSize() * 10;
        if (fileSize > sizeLimit) {
            notifyVideoErrorCallback(MediaConstants.ERROR_MAX_SIZE);
            return activity.getString(R.string.sdk_media_message_video_beyondSize).replace("${1}", String.valueOf(sizeLimit));
        }
        return "";
    }

    /**
     * Fires once and then clears the callback, so later errors are dropped until a new request
     * sets it again.
     */
    private static void notifySubmitAvatarErrorCallback(int errorCode) {
        if(pictureSelectCallback!=null){
            pictureSelectCallback.onError(errorCode);
            pictureSelectCallback =null;
        }
    }

    /**
     * The video pick's errors. The callback stays, as it does after a success.
     */
    private static void notifyVideoErrorCallback(int errorCode) {
        // Unlike the picture path, the callback isn't cleared, so each failed check reports to the
        // same callback.
        if(videoCompressCallback!=null){
            videoCompressCallback.onError(errorCode);
        }
    }

    /**
     * True means the Activity is null and the caller should stop.
     */
    public static boolean  checkActivity(Activity activity){
        return activity==null;
    }
}
