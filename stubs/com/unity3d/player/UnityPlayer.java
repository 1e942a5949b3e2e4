package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's player, which is not to be had here: a plain view that the shell's activity
 * hosts, taking the lifecycle calls and input events the shell forwards. UnitySendMessage, the
 * channel from the Android side back to the game, prints one line per message to standard output
 * and keeps nothing else.
 */
public class UnityPlayer extends FrameLayout {
    /** The activity hosting the player, as Unity sets it. */
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + methodName + " " + message);
    }

    public void start() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void quit() {
        currentActivity = null;
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** The game takes every event it is given. */
    public boolean injectEvent(InputEvent event) {
        return true;
    }
}
