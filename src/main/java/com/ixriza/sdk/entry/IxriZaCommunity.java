/*
 * Null-guarded entry points for the community page and its unread-count listener that never throw
 * to the caller: a NoClassDefFoundError, raised when the community classes can't be loaded, is
 * printed as a stack trace, while any other failure goes to IxriZaLogger.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.social.message.OnCommunityUnreadMessageCountListener;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.message.UnreadMessageManager;

public class IxriZaCommunity {
    public static void showCommunity(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            CommunityManager.getInstance().showCommunityH5Page(activity);
        } catch (NoClassDefFoundError err) {
            err.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * used to receive callbacks for the newly added community message amount
     *
     * @param listener The OnCommunityUnreadMessageCountListener implementation class
     */
    public static void setUnreadMessageListener(OnCommunityUnreadMessageCountListener listener) {
        // Unlike showCommunity, there is no null check here; a null listener is handed on as is.
        try {
            UnreadMessageManager.getInstance().setOnCommunityUnreadMessageCountListener(listener);
        } catch (NoClassDefFoundError err) {
            err.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }
}
