package com.ixriza.sdk.launch;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixriza.sdk.launch.base.OnLaunchAnimationListener;

/**
 * 启动画面: a full-screen view laid over the activity's window for a while, then taken away.
 */
public class IxriZaLaunchManager {

    /**
     * How long the launch screen stays, and how long it takes to fade out.
     */
    private static final long LAUNCH_DURATION_MS = 2000;
    private static final long FADE_OUT_DURATION_MS = 500;

    /**
     * Shows the launch screen over the activity. It is added to the window's decor view, so the
     * activity may set its content view afterwards and the launch screen stays on top of it (and
     * takes the touches) until it is taken away; then listener.onCompleted() is called on the main
     * thread.
     *
     * @param activity      the activity to cover; called from its onCreate
     * @param showAnimation true to let the launch screen fade out, false to take it away at once
     * @param listener      told when the launch screen is gone; may be null
     */
    public static void showLaunch(Activity activity, final boolean showAnimation,
                                  final OnLaunchAnimationListener listener) {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final View launchView = LayoutInflater.from(activity)
                .inflate(R.layout.omt_sdk_launch, decorView, false);
        decorView.addView(launchView);

        launchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showAnimation) {
                    launchView.animate()
                            .alpha(0f)
                            .setDuration(FADE_OUT_DURATION_MS)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    removeLaunch(decorView, launchView, listener);
                                }
                            });
                } else {
                    removeLaunch(decorView, launchView, listener);
                }
            }
        }, LAUNCH_DURATION_MS);
    }

    private static void removeLaunch(ViewGroup decorView, View launchView, OnLaunchAnimationListener listener) {
        decorView.removeView(launchView);
        if (listener != null) {
            listener.onCompleted();
        }
    }
}
