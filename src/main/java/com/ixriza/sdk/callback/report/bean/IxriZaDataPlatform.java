package com.ixriza.sdk.callback.report.bean;

/**
 * The data platforms a custom event can be sent to, by name.
 */
public enum IxriZaDataPlatform {
    IXRIZA("ixriza"),
    ADJUST("adjust"),
    FACEBOOK("facebook"),
    FIREBASE("firebase");

    private final String name;

    IxriZaDataPlatform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for a name no platform has.
     */
    public static IxriZaDataPlatform getIxriZaDataPlatform(String name) {
        for (IxriZaDataPlatform platform : values()) {
            if (platform.name.equals(name)) {
                return platform;
            }
        }
        return null;
    }
}
