/*
 * Stand-in for the radio SDK's observer of Amazon's in-app purchasing, a store's billing service
 * that is not served. No store is reached: registering finds no purchase, so the account stays
 * unpaid.
 */
package com.brivero.upgrade;

import android.content.Context;

public class AmazonPurchasingObserver {

    public AmazonPurchasingObserver(Context context) {
    }

    /**
     * Registers with no purchasing manager: none is there, and no purchase is ever reported.
     */
    public void registerWithPurchasingManager() {
    }
}
