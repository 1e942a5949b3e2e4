package com.ixriza.sdk.social.web.model;

/**
 * Params of isPackageInstalled.
 */
public class PackageWrapper {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
