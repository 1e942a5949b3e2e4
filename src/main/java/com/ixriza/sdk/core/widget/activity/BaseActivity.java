package com.ixriza.sdk.core.widget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Vector;

/**
 * The activity that all Activities in the sdk should extends
 * note the method {@link AppCompatActivity#setContentView(int)}} should not be overrode, because FrameLayout should wrap the
 * sdk app's layout, and some style or theme can used uniformly, please see {@link BaseSDKActivity}}
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Every BaseActivity between its onCreate and onDestroy. The list is static, so it spans all
     * SDK screens at once.
     */
    private static Vector<Activity> activityList = new Vector<>();

    /**
     * Finishes every tracked screen and then empties the list. Each onDestroy that follows finds
     * nothing left to remove.
     */
    public static void closeAllActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * Reapplied on resume and whenever focus returns, because the system can drop these flags
     * while the window is covered.
     */
    private void hideSystemUI() {
        if (needImmersiveMode()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    // Hide the nav bar and status bar
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            // Sticky immersive mode
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Final so the order stays fixed: the pre-hook, then super.onCreate, then registration, then
     * the subclass body in onCreateActivity.
     */
    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        onBeforeSuperCreateActivity(savedInstanceState);
        super.onCreate(savedInstanceState);
        activityList.add(this);
        onCreateActivity(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityList.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Override with false to keep the status and navigation bars visible.
     */
    protected boolean needImmersiveMode() {
        return true;
    }

    /**
     * Called before {@code super.onCreate}.
     */
    protected void onBeforeSuperCreateActivity(Bundle savedInstanceState) {

    }

    protected abstract void onCreateActivity(Bundle savedInstanceState);
}
