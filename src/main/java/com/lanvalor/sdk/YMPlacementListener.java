package com.lanvalor.sdk;

/**
 * Told what happens to the ad of a {@link YMPlacementView}.
 */
public interface YMPlacementListener {
    void adDisplayed();

    void adLeavesApplication();

    void adDisplayFailed(YMException e);

    void adClicked();

    /**
     * The default listener: ignores every event.
     */
    class NoOpPlacementListener implements YMPlacementListener {
        @Override
        public void adDisplayed() {
        }

        @Override
        public void adLeavesApplication() {
        }

        @Override
        public void adDisplayFailed(YMException e) {
        }

        @Override
        public void adClicked() {
        }
    }
}
