/*
 * Downloads one URL into a directory on a background thread and reports the outcome to a listener
 * on the main looper. start() normalises the directory, derives a file name from the URL when none
 * was given, and launches a DownloadThread, which calls download(). download() loops over
 * sendRequest(), resolving 301/302 Location headers itself for up to nine redirects. On 200 it
 * streams the body to a ".tmp" file and renames it to the target, picking a numbered name unless
 * overwriting. Every outcome is posted through notifyState, so callbacks run on the main thread.
 */
package com.uc.weex.internal.impl.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.uc.network.http.HttpClient;
import com.uc.http.core.HttpRequest2;
import com.uc.http.core.HttpResponse;
import com.uc.http.core.HeaderField;
import com.uc.weex.internal.impl.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class DownloadTask {
	// ----------------------download task arguments----------------------------
	private HashMap<String, Object> params = new HashMap<String, Object>();
	private HashMap<String, String> headers = new HashMap<String, String>();
	private String fileBaseName;
	private String fileExtension;
	/**
	 * Passed unchanged to the client's setConnectionTimeout on every request.
	 */
	private int connectTimeout = 20000;
	/**
	 * Set by start() only when the name was derived from the URL, so a 200 response's
	 * Content-Disposition filename may replace it.
	 */
	private boolean useDispositionName = false;
	protected DownloadListener listener;
	private Handler mHandler;

	public HeaderField[] responseData;
	// -----------------------task state---------------------------------------
	protected String originalUrl;
	/**
	 * DownloadThread resets this to originalUrl before each run; download() rewrites it on each
	 * redirect.
	 */
	protected String currentUrl; // current url, will be used by task runnable
	protected int redirectCount = 0;

	public String saveDir;

	/**
	 * Stays -1 until a response arrives; download() stores the HTTP status, or 400 when there is
	 * no response or an exception, and start() sets 404 for an empty URL.
	 */
	public int statusCode = -1;

	public boolean overwriteExisting = false;

	private HttpClient httpClient;

	public DownloadTask(String inputUrl, String storeDir, String fileName) {
		originalUrl = inputUrl;
		currentUrl = originalUrl;
		saveDir = storeDir;
		fileExtension = "";
		splitFileName(fileName);
		headers.put("Accept", "application/xml,application/vnd.wap.xhtml+xml,"
				+ "application/xhtml+xml,application/javascript,"
				+ "text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
		headers.put("Connection", "keep-alive");
		// Binding to the main looper means listener callbacks run on the main thread, whichever
		// thread calls notifyState.
		mHandler = new CallbackHandler(this, Looper.getMainLooper());
	}

	public final void setListener(DownloadListener downloadListener) {
		listener = downloadListener;
	}

	public final String getOriginalUrl() {
		return originalUrl;
	}

	/**
	 * Empty keys and null values are ignored; params are only stored for callers and are never
	 * added to the request.
	 */
	public final void putParam(final String key, final Object value) {
		if (!TextUtils.isEmpty(key)) {
			if (value != null)
				params.put(key, value);
		}
	}

	public final Object getParam(final String key) {
		if (!TextUtils.isEmpty(key)) {
			return params.get(key);
		}
		return null;
	}

	/**
	 * Unlike putParam, a null value is kept; sendRequest sends it as an empty header value.
	 */
	public final void putHeader(final String key, final String value) {
		if (!TextUtils.isEmpty(key))
			headers.put(key, value);
	}

	/**
	 * Splits at the last dot: "a.tar.gz" gives base "a.tar" and extension ".gz"; ".bashrc" gives
	 * an empty base with the whole name as extension; a name without a dot becomes the base and
	 * leaves the extension unchanged; an empty name changes nothing.
	 */
	private void splitFileName(final String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			int dotIndex = fileName.lastIndexOf(".");
			if (dotIndex > 0) {
				fileBaseName = fileName.substring(0, dotIndex);
				fileExtension = fileName.substring(dotIndex);
			} else if (dotIndex == 0) {
				fileBaseName = "";
				if (fileName.length() > 1)
					fileExtension = fileName;
			} else {
				fileBaseName = fileName;
			}
		}
	}

	public final String getFileName() {
		return fileBaseName + fileExtension;
	}

	protected final void notifyState(final int state) {
		mHandler.sendMessage(Message.obtain(mHandler, state, 0, 0, null));
	}

	/**
	 * Tries base(1), base(2) and so on while that file exists in saveDir. If report(1).pdf exists
	 * but report(2).pdf doesn't, the base becomes "report(2)". If 999 are taken, the Unix time in
	 * seconds is appended to base(1000). The new base is kept, so later getFileName calls return
	 * it.
	 */
	private void generateUniqueName() {
		int number = 1;
		String newName = fileBaseName + "(" + number + ")";
		String filePath = saveDir + newName + fileExtension;
		File checkFile = new File(filePath);
		while (checkFile.exists() && number < 1000) {
			number++;
			newName = fileBaseName + "(" + number + ")";
			filePath = saveDir + newName + fileExtension;
			checkFile = new File(filePath);
		}

		if (number < 1000) {
			fileBaseName = newName;
		} else {
			long nowTime = System.currentTimeMillis();
			nowTime = nowTime / 1000;
			fileBaseName = newName + "(" + String.valueOf(nowTime) + ")";
		}
	}

	/**
	 * Renames the finished temp file into saveDir under getFileName(); an existing target is
	 * deleted when overwriteExisting, otherwise a unique name is chosen first. Returns false for a
	 * null input or a failed rename.
	 */
	private boolean moveToTarget(final File inputFile) {
		boolean moved;

		if (inputFile == null) {
			moved = false;
		} else {
			File newFile = new File(saveDir + getFileName());
			if (newFile.exists()) {
				if (overwriteExisting) {
					newFile.delete();
				} else {
					generateUniqueName();
					newFile = new File(saveDir + getFileName());
				}
			}
			moved = inputFile.renameTo(newFile);
		}

		return moved;
	}

	/**
	 * Takes the value of each filename parameter, URL-decodes it, and strips quotes and characters
	 * not allowed in file names. 'attachment; filename="a%20b.txt"' gives base "a b" and extension
	 * ".txt". A later filename parameter overrides an earlier one, and an empty result keeps the
	 * URL-derived name.
	 */
	private void parseContentDisposition(final String contentDisposition) {
		if (!TextUtils.isEmpty(contentDisposition)) {
			String dispositionArgs[] = TextUtils.split(contentDisposition, ";");
			if (dispositionArgs != null && dispositionArgs.length != 0) {
				for (String argItem : dispositionArgs) {
					if (argItem != null) {
						int equalsIndex = argItem.indexOf("=");
						if (equalsIndex > 0) {
							String keyTmpString = argItem.substring(0, equalsIndex)
									.trim();
							if ("filename".equalsIgnoreCase(keyTmpString)) {
								// A parameter with nothing after '=' is skipped.
								if (equalsIndex < argItem.length() - 1) {
									keyTmpString = argItem.substring(equalsIndex + 1)
											.trim();
									try {
										keyTmpString = URLDecoder
												.decode(keyTmpString);
										keyTmpString = keyTmpString.trim();
										keyTmpString = keyTmpString
												.replaceAll(
														"[\"\\?/\\<>|:*]",
														"");
									} catch (Throwable e) {
									}
									// If decoding throws, the trimmed raw value is used without
									// the character stripping.
									splitFileName(keyTmpString);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Takes the text after the last '/', decoded and stripped of forbidden characters. A URL
	 * ending in '/' yields "index.html", and a URL with no slash or an empty result falls back to
	 * the current Unix time in seconds.
	 */
	private static String getFileNameFromUrl(String url) {
		int lastSlash = url.lastIndexOf("/");
		String fileName;
		if (lastSlash < 0) {
			long nowTime = System.currentTimeMillis();
			nowTime = nowTime / 1000;
			fileName = String.valueOf(nowTime);
		} else {
			if (lastSlash == url.length() - 1) {
				fileName = "index.html";
			} else {
				fileName = url.substring(lastSlash + 1);
				if (!TextUtils.isEmpty(fileName)) {
					try {
						fileName = URLDecoder.decode(fileName);
					} catch (Throwable e) {
					}
					fileName = fileName.replaceAll("[\"\\?/\\<>|:*]", "");
					if (TextUtils.isEmpty(fileName)) {
						long nowTime = System.currentTimeMillis();
						nowTime = nowTime / 1000;
						fileName = String.valueOf(nowTime);
					} else if (fileName.length() > 64) {
						fileName = fileName
								.substring(fileName.length() - 64);
					}
				} else {
					long nowTime = System.currentTimeMillis();
					nowTime = nowTime / 1000;
					fileName = String.valueOf(nowTime);
				}
			}
		}

		return fileName;
	}

	/**
	 * Streams the body in 4096-byte blocks to saveDir/name.tmp, then renames it into place through
	 * moveToTarget. If openStream returns null, tmpFileObj stays null and moveToTarget reports
	 * failure.
	 */
	private boolean saveResponse(final HttpResponse response) {
		boolean saved;
		final int SAVE_BLOCK_SIZE = 4096;

		File tmpFileObj = null;
		InputStream inHttpStream = null;
		FileOutputStream outTmpStream = null;

		try {
			inHttpStream = response.openStream();
			if (inHttpStream != null) {
				String tmpPathName = saveDir + getFileName() + ".tmp";
				tmpFileObj = new File(tmpPathName);
				// A leftover temp file is removed so the write starts from an empty file.
				if (tmpFileObj.exists()) {
					tmpFileObj.delete();
				}
				tmpFileObj.createNewFile();

				outTmpStream = new FileOutputStream(tmpFileObj);

				byte inBytes[] = new byte[SAVE_BLOCK_SIZE];
				int readedLen = inHttpStream.read(inBytes);
				while (readedLen != -1) {
					outTmpStream.write(inBytes, 0, readedLen);
					readedLen = inHttpStream.read(inBytes);
				}

				outTmpStream.flush();

			}
			saved = true;
		} catch (Throwable e) {
			saved = false;
		} finally {
			if (inHttpStream != null) {
				IoUtils.closeQuietly(inHttpStream);
			}
			if (outTmpStream != null) {
				IoUtils.closeQuietly(outTmpStream);
			}
		}

		if (saved) {

			saved = moveToTarget(tmpFileObj);
		}
		return saved;

	}

	/**
	 * Scheme, host and the port when one is given, as "scheme://host[:port]"; "" when the URL
	 * cannot be parsed.
	 */
	private static String getOrigin(String url){
		String origin = "";
		try{
			URL u = new URL(url);
			origin = u.getProtocol() + "://" + u.getHost() + (u.getPort() == -1 ? "" : ":" + u.getPort());
		}catch(Throwable t){
		}
		return origin;
	}
	/**
	 * 核心的Send方法
	 * */
	private HttpResponse sendRequest() {
		HttpResponse response = null;
		// Builds a GET to currentUrl with every stored header, and any exception yields null. A
		// new client is created on each call, replacing the field.
		try {
			httpClient = new HttpClient();

			HttpRequest2 req = httpClient.createRequest(currentUrl);
			req.setMethod("GET");
			if (req != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					value = value == null ? "" : value;
					req.addHeader(key, value);
				}
			}
			httpClient.setConnectionTimeout(connectTimeout);
			// Redirects are left to download() so it can count them and rebuild relative Location
			// values.
			httpClient.followRedirects = false;
			response = httpClient.execute(req);
		} catch (Throwable e) {
			response = null;
		}
		return response;

	}

	/**
	 * Repeats requests until a final outcome: each pass either follows a redirect or ends the
	 * loop. A null response or thrown exception is reported as status 400.
	 */
	protected final void download() {
		try {
			boolean downloadFailed = false;
			while (!downloadFailed) {
				HttpResponse response = this.sendRequest();
				if (response == null) {
					statusCode = 400;
					this.notifyState(DownloadListener.STATE_FAILURE);
					break;
				}

				statusCode = response.getStatusCode();
				switch (statusCode) {
				case HttpURLConnection.HTTP_MOVED_TEMP:
				case HttpURLConnection.HTTP_MOVED_PERM: {
					redirectCount++;
					// redirectCount rises before the test, so at most nine redirects are followed
					// and the tenth 301/302 fails the task.
					if (redirectCount < 10) {
						String redirectUrl = response.getLocation();
						if (TextUtils.isEmpty(redirectUrl)) {
							currentUrl = "";
						} else {
							String lowerCaseUrl = redirectUrl.toLowerCase();
							if (!lowerCaseUrl.startsWith("http://")
									&& !lowerCaseUrl.startsWith("https://")) {
								if (redirectUrl.charAt(0) == '/') {
									String rootPath = getOrigin(currentUrl);
									currentUrl = rootPath + redirectUrl;
								} else {
									String tmpUrl = currentUrl;
									int index = tmpUrl.indexOf('?');
									if (index > 8) {
										tmpUrl = tmpUrl.substring(0, index);
									}
									index = tmpUrl.lastIndexOf('/');
									String rootPath;
									if (index < 8) {
										rootPath = tmpUrl + "/";
									} else {
										rootPath = tmpUrl.substring(0,
												index + 1);
									}
									currentUrl = rootPath + redirectUrl;
								}
							} else {
								currentUrl = redirectUrl;
							}
						}
					} else {
						downloadFailed = true;
						this.notifyState(DownloadListener.STATE_FAILURE);
					}
					break;
				}
				case HttpURLConnection.HTTP_OK: {
					// Here the flag only ends the loop; saveResponse decides success or failure.
					downloadFailed = true;
					// The disposition name is applied before saving so both the temp and final
					// file use it.
					if (this.useDispositionName && response != null) {
						this.parseContentDisposition(response.getContentDisposition());
					}
					if (this.saveResponse(response)) {
						// Headers are stored before the success message is posted, so the listener
						// can read them.
						this.responseData = response.getHeaderFields();
						this.notifyState(DownloadListener.STATE_SUCCESS);
					} else {
						this.notifyState(DownloadListener.STATE_FAILURE);
					}
					break;
				}
				default: {
					downloadFailed = true;
					this.notifyState(DownloadListener.STATE_FAILURE);
					break;
				}
				}
			}
		} catch (Throwable e) {
			statusCode = 400;
			this.notifyState(DownloadListener.STATE_FAILURE);
		}
	}

	/**
	 * Appends '/' to saveDir and creates it if missing. An empty or uncreatable directory fails at
	 * once with statusCode unchanged, and an empty URL fails with 404; neither starts a thread.
	 */
	public final void start() {
		boolean startFlag;
		if ((startFlag = !TextUtils.isEmpty(saveDir))) {
			if (!saveDir.endsWith("/")) {
				saveDir += "/";
			}

			File dir = new File(saveDir);
			if (!dir.exists()) {
				startFlag = dir.mkdirs();
			}
		}

		if (!startFlag) {
			this.notifyState(DownloadListener.STATE_FAILURE);
		} else if ((startFlag = !TextUtils.isEmpty(originalUrl))) {
			if (TextUtils.isEmpty(fileBaseName)) {
				int queryStart = originalUrl.indexOf('?');
				if (queryStart < 0) {
					splitFileName(getFileNameFromUrl(originalUrl));
				} else {
					String prefix = originalUrl.substring(0, queryStart);
					String fileName = getFileNameFromUrl(prefix);
					splitFileName(fileName);
				}
				useDispositionName = true;
			}

			new DownloadThread(this, "Downloadtask").start();
		} else {
			statusCode = 404;
			this.notifyState(DownloadListener.STATE_FAILURE);
		}
	}
}
