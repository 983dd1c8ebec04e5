/*
 * Produces hex-encoded digests: fileMd5 streams a file through MD5 in 1 KB reads, and md5 hashes a
 * string's bytes in the platform default charset.
 */
package com.quasator.upload;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Md5Utils {	
	public static String fileMd5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			FileInputStream stream = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			while (true) {
				int read = stream.read(buffer);
				if (read == -1) {
					stream.close();
					break;
				}
				digest.update(buffer, 0, read);
			}
			return HexUtils.toHexString(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The second argument is the algorithm name passed to MessageDigest; an unknown name yields
	 * null.
	 */
	private static String digestString(String str, String snffix) {
		try {
			MessageDigest digest = MessageDigest
					.getInstance(snffix);
			byte[] hash = digest.digest(str.getBytes());
			return HexUtils.toHexString(hash);
		} catch (NoSuchAlgorithmException e) {
		}
		return null;
	}

	public static String md5(String str) {
		return digestString(str, "MD5");
	}
}
