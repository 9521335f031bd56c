package com.brivero.upgrade;

import com.brivero.ws.ParseResponse;

/**
 * Reads the store's subscription offers: its result code and message, as ParseResponse.
 */
public class ParseSubscriptionOffers extends ParseResponse {

    public SubscriptionOffers getSubscriptionOffers() {
        SubscriptionOffers result = new SubscriptionOffers();
        result.setCode(getCode());
        result.setMessage(getMessage());
        return result;
    }
}
