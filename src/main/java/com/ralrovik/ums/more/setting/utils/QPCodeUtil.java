/*
 * Turns quoted-printable text back into a string in one pass over its UTF-8 bytes. Decoded and
 * plain bytes go into a buffer, and that buffer is read back as UTF-8.
 */
package com.ralrovik.ums.more.setting.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Quoted-printable decoding (RFC 2045): "=XX" is a byte in hex, "=" at a line end is a soft break.
 */
public class QPCodeUtil {

	public static String qpDecoding(String str) {
		if (str == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bytes;
		try {
			bytes = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = str.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			if (b == '=') {
				// A soft break drops the '=' together with the CR, LF or CRLF that follows it.
				if (i + 1 < bytes.length && (bytes[i + 1] == '\r' || bytes[i + 1] == '\n')) {
					i++;
					if (bytes[i] == '\r' && i + 1 < bytes.length && bytes[i + 1] == '\n') {
						i++;
					}
				} else if (i + 2 < bytes.length) {
					int hi = Character.digit((char) bytes[i + 1], 16);
					int lo = Character.digit((char) bytes[i + 2], 16);
					// Anything but two hex digits keeps the '=' as a literal, so "=ZZ" stays as it
					// is, "caf=C3=A9" gives "café", and "=4" at the very end stays.
					if (hi >= 0 && lo >= 0) {
						out.write((hi << 4) + lo);
						i += 2;
					} else {
						out.write(b);
					}
				} else {
					out.write(b);
				}
			} else {
				out.write(b);
			}
		}
		try {
			return out.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return out.toString();
		}
	}
}
