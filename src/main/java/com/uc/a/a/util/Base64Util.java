/*
 * Encodes bytes as standard Base64 with '=' padding, puts a newline after every 76 output
 * characters, and builds the result with the given charset.
 */
package com.uc.a.a.util;

import java.io.UnsupportedEncodingException;

public final class Base64Util {
	private final static byte[] ALPHABET = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
			'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g',
			'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
			'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', '+', '/' };

	public static String encode(byte[] in, String charsetName)
			throws UnsupportedEncodingException {
		int iLen = in.length;
		int oLen = iLen * 4 / 3;
		// Sized for the encoded text plus newlines and padding: 4 input bytes give oLen 5 and 8
		// slots, filled by 4 characters, then 2 more and "==".
		byte[] out = new byte[oLen + (oLen / 76 + 3)];
		int ip = 0;
		int iEnd = iLen - (iLen % 3);
		int op = 0;
		// number of line terminators written so far
		int i0 = 0;
		while (ip < iEnd) {
			int i1 = in[ip++] & 0xff;
			int i2 = in[ip++] & 0xff;
			int i3 = in[ip++] & 0xff;
			out[op++] = ALPHABET[i1 >> 2];
			out[op++] = ALPHABET[((i1 & 0x3) << 4) | (i2 >> 4)];
			out[op++] = ALPHABET[((i2 & 0xf) << 2) | (i3 >> 6)];
			out[op++] = ALPHABET[i3 & 0x3f];
			// Add optional line terminator
			if ((op - i0) % 76 == 0 && op != 0) {
				// op minus i0 counts only encoded characters, so a newline follows each 76 of
				// them, which is every 19 full groups.
				out[op++] = '\n';
				i0++;
			}
		}

		// Encode the remaining bytes and pad with '='.
		switch (iLen % 3) {
		case 2:
			// Two leftover bytes (16 bits) are shifted into 18 bits for three 6-bit digits plus
			// one '='. One leftover byte gives 12 bits, two digits and "==".
			int i = (in[ip] & 0xff) << 10 | (in[ip + 1] & 0xff) << 2;
			out[op++] = ALPHABET[i >> 12];
			out[op++] = ALPHABET[(i >> 6) & 0x3f];
			out[op++] = ALPHABET[i & 0x3f];
			out[op++] = '=';
			break;
		case 1:
			i = (in[ip] & 0xff) << 4;
			out[op++] = ALPHABET[i >> 6];
			out[op++] = ALPHABET[i & 0x3f];
			out[op++] = '=';
			out[op++] = '=';
			break;
		}

		return new String(out, 0, op, charsetName);
	}
}
