package com.uc.weex.internal.impl.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 文件IO 工具类
 */
public final class IoUtils {

	public static String readTextContent(String url, Context context) {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		String result = null;
		try {
			if (url.startsWith("assets://")) {
				String fileName = url.replaceFirst("assets://", "");
				AssetManager assetMgr = context.getAssets();
				is = assetMgr.open(fileName);
			} else {
				is = new FileInputStream(url);
			}
			baos = new ByteArrayOutputStream();
			byte[] tmp = new byte[1024];
			int count = 0;
			while ((count = is.read(tmp)) > 0) {
				baos.write(tmp, 0, count);
			}
			// The bytes are decoded with the platform default charset, and any error makes the
			// result null.
			result = new String(baos.toByteArray());
		} catch (Exception ignored) {
			result = null;
		} finally {
			closeQuietly(is);
			closeQuietly(baos);
		}
		return result;
	}

	/**
	 * 关闭流
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (null != closeable) {
				closeable.close();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * 读取流中数据，出错时返回 null
	 */
	public static byte[] readAllBytes(InputStream is) {
		int len = 0;
		// Reads in 32 KB chunks and returns null on error; the input stream is left open for the
		// caller to close, as readFileBytes does.
		byte[] temp = new byte[1024 * 32];
		byte[] result = null;
		ByteArrayOutputStream bao = new ByteArrayOutputStream(1024 * 2);
		try {
			while ((len = is.read(temp, 0, temp.length)) > 0) {
				bao.write(temp, 0, len);
			}
			result = bao.toByteArray();
		} catch (Exception ignored) {
		} finally {
			closeQuietly(bao);
		}
		return result;
	}

}
