package com.ralrovik.ums.utils;

import android.content.Context;
import android.provider.Settings;

import com.ralrovik.ums.RalroVikDroid;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Local obscuring of stored secrets (the saved login password): AES/CBC with a key derived from
 * the package name and the device's ANDROID_ID, a random IV in front of the ciphertext, and the
 * whole as Base64 text. Only this device can read it back.
 */
public class AESCrypto {

	private static final String MODE = "AES/CBC/PKCS5Padding";

	private static final int IV_LENGTH = 16;

	private static SecretKeySpec key() throws Exception {
		Context context = RalroVikDroid.getContext();
		String seed = "";
		if (context != null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			seed = context.getPackageName() + ":" + (androidId == null ? "" : androidId);
		}
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}

	public static String encrypt(String plain) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(MODE);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(plain.getBytes("UTF-8"));
		byte[] out = BytesHelper.addBytes(iv, enc);
		return new String(Base64.encode(out), "US-ASCII");
	}

	public static String decrypt(String encrypted) throws Exception {
		byte[] data = Base64.decode(encrypted);
		Cipher cipher = Cipher.getInstance(MODE);
		cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(plain, "UTF-8");
	}
}
