/*
 * Holds the settings SonicEngine reads once when its singleton is created: connection factory,
 * preload switch, executor, event reporter and cache directory. Configs are made through
 * SonicConfigBuilder, whose build method copies the builder's fields into a new SonicConfig that
 * exposes only getters.
 */
package com.ixriza.sdk.component.preload;

import com.ixriza.sdk.component.preload.http.StreamSourceFactory;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Fields left null fall back to engine defaults in applyConfig; preload defaults to enabled.
 */
public class SonicConfig {

    private StreamSourceFactory connectionFactory;
    private boolean enablePreload = true;
    private ThreadPoolExecutor executor;
    private EventReportProvider eventReportProvider;
    private String cacheDir;

    /**
     * Package-private, so outside code goes through the builder; the engine also calls it to get
     * defaults when none was given.
     */
    SonicConfig() {}

    public String getCacheDir() {
        return cacheDir;
    }

    public StreamSourceFactory getConnectionFactory() { return connectionFactory; }

    public EventReportProvider getEventReportProvider() { return eventReportProvider; }

    public ThreadPoolExecutor getExecutor() { return executor; }

    public boolean isEnablePreload() { return enablePreload; }

    /**
     * Each setter returns the builder for chaining; unset values stay null and enablePreload stays
     * true.
     */
    public static final class SonicConfigBuilder {
        private StreamSourceFactory connectionFactory;
        private boolean enablePreload = true;
        private ThreadPoolExecutor executor;
        private EventReportProvider eventReportProvider;
        private String cacheDir;

        private SonicConfigBuilder() {

        }

        public static SonicConfigBuilder newBuilder() {
            return new SonicConfigBuilder();
        }

        /**
         * Each call returns a new config from the current builder values, so later setter calls
         * leave configs already built unchanged.
         */
        public SonicConfig build() {
            SonicConfig config = new SonicConfig();
            config.connectionFactory = connectionFactory;
            config.cacheDir = cacheDir;
            config.enablePreload = enablePreload;
            config.eventReportProvider = eventReportProvider;
            config.executor = executor;
            return config;
        }

        public SonicConfigBuilder enablePreload(boolean enable) {
            enablePreload = enable;
            return this;
        }

        /**
         * The engine creates a path that does not exist; an empty path makes it use the app cache
         * directory.
         */
        public SonicConfigBuilder setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public SonicConfigBuilder setConnectionFactory(StreamSourceFactory factory) {
            this.connectionFactory = factory;
            return this;
        }

        public SonicConfigBuilder setEventProvider(EventReportProvider provider) {
            this.eventReportProvider = provider;
            return this;
        }

        public SonicConfigBuilder setExecutor(ThreadPoolExecutor executor) {
            this.executor = executor;
            return this;
        }

    }

}
