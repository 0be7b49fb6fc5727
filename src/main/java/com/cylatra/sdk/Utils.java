/*
 * Static helpers with no shared state: one returns an MD5 hex digest, the other the byte count the
 * data partition reports as available.
 */
package com.cylatra.sdk;

import android.os.Environment;
import android.os.StatFs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	/**
	 * Returns the MD5 digest of the string's UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String md5Decode(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				// %02x pads to two digits and treats the byte as unsigned, so -1 becomes ff, and
				// the 16-byte digest always gives 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the space available to the app on the device's data storage, in bytes.
	 */
	public static String GetFreeDiskSpace() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Uses available blocks, not free blocks: with 300 free and 200 available, the result is
		// 200 × the block size.
		return String.valueOf(stat.getAvailableBytes());
	}
}
