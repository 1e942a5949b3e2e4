package com.google.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the APK expansion zip library (not served): finds the app's expansion files in
 * &lt;external storage&gt;/Android/obb/&lt;package&gt;/ as main.&lt;version&gt;.&lt;package&gt;.obb
 * and patch.&lt;version&gt;.&lt;package&gt;.obb.
 */
public class APKExpansionSupport {

    /**
     * The main file and then the patch file of the given versions (0: none), those that exist, as
     * one zip; null when external storage isn't mounted or neither file exists.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        String packageName = ctx.getPackageName();
        File expPath = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        ZipResourceFile zip = null;
        String[] kinds = {"main", "patch"};
        int[] versions = {mainVersion, patchVersion};
        for (int i = 0; i < 2; i++) {
            File file = new File(expPath, kinds[i] + "." + versions[i] + "." + packageName + ".obb");
            if (versions[i] > 0 && file.isFile()) {
                if (zip == null) {
                    zip = new ZipResourceFile(file.getPath());
                } else {
                    zip.addPatchFile(file.getPath());
                }
            }
        }
        return zip;
    }
}
