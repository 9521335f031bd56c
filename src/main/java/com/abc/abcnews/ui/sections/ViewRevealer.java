/*
 * Single no-argument hook by which an implementer shows some view.
 */
package com.abc.abcnews.ui.sections;

public interface ViewRevealer {
  void showView();
}
