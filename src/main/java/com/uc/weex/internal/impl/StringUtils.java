package com.uc.weex.internal.impl;

import java.net.URI;

public final class StringUtils {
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
                if (dotIndex <= 0) {
                    return true;
                } else {
                    URI uri = URI.create(url);
                    String uriPath = uri.getPath();
                    if (uriPath == null || uriPath.length() <= 0) {
                        return false;
                    }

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
