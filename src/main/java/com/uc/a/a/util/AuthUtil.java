package com.uc.a.a.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AuthUtil {
	/**
	 * Creates an BASIC or PROXY authorization string header for the given
	 * proxy-username and proxy-password.
	 * 
	 * @param userName
	 *            The user-name which to encode.
	 * @param password
	 *            The password for the user.
	 * @return The authorization string header.
	 */
	public static String computeBasicAuthResponse(String userName,
			String password) {

		String tmp = "";
		try {
			// The credentials are turned into bytes with the platform default charset. US-ASCII
			// applies only to the output, and failure yields an empty string.
			tmp = new String(Base64Util.encode((userName + ":" + password)
					.getBytes(), "US-ASCII"));
		} catch (UnsupportedEncodingException ignore) {
		}

		return tmp;
	}

	public static String authorizationHeader(boolean proxy) {
		String hdr;
		if (!proxy) {
			hdr = "Authorization";
		} else {
			hdr = "Proxy-Authorization";
		}
		return hdr;
	}

	public static String quote(String s) {
		// Null stays null instead of becoming the text "null".
		return (s != null) ? '"' + s + '"' : null;
	}

	public static String hashCredentials(String username, String password) {
		return md5Hex(username + ':' + password);
	}

	/**
	 * MD5 hash a string and return the hex-encoded value.
	 */
	public static String md5Hex(String data) {

		byte[] bytes;
		try {
			// Null input yields null. The bytes come from the platform default charset.
			bytes = data == null ? null : MessageDigest.getInstance("MD5").digest(data.getBytes());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		if (bytes == null) {
			return null;
		}
		int len = bytes.length;
		if (len <= 0) {
			return "";
		}
		// Each byte gives two hex digits, so an MD5 digest becomes 32 characters.
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = 0; i < bytes.length; ++i) {
			// Masking before the shift keeps both indexes in 0..15 despite signed bytes. For
			// example, byte 0xAB gives 'a' then 'b'.
			byte high = (byte) ((bytes[i] & 0xf0) >> 4);
			byte low = (byte) (bytes[i] & 0x0f);
			sb.append(DIGITS[high]);
			sb.append(DIGITS[low]);
		}
		return sb.toString();
	}
}
