/*
 * Compresses a byte array or a file's contents into an in-memory gzip byte array. Both methods
 * write through a GZIPOutputStream into a ByteArrayOutputStream and read the buffer only after
 * closing the gzip stream.
 */
package com.melsavio.compress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	// Compression
	public static byte[] compress(byte[] input) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(input);
		// Closing writes the gzip trailer, so the array must be taken after this call.
		gzip.close();
		return out.toByteArray();
	}

	// Compression
	public static byte[] compress(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);

		// Reads in 512 KB chunks and writes only the len bytes each read returned.
		byte[] buffer = new byte[512 * 1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				gzip.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		gzip.close();
		return out.toByteArray();
	}
}
