/*
 * Receives the int theme mode each time the page's Theme setting changes.
 */
package com.uc.weex.internal.impl;

public interface ThemeListener {
    void onThemeChanged(int themeMode);
}
