/*
 * Hashes a password and its salt into a string, and checks a stored hash against a fresh one.
 * encodePassword joins the two through the inherited mergePasswordAndSalt and digests the UTF-8
 * bytes with a new MessageDigest of the configured algorithm. It writes the result as Base64 when
 * the inherited flag is set, else as lower-case hex. isPasswordValid recomputes that string and
 * compares it with the stored one.
 */
package com.ralrovik.ums.utils.security;

import com.ralrovik.ums.utils.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes "password{salt}" with a MessageDigest algorithm (e.g. "MD5") into lower-case hex, or
 * Base64 when setEncodeHashAsBase64(true).
 */
public class MessageDigestPasswordEncoder extends BaseDigestPasswordEncoder {

	private final String algorithm;

	public MessageDigestPasswordEncoder(String algorithm) {
		this.algorithm = algorithm;
		// The digest is looked up here only so that an unknown algorithm name fails at
		// construction with IllegalArgumentException; the instance is thrown away.
		getMessageDigest();
	}

	private MessageDigest getMessageDigest() {
		try {
			// getInstance returns a new object on each call, so concurrent encodes never share
			// digest state.
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("No such algorithm [" + algorithm + "]");
		}
	}

	public String encodePassword(String rawPass, Object salt) throws DataAccessException {
		String merged = mergePasswordAndSalt(rawPass, salt);
		byte[] digest;
		try {
			digest = getMessageDigest().digest(merged.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new DataAccessException("UTF-8 not supported", e);
		}
		if (isEncodeHashAsBase64()) {
			return new String(Base64.encode(digest));
		}
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// The high nibble comes first, and the & 0xF mask drops the sign bits that >> 4 copies
			// in; byte -1 (0xFF) gives "ff" and 0x0A gives "0a".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	public boolean isPasswordValid(String encPass, String rawPass, Object salt)
			throws DataAccessException {
		// This is an exact, case-sensitive string match, and a null stored hash returns false
		// without hashing.
		return encPass != null && encPass.equals(encodePassword(rawPass, salt));
	}
}
