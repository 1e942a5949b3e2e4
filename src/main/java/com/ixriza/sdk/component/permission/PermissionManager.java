/*
 * Runs one runtime permission request at a time on top of a hidden PermissionActivity. request
 * stores the listener and options and calls checkAndRequest, which reports success at once below
 * Android M or when nothing is missing, and otherwise starts PermissionActivity. That activity
 * calls tryRequestPermission, which asks for the pending permissions, with a reason dialog first
 * if the options enable one. handleRequestPermissionsResult then reports success or denial, or
 * offers a retry or settings dialog; coming back from settings re-runs checkAndRequest. The
 * singleton keeps the listener, options, pending list and current activity, and every ending path
 * finishes the activity and clears the listener.
 */
package com.ixriza.sdk.component.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

/**
 * 动态权限处理管理类
 */

public class PermissionManager {

    private final static String TAG = PermissionManager.class.getName();
    // 请求权限
    private final static int    REQUEST_PERMISSIONS_CODE = 0x38;
    // 去设置页面手动设置权限
    private final static int    REQUEST_SETTINGS_CODE = 0x39;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile PermissionManager     INSTANCE;
    /**
     * The application context lets the singleton outlive any activity without keeping one alive.
     */
    private Context                               context;
    private OnPermissionResultListener            resultListener;
    private PermissionRequestOptions              requestOptions;
    /**
     * Set by tryRequestPermission and cleared by finishActivity; the dialogs and
     * requestPermissions need it to be non-null.
     */
    private Activity activity;

    /**
     * Rebuilt by each checkAndRequest call with the permissions that were denied at that check.
     */
    private List<String> pendingPermissions = new LinkedList<>();

    private PermissionManager(Context context) {

        // Only the first getInstance caller's context is kept; contexts passed later are ignored.
        this.context = context.getApplicationContext();
    }

    /**
     * 单例
     * @param context Context
     * @return PermissionManager
     */
    public static PermissionManager getInstance(Context context){
        if(INSTANCE == null){
            synchronized (PermissionManager.class){
                if(INSTANCE == null){
                    INSTANCE = new PermissionManager(context);
                }
            }
        }

        return INSTANCE;
    }

    /**
     * 发起权限请求
     * @param permissions String[]
     * @param listener OnPermissionResultListener
     */
    public void request(@NonNull String[] permissions, @NonNull OnPermissionResultListener listener){

        // A new request replaces the listener of any request still running, and that earlier
        // listener is never called.
        this.resultListener = listener;
        // With rationale off, no reason, retry or settings dialog appears, and denials go straight
        // to onDenied.
        this.requestOptions = new PermissionRequestOptions.Builder()
                .setEnableShowRequestPermissionRationale(false)
                .setPermissions(permissions)
                .build();

        this.checkAndRequest();
    }

    /**
     * 响应透明的申请页面后发起真正权限请求
     * @param activity Activity
     */
    public void tryRequestPermission(Activity activity){
        // Stored before the branches, so finishActivity can close this activity on every path
        // below.
        this.activity = activity;
        if(activity != null){
            if(requestOptions != null){
                if(requestOptions.isEnableShowRequestPermissionRationale()){
                    this.showRequestReasonDialog(pendingPermissions);
                }else{
                    doRequestPermissions(pendingPermissions);
                }
            }else{
                // Null options mean no request is active, for example when the activity is
                // recreated after a request ended; it is closed without any callback.
                finishActivity();
                resultListener = null;
            }

        }else{
            finishActivity();
            resultListener = null;
        }
    }

    /**
     * 检查并收集没有的权限, 若无没有的权限回调成功
     */
    private void checkAndRequest(){

        // Cleared first, so permissions from an earlier request never carry into this one.
        pendingPermissions.clear();

        if(requestOptions == null){
            finishActivity();
            resultListener = null;
            return;
        }

        // Below Android M permissions are granted at install, so success is reported without
        // checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 回调成功
            finishActivity();
            if (null != resultListener)
                resultListener.onGranted();
            resultListener = null;
            return;
        }

        String[] permissions = requestOptions.getPermissions();
        for (String permission : permissions) {
            // Only denied permissions are collected; for example, asking for camera and storage
            // when camera is already held leaves only storage pending, and the activity is started
            // for that one.
            if (PermissionUtil.checkPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                pendingPermissions.add(permission);
            }
        }

