/*
 * Maps a pair of keys to a value through nested insertion-ordered maps: the outer one is keyed by
 * the first key and each inner one by the second.
 */
package com.uc.a.a.util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TwoKeyMap<Key1, Key2, Value> {
	Map<Key1, Map<Key2, Value>> map = new LinkedHashMap<Key1, Map<Key2, Value>>();

	public final Value put(Key1 key1, Key2 key2, Value value) {
		Map<Key2, Value> inner = map.get(key1);
		Value oldValue;
		// The first use of a key1 creates its inner map, so the previous value returned is null.
		if (inner == null) {
			inner = new LinkedHashMap<Key2, Value>();
			map.put(key1, inner);
			oldValue = null;
		} else {
			oldValue = inner.get(key2);
		}
		inner.put(key2, value);
		return oldValue;
	}

	public final Value get(Key1 key1, Key2 key2) {
		Map<Key2, Value> inner = map.get(key1);
		return inner == null ? null : inner.get(key2);
	}
}
