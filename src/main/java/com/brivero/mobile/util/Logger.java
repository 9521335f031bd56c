/*
 * Callback that Log hands each entry's level name and class-prefixed message.
 */
package com.brivero.mobile.util;

public interface Logger {
  public void log(String type, String message);
}