        if (pendingPermissions.isEmpty()) {
            finishActivity();
            if (null != resultListener)
                resultListener.onGranted();
            resultListener = null;
        } else {
            // The listener is not called yet; the outcome comes later through
            // handleRequestPermissionsResult.
            startPermissionActivity();
        }

    }


    /**
     * 启动透明页面
     */
    private void startPermissionActivity(){
        Intent intent = new Intent(context, PermissionActivity.class);
        // NEW_TASK is required because the stored context is the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 关闭透明Activity
     */
    private void finishActivity(){
        // Nulled after finishing, so repeated calls on later paths do nothing.
        if(activity != null){
            activity.finish();
            activity = null;
        }
    }

    /**
     * 显示重新申请权限提示框
     * @param permissions
     */
    private void showRetryDialog(final List<String> permissions){
        // Retry asks again only for the permissions just denied; closing reports them through
        // onDenied.
        if(permissions != null && requestOptions != null){

            new AlertDialog.Builder(activity)
                    .setPositiveButton(requestOptions.getDeniedRetryBtn(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doRequestPermissions(permissions);
                        }
                    })
                    .setNegativeButton(requestOptions.getDeniedCloseBtn(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishActivity();
                            if (null != resultListener)
                                resultListener.onDenied(permissions);
                            resultListener = null;
                        }
                    })
                    .setMessage(requestOptions.getRequestReason())
                    .setCancelable(false)
                    .show();
        }else{
            finishActivity();
            resultListener = null;
        }
    }

    /**
     * 显示申请权限原由提示框
     * @param permissions
     */
    private void showRequestReasonDialog(final List<String> permissions){
        if(permissions != null && requestOptions != null){
            // The dialog has one button and cannot be cancelled, so the user always moves on to
            // the system request.
            new AlertDialog.Builder(activity)
                    .setPositiveButton(requestOptions.getRequestReasonBtn(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doRequestPermissions(permissions);
                        }
                    })
                    .setMessage(requestOptions.getRequestReason())
                    .setCancelable(false)
                    .show();
        }else{
            finishActivity();
            resultListener = null;
        }
    }

    /**
     * 跳转到系统设置页面
     */
    private void openAppSettings(){
        Intent intent;
        try {
            // Opens this app's details screen, falling back to the general app list if that fails.
            // Both are started for result with REQUEST_SETTINGS_CODE, so the return is routed to
            // handleActivityResult.
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:"
                    + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_SETTINGS_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                activity.startActivityForResult(intent, REQUEST_SETTINGS_CODE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 申请权限
     * @param permissions
     */
    private void doRequestPermissions(@NonNull List<String> permissions){

        // ActivityCompat takes an array, so the list is copied into one of the same size.
        String[] permission1 = permissions.toArray(new String[permissions.size()]);
        PermissionUtil.requestPermissions(activity,
                permission1, REQUEST_PERMISSIONS_CODE);
    }

    /**
     * 统一处理申请权限结果回调
     * @param requestCode 请求码
     * @param permissions 权限列表
     * @param grantResults 响应码
     */
    void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        // Results for other request codes are ignored.
        if(requestCode == REQUEST_PERMISSIONS_CODE){
            LinkedList<String> grantedList = new LinkedList<>();
            LinkedList<String> deniedList = new LinkedList<>();

            String permission;
            // The arrays are parallel: grantResults[i] is the outcome for permissions[i].
            for(int i=0;i<permissions.length;i++){
                permission = permissions[i];
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    grantedList.add(permission);
                }else{
                    deniedList.add(permission);
                }
            }

            // Empty arrays leave both lists empty. That case is reported as a denial of the pending
            // permissions.
            if(!grantedList.isEmpty() && deniedList.isEmpty()){
                // 回调成功
                finishActivity();
                if (null != resultListener)
                    resultListener.onGranted();
                resultListener = null;
            }else if(!deniedList.isEmpty()){
                // If any denied permission can still be explained, the retry dialog asks again for
                // all of them; if none can, the user has blocked further prompts, so only the
                // settings screen can grant them.
                if(requestOptions.isEnableShowRequestPermissionRationale()){
                    if(PermissionUtil.shouldShowRequestPermissionRationale(activity, deniedList)){
                        // 显示重新申请权限提示框
                        this.showRetryDialog(deniedList);
                    }else{
                        //  权限被拒绝且选择不再提示
                        this.showDeniedSettingsDialog(deniedList);
                    }
                }else{
                    // 回调失败
                    finishActivity();
                    if (null != resultListener)
                        resultListener.onDenied(deniedList);
                    resultListener = null;
                }
            }else{
                // 请求被取消
                finishActivity();
                if (null != resultListener)
                    resultListener.onDenied(new LinkedList<>(pendingPermissions));
                resultListener = null;
            }
        }

    }

    /**
     * 处理去设置页面的回调
     * @param requestCode 请求码
     * @param resultCode 响应码
     * @param data Intent
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data){
        // A still-active request re-checks on return: permissions turned on in settings lead to
        // onGranted, while ones still missing start PermissionActivity again.
        if(resultListener != null && requestOptions != null && REQUEST_SETTINGS_CODE == requestCode ){
            checkAndRequest();
        }else{
            finishActivity();
            resultListener = null;
        }
    }

    /**
     * 显示跳转系统页面设置权限提示框
     * @param deniedPermissions
     */
    private void showDeniedSettingsDialog(final List<String> deniedPermissions){
        // The settings button leaves the request open until the user returns from settings; the
        // close button ends it with onDenied.
        if(deniedPermissions != null && requestOptions != null){
            new AlertDialog.Builder(activity)
                    .setPositiveButton(requestOptions.getDeniedSettingBtn(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton(requestOptions.getDeniedCloseBtn(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishActivity();
                            if (null != resultListener)
                                resultListener.onDenied(deniedPermissions);
                            resultListener = null;
                        }
                    })
                    .setMessage(requestOptions.getDeniedMessage())
                    .setCancelable(false)
                    .show();
        }else{
            finishActivity();
            resultListener = null;
        }
    }

    /**
     * 发起权限申请请求
     * @param options
     * @param listener
     */
    public void request(@NonNull PermissionRequestOptions options, @NonNull OnPermissionResultListener listener){
        // The caller's options are used as given, including the rationale flag and the dialog
        // texts.
        this.resultListener = listener;
        this.requestOptions = options;

        this.checkAndRequest();
    }
}
