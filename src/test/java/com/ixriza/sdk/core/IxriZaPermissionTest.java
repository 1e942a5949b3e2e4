package com.ixriza.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.permission.PermissionActivity;
import com.ixriza.sdk.component.permission.PermissionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IxriZaPermissionTest {

    /** What the storage request asks for on Android 13 and later (the tests run on SDK 35). */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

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

    /** PermissionManager is a process-wide singleton holding the Application of an earlier test. */
    @Before
    public void forgetEarlierPermissionManager() throws Exception {
        Field instance = PermissionManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The start gate: the request asks the user on PermissionActivity, who first allows it, and on
     * the next start refuses it.
     */
    @Test
    public void storageRequestAnswersAsTheUserDoes() {
        Application app = RuntimeEnvironment.getApplication();

        IxriZaPermission.requestSDCardPermission(app, listener);
        PermissionActivity activity = startedActivity(app);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", results.get(0));
        assertTrue(activity.isFinishing());

        shadowOf(app).denyPermissions(STORAGE);
        IxriZaPermission.requestSDCardPermission(app, listener);
        activity = startedActivity(app);
        asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied [" + STORAGE[0] + "]", results.get(1));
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
