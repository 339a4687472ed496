package com.ralrovik.ums.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes and the reply decryption of the AAS protocol. Hashes are of the UTF-8 bytes and come out
 * as lower-case hex. An encrypted AAS reply is Base64 of AES/ECB/PKCS5Padding ciphertext under the
 * UTF-8 bytes of a 16-character key (the first 16 hex digits of SHA256_Encode of the password or
 * code).
 */
public class DecodeUtil {

	private static final String TAG = "DecodeUtil";

	private static final String AES_MODE = "AES/ECB/PKCS5Padding";

	private static String digestHex(String algorithm, String str) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] hash = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** SHA-256 of the text as 64 lower-case hex digits. */
	public static String SHA256_Encode(String str) {
		return digestHex("SHA-256", str);
	}

	/** MD5 of the text as 32 lower-case hex digits. */
	public static String MD5(String str) {
		return digestHex("MD5", str);
	}

	/**
	 * Decrypts a Base64 AES reply with the 16-character key; on failure the data comes back
	 * unchanged (and then fails to parse as a reply).
	 */
	public static String decryptAES(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance(AES_MODE);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			byte[] plain = cipher.doFinal(Base64.decode(data.trim()));
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			LogUtil.e(TAG, "decryptAES failed", e);
			return data;
		}
	}
}
