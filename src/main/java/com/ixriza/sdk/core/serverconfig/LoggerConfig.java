/*
 * Carries the server's two logging switches from the sdkLogger entry of the server config; with
 * the keys absent, error logging stays on and info logging off because of the field initializers.
 * ServerConfigManager.applyLoggerConfig copies both flags into the logger's LogConfig.
 */
package com.ixriza.sdk.core.serverconfig;

import com.google.gson.annotations.SerializedName;

public class LoggerConfig {

    /**
     * error log
     */
    @SerializedName("errorEnable")
    private boolean errorEnable = true;

    /**
     * info log
     */
    @SerializedName("infoEnable")
    private boolean infoEnable = false;

    public boolean isErrorEnable() {
        return errorEnable;
    }

    public boolean isInfoEnable() {
        return infoEnable;
    }

    public void setErrorEnable(boolean errorEnable) {
        this.errorEnable = errorEnable;
    }

    public void setInfoEnable(boolean logEnable) {
        this.infoEnable = logEnable;
    }

    @Override
    public String toString() {
        return "LoggerConfig{" +
                "errorEnable=" + errorEnable +
                ", infoEnable=" + infoEnable +
                '}';
    }
}
