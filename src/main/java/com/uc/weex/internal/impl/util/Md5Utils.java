/*
 * Computes a file's MD5 as a lowercase hex string by streaming the file through MessageDigest and
 * hex-encoding the digest.
 */
package com.uc.weex.internal.impl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;

final public class Md5Utils {
	// Convert the byte array to HEX string
	private static String bytesToHex(byte[] data) {
		String result;
		if (data != null && data.length > 0) {
			final StringBuffer buf = new StringBuffer(data.length * 2);
			for (int i = 0; i < data.length; i++) {
				// Masking with 0xff turns negative bytes into 0 to 255, and values below 0x10 get
				// a leading zero so each byte gives two digits; e.g. 0x0a becomes "0a", not "a".
				if ((data[i] & 0xff) < 0x10) {
					buf.append("0");
				}
				buf.append(Long.toString(data[i] & 0xff, 16));
			}
			result = buf.toString();
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * return the md5 string of the file
	 *
	 * @return md5 string, or null on failure
	 */
	public static String md5Of(File file) {
		String result = null;
		FileInputStream inputStream = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			inputStream = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len = 0;
			// The file is read in 8 KB chunks; any failure, including a missing file, leaves the
			// result null.
			while ((len = inputStream.read(buffer)) != -1) {
				md5.update(buffer, 0, len);
			}
			result = bytesToHex(md5.digest());
			inputStream.close();
		} catch (FileNotFoundException ignored) {
		} catch (IOException ignored) {
		} catch (Throwable ignored) {
		} finally {
			IoUtils.closeQuietly(inputStream);
		}
		return result;
	}

}
