package com.ixriza.sdk.entry;

import android.content.Intent;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.provider.ShareProvider;

/**
 * The game hands every activity result here, so that a share started on its screen gets the
 * platform's answer. Errors are printed or logged, never thrown back to the game.
 */
public class IxriZaShare {

    public static void onShareResult(int requestCode, int resultCode, Intent data) {
        try {
            ShareProvider.onActivityResult(requestCode, resultCode, data);
        } catch (NoClassDefFoundError err) {
            err.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }
}
