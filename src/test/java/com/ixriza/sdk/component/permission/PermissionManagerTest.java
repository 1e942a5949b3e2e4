package com.ixriza.sdk.component.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private final List<String> results = new ArrayList<>();

    private final OnPermissionResultListener listener = new OnPermissionResultListener() {
        @Override
        public void onGranted() {
            results.add("granted");
        }

        @Override
        public void onDenied(List<String> deniedPermissions) {
            results.add("denied " + deniedPermissions);
        }
    };

    /**
     * Requests CAMERA, lets the started PermissionActivity ask the system, and answers as the
     * system would: first granted, then (after the user revokes it) denied.
     */
    @Test
    public void requestStartsPermissionActivityAndReportsTheAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        String[] camera = {Manifest.permission.CAMERA};

        PermissionManager.getInstance(app).request(camera, listener);
        PermissionActivity activity = startedActivity(app);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", results.get(0));
        assertTrue(activity.isFinishing());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PermissionManager.getInstance(app).request(camera, listener);
        activity = startedActivity(app);
        asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied [" + Manifest.permission.CAMERA + "]", results.get(1));
        assertTrue(activity.isFinishing());
        assertEquals(2, results.size());
    }

    private static PermissionActivity startedActivity(Application app) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
    }
}
