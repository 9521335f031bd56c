/*
 * Bridge that exposes four methods to page JavaScript through the JavascriptInterface annotation.
 * Each call goes unchanged to the Upgrade object given at construction, passing along the two
 * radio-button states and the email string as received.
 */
package com.brivero.gui;

import android.webkit.JavascriptInterface;

final class UpgradeJavaScriptInterface
{
	private final Upgrade mUpgrade;

	UpgradeJavaScriptInterface(Upgrade upgrade)
	{
		mUpgrade = upgrade;
	}

	@JavascriptInterface
	public void doClose()
	{
		mUpgrade.finish();
	}

	@JavascriptInterface
	public void doUpgrade(boolean radioCheapChecked, boolean radioExpensiveChecked, String email)
	{
		mUpgrade.requestUpgrade(radioCheapChecked, radioExpensiveChecked, email);
	}

	@JavascriptInterface
	public void doUpgradeOffers(String email)
	{
		mUpgrade.requestUpgradeOffers(email);
	}

	@JavascriptInterface
	public void doCancel(boolean radioCheapChecked, boolean radioExpensiveChecked, String email)
	{
		mUpgrade.requestCancel(radioCheapChecked, radioExpensiveChecked, email);
	}
}
