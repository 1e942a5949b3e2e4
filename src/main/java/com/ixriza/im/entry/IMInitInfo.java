package com.ixriza.im.entry;

/**
 * What the chat SDK needs to know of the game and the player to log in.
 */
public class IMInitInfo {
    private String appId;
    private String appKey;
    private String serverId;
    private String sessionId;
    private String gameUid;
    private String gameVersion;
    private String language;

    private IMInitInfo(Builder builder) {
        appId = builder.appId;
        appKey = builder.appKey;
        serverId = builder.serverId;
        sessionId = builder.sessionId;
        gameUid = builder.gameUid;
        gameVersion = builder.gameVersion;
        language = builder.language;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getLanguage() {
        return language;
    }

    public static class Builder {
        private String appId;
        private String appKey;
        private String serverId;
        private String sessionId;
        private String gameUid;
        private String gameVersion;
        private String language;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setGameUid(String gameUid) {
            this.gameUid = gameUid;
            return this;
        }

        public Builder setGameVersion(String gameVersion) {
            this.gameVersion = gameVersion;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public IMInitInfo build() {
            return new IMInitInfo(this);
        }
    }
}
