/*
 * Hosts the runtime permission dialogs for PermissionManager, which starts this activity in a new
 * task and finishes it when a request ends. Both creation and a new intent hand the activity to
 * tryRequestPermission, and permission and settings results are passed back to the manager, which
 * keeps all request state.
 */
package com.ixriza.sdk.component.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 负责申请动态权限的隐形Activity
 */

public class PermissionActivity extends AppCompatActivity {
    /**
     * Runs if the system delivers a later start to this existing instance, so the new pending
     * permissions are requested here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        PermissionManager.getInstance(this)
                .tryRequestPermission(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touches on this window pass through to whatever lies behind it, so the activity itself
        // never blocks input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        PermissionManager.getInstance(this)
                .tryRequestPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionManager.getInstance(this)
                .handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Results from the app settings screen arrive here; the manager re-checks permissions before
     * deciding the outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PermissionManager.getInstance(this)
                .handleActivityResult(requestCode, resultCode, data);
    }
}
