/*
 * A singleton that holds one WeChatConfig and one SinaConfig. config sets both at once, and the
 * getters return null until it has run.
 */
package com.brilelia.lib.share;

/**
 * The app keys of the share/sign-in platforms, set once at application start.
 */
public class PlatformConfig {

    private static final PlatformConfig instance = new PlatformConfig();

    private WeChatConfig weChatConfig;
    private SinaConfig sinaConfig;

    public static PlatformConfig getInstance() {
        return instance;
    }

    /**
     * Each call replaces both entries, so passing null for one platform clears it.
     */
    public void config(WeChatConfig weChatConfig, SinaConfig sinaConfig) {
        this.weChatConfig = weChatConfig;
        this.sinaConfig = sinaConfig;
    }

    public WeChatConfig getWeChatConfig() {
        return weChatConfig;
    }

    public SinaConfig getSinaConfig() {
        return sinaConfig;
    }

    public static class WeChatConfig {

        /**
         * The inner configs are immutable. To change a key, build a new config and call config
         * again.
         */
        private final String appId;

        public WeChatConfig(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }

    public static class SinaConfig {

        private final String appKey;

        public SinaConfig(String appKey) {
            this.appKey = appKey;
        }

        public String getAppKey() {
            return appKey;
        }
    }
}
