/*
 * Wraps one private SharedPreferences file for small persistent values: a first-launch marker, a
 * user JSON string and a user UUID. Every instance opens the same named file, so instances created
 * from any Context read and write the same data.
 */
package com.melnoro.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharePreferences {
	private static String SharedPreferencesTable = "com.melnoro_V1.0";
	private SharedPreferences sharedPreferences;
	private final String ISFIRSTLOADING = "isFirstLoading_V1.0";
	private final String USER_JSON = "userJson";
	private final String USER_UUID= "userUUID";
	private final String QIYE_ACCOUNT= "qiyeAccount";
	public MySharePreferences(Context context) {
		sharedPreferences = context
				.getSharedPreferences(SharedPreferencesTable,
						Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns 0 when the value has never been written.
	 */
	public int isFirstLoading() {
		return sharedPreferences.getInt(ISFIRSTLOADING, 0);
	}
	
	public void setFirstLoading(int isFirstLoading) {
		// commit() writes synchronously on the calling thread, and its boolean result is ignored.
		sharedPreferences.edit().putInt(ISFIRSTLOADING, isFirstLoading)
				.commit();
	}
	
	/**
	 * Returns null until setUserJson has stored a value.
	 */
	public String getUserJson() {
		return sharedPreferences.getString(USER_JSON, null);
	}
	
	public void setUserJson(String userJson) {
		sharedPreferences.edit().putString(USER_JSON, userJson)
				.commit();
	}
	
	public String getUserUUID() {
		return sharedPreferences.getString(USER_UUID, null);
	}
	
	public void setUserUUID(String uuid) {
		sharedPreferences.edit().putString(USER_UUID, uuid)
				.commit();
	}
}
