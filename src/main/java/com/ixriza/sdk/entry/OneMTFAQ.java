/*
 * Entry points for the FAQ screens and the FAQ unread-count listener, each forwarding to
 * FAQManager or UnreadMessageManager. Every screen method returns silently for a null activity,
 * and every method prints a NoClassDefFoundError and logs any other Throwable through
 * IxriZaLogger, so no error reaches the caller.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.message.UnreadMessageManager;

public class OneMTFAQ {
    public static void showFAQ(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            FAQManager.getInstance().showFAQH5Page(activity);
        } catch (NoClassDefFoundError err) {
            // The NoClassDefFoundError catch has to come before the Throwable one, which would
            // otherwise cover it and fail to compile; this error is only printed, not logged.
            err.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    public static void showSingleFAQ(Activity activity, String faqCode) {
        if (activity == null) {
            return;
        }
        try {
            // The code comes from the caller, while the second string is fixed to "game" here and
            // in showFAQSection.
            FAQManager.getInstance().showSingleFAQWithCode(activity, faqCode, "game");
        } catch (NoClassDefFoundError err) {
            err.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    public static void showFAQSection(Activity activity, String sectionCode) {
        if (activity == null) {
            return;
        }
        try {
            FAQManager.getInstance().showFAQSectionWithCode(activity, sectionCode, "game");
        } catch (NoClassDefFoundError err) {
            err.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    public static void showMyIssues(Activity activity, String category) {
        if (activity == null) {
            return;
        }
        try {
            // Unlike the two calls above, the category here comes from the caller rather than
            // being fixed.
            FAQManager.getInstance().showMyIssues(activity, category);
        } catch (NoClassDefFoundError err) {
            err.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * used to receive callbacks for the newly added FAQ message amount
     *
     * @param listener The OnFAQUnreadMessageCountListener implementation class
     */
    public static void setUnreadMessageListener(OnFAQUnreadMessageCountListener listener) {
        // There is no null check on the listener, which goes straight to UnreadMessageManager.
        try {
            UnreadMessageManager.getInstance().setOnFAQUnreadMessageCountListener(listener);
        } catch (NoClassDefFoundError err) {
            err.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }
}
