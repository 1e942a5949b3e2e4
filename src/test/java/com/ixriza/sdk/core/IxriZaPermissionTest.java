package com.ixriza.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IxriZaPermissionTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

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
     * The start gate on Android 12L, where storage is still a runtime permission: the request
     * asks the user on PermissionActivity, who first allows it, and on the next start refuses it.
     */
    @Test
    @Config(sdk = Build.VERSION_CODES.S_V2)
    public void storageRequestAnswersAsTheUserDoes() {
        Application app = RuntimeEnvironment.getApplication();

        IxriZaPermission.requestSDCardPermission(app, listener);
        PermissionActivity activity = startedActivity(app);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", results.get(0));
        assertTrue(activity.isFinishing());

        shadowOf(app).denyPermissions(STORAGE);
        IxriZaPermission.requestSDCardPermission(app, listener);
        activity = startedActivity(app);
        asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("denied [" + STORAGE[0] + ", " + STORAGE[1] + "]", results.get(1));
        assertTrue(activity.isFinishing());
        assertEquals(2, results.size());
    }

    /**
     * From Android 13 on, storage needs no runtime permission: granted at once, nobody is asked.
     */
    @Test
    public void storageRequestIsGrantedWithoutAskingFromAndroid13() {
        Application app = RuntimeEnvironment.getApplication();

        IxriZaPermission.requestSDCardPermission(app, listener);

        assertEquals(1, results.size());
        assertEquals("granted", results.get(0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static PermissionActivity startedActivity(Application app) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
    }
}
