/*
 * Wraps android.util.Base64: encode gives one unbroken line as chars, and decode uses the default
 * flags.
 */
package Utilities;

import android.util.Base64;

public class Base64Coder {

	public static char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
