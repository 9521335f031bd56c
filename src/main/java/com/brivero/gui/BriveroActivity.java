package com.brivero.gui;

/**
 * The base of the radio's own screens.
 */
public abstract class BriveroActivity extends BriveroActivityBase {
}
