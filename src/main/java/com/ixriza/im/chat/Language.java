/*
 * Maps a language code to a Locale, applies that Locale to a Context's resources, and tells
 * whether the active language is "ar" or "fa". The public updateLanguage picks the Locale and
 * passes it to the private overload, which writes it into the resources' Configuration; if that
 * throws, English is applied instead. getLocale repeats the same mapping without touching any
 * resources. isArOrFa uses the language stored in IMParameter and reads the device locale only
 * when that value is empty.
 */
package com.ixriza.im.chat;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import java.util.Locale;

public class Language {

    public static void updateLanguage(Context context, String languageCode) {
        if (context == null || TextUtils.isEmpty(languageCode)) return;
        Locale defLanguage = Locale.ENGLISH;
        Locale locale;
        // The two Chinese codes carry a region, so they are mapped by hand to the predefined
        // Locales; new Locale("zh-CN") would take the whole string as the language.
        if (TextUtils.equals(languageCode, "zh-CN")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (TextUtils.equals(languageCode, "zh-TW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (TextUtils.equals(languageCode, "de")) {
            locale = Locale.GERMAN;
        } else if (TextUtils.equals(languageCode, "fr")) {
            locale = Locale.FRENCH;
        } else {
            // Any other code becomes a language-only Locale, e.g. "ar" gives language "ar" with no
            // country.
            locale = new Locale(languageCode);
        }

        try {
            updateLanguage(context, locale);
        } catch (Exception e) {
            e.printStackTrace();
            // Runs only when applying the chosen Locale threw; this second call has no catch of
            // its own.
            updateLanguage(context, defLanguage);
        }
    }


    private static void updateLanguage(Context context, @NonNull Locale language) {
        if (context == null || language == null) return;
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // The Configuration returned by getResources is changed in place, then pushed back with
        // updateConfiguration so that later resource lookups use the new locale.
        configuration.locale = language;

        resources.updateConfiguration(configuration, displayMetrics);
    }

    public static Locale getLocale(String languageCode) {
        Locale defLanguage = Locale.ENGLISH;
        Locale locale;
        if (TextUtils.equals(languageCode, "zh-CN")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (TextUtils.equals(languageCode, "zh-TW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (TextUtils.equals(languageCode, "de")) {
            locale = Locale.GERMAN;
        } else if (TextUtils.equals(languageCode, "fr")) {
            locale = Locale.FRENCH;
        } else {
            locale = new Locale(languageCode);
        }
        return locale;
    }

    public static boolean isArOrFa() {

        boolean isArabic = false;
        if (!TextUtils.isEmpty(IMParameter.getInstance().getLanguage())) {
            // The stored code is compared case-sensitively, while the device language below is
            // compared ignoring case.
            if ("ar".equals(IMParameter.getInstance().getLanguage())
                    || "fa".equals(IMParameter.getInstance().getLanguage())) {
                isArabic = true;
            }
        } else {
            try {
                // From Android N on, the DISPLAY category default is read; earlier versions have
                // only one default Locale.
                String language = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Locale.getDefault(Locale.Category.DISPLAY).getLanguage() : Locale.getDefault().getLanguage();
                if ("ar".equalsIgnoreCase(language) || "fa".equalsIgnoreCase(language)) {
                    isArabic = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if ("ar".equals(IMParameter.getInstance().getLanguage())
                        || "fa".equals(IMParameter.getInstance().getLanguage())) {
                    isArabic = true;
                }
            }
        }
        return isArabic;
    }
}
