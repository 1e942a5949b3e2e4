package com.ixriza.sdk.social.web.model;

import java.util.List;
import java.util.Map;

/**
 * Params of the upload calls: the address, the local picture(s), the size the picture is scaled
 * to (0 means the default) and the form fields sent with it.
 */
public class UploadWrapper {
    private String url;
    private String path;
    private List<String> paths;
    private int width;
    private int height;
    private Map<String, String> params;

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public List<String> getPaths() {
        return paths;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
