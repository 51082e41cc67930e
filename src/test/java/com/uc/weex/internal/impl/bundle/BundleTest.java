/*
 * Exercises bundle management from manifest to file on disk. Manifests are added through the
 * manager, the saved config file is read at init, and downloads are served by a local
 * LoopbackServer whose handler plays redirects, a zip archive, 304 answers and 404s. A WeexClient
 * passed into every init records each download listener callback in downloads. The server records
 * each request with its conditional headers in requests. Tests read results back from
 * BundleConfigManager and the files. awaitDownload waits for a bundle's file and then drains the
 * config handler, so saved state is settled before assertions.
 */
package com.uc.weex.internal.impl.bundle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.uc.http.core.LoopbackServer;
import com.uc.weex.InitConfig;
import com.uc.weex.WeexClient;
import com.uc.weex.internal.impl.HostTestBase;
import com.uc.weex.internal.impl.util.Md5Utils;
import com.uc.weex.internal.impl.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BundleTest extends HostTestBase {
    /**
     * A bundle header with version, create time and digest. The init test expects version 2.0 and
     * create time c2 to be read from it into the config.
     */
    private static final String HEADER = "/*!51\n * {\"version\":\"2.0\",\"create\":\"c2\",\"digest\":\"x\"}\n!*/\n";
    /**
     * Copy-on-write, so the test can read the list while listener callbacks append to it.
     */
    private final List<String> downloads = new CopyOnWriteArrayList<>();
    /**
     * Each request as path, if-none-match and if-modified-since, with "null" where a header is
     * absent.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private BundleConfigManager configs;
    private LoopbackServer server;
    private WeexClient client;
    /**
     * Archive holding zipA.js and zipB.js, each containing "// " followed by its own name.
     */
    private byte[] zip;

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : new String[]{"zipA.js", "zipB.js"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("// " + name).getBytes());
            }
        }
        zip = bytes.toByteArray();
        server = new LoopbackServer((path, headers, out) -> {
            requests.add(path + " " + headers.get("if-none-match") + " " + headers.get("if-modified-since"));
            if (path.startsWith("/moved/")) {
                // substring(6) keeps the slash, so /moved/one.js redirects to the server's
                // /one.js.
                return LoopbackServer.send(out, "302 Found\r\nLocation: " + server.url(path.substring(6)), "");
            } else if (path.equals("/root/two.js") || path.equals("/dir/three.js")) {
                // /root/two.js gets /final?from=rel, and /dir/three.js gets final, which resolves
                // against /dir/ to /dir/final.
                return LoopbackServer.send(out, "302 Found\r\nLocation: " + (path.startsWith("/root") ? "/final?from=rel" : "final"), "");
            } else if (path.endsWith(".zip")) {
                return LoopbackServer.send(out, "200 OK", zip);
            } else if ("v1".equals(headers.get("if-none-match"))) {
                return LoopbackServer.send(out, "304 Not Modified", "");
            } else if (path.startsWith("/missing")) {
                return LoopbackServer.send(out, "404 Not Found", "");
            }
            return LoopbackServer.send(out, "200 OK\r\nETag: v2\r\nLast-Modified: lm2", "// " + path);
        });
        client = new WeexClient() {
            public void initUsManifest() {
            }

            public BundleDownloadListener getBundleDownloadListener() {
                return new BundleDownloadListener() {
                    public void onStart(Map<String, String> config) {
                        downloads.add("start " + config);
                    }

                    public void onFinish(Map<String, String> config) {
                        // TreeMap sorts the keys, so the map prints in a fixed order for the
                        // string comparisons.
                        downloads.add("finish " + new TreeMap<>(config));
                    }

                    public void onError(Map<String, String> config) {
                        downloads.add("error " + new TreeMap<>(config));
                    }
                };
            }

            public Uri rewrite(Uri uri, Uri rewritten) {
                return null;
            }
        };
        // The server and client must exist before init, because the overridden config hands this
        // client to the manager.
        assertTrue(init(config("/* framework */")));
        configs = BundleConfigManager.getInstance();
    }

    /**
     * Every init in this class, including re-inits inside a test, gets the recording client.
     */
    @Override
    protected InitConfig config(String jsFramework) {
        InitConfig config = super.config(jsFramework);
        config.weexClient = client;
        return config;
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private String manifest(String name, String path, String md5, String extra) {
        return "name=" + name + "\nversion=2\njs_rel_version=0.10.0.0\njs_url=" + server.url(path) + "\njs_md5=" + md5 + "\n" + extra;
    }

    @Test
    public void initAddsRecordedDownloadsThatFitTheFramework() throws Exception {
        File bundle = new File(context.getFilesDir(), "recorded.bundle");
        Files.write(bundle.toPath(), (HEADER + "{}").getBytes());
        manager.addBundleManifest("name=fits\njs_md5=m", false);
        manager.addBundleManifest("name=old\njs_md5=m", false);
        String record = "{\"app_name\":\"%s\",\"js_rel_version\":\"%s\",\"js_file_path\":\"" + bundle.getPath() + "\",\"js_digest\":\"d1\"}";
        File file = new File(BundleConfigManager.configFile);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("[" + String.format(record, "fits", "0.10.0.0") + "," + String.format(record, "old", "0.9.0.0") + "]").getBytes());
        // A second init reads the records written above.
        assertTrue(init(config("/* framework */")));

        assertArrayEquals(new String[]{bundle.getPath(), "d1"}, manager.getAppJsPathDigest("fits", false));
        // Passing true returns the path with a null digest.
        assertArrayEquals(new String[]{bundle.getPath(), null}, manager.getAppJsPathDigest("fits", true));
        assertArrayEquals(new String[]{null, null}, manager.getAppJsPathDigest("old", false));
        assertEquals("2.0", configs.getConfig("fits").bundleVersion);
        assertEquals("c2", configs.getConfig("fits").bundleCreateTime);
        // Init writes the version read from the header back into the saved config file.
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("\"js_bundle_version\": \"2.0\""));
    }

    @Test
    public void manifestAddsOrReplacesAConfig() {
        manager.addBundleManifest("name=plain\nversion=1", false);
        manager.addBundleManifest("name=plain\nversion=2", false);
        // Neither a line without = nor a manifest without a name overrides the stored version, so
        // it stays 2.
        manager.addBundleManifest("name=plain\nversion 3", false);
        manager.addBundleManifest("version=4", false);
        assertEquals("2", configs.getAttributes("plain").get("version"));
    }

    @Test
    public void changedManifestDownloadsCheckedBundle() throws Exception {
        String body = "// /one.js";
        String md5 = md5(body.getBytes());
        // true starts the download at once. The /moved/ prefix redirects to /one.js, whose body
        // hashes to the md5 given.
        manager.addBundleManifest(manifest("one", "/moved/one.js", md5, ""), true);
        awaitDownload("one");
        String path = configs.getFilePath("one");
        assertEquals(body, new String(Files.readAllBytes(new File(path).toPath())));
        assertArrayEquals(new String[]{path, md5}, manager.getAppJsPathDigest("one", false));
        assertEquals("v2", configs.getConfig("one").etag);
        assertEquals("lm2", configs.getConfig("one").lastModifyTime);
        // The start event carries only the app name, while the finish event adds the checked
        // digest.
        assertEquals(Arrays.asList("start {appName=one}", "finish {appName=one, digest=" + md5 + "}"), downloads);
        // The saved config file records where the downloaded bundle lives.
        assertTrue(new String(Files.readAllBytes(new File(BundleConfigManager.configFile).toPath())).contains(path));
    }

    @Test
    public void updateAppsChecksDigestsUnpacksZipsAndKeepsUnmodifiedBundles() throws Exception {
        File kept = new File(context.getFilesDir(), "kept.bundle");
        Files.write(kept.toPath(), "// kept".getBytes());
        manager.addBundleManifest(manifest("kept", "/kept.js", "m", ""), false);
        File file = new File(BundleConfigManager.configFile);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("[{\"app_name\":\"kept\",\"js_rel_version\":\"0.10.0.0\",\"js_version\":\"1\",\"js_etag\":\"v1\","
                + "\"js_last_modify_time\":\"lm1\",\"js_file_path\":\"" + kept.getPath() + "\"}]").getBytes());
        // Re-init loads the kept record, so its update request carries etag v1 and lm1 and gets a
        // 304.
        assertTrue(init(config("/* framework */")));
        // An md5 the served body does not match, so the download is rejected and neither the
        // bundle nor its .uncheck file remains.
        manager.addBundleManifest(manifest("tampered", "/tampered.js", "0123456789abcdef0123456789abcdef", ""), false);
        manager.addBundleManifest(manifest("missing", "/missing.js", "m", ""), false);
        // zipA and zipB have no url of their own, and their files come from the entries of the
        // pack archive.
        manager.addBundleManifest("name=zipA\njs_rel_version=0.10.0.0", false);
        manager.addBundleManifest("name=zipB\njs_rel_version=0.10.0.0", false);
        // js_zip_md5 is the archive's real digest, so the zip passes its check and is unpacked.
        manager.addBundleManifest(manifest("pack", "/pack.zip", "m", "js_bundle_type=zip\njs_zip_md5=" + md5(zip)), false);
        // relative locations resolve against the bundle's url
        manager.addBundleManifest(manifest("two", "/root/two.js", md5("// /final?from=rel".getBytes()), ""), false);
        manager.addBundleManifest(manifest("three", "/dir/three.js", md5("// /dir/final".getBytes()), ""), false);
        manager.updateApps();
        // Waits for up to 11 listener events, at most 250 times 20 ms, before checking single
        // apps.
        for (int i = 0; i < 250 && downloads.size() < 11; i++) {
            idle(20);
        }
        awaitDownload("zipA");
        awaitDownload("zipB");
        awaitDownload("two");
        awaitDownload("three");
        assertEquals("// /final?from=rel", new String(Files.readAllBytes(new File(configs.getFilePath("two")).toPath())));
        assertEquals("// /dir/final", new String(Files.readAllBytes(new File(configs.getFilePath("three")).toPath())));

        assertEquals("// zipA.js", new String(Files.readAllBytes(new File(configs.getFilePath("zipA")).toPath())));
        // kept was requested with its saved etag and time, answered 304, left unchanged on disk
        // and reported no error.
        assertTrue(requests.contains("/kept.js v1 lm1"));
        assertEquals("// kept", new String(Files.readAllBytes(kept.toPath())));
        // A failed check leaves an empty file path and a null path from getAppJsPathDigest.
        assertEquals("", configs.getFilePath("tampered"));
        assertFalse(new File(BundleConfigManager.getBundlePath("tampered")).exists());
        assertFalse(new File(BundleConfigManager.getBundlePath("tampered") + ".uncheck").exists());
        // A 404 reaches the listener as an error with errorCode 404.
        assertTrue(downloads.contains("error {appName=missing, errorCode=404}"));
        assertFalse(downloads.stream().anyMatch(d -> d.startsWith("error {appName=kept")));
        assertNull(manager.getAppJsPathDigest("tampered", false)[0]);
    }

    @Test
    public void joinTakesASinglePart() {
        // A single part comes back as is, with no separator added.
        assertEquals("a", StringUtils.joinNonEmpty("a"));
    }

    private void awaitDownload(String app) throws Exception {
        // String.valueOf turns a null path into "null", so polling works before the app has a
        // file, for at most 250 times 20 ms.
        for (int i = 0; i < 250 && !new File(String.valueOf(configs.getFilePath(app))).exists(); i++) {
            idle(20);
        }
        assertTrue(new File(configs.getFilePath(app)).exists());
        // the config is saved after it is put
        drain(configs.handler);
    }

    /**
     * Uses Md5Utils through a temp file, so expected digests are computed exactly as the bundle
     * code computes them.
     */
    private static String md5(byte[] data) throws Exception {
        File file = File.createTempFile("md5", null);
        Files.write(file.toPath(), data);
        return Md5Utils.md5Of(file);
    }
}
