/*
 * Maps between device and SDK language settings. getDeviceLanguage reports the system locale as a
 * language tag. getLocaleForLang and updateLanguage each turn an IxriZaLanguage value into a
 * java.util.Locale through the same chain of comparisons, giving English for any value that no
 * branch matches. updateLanguage then passes that Locale to AppUtil.updateLanguage for the given
 * context. The two chains are separate copies, so a language added to one must also be added to
 * the other for the two to agree.
 */
package com.ixriza.sdk.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaLanguage;

import java.util.Locale;

public class LanguageUtil {

    // 获取设备语言（包含区域，如：zh-CN、en-US、en-UK...）
    public static String getDeviceLanguage() {
        Locale locale = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Resources.getSystem reads the system configuration, not the app's resources, so
                // a locale applied to the app through updateLanguage does not change this value.
                // On N and later, the first entry of the user's locale list is used.
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                locale = Resources.getSystem().getConfiguration().locale;
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            // If the system configuration cannot be read, the process default locale is used
            // instead, taken for the display category on N and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = Locale.getDefault(Locale.Category.DISPLAY);
            } else {
                locale = Locale.getDefault();
            }
        }

        if (locale == null) {
            return "";
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // An empty country yields the bare language, so Locale("en","US") gives "en-US" and
        // Locale("fr") gives "fr".
        if (!TextUtils.isEmpty(country)) {
            language += "-" + country;
        }
        return language;
    }

    public static Locale getLocaleForLang(IxriZaLanguage language) {
        // English is the default for null and for any enum constant without a branch below.
        Locale locale = Locale.ENGLISH;

        if (language == IxriZaLanguage.ARABIC) {
            locale = new Locale("ar");
        } else if (language == IxriZaLanguage.DEUTSCH) {
            locale = Locale.GERMAN;
        } else if (language == IxriZaLanguage.FRENCH) {
            locale = Locale.FRENCH;
        } else if (language == IxriZaLanguage.ESPANOL) {
            locale = new Locale("es");
        } else if (language == IxriZaLanguage.PORTUGAL) {
            locale = new Locale("pt");
        } else if (language == IxriZaLanguage.RUSSIAN) {
            locale = new Locale("ru");
        } else if (language == IxriZaLanguage.FARSI) {
            locale = new Locale("fa");
        } else if (language == IxriZaLanguage.ITALIAN) {
            locale = new Locale("it");
        } else if (language == IxriZaLanguage.TURKISH) {
            locale = new Locale("tr");
        } else if (language == IxriZaLanguage.KOREAN) {
            locale = new Locale("ko");
        } else if (language == IxriZaLanguage.JAPANESE) {
            locale = new Locale("ja");
        }else if (language == IxriZaLanguage.THAI) {
            locale = new Locale("th");
        } else if (language == IxriZaLanguage.INDONESIAN) {
            // Uses the older ISO code "in" for Indonesian rather than "id".
            locale = new Locale("in");
        } else if (language == IxriZaLanguage.POLISH) {
            locale = new Locale("pl");
        } else if (language == IxriZaLanguage.ROMANIAN) {
            locale = new Locale("ro");
        } else if (language == IxriZaLanguage.DUTCH) {
            locale = new Locale("nl");
        } else if (language == IxriZaLanguage.VIETNAMESE) {
            locale = new Locale("vi");
        } else if (language == IxriZaLanguage.SWEDISH) {
            locale = new Locale("sv");
        } else if (language == IxriZaLanguage.SIMPLIFIED_CHINESE) {
            // The two Chinese constants carry a country as well, zh-CN and zh-TW, while the other
            // branches set only a language code.
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language == IxriZaLanguage.TRADITIONAL_CHINESE) {
            locale = Locale.TRADITIONAL_CHINESE;
        }

        return locale;
    }

    public static void updateLanguage(Context context, IxriZaLanguage language) {
        // A null context or language leaves the current setting untouched instead of falling back
        // to English, unlike getLocaleForLang, which returns English for null.
        if (context == null || language == null) {
            return;
        }

        Locale locale = Locale.ENGLISH;
        if (language == IxriZaLanguage.ARABIC) {
            locale = new Locale("ar");
        } else if (language == IxriZaLanguage.DEUTSCH) {
            locale = Locale.GERMAN;
        } else if (language == IxriZaLanguage.FRENCH) {
            locale = Locale.FRENCH;
        } else if (language == IxriZaLanguage.ESPANOL) {
            locale = new Locale("es");
        } else if (language == IxriZaLanguage.PORTUGAL) {
            locale = new Locale("pt");
        } else if (language == IxriZaLanguage.RUSSIAN) {
            locale = new Locale("ru");
        } else if (language == IxriZaLanguage.FARSI) {
            locale = new Locale("fa");
        } else if (language == IxriZaLanguage.ITALIAN) {
            locale = new Locale("it");
        } else if (language == IxriZaLanguage.TURKISH) {
            locale = new Locale("tr");
        } else if (language == IxriZaLanguage.KOREAN) {
            locale = new Locale("ko");
        } else if (language == IxriZaLanguage.JAPANESE) {
            locale = new Locale("ja");
        } else if (language == IxriZaLanguage.THAI) {
            locale = new Locale("th");
        } else if (language == IxriZaLanguage.INDONESIAN) {
            locale = new Locale("in");
        } else if (language == IxriZaLanguage.POLISH) {
            locale = new Locale("pl");
        } else if (language == IxriZaLanguage.ROMANIAN) {
            locale = new Locale("ro");
        } else if (language == IxriZaLanguage.DUTCH) {
            locale = new Locale("nl");
        } else if (language == IxriZaLanguage.VIETNAMESE) {
            locale = new Locale("vi");
        } else if (language == IxriZaLanguage.SWEDISH) {
            locale = new Locale("sv");
        } else if (language == IxriZaLanguage.SIMPLIFIED_CHINESE) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language == IxriZaLanguage.TRADITIONAL_CHINESE) {
            locale = Locale.TRADITIONAL_CHINESE;
        }

        // This method changes no state itself; it only passes the resolved Locale on.
        AppUtil.updateLanguage(context, locale);
    }
}
