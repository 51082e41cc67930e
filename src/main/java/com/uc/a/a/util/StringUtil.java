package com.uc.a.a.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public final class StringUtil {
	public static boolean isWhitespace(char ch) {
		return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
	}

	public static long parseLongOrZero(String str) {
		long result = 0;
		try {
			// Null, empty, non-numeric or out-of-range input yields 0.
			result = Long.valueOf(str);
		} catch (Exception e) {
		}
		return result;
	}
	
    /**
     * Percent-encodes every non-ASCII character by its UTF-8 bytes;
     * ASCII characters are kept as they are.
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return null;
        } else if (value.length() == 0) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < value.length(); ++i) {
                char ch = value.charAt(i);
                // All ASCII passes through unencoded, including space and '&'.
                if (ch <= 0x7f) {
                    sb.append(ch);
                } else {
                    try {
                        // Signum 1 keeps the UTF-8 bytes positive, so %x prints them as hex pairs.
                        // For example, 'é' gives c3 a9 and becomes %c3%a9.
                        // A surrogate pair is encoded as the one character it stands for.
                        int end = i + Character.charCount(value.codePointAt(i));
                        BigInteger bigInteger = new BigInteger(1, value.substring(i, end).getBytes("UTF-8"));
                        i = end - 1;
                        char[] encoded = String.format("%x", bigInteger).toCharArray();
                        for (int j = 0; j < encoded.length; j += 2) {
                            sb.append("%").append(encoded[j]).append(encoded[j + 1]);
                        }
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
            return sb.toString();
        }
    }
}
