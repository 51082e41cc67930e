package com.uc.weex.internal.impl.bundle;

import android.text.TextUtils;

import com.uc.weex.internal.impl.WeexManagerImpl;
import com.uc.weex.internal.impl.util.IoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The attributes of a bundle manifest: one "key=value" per line, blank lines and lines starting
 * with '#' skipped. A manifest parses only when every other line holds a '=' and it has a name.
 */
public final class BundleAttributes {
    private HashMap<String, String> attributes = new HashMap<String, String>();
    /**
     * While false, a download that is not over https is checked against js_md5 before it is kept.
     */
    public boolean valid = false;

    public boolean load(InputStream is) {
        HashMap<String, String> parsed = new HashMap<String, String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                int separator = line.indexOf('=');
                if (separator <= 0) {
                    return false;
                }
                parsed.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
            }
        } catch (Exception e) {
            return false;
        }
        if (TextUtils.isEmpty(parsed.get("name"))) {
            return false;
        }
        this.attributes = parsed;
        return true;
    }

    /**
     * Reads a file path or an "assets://" path.
     */
    public boolean loadFromFile(String path) {
        String text = IoUtils.readTextContent(path, WeexManagerImpl.getInstance().getAppContext());
        return text != null && load(new ByteArrayInputStream(text.getBytes()));
    }

    public String get(String key) {
        return this.attributes.get(key);
    }
}
