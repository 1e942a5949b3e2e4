/*
 * Holds the request codes that MediaManager.onMediaResult matches to route an activity result, and
 * the integer error codes it passes to the picture and video callbacks' onError.
 */
package com.ixriza.sdk.media;

public class MediaConstants {
    //请求上传的类型为图片
    public static final int REQUEST_CODE_CHOOSE_PICTURE = 0x11;
    //请求上传类型为视频
    public static final int REQUEST_CODE_CHOOSE_VIDEO = 0x33;

    /**
     * A result with this code is sent to cropping, using the source Uri kept in
     * MediaParamsManager.
     */
    public static final int REQUEST_CODE_CAPTURE_PICTURE = 0x22;

    //选择的视频的大小超过限制大小
    public static final int ERROR_MAX_SIZE = 1003;
    //选择的视频的长度超过的限制的长度
    public static final int ERROR_MAX_TIME = 1004;

    //网络请求失败
    public static final int ERROR_CODE_REQUEST_FAILED = -1;
    //缺少读写SD卡的权限：WRITE_EXTERNAL_STORAGE
    public static final int ERROR_CODE_LACK_STORAGE_PERMISSION =1000;
    //缺少相机的权限：CAMERA
    public static final int ERROR_CODE_LACK_CAMERA_PERMISSION =1001;
    //图片裁剪失败
    public static final int ERROR_CODE_CROP =1002;
    /**
     * Same value as ERROR_MAX_SIZE, and the next constant equals ERROR_MAX_TIME, so the number
     * alone doesn't tell these apart; the flow that reported it does.
     */
    public static final int ERROR_CODE_REPORT_CD_TIME =1003;
    //被举报时图片 不合法
    public static final int ERROR_CODE_REPORT_PICTURE_NOPASS =1004;
    //拍摄头像不合法
    public static final int ERROR_CODE_CAN_NOT_CAPTURE =1005;
    //Android中播放不了
    public static final int ERROR_ABOUT_VIDEO =1006;

    public static final String BUSINESS_MESSAGE_PICTURE_NOPASS="BUSINESS_PICTURE_NOPASS";
}
