/*
 * Works out the id once, in the constructor: a stored string is reused as it is, otherwise a new
 * one is made, committed and then parsed the same way, so getDeviceUuid only returns the field.
 */
package com.cylatra.IdealCity.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's id, the same on every call and every launch: made once from ANDROID_ID, or at
 * random when the device has none, and kept in the app's SharedPreferences.
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// nameUUIDFromBytes is a hash of the bytes, so the same ANDROID_ID always gives the
			// same id even after the stored preference is cleared; a random id is not recreated
			// that way.
			id = (androidId == null || androidId.isEmpty()
					? UUID.randomUUID()
					: UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))).toString();
			// commit writes synchronously, so the id is on disk before the constructor returns.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
