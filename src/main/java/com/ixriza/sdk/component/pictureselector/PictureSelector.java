/*
 * Opens the media picker. openPictureSelector checks its context and callback, stores the callback
 * in a static field, and normalises the media type and selection count. It then writes those
 * values and the compress flag to SettingsStore under fixed keys before starting SimpleActivity in
 * a new task. isLayoutRtl reports whether the default locale lays out right to left.
 */
package com.ixriza.sdk.component.pictureselector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.ixriza.picture.lib.config.MediaTypeConfig;
import com.ixriza.picture.lib.util.SettingsStore;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.List;
import java.util.Locale;

public class PictureSelector {

    public static final String TAG = PictureSelector.class.getSimpleName();

    public static GetPathsCallback mCalllback;

    /**
     * The SDK check guards the locale layout-direction call that needs API 17, so lint's API
     * warning is suppressed. Below API 17 this always returns false.
     */
    @SuppressLint("NewApi")
    public static boolean isLayoutRtl() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }


    /**
     * 打开媒体选择器
     * @param context 上下文
     * @param chooseModel 选择文件类型：MediaTypeConfig.ofAll()、MediaTypeConfig.ofImage()、
     *              MediaTypeConfig.ofVideo()，其他值按 MediaTypeConfig.ofImage() 处理
     * @param selectionMode 最多可选数量，限制在 1 到 4 之间
     * @param isPress 是否需要压缩图片
     * @param callback 获取路径回调
     */
    public static void openPictureSelector(Context context,int chooseModel,int selectionMode,boolean isPress,GetPathsCallback callback) {
        //检验数据
        if(context == null){
            LogUtil.e(TAG,"context is null");
            return;
        }

        if(null == callback) {
            LogUtil.e(TAG,"callback is null");
            return;
        }

        // Stored only after both null checks pass, so a rejected call leaves any earlier callback
        // in place.
        mCalllback = callback;

        // Any value other than the three supported types falls back to image.
        if(chooseModel != MediaTypeConfig.ofAll() && chooseModel != MediaTypeConfig.ofImage() && chooseModel != MediaTypeConfig.ofVideo()){
            chooseModel = MediaTypeConfig.ofImage();
        }

        // The count is clamped to the range 1 to 4: for example, 0 becomes 1 and 9 becomes 4.
        if(selectionMode < 1){
            selectionMode = 1;
        }

        //多选的数量 限制为4
        if(selectionMode > 4 ){
            selectionMode = 4;
        }


        SettingsStore.getInstance().putInt("MEDIA_TYPE",chooseModel);
        SettingsStore.getInstance().putInt("SELECT_MAX_NUM",selectionMode);
        SettingsStore.getInstance().putBoolean("IS_PRESS",isPress);

        Intent intent = new Intent(context, SimpleActivity.class);
        // The context may not be an Activity, and starting an activity from a non-activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface GetPathsCallback{
        void getPaths(List<String> paths);
        void hasPermission(boolean isPermission);
    }
}
