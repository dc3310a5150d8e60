/*
 * Thin static wrappers over android.util.Base64: decode always uses DEFAULT, while encode takes
 * the caller's flags and returns characters.
 */
package com.weldelio.util;

import android.util.Base64;

/**
 * Base64 over android.util.Base64; flags are its flags (0 = DEFAULT, 2 = NO_WRAP).
 */
public class Base64Coder {

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}

	public static char[] encode(byte[] in, int flags) {
		return Base64.encodeToString(in, flags).toCharArray();
	}
}
