/*
 * Callback that receives the new orientation as a plain integer.
 */
package com.brivero.gui;

public interface OnOrientationChangedListener
{
	public void onOrientationChanged(int newOrientation);
}
