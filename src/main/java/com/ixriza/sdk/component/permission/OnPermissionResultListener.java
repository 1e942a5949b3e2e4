package com.ixriza.sdk.component.permission;

import java.util.List;

/**
 * 动态权限申请结果回调
 */
public interface OnPermissionResultListener {

    /**
     * Every requested permission is granted.
     */
    void onGranted();

    /**
     * @param deniedPermissions the permissions still denied
     */
    void onDenied(List<String> deniedPermissions);
}
