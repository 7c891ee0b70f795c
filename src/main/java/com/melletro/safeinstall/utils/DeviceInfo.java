/*
 * Answers whether an app is installed by asking the package manager for it and treating the lookup
 * exception as "no".
 */
package com.melletro.safeinstall.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helper class for the state of the device
 */
public class DeviceInfo {

	/**
	 * Whether the package is installed now, as the package manager sees it.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		boolean result = true;
		try {
			// Flags 0 asks for no extra data; only whether the lookup throws matters.
			context.getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
		}
		return result;
	}
}
