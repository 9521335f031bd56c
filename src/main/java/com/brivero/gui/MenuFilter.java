/*
 * Callback giving a yes-or-no answer for a menu item id.
 */
package com.brivero.gui;

public interface MenuFilter {
	public boolean filterMenuItem(int id);
}
