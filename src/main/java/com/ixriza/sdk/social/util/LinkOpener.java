package com.ixriza.sdk.social.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;

/**
 * Opens links from a page outside the SDK's screens, in a new task.
 */
public class LinkOpener {

    /**
     * In a browser.
     */
    public static void openInBrowser(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        start(intent, link);
    }

    /**
     * In whatever app handles the link (another app's page, the store, mail).
     */
    public static void openExternalLink(String link) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), link);
    }

    private static void start(Intent intent, String link) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            IxriZaCore.getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("No app can open " + link);
        }
    }
}
