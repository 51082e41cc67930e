/*
 * Keeps a process-wide map from app name to AppBundleInfo and persists it as a JSON array in
 * configFile. updateConfig swaps an existing entry for an edited copy and rewrites the whole file
 * each time. loadJsonConfig merges a saved file into entries that must already exist, but only
 * when the saved release version fits the runtime version. refreshVersions fills each entry's
 * bundle version and create time by reading the header of its bundle file. Static helpers resolve
 * bundle file paths, falling back to packaged assets under "WeexApps/".
 */
package com.uc.weex.internal.impl.bundle;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;
import com.uc.weex.internal.impl.WeexManagerImpl;
import com.uc.weex.internal.impl.WeexPageImpl;
import com.uc.weex.internal.impl.util.FileUtils;
import com.uc.weex.internal.impl.util.IoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BundleConfigManager {
	
	/**
	 * While true, clearConfigs leaves the map untouched. No shown code sets it.
	 */
	public volatile boolean locked = false;

    /**
     * Built from WeexManagerImpl.gDataDir when the class is initialised, so that value must be set
     * before this class is first used.
     */
    public static final String rootDir = WeexManagerImpl.gDataDir + "/Weex";

    public static final String appsDir = rootDir + "/WeexApps";

    public static final String v8Dir = rootDir + "/v8";

    public static final String configFile = appsDir + "/BundleConfig";

    /**
     * Started in the constructor; handler is bound to its looper, so work posted to handler runs
     * on this one background thread.
     */
    private HandlerThread configThread = new HandlerThread("mWeexConfigHandleThread");

	public Handler handler;

    public BundleConfigDownloader downloader;
    
    /**
     * Entries are added only by code outside this class. updateConfig and loadJsonConfig change
     * existing keys only, and a get with a null key throws NullPointerException, as
     * ConcurrentHashMap rules out null keys.
     */
    public ConcurrentHashMap<String, AppBundleInfo> configs;

    /**
     * Private so the only instance is the one made by ConfigManagerHolder. Because locked is still
     * false at this point, clearConfigs always leaves configs non-null here.
     */
    private BundleConfigManager() {
		this.configThread.start();
		this.handler = new Handler(this.configThread.getLooper());
        this.downloader = new BundleConfigDownloader();
		clearConfigs();
	}

    public static BundleConfigManager getInstance() {
        return ConfigManagerHolder.instance;
	}

    /**
     * synchronized so that two callers cannot both see a null map and each create one.
     */
    public synchronized void clearConfigs() {
		if (!this.locked) {
            if (this.configs == null) {
                this.configs = new ConcurrentHashMap<String, AppBundleInfo>();
            } else {
                this.configs.clear();
			}
		}
	}

    /**
     * Only entries with an empty filePath or an empty bundleVersion are re-parsed; complete
     * entries are skipped. Returns true whenever the map exists, even if no header could be read.
     */
    public boolean refreshVersions() {
        boolean result = false;

        if (this.configs != null) {
            for (Map.Entry<String, AppBundleInfo> entry : this.configs.entrySet()) {
                String appName = entry.getKey();
                AppBundleInfo info = entry.getValue();

                String bundleVersion = info.bundleVersion;
                String bundleCreateTime = info.bundleCreateTime;
                String filePath = info.filePath;
                if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(bundleVersion)) {
                    if (TextUtils.isEmpty(filePath)) {
                        // The asset fallback path is used only for this parse and is not stored
                        // back into info.filePath.
                        filePath = findAssetPath(appName);
                    }

                    JSONObject json = parseJsonFile(filePath);
                    String nextVersion = null;
                    String nextCreateTime = null;
                    if (json != null) {
                        try {
                            nextVersion = json.getString("version");
                        } catch (Exception ignore) {
                        }
                        try {
                            nextCreateTime = json.getString("create");
                        } catch (Exception ignore) {
                        }
                    }

                    // When no header is found, both values become null. The check is done again on
                    // later calls, because the version stays empty.
                    if (!TextUtils.equals(nextVersion, bundleVersion) || !TextUtils.equals(nextCreateTime, bundleCreateTime)) {
                        info.bundleVersion = nextVersion;
                        info.bundleCreateTime = nextCreateTime;
                    }
                }
            }

            result = true;
        }

        return result;
    }

    private static JSONObject parseJsonFile(String filePath) {
        JSONObject json = null;

        if (filePath != null) {
            BufferedReader reader = null;

            try {
                if (filePath.startsWith("assets://")) {
                    reader = new BufferedReader(new InputStreamReader(com.taobao.weex.f.getApplication().getAssets().open(filePath.replaceFirst("assets://", ""))));
                } else {
                    reader = new BufferedReader(new FileReader(new File(filePath)));
                }
                StringBuilder buff = new StringBuilder();
                String line;
                // only the header is read, it ends with a line closing in "!*/"
                while ((line = reader.readLine()) != null) {
                    buff.append(line).append("\n");
                    if (line.trim().endsWith("!*/")) {
                        break;
                    }
                }
                json = WeexPageImpl.parseBundleHeader(buff.toString());
            } catch (Exception ignore) {
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }

        return json;
    }

    /**
     * Returns false, and nothing is saved, when appName is empty or has no existing entry. The
     * edited copy replaces the old object with one put, so a caller holding the old AppBundleInfo
     * keeps seeing its old values.
     */
    public boolean updateConfig(String appName, String version, String lastModify, String eTag, String md5, String relVersion, String url, String filePath, String zipMd5) {
        boolean result = false;

        if (this.configs != null && !TextUtils.isEmpty(appName)) {
            AppBundleInfo existConfig = this.configs.get(appName);
            if (existConfig != null) {
                AppBundleInfo config = new AppBundleInfo(this, existConfig);
                // jsVersion is always overwritten, even with null or empty. The fields below
                // change only when the new value is non-empty.
                config.jsVersion = version;

                if (!TextUtils.isEmpty(md5)) {
                    config.digest = md5;
                }
                if (!TextUtils.isEmpty(lastModify)) {
                    config.lastModifyTime = lastModify;
                }
                if (!TextUtils.isEmpty(eTag)) {
                    config.etag = eTag;
                }
                if (!TextUtils.isEmpty(relVersion)) {
                    config.relVersion = relVersion;
                }
                if (!TextUtils.isEmpty(url)) {
                    config.url = url;
                }
                if (!TextUtils.isEmpty(filePath)) {
                    config.filePath = filePath;

                    // A new file path clears the cached header values, so the next refreshVersions
                    // reads them from the new file.
                    config.bundleVersion = null;
                    config.bundleCreateTime = null;
                }
                if (!TextUtils.isEmpty(zipMd5)) {
                    config.zipMd5 = zipMd5;
                }

                this.configs.put(appName, config);

                // Every update rewrites the whole map to configFile.
                this.saveConfigs(configFile);
                result = true;
            }
        }

        return result;
    }

    public AppBundleInfo getConfig(String appName) {
        AppBundleInfo config = null;
        // Returns null when the map is empty without touching the key. With a non-empty map, a
        // null appName throws.
        if (this.configs != null && this.configs.size() != 0) {
            config = this.configs.get(appName);
        }

        return config;
    }

    public String getRelVersion(String appName) {
        AppBundleInfo config = getConfig(appName);

        return config == null ? null : config.relVersion;
    }

    public String getFilePath(String appName) {
        AppBundleInfo config = getConfig(appName);

        return config == null ? null : config.filePath;
    }

    public BundleAttributes getAttributes(String appName) {
        AppBundleInfo config = getConfig(appName);

        return config == null ? null : config.attributes;
    }

	/**
	 * Does nothing and returns false unless the map already holds entries, because saved records
	 * are applied only to apps that are already known. Matching entries are changed in place.
	 * Returns false if the file is missing or empty, if the JSON cannot be parsed, or if any known
	 * app's record fails the version check. Records applied before a failure stay applied.
	 */
	public boolean loadJsonConfig(String filePath) {
        boolean result = false;

        if (this.configs != null && this.configs.size() != 0) {
            result = true;

            ByteArrayInputStream inputStream = null;

            try {
                byte[] soureData = FileUtils.readFileBytes(new File(filePath));
                if (soureData != null && soureData.length > 0) {
                    inputStream = new ByteArrayInputStream(soureData, 0, soureData.length);
                }
            } catch (Exception ignore) {
            }

            if (inputStream == null) {
                result = false;
            } else {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                JsonReader reader = new JsonReader(bufferedReader);
                // The runtime version that each record's js_rel_version is compared against.
                BundleVersion runtimeVer = new BundleVersion(WeexManagerImpl.getInstance().getVersion());

                try {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        String appName = null;
                        String version = null;
                        String lastModify = null;
                        String eTag = null;
                        String md5 = null;
                        String relVersion = null;
                        String url = null;
                        String path = null;
                        String bundleVersion = null;
                        String bundleCreateTime = null;
                        String bundleType = null;
                        String zipMd5 = null;

                        reader.beginObject();
                        while (reader.hasNext()) {
                            String key = reader.nextName();
                            if ("app_name".equals(key)) {
                                appName = reader.nextString();
                            } else if ("js_version".equals(key)) {
                                version = reader.nextString();
                            } else if ("js_last_modify_time".equals(key)) {
                                lastModify = reader.nextString();
                            } else if ("js_etag".equals(key)) {
                                eTag = reader.nextString();
                            } else if ("js_digest".equals(key)) {
                                md5 = reader.nextString();
                            } else if ("js_rel_version".equals(key)) {
                                relVersion = reader.nextString();
                            } else if ("js_url".equals(key)) {
                                url = reader.nextString();
                            } else if ("js_file_path".equals(key)) {
                                path = reader.nextString();
                            } else if ("js_bundle_version".equals(key)) {
                                bundleVersion = reader.nextString();
                            } else if ("js_bundle_create_time".equals(key)) {
                                bundleCreateTime = reader.nextString();
                            } else if ("js_bundle_type".equals(key)) {
                                bundleType = reader.nextString();
                            } else if ("js_zip_md5".equals(key)) {
                                zipMd5 = reader.nextString();
                            } else {
                                // Unknown keys are skipped, so newer files with extra fields still
                                // load.
                                reader.skipValue();
                            }
                        }
                        reader.endObject();

                        // check valid
                        AppBundleInfo config = this.configs.get(appName);
                        if (config != null) {
                            boolean satisfy = false;

                            if (!TextUtils.isEmpty(relVersion)) {
                                BundleVersion jsVer = new BundleVersion(relVersion);
                                // Major, minor and patch must match exactly, and the runtime build
                                // must be at least the bundle's build. Example: runtime 1.2.3
                                // build 10 accepts 1.2.3 build 8 but rejects 1.2.4 build 0. An
                                // empty relVersion also leaves satisfy false.
                                if (
                                        runtimeVer.major == jsVer.major
                                  &&    runtimeVer.minor == jsVer.minor
                                  &&    runtimeVer.patch == jsVer.patch
                                  &&    runtimeVer.build >= jsVer.build
                                ) {
                                    satisfy = true;

                                    config.relVersion = relVersion;
                                }
                            }

                            if (satisfy) {
                                // lastModify, jsVersion and etag are always replaced, with ""
                                // standing in for a missing value. The remaining fields change
                                // only when the record supplies a non-empty value.
                                if (TextUtils.isEmpty(lastModify)) {
                                    lastModify = "";
                                }

                                config.lastModifyTime = lastModify;

                                if (TextUtils.isEmpty(version)) {
                                    version = "";
                                }

                                config.jsVersion = version;

                                if (TextUtils.isEmpty(eTag)) {
                                    eTag = "";
                                }

                                config.etag = eTag;

                                if (!TextUtils.isEmpty(md5)) {
                                    config.digest = md5;
                                }
                                if (!TextUtils.isEmpty(url)) {
                                    config.url = url;
                                }
                                if (!TextUtils.isEmpty(path)) {
                                    config.filePath = path;
                                }
                                if (!TextUtils.isEmpty(bundleVersion)) {
                                    config.bundleVersion = bundleVersion;
                                }
                                if (!TextUtils.isEmpty(bundleCreateTime)) {
                                    config.bundleCreateTime = bundleCreateTime;
                                }
                                if (!TextUtils.isEmpty(bundleType)) {
                                    config.bundleType = bundleType;
                                }
                                if (!TextUtils.isEmpty(zipMd5)) {
                                    config.zipMd5 = zipMd5;
                                }
                            } else {
                                // A failed check leaves that entry unchanged, but parsing goes on
                                // to the remaining records.
                                result = false;
                            }
                        }
                    }
                } catch (Exception ignore) {
                    result = false;
                } finally {
                    IoUtils.closeQuietly(reader);
                    IoUtils.closeQuietly(bufferedReader);
                }

                IoUtils.closeQuietly(inputStream);
			}
		}

        return result;
	}

    /**
     * With an empty map nothing is written and the result is false. The JSON is built in memory
     * first, so the file is opened only once the full byte array exists.
     */
    public boolean saveConfigs(String filePath) {
        boolean result = false;

        if (this.configs != null && this.configs.size() != 0) {
            result = true;

            byte[] data = null;

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            JsonWriter writer = null;

            try {
                writer = new JsonWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.setIndent(" ");
                writer.beginArray();
                for (Map.Entry<String, AppBundleInfo> entry : this.configs.entrySet()) {
                    AppBundleInfo config = entry.getValue();

                    writer.beginObject();
                    writer.name("app_name").value(entry.getKey());
                    writer.name("js_version").value(config.jsVersion);
                    writer.name("js_last_modify_time").value(config.lastModifyTime);
                    writer.name("js_etag").value(config.etag);
                    writer.name("js_digest").value(config.digest);
                    writer.name("js_rel_version").value(config.relVersion);
                    writer.name("js_url").value(config.url);
                    writer.name("js_file_path").value(config.filePath);
                    // Null header values are written as "" so the saved record always holds a
                    // string for these two keys.
                    writer.name("js_bundle_version").value(config.bundleVersion != null ? config.bundleVersion : "");
                    writer.name("js_bundle_create_time").value(config.bundleCreateTime != null ? config.bundleCreateTime : "");
                    writer.name("js_bundle_type").value(config.bundleType);
                    writer.name("js_zip_md5").value(config.zipMd5);
                    writer.endObject();
                }
                writer.endArray();
            } catch (Exception ignore) {
                FileUtils.deletePath(filePath);
            } finally {
                IoUtils.closeQuietly(writer);
                IoUtils.closeQuietly(outputStream);
            }

            data = outputStream.toByteArray();
            if (data != null) {
                String folderName = null;
                int lastDivPos = -1;

                if (!TextUtils.isEmpty(filePath)) {
                    // Takes whichever separator comes last. Example:
                    // "/d/Weex/WeexApps/BundleConfig" gives folder "/d/Weex/WeexApps/", which is
                    // created before the write.
                    lastDivPos = Math.max(filePath.lastIndexOf("/"), filePath.lastIndexOf("\\"));
                }
                if (lastDivPos >= 0 && lastDivPos < filePath.length()) {
                    folderName = filePath.substring(0, lastDivPos + 1);
                }

                if (!TextUtils.isEmpty(folderName)) {
                    FileUtils.createUniqueDir(folderName);
                }

                // A failed write deletes the file and returns false.
                if (!FileUtils.writeFile(new File(filePath), data, 0, data.length)) {
                    FileUtils.deletePath(filePath);
                    result = false;
                }
            }
		}

        return result;
	}

    /**
     * Example: for "home" this returns appsDir + "/home.bundle". It returns appsDir +
     * "/home.bundle.iter" instead when the stored path for "home" is non-empty and does not end in
     * ".iter".
     */
    public static String getBundlePath(String bundleName) {
        String res = appsDir + File.separator + bundleName + ".bundle";

        BundleConfigManager manager = ConfigManagerHolder.instance;

        String path = manager.getFilePath(bundleName);
        if (!TextUtils.isEmpty(path) && !path.endsWith(".iter")) {
            res = res + ".iter";
        }

        return res;
    }

    private static String findAssetPath(String appName) {
        String assetPath = "WeexApps" + File.separator + appName + ".bundle";

        String path = null;

        try {
            AssetManager assetManager = WeexManagerImpl.getInstance().getAppContext().getAssets();
            InputStream stream = assetManager.open(assetPath);
            if (stream != null) {
                stream.close();
                path = "assets://" + assetPath;
            }
        } catch (IOException ignore) {
        }

        return path;
    }

    /**
     * Returns null for an unknown app; otherwise returns {path, digest}. When the stored file is
     * missing, the path falls back to the packaged asset, or null if there is none.
     */
    public static final String[] getAppJsPathDigest(String appName, boolean isOpenIteration) {
        String[] result = null;

        BundleConfigManager manager = ConfigManagerHolder.instance;
        AppBundleInfo config = manager.getConfig(appName);
        if (config == null) {
            result = null;
        } else {
            result = new String[2];
            result[0] = config.filePath;
            result[1] = config.digest;
        }

        if (result != null) {
            String assetPath;
            String path = result[0];
            if (!FileUtils.fileExists(path)) {
                assetPath = "WeexApps" + File.separator + appName + ".bundle";
            } else {
                assetPath = null;
            }
            if (assetPath != null) {
                AssetManager assetManager;
                try {
                    assetManager = WeexManagerImpl.getInstance().getAppContext().getAssets();
                    InputStream stream = assetManager.open(assetPath);
                    if (stream != null) {
                        path = "assets://" + assetPath;
                        stream.close();
                    } else {
                        path = null;
                    }
                } catch (IOException ignore) {
                    path = null;
                }
            }

            result[0] = path;
            if (TextUtils.isEmpty(path) || path.startsWith("http://") || isOpenIteration) {
                result[1] = null;
            }
        }

        return result;
    }

    /**
     * The instance is created when this holder class is first used, which the JVM does once and in
     * a thread-safe way.
     */
    private static final class ConfigManagerHolder {
        private static BundleConfigManager instance = new BundleConfigManager();
    }
}
