package com.ixriza.sdk.entry.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WechatCallbackActivityTest {

    /**
     * The WeChat APIs are absent: a login (type 1) finishes when the player comes back to it, an
     * unknown type at once.
     */
    @Test
    public void finishesWithoutTheWechatApis() {
        Intent login = WechatCallbackActivity.newInstance(RuntimeEnvironment.getApplication(), 1);
        ActivityController<WechatCallbackActivity> controller =
                Robolectric.buildActivity(WechatCallbackActivity.class, login).setup();
        assertFalse(controller.get().isFinishing());
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());

        Activity unknown = Robolectric.buildActivity(WechatCallbackActivity.class,
                WechatCallbackActivity.newInstance(RuntimeEnvironment.getApplication(), 0)).setup().get();
        assertTrue(unknown.isFinishing());
    }
}
