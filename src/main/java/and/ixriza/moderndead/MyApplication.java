package and.ixriza.moderndead;

import android.content.Context;

import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.entry.IxriZaApplication;

/**
 * The game's Application: the SDK's, which sets the SDK up in onCreate. It keeps the device's
 * language for Unity (getSystemLanguage), read before the SDK wraps the app's context in the game
 * language.
 */
public class MyApplication extends IxriZaApplication {
    /**
     * The device language with its region, e.g. "en-US" or "fr".
     */
    public static String SystemLanguage;

    @Override
    protected void attachBaseContext(Context base) {
        SystemLanguage = LanguageUtil.getDeviceLanguage();
        super.attachBaseContext(base);
    }
}
