package com.uc.weex;

/**
 * Loads the native libraries the engine asks for.
 */
public interface WeexSoLoader {
    /**
     * Loads a library by its short name, as System.loadLibrary does.
     */
    void loadLibrary(String name);

    /**
     * Loads a library from a file path, as System.load does.
     */
    void doLoad(String path);
}
