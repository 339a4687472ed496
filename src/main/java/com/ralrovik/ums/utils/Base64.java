package com.ralrovik.ums.utils;

/**
 * Base64 of byte arrays (standard alphabet, padded, no line breaks). Decoding skips line breaks
 * and other characters outside the alphabet.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
