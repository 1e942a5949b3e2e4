package com.ixriza.sdk.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixriza.sdk.launch.base.OnLaunchAnimationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class IxriZaLaunchManagerTest {

    /**
     * As the shell does it: the launch screen is shown before the activity sets its content, stays
     * over that content, then fades out, is taken away and onCompleted is called once.
     */
    @Test
    public void launchScreenShowsOverTheContentThenCallsOnCompleted() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        final AtomicInteger completed = new AtomicInteger();

        controller.create();
        IxriZaLaunchManager.showLaunch(activity, true, new OnLaunchAnimationListener() {
            @Override
            public void onCompleted() {
                completed.incrementAndGet();
            }
        });
        activity.setContentView(new TextView(activity));
        controller.start().resume().visible();

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View launchView = decorView.findViewById(R.id.omt_sdk_launch_view);
        assertNotNull(launchView);
        assertEquals(launchView, decorView.getChildAt(decorView.getChildCount() - 1));
        assertEquals(View.VISIBLE, launchView.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, completed.get());
        assertNotNull(decorView.findViewById(R.id.omt_sdk_launch_view));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(decorView.findViewById(R.id.omt_sdk_launch_view));
        assertEquals(1, completed.get());
    }
}
