package com.ixriza.sdk.component.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * Facts about the app itself (package, name, icon, version, launcher) and small app-level actions:
 * hiding the keyboard, opening Google Play, copying to the clipboard, switching the resource
 * language.
 */
public class AppUtil {

    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /**
     * Hides the soft keyboard that the view's window shows.
     */
    public static void closeInputMethod(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The application label from the manifest.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The resource id of the application icon, 0 when the manifest sets none.
     */
    public static int getAppIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * The versionName of the app, "" when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The intent that starts the app's launcher activity, or null when it has none.
     */
    public static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static boolean isPackageInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the link (a Play Store page) in the Google Play app when it is installed, otherwise in
     * whatever app handles it, such as a browser. With no app for it, this only logs.
     */
    public static void goToGooglePlayByLink(Activity activity, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (isPackageInstalled(activity, GOOGLE_PLAY_PACKAGE)) {
            intent.setPackage(GOOGLE_PLAY_PACKAGE);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("No app can open " + link);
        }
    }

    public static void copiedToClipBoard(Activity activity, String content) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
        }
    }

    /**
     * Makes the context's resources (and so getString) use the given locale.
     */
    public static void updateLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
