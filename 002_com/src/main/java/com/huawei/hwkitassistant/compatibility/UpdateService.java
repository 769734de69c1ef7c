package com.huawei.hwkitassistant.compatibility;

import androidx.annotation.NonNull;

import version.SdkVersion;

public interface UpdateService {
	/**
	 * interface to check update, the SDK will accept the result by {listener}
	 *
	 * @param listener
	 *            Callback
	 */
	public void checkUpdate(@NonNull UpdateCallback listener);

	/**
	 * Returns whether the update dialog was started.
	 */
	public boolean showUpdateDialog(boolean mandatory);

	/**
	 * UpdateChecker calls this only for a new version that parses as valid.
	 */
	public interface UpdateCallback {
		void onCheckResult(@NonNull SdkVersion version);
	}
}
