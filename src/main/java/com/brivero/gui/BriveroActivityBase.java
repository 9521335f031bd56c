/*
 * Abstract base for fragment activities: subclasses must supply menu ids, a menu filter and a menu
 * selection handler, while the action-bar hooks here do nothing and report the action bar as
 * absent.
 */
package com.brivero.gui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class BriveroActivityBase extends FragmentActivity
{
	protected abstract int[] getMenuIds();
	protected abstract MenuFilter getMenuFilter();
	protected abstract boolean onMenuSelect(int id);
	protected void showActionBar() { }
	protected void hideActionBar() { }
	protected void setActionBarAlpha(int alpha) { }
	public boolean isActionBarNull() {return true;}
	public View getActionBarCustomView() { return null; }
    public void setActionBarCustomView(View view) { }
    public void setDisplayHomeAsUpEnabled(boolean enable) { }
    public void setActionBarHomeButtonEnabled(boolean enable) { }
}
