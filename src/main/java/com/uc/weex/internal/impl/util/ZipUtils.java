/*
 * Extracts a zip archive into a destination directory entry by entry, creating directories as
 * needed and letting I/O errors propagate.
 */
package com.uc.weex.internal.impl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip 工具类
 */
public final class ZipUtils {

	/**
	 * ZIP解压
	 *
	 * @param zipFile
	 *            zip所在全路径
	 * @param dst
	 *            解压到内容路径
	 */
	public static void unzip(String zipFile, String dst) throws IOException {
		File newFile = null;
		String name = null;
		FileOutputStream fos = null;
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry zipEntry;
			while ((zipEntry = zis.getNextEntry()) != null) {
				name = zipEntry.getName();
				// Any entry name containing "../" stops the whole extraction with a
				// SecurityException.
				if (name.contains("../")) {
					throw new SecurityException("Invalid zip entry found!");
				}
				if (zipEntry.isDirectory()) {
					// Directory entry names end with "/", which is dropped before mkdirs.
					name = name.substring(0, name.length() - 1);
					new File(dst + File.separator + name).mkdirs();
				} else {
					newFile = new File(dst + File.separator + name);
					// security check: stop extracting when the entry leaves dst
					if (FileUtils.isInDirectory(newFile, new File(dst))) {
						if (!newFile.getParentFile().exists()) {
							newFile.getParentFile().mkdirs();
						}
						newFile.createNewFile();
						try {
							fos = new FileOutputStream(newFile);
							byte[] bytes = new byte[1024];
							int rl = 0;
							// read returns -1 at the end of the current entry, so each file
							// receives only its own bytes, and its stream is closed before the
							// next entry.
							while ((rl = zis.read(bytes)) != -1) {
								fos.write(bytes, 0, rl);
								fos.flush();
							}
						} finally {
							IoUtils.closeQuietly(fos);
						}
					} else {
						break;
					}
				}
			}
		} finally {
			IoUtils.closeQuietly(zis);
		}
	}

}
