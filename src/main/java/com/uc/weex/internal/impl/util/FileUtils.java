/*
 * File helpers used by the bundle code: a containment check on canonical paths, an existence
 * check, recursive delete, whole-file read, truncating write, and directory creation that picks a
 * numbered name when a plain file blocks the path. createUniqueDir handles parents first and
 * resolves each component through resolveDirectoryPath, which relies on nextAvailableName to
 * produce names like "dir(1)" and "dir(2)". Errors are mostly turned into false or null results
 * instead of exceptions.
 */
package com.uc.weex.internal.impl.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件工具类
 */
public final class FileUtils {

	public static boolean isInDirectory(File file, File dir) {
		boolean contains = false;
		try {
			// Canonical paths resolve ".." and symbolic links first, so "/data/apps/../x" does not
			// count as inside "/data/apps".
			String filePath = file.getCanonicalPath();
			String dirPath = dir.getCanonicalPath();
			// The trailing slash keeps a sibling with a shared prefix out; e.g. "/data/apps2/x" is
			// not inside "/data/apps".
			if (!dirPath.endsWith("/")) {
				dirPath += "/";
			}
			contains = filePath.startsWith(dirPath);
		} catch (IOException e) {
			contains = false;
		}
		return contains;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param path
	 *            文件路径，可以为空
	 */
	public static boolean fileExists(final String path) {
		boolean result = false;
		// A null or empty path returns false without touching the file system.
		if (!TextUtils.isEmpty(path)) {
			try {
				File file = new File(path);
				result = file.exists();
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	public static boolean deletePath(String path) {
		File f = new File(path);
		return deleteRecursive(f);
	}

	private static boolean deleteRecursive(File path) {
		boolean ret = false;
		// Children are deleted depth first; the first failed child ends the walk with false and
		// leaves the remaining children and the directory itself in place.
		if (path.isDirectory()) {
			String[] fList = path.list();
			if (fList != null && fList.length > 0) {
				for (int i = 0; i < fList.length; i++) {
					if (!deleteRecursive(new File(path, fList[i]))) {
						return ret;
					}
				}
			}
		}
		try {
			// Plain files and emptied directories are deleted here; a missing path yields false
			// from delete.
			ret = path.delete();
		} catch (Throwable ignore) {
			ret = false;
		}
		return ret;
	}

	public static byte[] readFileBytes(File path) {
		InputStream is = null;
		byte[] result = null;
		try {
			// A missing file gives null, the same as a read error, so callers cannot tell the two
			// apart.
			if (path.exists()) {
				is = new FileInputStream(path);
				result = IoUtils.readAllBytes(is);
			}
		} catch (Exception e) {
			result = null;
		} finally {
			IoUtils.closeQuietly(is);
		}
		return result;
	}

	/**
	 * 把 data 写入文件，文件原内容被清空。 <br>
	 * 此方法方式同步阻塞。
	 * 
	 * @param filePath
	 *            文件
	 * @param headerBytes
	 *            未使用
	 * @param data
	 *            写入文件内容
	 * @param offset
	 *            data中写入的起始位置
	 * @param count
	 *            data写入的长度
	 * @param append
	 *            未使用
	 * @return 写入成功时返回 <code>true</code>
	 * @throws IOException
	 *             写入失败
	 */
	private static boolean writeBytesToFile(File filePath, byte[] headerBytes, byte[] data, int offset, int count,
			boolean append) throws IOException {
		FileOutputStream os = null;
		try {
			// FileOutputStream without append truncates existing content; open and write errors
			// propagate to writeFile, while close errors are swallowed.
			os = new FileOutputStream(filePath);
			os.write(data, offset, count);
			os.flush();
		} finally {
			IoUtils.closeQuietly(os);
		}
		return true;
	}

	/**
	 * 写入文件。 <br>
	 * 此方法方式同步阻塞。
	 * 
	 * @param filePath
	 *            文件
	 * @param data
	 *            写入文件内容
	 * @param offset
	 *            未使用，总是从 data 的起始位置写入
	 * @param count
	 *            data写入的长度
	 * @return <code>true</code>：写入成功；<code>false</code>：写入失败
	 */
	public static boolean writeFile(final File filePath, final byte[] data, int offset, int count) {
		boolean result = false;
		try {
			result = writeBytesToFile(filePath, null, data, 0, count, false);
		} catch (FileNotFoundException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	/**
	 * 按路径逐级创建目录，遇到同名文件时改用带序号的名字
	 * 
	 * @param dirPath
	 *            目录路径
	 * @return 实际的目录路径
	 */
	public static String createUniqueDir(String dirPath) {
		File f = new File(dirPath);
		// An existing directory is returned unchanged; otherwise the parent is made first,
		// recursively, and its possibly renamed path becomes the base.
		if (!f.isDirectory()) {
			String parentDir = f.getParent();
			if (!TextUtils.isEmpty(parentDir)) {
				dirPath = createUniqueDir(parentDir);
			} else {
				dirPath = "";
			}
			String name = f.getName();
			if (!TextUtils.isEmpty(name)) {
				// A base of "/" already ends with the separator, so only longer bases get one
				// appended; an empty base, when there is no parent, leaves a relative name.
				if (dirPath.length() > 1) {
					dirPath = StringUtils.joinNonEmpty(dirPath, "/");
				}
				// e.g. base "/a" and name "b" give "/a/b", which resolveDirectoryPath turns into
				// "/a/b(1)" if "/a/b" is a regular file.
				String tempDirPath = StringUtils.joinNonEmpty(dirPath, name);
				dirPath = resolveDirectoryPath(tempDirPath);
			}
		}
		return dirPath;
	}

	private static String resolveDirectoryPath(String path) {
		String result = path;
		// The loop repeats only while the candidate exists as a file, and each round bumps the
		// number.
		for (;;) {
			File file = new File(result);
			if (file.exists()) {
				if (file.isDirectory()) {
					break;
				} else {
					result = nextAvailableName(result);
				}
			} else {
				File dir = new File(result);
				boolean success = dir.mkdir();
				// After a failed mkdir, one numbered alternative is tried; if that also fails and
				// is not a directory, the original path is returned even though it was not
				// created.
				if (!success) {
					dir.delete();
					String nextPath = nextAvailableName(result);
					File nextDir = new File(nextPath);
					if (!nextDir.exists()) {
						success = nextDir.mkdir();
					}
					if (success || (nextDir.exists() && nextDir.isDirectory())) {
						result = nextPath;
					}
				}
				break;
			}
		}
		return result;
	}

	private static String nextAvailableName(String filePath) {
		String result;
		try {
			// A trailing separator is removed so the suffix lands on the name itself.
			if (filePath.endsWith(File.separator)) {
				filePath = filePath.substring(0, filePath.length() - 1);
			}
			// Only a number in parentheses at the very end counts: "dir(3)" becomes "dir(4)",
			// while "dir" becomes "dir(1)".
			String regex = "\\((\\d+)\\)$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(filePath);
			if (matcher.find()) {
				String dupStr = matcher.group(1);
				int dup = Integer.parseInt(dupStr);
				dup += 1;
				// 只替换末尾括号中的序号
				result = filePath.substring(0, matcher.start(1)) + String.valueOf(dup)
						+ filePath.substring(matcher.end(1));
			} else {
				result = StringUtils.joinNonEmpty(filePath, "(1)");
			}
		} catch (Exception e) {
			// Any exception, such as a count too large for int, yields just "(1)" with no
			// directory part.
			result = StringUtils.joinNonEmpty("", "(1)");
		}
		return result;
	}

}
