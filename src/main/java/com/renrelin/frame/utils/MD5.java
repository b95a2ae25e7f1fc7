/*
 * Returns the MD5 digest of a string as 32 uppercase hex characters, or null if the digest cannot
 * be computed.
 */
package com.renrelin.frame.utils;

import java.security.MessageDigest;

/**
 * MD5 utility.
 * 
 */
public class MD5 {
	
	private static final String ALGORITHM = "MD5";

	/**
	 * 获取32位MD5加密.
	 * 
	 * @param src
	 * @return
	 */
	public static String digest(final String src) {
		final char[] hexDigits = {'0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM);
			// getBytes() uses the platform default charset, so non-ASCII input can hash
			// differently on devices with different defaults.
			messageDigest.update(src.getBytes());
			final byte[] digestBytes = messageDigest.digest();
			final char[] hexChars = new char[32];
			int i = 0;
			int j = 0;
			// Each of the 16 digest bytes fills two chars, high nibble first. Byte 0xA5 is the int
			// -91 after sign extension; (k >>> 4) & 0xF gives 10 ('A') and k & 0xF gives 5, so the
			// chars are "A5".
			while(i < 16) {
				final int k = digestBytes[i];
				final int m = j + 1;
				hexChars[j] = hexDigits[(0xF & k>>> 4)];
				j = m + 1;
				hexChars[m] = hexDigits[(k & 0xF)];
				i++;
			}
			return new String(hexChars);
		} catch (final Exception e) {
			LogUtil.error(ALGORITHM, e.getMessage());
			return null;
		}		
	}
}
