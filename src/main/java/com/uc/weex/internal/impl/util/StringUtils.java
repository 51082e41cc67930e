/*
 * String helpers for number parsing, joining, blank checks and a check on a URL's file extension.
 */
package com.uc.weex.internal.impl.util;

import java.net.URI;

/**
 * 字符串工具类
 */
public final class StringUtils {

	/**
	 * 把字符类型十六进制或者十进制转换为数值型
	 */
	public static int parseHexOrDecimal(String value) {
		if (value == null || value.length() == 0) {
			return 0;
		}
		// Only a lowercase "0x" prefix selects hex: "0x1A" gives 26, while "0X1A" goes to decimal
		// parsing and gives 0. Hex is parsed as a long and then truncated, so "0xFFFFFFFF" gives
		// -1.
		boolean isHex = value.startsWith("0x");
		if (isHex) {
			value = value.substring(2);
		}
		int result = 0;
		try {
			if (isHex) {
				result = (int) Long.parseLong(value, 16);
			} else {
				result = Integer.parseInt(value);
			}
		} catch (Exception ignored) {
			result = 0;
		}
		return result;
	}

	/**
	 * 连接前两个不为空且不为 "null" 的字串
	 */
	public static String joinNonEmpty(CharSequence... parts) {
		StringBuilder result = new StringBuilder();
		// Only the first two arguments are considered, and null, empty or "null" parts are
		// skipped; e.g. ("null", "/x") gives "/x".
		for (int i = 0; i < 2 && i < parts.length; i++) {
			CharSequence part = parts[i];
			if (part != null && part.length() > 0 && !part.toString().equals("null")) {
				result.append(part);
			}
		}
		return result.toString();
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isGifOrNoExtension(String url) {
		boolean ret = true;
		try {
			if (url == null) {
				return false;
			} else {
				int dotIndex = url.indexOf(".");
				// No dot, or a dot only at index 0, counts as having no extension and returns
				// true.
				if (dotIndex <= 0) {
					return true;
				} else {
					URI uri = URI.create(url);
					String uriPath = uri.getPath();
					if (uriPath == null || uriPath.length() <= 0) {
						return false;
					}

					// The URI path decides: "/a.png" gives false, while "/a" or "/a.GIF" gives
					// true; a malformed URI throws and yields false.
					if (!uriPath.toLowerCase().endsWith(".gif") && uriPath.indexOf(".") > 0) {
						ret = false;
					}
				}
			}
		} catch (Throwable th) {
			return false;
		}

		return ret;
	}

}
