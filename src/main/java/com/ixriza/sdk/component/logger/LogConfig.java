package com.ixriza.sdk.component.logger;

/**
 * Switches for the error and info logs, plus the environment the SDK runs in.
 */
public class LogConfig {

    static final String ENV_RELEASE = "release";
    static final String ENV_DEBUG = "debug";
    static final String ENV_BETA = "beta";

    /**
     * Set by IxriZaLogger.setDebugEnvironment/setBetaEnvironment; release until then.
     */
    static volatile String env = ENV_RELEASE;

    /**
     * The log server of the environment, which IxriZaLogger.setServerUrl overrides.
     */
    static String defaultServerUrl() {
        if (ENV_DEBUG.equals(env)) {
            return "https://sdklogdebug.gamesdk.example/log/push";
        } else if (ENV_BETA.equals(env)) {
            return "https://sdklogbeta.gamesdk.example/log/push";
        }
        return "https://sdklog.gamesdk.example/log/push";
    }

    final boolean errorEnable;
    final boolean infoEnable;

    private LogConfig(Builder builder) {
        this.errorEnable = builder.errorEnable;
        this.infoEnable = builder.infoEnable;
    }

    public static boolean releaseEnv() {
        return ENV_RELEASE.equals(env);
    }

    public static class Builder {
        // Errors are logged and infos are not until the server config says otherwise.
        private boolean errorEnable = true;
        private boolean infoEnable = false;

        public Builder() {
        }

        public Builder errorEnable(boolean errorEnable) {
            this.errorEnable = errorEnable;
            return this;
        }

        public Builder infoEnable(boolean infoEnable) {
            this.infoEnable = infoEnable;
            return this;
        }

        public LogConfig create() {
            return new LogConfig(this);
        }
    }
}
