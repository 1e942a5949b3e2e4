/*
 * Runs the picture selector as a full-screen activity and hands its outcome to the static
 * PictureSelector.mCalllback. onCreate builds the style, loads the settings and registers the
 * BACK_LISTEN receiver. It then either opens the selector at once or asks for storage permissions,
 * in which case onRequestPermissionsResult opens it after a grant. Every exit reports to getPaths
 * before finishing: cancel and the broadcast send null, and a result sends a path list. The
 * hasPermission report is sent at most once, guarded by mIsFirst.
 */
package com.ixriza.sdk.component.pictureselector;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixriza.picture.lib.PictureSelectorEntry;
import com.ixriza.picture.lib.config.MediaTypeConfig;
import com.ixriza.picture.lib.entity.LocalMedia;
import com.ixriza.picture.lib.listener.OnResultCallbackListener;
import com.ixriza.picture.lib.style.PictureParameterStyle;
import com.ixriza.picture.lib.util.SdkVersionUtils;
import com.ixriza.picture.lib.util.SettingsStore;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the picture selector. It reads MEDIA_TYPE, SELECT_MAX_NUM (default 4) and IS_PRESS
 * (default true) through SettingsStore, then reports the chosen paths to PictureSelector.mCalllback and
 * closes.
 */
public class SimpleActivity extends AppCompatActivity {
    public static final String TAG = SimpleActivity.class.getSimpleName();
    /**
     * Must match the code passed in requestPermission, or onRequestPermissionsResult sends the
     * answer to super and the selector never opens.
     */
    private static final int REQUEST_PERMISSION = 0; //权限申请自定义码
    /**
     * Cleared by the first grant or denial handled in onRequestPermissionsResult. When both
     * permissions come back granted, hasPermission is reported and the selector opened only once.
     */
    public boolean mIsFirst = true; //判断是不是第一次进入
    /**
     * Set in onCreate and kept so that the selector can be opened later with the same values from
     * onRequestPermissionsResult.
     */
    private int mSelectType; //选择类型
    private int mSelectMaxNum; //最大选择数量
    private boolean mIsPress; //是否压缩
    /**
     * Built by getNumStyle in onCreate before any call to openPictureOrVedioSelect, which passes
     * it through setPictureStyle.
     */
    private PictureParameterStyle mPictureParameterStyle;

    /**
     * 初始化选择器样式
     */
    private void getNumStyle() {
        // Colors are resolved through ContextCompat against this activity, so this must run after
        // the activity has a context, as it does in onCreate.
        mPictureParameterStyle = new PictureParameterStyle();
        mPictureParameterStyle.isChangeStatusBarFontColor = false;
        mPictureParameterStyle.isOpenCompletedNumStyle = false;
        mPictureParameterStyle.isOpenCheckNumStyle = true;
        mPictureParameterStyle.pictureStatusBarColor = ContextCompat.getColor(this, R.color.picture_color_toolbar);
        mPictureParameterStyle.pictureTitleBarBackgroundColor = ContextCompat.getColor(this, R.color.picture_color_toolbar);
        mPictureParameterStyle.pictureTitleUpResId = R.drawable.picture_icon_new_up;
        mPictureParameterStyle.pictureTitleDownResId = R.drawable.picture_icon_new_down;
        mPictureParameterStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval;
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(this, R.color.picture_color_toolar_font);
        mPictureParameterStyle.pictureCancelTextColor = ContextCompat.getColor(this, R.color.app_color_white);
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.checkbox_num_selector;
        mPictureParameterStyle.pictureBottomBgColor = ContextCompat.getColor(this, R.color.picture_color_select_buttom);
        mPictureParameterStyle.pictureCheckNumBgStyle = R.drawable.num_oval_select_blue;

        mPictureParameterStyle.picturePreviewTextColor = ContextCompat.getColor(this, R.color.picture_color_white);
        mPictureParameterStyle.pictureUnPreviewTextColor = ContextCompat.getColor(this, R.color.picture_color_grey_noclick);
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(this, R.color.picture_color_white);
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(this, R.color.picture_color_grey_noclick);
        mPictureParameterStyle.picturePreviewBottomBgColor = ContextCompat.getColor(this, R.color.picture_color_black_10);

        mPictureParameterStyle.pictureOriginalControlStyle = R.drawable.picture_original_blue_checkbox;
        mPictureParameterStyle.pictureOriginalFontColor = ContextCompat.getColor(this, R.color.app_color_blue);

        mPictureParameterStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete;
        mPictureParameterStyle.pictureExternalPreviewGonePreviewDelete = true;

    }

