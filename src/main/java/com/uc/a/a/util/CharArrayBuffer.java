package com.uc.a.a.util;

/**
 * A growable char buffer with public fields; only the first len chars hold content.
 */
public final class CharArrayBuffer {
	public int len;
	public char[] buffer;

	/**
	 * Creates an instance of {@code CharArrayBuffer} with the given initial
	 * capacity.
	 * 
	 * @param capacity
	 *            the capacity
	 */
	public CharArrayBuffer(int capacity) {
		super();
		if (capacity < 0) {
			throw new IllegalArgumentException(
					"Buffer capacity may not be negative");
		}
		buffer = new char[capacity];
	}

	/**
	 * Appends the first {@code len} chars of the given char array to this
	 * buffer.
	 * <p>
	 * If {@code buffer.length - len < this.len}, the capacity of this buffer
	 * is increased so that it can hold {@code len} chars.
	 * 
	 * @param b
	 *            the chars to append
	 * @param len
	 *            the number of chars to append
	 * @throws IndexOutOfBoundsException
	 *             if {@code len < 0} or
	 *             {@code len} is greater than {@code b.length}
	 */
	public final void append(char[] b, int len) {
		// A null array is ignored rather than rejected.
		if (b == null) {
			return;
		}
		// Chars are always copied from the start of b.
		if ((b.length < 0) || (len < 0) || ((0 + len) < 0) || ((0 + len) > b.length)) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return;
		}
		int newLen = this.len + len;
		if (newLen > buffer.length) {
			// Capacity at least doubles, so repeated appends stay amortized linear. For example,
			// capacity 8 holding 6 chars plus 5 more grows to 16.
			char newbuffer[] = new char[Math.max(buffer.length << 1, newLen)];
			System.arraycopy(buffer, 0, newbuffer, 0, this.len);
			this.buffer = newbuffer;
		}
		System.arraycopy(b, 0, buffer, this.len, len);
		this.len = newLen;
	}

	public final String substringTrimmed(int beginIndex, int endIndex) {
		if (beginIndex < 0) {
			throw new IndexOutOfBoundsException();
		}
		if (endIndex > len) {
			throw new IndexOutOfBoundsException();
		}
		if (beginIndex > endIndex) {
			throw new IndexOutOfBoundsException();
		}
		// loop to the next non-whitespace character
		while (beginIndex < endIndex && StringUtil.isWhitespace(this.buffer[beginIndex])) {
			beginIndex++;
		}
		// loop back to the previous non-whitespace character
		while (endIndex > beginIndex && StringUtil.isWhitespace(this.buffer[endIndex - 1])) {
			endIndex--;
		}
		return new String(this.buffer, beginIndex, endIndex - beginIndex);
	}

	@Override
	public final String toString() {
		return new String(buffer, 0, len);
	}

	private static char toLowerAscii(char c) {
		if ((c >= 'A') && (c <= 'Z')) {
			// 0x20 is the distance between ASCII upper and lower case letters.
			c += 0x20;
		}
		return c;
	}

	public final boolean regionMatchesIgnoreCase(int offset, String substring) {
		int limit = this.len;
		char[] value = this.buffer;

		int thisOff = offset;
		// loop to the next non-whitespace character
		while (thisOff < limit && StringUtil.isWhitespace(value[thisOff])) {
			thisOff++;
		}

		int length = substring.length();
		boolean result = limit >= thisOff + length;
		for (int i = 0; result && i < length; i++) {
			char c1 = value[thisOff + i];
			char c2 = substring.charAt(i);
			// Only ASCII letters are folded; all other chars must match exactly.
			if (c1 != c2 && toLowerAscii(c1) != toLowerAscii(c2)) {
				result = false;
			}
		}
		return result;
	}

}
