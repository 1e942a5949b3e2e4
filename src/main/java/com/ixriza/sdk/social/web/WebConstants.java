package com.ixriza.sdk.social.web;

import android.os.Environment;

import java.io.File;

/**
 * Constants of the social pages.
 */
public class WebConstants {
    /**
     * Where pictures saved from a page go (below Android Q; from Q on they go to the media store).
     */
    public static final String DEFAULT_SAVE_IMAGE_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "IxriZa" + File.separator;

    /**
     * The scheme of local pictures that a page shows (the contentPath of the image calls); the
     * page's screen serves them from the file.
     */
    public static final String LOCAL_IMAGE_SCHEME = "social-web-image://";
}
