/*
 * Reads, writes and deletes whole text files as UTF-8. Streams are closed in finally blocks even
 * when an IO error is thrown.
 */
package cn.solretec.healthmanager.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文本文件的读写与删除（UTF-8）
 */
public class FileUtils {

	public static String readTextFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// All bytes are collected before decoding, so a multi-byte character split across two
			// 4096-byte reads still decodes correctly.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void writeTextFile(File file, String text) throws IOException {
		// Opening without append truncates an existing file, so the text replaces its old
		// contents.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static boolean deleteFile(File file) {
		// Returns false both when the file is absent and when deletion fails.
		return file.exists() && file.delete();
	}
}
