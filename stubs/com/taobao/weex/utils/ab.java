// Stand-in for the rendering SDK's colour parser: #rgb, #rrggbb, #aarrggbb, rgb(), rgba() and names.
package com.taobao.weex.utils;

import android.graphics.Color;

public class ab {
    /**
     * The colour as an int, -1 when the text is none. Forms without alpha (#rgb, #rrggbb, rgb(),
     * names) give alpha 0, so that white stays apart from -1; callers add the alpha.
     */
    public static int aj(String text) {
        if (text == null) {
            return -1;
        }
        String s = text.trim().toLowerCase();
        try {
            if (s.startsWith("#") && s.length() == 4) {
                s = "#" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2) + s.charAt(3) + s.charAt(3);
            }
            if (s.startsWith("#") && s.length() == 9) {
                return Color.parseColor(s);
            }
            if (s.startsWith("rgb")) {
                String[] parts = s.substring(s.indexOf('(') + 1, s.indexOf(')')).split(",");
                int alpha = parts.length == 4 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 0;
                return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            }
            return Color.parseColor(s) & 0xFFFFFF;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
