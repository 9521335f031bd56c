package com.brivero.service;

import com.brivero.sdk.BriveroRadio;

/**
 * The service that holds the radio.
 */
public interface BriveroRadioService {

    BriveroRadio getInstance();
}
