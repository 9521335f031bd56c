package com.brivero.utils;

/**
 * Which build of the radio this is: where it is distributed, and under which distributor id.
 */
public class BuildInfo {

    public enum Configuration {
        MARKET("android"),
        AMAZON_STORE("amazon"),
        ATT_PRELOAD("att");

        private final String mDistributorId;

        Configuration(String distributorId) {
            mDistributorId = distributorId;
        }

        public String getDistributorId() {
            return mDistributorId;
        }
    }

    /**
     * This build: the radio inside an app from the Android market.
     */
    public static final Configuration CONFIG = Configuration.MARKET;
}
