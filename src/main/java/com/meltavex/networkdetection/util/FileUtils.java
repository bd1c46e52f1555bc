package com.meltavex.networkdetection.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: copy, read as text, delete.
 */
public class FileUtils {

	/**
	 * Copies src to dst, creating dst's directory; returns false when src is missing or the copy
	 * fails.
	 */
	public static boolean copyFile(String src, String dst) {
		File srcFile = new File(src);
		// False both for a missing path and for a directory.
		if (!srcFile.isFile()) {
			return false;
		}
		File dstFile = new File(dst);
		if (dstFile.getParentFile() != null) {
			// A failed mkdirs shows up as the FileOutputStream's exception, which returns false.
			dstFile.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcFile);
			// An existing dst is truncated, not appended to.
			out = new FileOutputStream(dstFile);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			// Closing happens in finally. An error while closing is only printed and does not
			// change the result.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Returns the file's text as UTF-8, or null when it cannot be read.
	 */
	public static String readFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// The whole file is held in memory before decoding.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Deletes the file name in dir, or dir itself when name is empty; a directory is deleted with
	 * everything in it.
	 */
	public static boolean deleteFile(String dir, String name) {
		// A null or empty name deletes dir itself, with everything in it.
		File file = (name == null || name.length() == 0) ? new File(dir) : new File(dir, name);
		return delete(file);
	}

	private static boolean delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Results of the children are ignored. A leftover child makes the final delete
					// of the directory return false.
					delete(child);
				}
			}
		}
		// Also false when the file did not exist.
		return file.delete();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
