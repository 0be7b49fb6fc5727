/*
 * isFeatureSupport answers true for mask 0x20 and false for every other mask.
 */
package android.util;

/** A vivo device with a notch, and no other feature. */
public class FtFeature {
	public static boolean isFeatureSupport(int mask) {
		return mask == 0x20;
	}
}
