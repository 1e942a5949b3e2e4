package com.ixriza.sdk.config;

import android.content.Context;

import java.io.IOException;

/**
 * Reads the SDK config file, assets/onemt-sdk-config.json, as the new generation's reader does.
 */
class ConfigFileReader {

    /**
     * The file's text as UTF-8; throws when the asset is missing or can't be read.
     */
    static String readConfig(Context context) throws IOException {
        return com.ixriza.sdk.core.config.ConfigFileReader.read(context);
    }
}
