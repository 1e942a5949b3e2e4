package com.ixriza.sdk.entry.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use the given locale instead of the device's.
 */
public class IxrizaContextWrapper extends ContextWrapper {

    private IxrizaContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // From Android N on this also sets the locale list to just this locale.
        configuration.setLocale(locale);
        return new IxrizaContextWrapper(context.createConfigurationContext(configuration));
    }
}
