/*
 * Parses a dotted version string into four integer parts and prints them back in the same
 * four-part form.
 */
package com.uc.weex.internal.impl.bundle;

import android.text.TextUtils;

import com.uc.weex.internal.impl.util.StringUtils;

/**
 * A dotted version such as "0.10.0.0". Missing or unreadable parts count as 0.
 */
final class BundleVersion {
    int major;
    int minor;
    int patch;
    int build;

    BundleVersion(String version) {
        // A null version gives no parts, so all four fields stay 0. TextUtils.split takes a regex,
        // which is why the dot is escaped.
        String[] parts = version == null ? new String[0] : TextUtils.split(version.trim(), "\\.");
        int[] values = new int[4];
        // Parts past the fourth are ignored, so "1.2.3.4.5" keeps only 1, 2, 3 and 4.
        for (int i = 0; i < parts.length && i < values.length; i++) {
            values[i] = StringUtils.parseHexOrDecimal(parts[i].trim());
        }
        this.major = values[0];
        this.minor = values[1];
        this.patch = values[2];
        this.build = values[3];
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch + "." + build;
    }
}
