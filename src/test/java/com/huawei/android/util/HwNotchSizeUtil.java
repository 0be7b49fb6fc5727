/*
 * hasNotchInScreen returns the static flag that tests set, and getNotchSize always returns 100 by
 * 81.
 */
package com.huawei.android.util;

/** A Huawei device's notch, as the notch test sets it. */
public class HwNotchSizeUtil {
	public static boolean notch;

	public static boolean hasNotchInScreen() {
		return notch;
	}

	public static int[] getNotchSize() {
		return new int[] {100, 81};
	}
}
