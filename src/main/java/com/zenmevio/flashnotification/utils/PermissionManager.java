package com.zenmevio.flashnotification.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionManager {

	/**
	 * True only when every named permission is granted to this app.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		// With no names given, the loop never runs and the result is true.
		for (String permission : permissions) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}
}