    /**
     * Any orientation other than portrait, including square or undefined, counts as landscape and
     * gets the wider span count.
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public void finishActivity() {
        finish();
    }

    /**
     * For ["a.jpg","b.jpg"] this gives {"picturePath":["a.jpg","b.jpg"]}. A null or empty list
     * gives {"picturePath":""}. A JSON exception is logged and an empty string is returned.
     */
    public String getStringByArray(List<String> list) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    array.put(i, list.get(i));
                }
                object.put("picturePath", array);
                String result = object.toString();
                LogUtil.i(TAG, "result is :" + result);
                return result;
            } else {
                LogUtil.i(TAG, "list is null or list.size() is zero");
                object.put("picturePath", "");
                String result = object.toString();
                LogUtil.i(TAG, "object.toString is:" + result);
                return object.toString();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "has error");
        }
        return "";
    }

    /**
     * 判断是否有读写权限
     */
    public boolean hasPermissons() {
        // Below API 23 permissions are granted at install time, so the check is skipped and true
        // is returned. From API 23 both write and read must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int error1 = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            int error2 = checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
            if (error1 != PackageManager.PERMISSION_GRANTED || error2 != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before any content is attached, so this runs first.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getNumStyle();
        // The defaults apply when a key is absent: image media, at most 4 items, compression on.
        mSelectType = SettingsStore.getInstance().getInt("MEDIA_TYPE", MediaTypeConfig.ofImage());
        mSelectMaxNum = SettingsStore.getInstance().getInt("SELECT_MAX_NUM", 4);
        mIsPress = SettingsStore.getInstance().getBoolean("IS_PRESS", true);

        // The receiver is registered before the permission check so that BACK_LISTEN can close the
        // activity even while the permission dialog is showing.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BACK_LISTEN");
        //注册广播
        registerReceiver(mBroadcastReceiver, filter);

        // With permissions missing, onCreate returns here and the selector is opened from
        // onRequestPermissionsResult instead.
        if (!hasPermissons()) {
            requestPermission();
            return;
        }
        openPictureOrVedioSelect(mSelectType, mSelectMaxNum, mIsPress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration that onCreate does on every creation path, so the
        // receiver is registered whenever this runs.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * A BACK_LISTEN broadcast ends the activity the same way a cancel does: null paths are
     * reported, then finish.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (("BACK_LISTEN").equals(intent.getAction())) {
                PictureSelector.mCalllback.getPaths(null);
                finish();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // grantResults is parallel to permissions, so entry i is the outcome of
                // permissions[i].
                for (int i = 0; i < permissions.length; i++) {
                    //判断权限是否允许获取成功
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // The class-level lock makes the check and clear of mIsFirst one step.
                        synchronized (SimpleActivity.class) {
                            // 只在第一次时回调并打开选择器
                            if (mIsFirst) {
                                mIsFirst = false;
                                PictureSelector.mCalllback.hasPermission(true);
                                openPictureOrVedioSelect(mSelectType, mSelectMaxNum, mIsPress);
                            }

                        }
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) { //拒绝授权
                        // A denial of either permission shows the toast and closes the activity.
                        // hasPermission(false) is sent only if no earlier entry in this result
                        // already cleared mIsFirst.
                        synchronized (SimpleActivity.class) {
                            if (mIsFirst) {
                                PictureSelector.mCalllback.hasPermission(false);
                                mIsFirst = false;
                            }

                        }
                        Toast.makeText(this, getString(R.string.sdk_photo_permission_close_tooltip), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;

            default:
                // Request codes other than REQUEST_PERMISSION go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Opens the picture or video selector
     */
    public void openPictureOrVedioSelect(int selectType, int selectMaxNum, boolean isPress) {
        // Value passed to imageSpanCount(int) below: 4 in portrait, 7 otherwise.
        int scales = 0;
        if (isScreenOriatationPortrait(this)) {
            scales = 4;
        } else {
            scales = 7;
        }
        // Selection is bounded between 1 and selectMaxNum, with compression turned on or off by
        // isPress. The outcome arrives through the listener passed to forResult, not through
        // onActivityResult.
        PictureSelectorEntry.create(SimpleActivity.this)
                .openGallery(selectType)
                .imageEngine(GlideEngine.createGlideEngine())
                .isWeChatStyle(false)
                .isUseCustomCamera(false)
                .setPictureStyle(mPictureParameterStyle)
                .isWithVideoImage(true)
                .maxSelectNum(selectMaxNum)
                .minSelectNum(1)
                .minVideoSelectNum(1)
                .imageSpanCount(scales)
                .isReturnEmpty(false)
                .isAndroidQTransform(false)
                .selectionMode(2)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isCamera(true)
                .isZoomAnim(false)
                .isEnableCrop(true)
                .isCompress(isPress)
                .synOrAsy(true)
                .isGif(false)
                .isOpenClickSound(true)
                .compressQuality(90)
                .minimumCompressSize(50)
                .isMaxSelectEnabledMask(true)
                /**结果回调*/
                .forResult(new OnResultCallbackListener() {
                    @Override
                    public void onCancel() {
                        // As BACK_LISTEN: the caller gets no paths, and the activity closes.
                        LogUtil.i(TAG, "PictureSelector Cancel");
                        PictureSelector.mCalllback.getPaths(null);
                        finishActivity();
                    }

                    @Override
                    public void onResult(List<LocalMedia> result) {
                        List<String> imgList = new ArrayList<>();
                        // IS_PRESS is read again with the same default as in onCreate, so this
                        // matches isPress unless the stored value changes while the selector is
                        // open.
                        boolean mode = SettingsStore.getInstance().getBoolean("IS_PRESS", true);
                        for (LocalMedia media : result) {
                            LogUtil.i(TAG, "是否压缩:" + media.isCompressed());
                            LogUtil.i(TAG, "压缩:" + media.getCompressPath());
                            LogUtil.i(TAG, "原图:" + media.getPath());
                            LogUtil.i(TAG, "是否裁剪:" + media.isCut());
                            LogUtil.i(TAG, "裁剪:" + media.getCutPath());
                            LogUtil.i(TAG, "是否开启原图:" + media.isOriginal());
                            LogUtil.i(TAG, "原图路径:" + media.getOriginalPath());
                            LogUtil.i(TAG, "Android Q 特有Path:" + media.getAndroidQToPath());
                            // One path is added per item. With compression on, that is the
                            // compressed path. Otherwise a device that checkedAndroid_Q reports
                            // gets getAndroidQToPath(), and older devices get getPath().
                            if (mode) {
                                imgList.add(media.getCompressPath());
                            } else {
                                if (SdkVersionUtils.checkedAndroid_Q()) {
                                    imgList.add(media.getAndroidQToPath());
                                } else {
                                    imgList.add(media.getPath());
                                }
                            }
                        }
                        // Paths are reported in the order of result, before the activity finishes.
                        PictureSelector.mCalllback.getPaths(imgList);
                        finishActivity();
                    }

                });
    }

    /**
     * 请求权限
     */
    public void requestPermission() {
        // Both storage permissions are asked for under REQUEST_PERMISSION, and the answer comes
        // back in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(SimpleActivity.this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_PERMISSION);
    }

}
