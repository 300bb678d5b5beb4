/*
 * Static formatting helpers: uppercase hex encoding of bytes, date and time strings built with
 * SimpleDateFormat in the default locale and time zone, and readable byte sizes in 1024-based
 * units.
 */
package com.melsavio.util;

import android.content.Context;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FormatUtils {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String bytesToHex(final byte[] bytes) {
		final StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (final byte current : bytes) {
			// Masking before the shift keeps a negative byte's sign-extended bits out, so each
			// nibble is 0 to 15; byte -1 (0xFF) yields "FF".
			final int highNibble = (current & 0xF0) >> 4;
			final int lowNibble = current & 0x0F;
			builder.append(HEX_DIGITS[highNibble]);
			builder.append(HEX_DIGITS[lowNibble]);
		}
		return builder.toString();
	}

	public static String formatMonthDayTime(final Context context, final long when) {
		Date date = new Date(when);
		StringBuilder formatBuilder = new StringBuilder();

		// 月/日 时:分
		formatBuilder.append("MM");
		formatBuilder.append("/");
		formatBuilder.append("dd");

		formatBuilder.append(" ");
		formatBuilder.append("HH:mm");

		// The pattern is "MM/dd HH:mm": month and day, then 24-hour time. A new formatter is made
		// on every call, so none is shared between threads.
		SimpleDateFormat format = new SimpleDateFormat(formatBuilder.toString());
		return "" + format.format(date);
	}

	public static String formatDate(final Context context, final long when) {
		Date date = new Date(when);
		StringBuilder formatBuilder = new StringBuilder();

		// 年/月/日
		formatBuilder.append("yyyy");
		formatBuilder.append("/");
		formatBuilder.append("MM");
		formatBuilder.append("/");
		formatBuilder.append("dd");

		SimpleDateFormat format = new SimpleDateFormat(formatBuilder.toString());
		return "" + format.format(date);
	}

	public static String formatTime(final Context context, final long when) {
		Date date = new Date(when);
		StringBuilder formatBuilder = new StringBuilder();

		// 时:分
		formatBuilder.append("HH:mm");

		SimpleDateFormat format = new SimpleDateFormat(formatBuilder.toString());
		return "" + format.format(date);
	}

	public static String formatSize(long size) {
		return formatSize(size, 2, 1);
	}

	public static String formatSize(long size, int max, int min) {
		// Fraction digits are bounded by min and max, which default to at least one and at most
		// two. Grouping and the decimal separator follow the default locale.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(max);
		nf.setMinimumFractionDigits(min);

		long KB = 1024;
		long MB = KB * 1024;
		long GB = MB * 1024;

		// Each unit applies from 1024 of it. For example, 1536 gives 1536 / 1024 = 1.5, printed
		// "1.5KB". A value of 500 prints "500B" with no fraction formatting, and zero gives a bare
		// "0".
		if (size == 0)
			return "0";
		else if (size < KB)
			return size + "B";
		else if (size < MB)
			return nf.format((double) size / KB) + "KB";
		else if (size < GB)
			return nf.format((double) size / MB) + "MB";
		else
			return nf.format((double) size / GB) + "GB";
	}
}
