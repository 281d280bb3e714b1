/*
 * Callbacks through which UpgradeApi reports the outcomes other than a started install.
 */
package com.elrirel.android.Upgrade;

public interface UpgradeListener {
	void noNeedToUpgrade();

	void onSilentUpgrade();

	void onUpgradeCancel();

	void onUpgradeFailure();
}
