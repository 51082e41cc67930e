/*
 * Mixes one value into a running hash as hash*37 plus its hashCode, with null adding 0.
 */
package com.uc.a.a.util;

public final class HashUtil {
	public static int hashCode(int hash, Object value) {
		return hash * 37 + (value == null ? 0 : value.hashCode());
	}
}
