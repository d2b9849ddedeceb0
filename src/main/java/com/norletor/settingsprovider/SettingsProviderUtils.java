/*
 * Static helpers for multi-user handling: comparing a user ID with the running process's user, and
 * writing a user ID into a content URI.
 */
package com.norletor.settingsprovider;

import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

public abstract class SettingsProviderUtils {
	
	public static int DEFAULT_USER_ID = 0;

	public static int ALL_USERS_ID = -1;

	/**
	 * Compares the hash code of this process's user handle with the given ID.
	 */
	public static boolean isCurrentUser(int userId) {
		return Process.myUserHandle().hashCode() == userId;
	}
	
	public static boolean isDefaultUser() {
		return isCurrentUser(DEFAULT_USER_ID);
	}

	public static Uri updateUriForUser(Uri uri, int userId) {
		String userInfo = uri.getUserInfo();
		if(TextUtils.isEmpty(userInfo)) {
			uri= uri.buildUpon().encodedAuthority(userId + "@" + uri.getEncodedAuthority()).build();
		}
		return uri;
	}
}
