package com.ixriza.sdk.core.config;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the SDK config file, assets/onemt-sdk-config.json.
 */
public class ConfigFileReader {

    static final String CONFIG_FILE_NAME = "onemt-sdk-config.json";

    /**
     * The file's text as UTF-8; throws when the asset is missing or can't be read.
     */
    public static String read(Context context) throws IOException {
        InputStream in = context.getAssets().open(CONFIG_FILE_NAME);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
