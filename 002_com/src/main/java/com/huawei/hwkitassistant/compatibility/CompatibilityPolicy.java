package com.huawei.hwkitassistant.compatibility;

import androidx.annotation.NonNull;

import com.huawei.hmskit.kitsupport.api.client.KitApiClient;
import version.SdkVersion;

/**
 * Until loadData succeeds, CompatibilityController has no table data and falls back to its default
 * answers.
 */
public interface CompatibilityPolicy {
	public void loadData(@NonNull KitApiClient apiClient, @NonNull LoadCallback listener);

	/**
	 * Check the version compatibility is valid
	 *
	 * @param sdkVer
	 *            The sdk version of the caller
	 * @param serviceVer
	 *            The service version
	 * @return true if is compatible
	 */
	public boolean isCompatible(@NonNull SdkVersion sdkVer, @NonNull SdkVersion serviceVer);

	/**
	 * Get the compatible version
	 *
	 * @param sdkVer
	 *            The sdk version of the caller
	 * @return compatible version of the {sdkVer}
	 */
	public int getCompatibleVersion(@NonNull SdkVersion sdkVer);

	/**
	 * Code 0 means success; CompatibilityController also reports 800 on timeout.
	 */
	public interface LoadCallback {
		public void onLoadResult(int code);
	}
}
