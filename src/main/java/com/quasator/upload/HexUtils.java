/*
 * Turns a byte array into upper-case hex text.
 */
package com.quasator.upload;

final class HexUtils {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/** Upper-case hex of the bytes, two digits each. */
	public static String toHexString(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask drops sign extension. Byte 0xFF is -1, shifting gives -1, and masking gives
			// 15, so it prints "FF".
			out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
			out[2 * i + 1] = DIGITS[bytes[i] & 0xF];
		}
		return new String(out);
	}
}
