package com.ralrovik.ums.utils;

/**
 * Searching, cutting and joining byte arrays (for splitting multipart replies).
 */
public class BytesHelper {

	private static boolean matchesAt(byte[] pattern, byte[] src, int at) {
		for (int j = 0; j < pattern.length; j++) {
			if (src[at + j] != pattern[j]) {
				return false;
			}
		}
		return true;
	}

	/** First index of pattern in src, -1 when absent (or either is null or pattern empty). */
	public static int indexof(byte[] pattern, byte[] src) {
		if (pattern == null || src == null || pattern.length == 0) {
			return -1;
		}
		for (int i = 0; i <= src.length - pattern.length; i++) {
			if (matchesAt(pattern, src, i)) {
				return i;
			}
		}
		return -1;
	}

	/** Last index of pattern in src, -1 when absent. */
	public static int lastIndexof(byte[] pattern, byte[] src) {
		if (pattern == null || src == null || pattern.length == 0) {
			return -1;
		}
		for (int i = src.length - pattern.length; i >= 0; i--) {
			if (matchesAt(pattern, src, i)) {
				return i;
			}
		}
		return -1;
	}

	/** length bytes of src from start. */
	public static byte[] cutBytes(byte[] src, int start, int length) {
		byte[] out = new byte[length];
		System.arraycopy(src, start, out, 0, length);
		return out;
	}

	/** first followed by second. */
	public static byte[] addBytes(byte[] first, byte[] second) {
		byte[] out = new byte[first.length + second.length];
		System.arraycopy(first, 0, out, 0, first.length);
		System.arraycopy(second, 0, out, first.length, second.length);
		return out;
	}
}
