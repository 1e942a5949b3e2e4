package com.ixriza.ctk;

/**
 * Which of the publisher's report hosts is the default: release unless the beta or debug
 * environment is set. A host set with CTKLibrary.setApiHostname wins over both.
 */
public class CTKEnvironment {

    private static final String RELEASE_API_HOSTNAME = "https://dgapi.gamesdk.example/";
    private static final String TEST_API_HOSTNAME = "https://dgtest.gamesdk.example/";

    private static volatile boolean release = true;

    private CTKEnvironment() {
    }

    public static void setReleaseEnvironment() {
        release = true;
    }

    public static void setBetaEnvironment() {
        release = false;
    }

    public static void setDebugEnvironment() {
        release = false;
    }

    public static String getDefaultApiHostname() {
        return release ? RELEASE_API_HOSTNAME : TEST_API_HOSTNAME;
    }
}
