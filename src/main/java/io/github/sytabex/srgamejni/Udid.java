package io.github.sytabex.srgamejni;

import android.provider.Settings;

/**
 * The device's id for the game: Android's ANDROID_ID, which stays the same for this app on this
 * device until a factory reset.
 */
class Udid {

    static String getUid(){
        return Settings.Secure.getString(Jni.GetGameActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
