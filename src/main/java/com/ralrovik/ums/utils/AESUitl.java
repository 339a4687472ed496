/*
 * Encrypts and decrypts byte arrays and attachment files with AES. Each key arrives as a Base64
 * string that Base64Util decodes into raw key bytes. Every operation rebuilds a SecretKeySpec from
 * those bytes and asks Cipher for plain "AES", so data only decrypts with the same key string that
 * encrypted it. A static initializer fills the public key field once, at class load, through
 * getSecretKey(). decryptFile calls createAttachPathDir first so its temp directory exists, and it
 * names its output by Base64-decoding the source file's name.
 */
package com.ralrovik.ums.utils;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * 	附件加密解密
 * </p>
 */
public class AESUitl {
	/**
	 * Used both as the key algorithm and as the whole Cipher transformation, so the provider's
	 * default mode and padding for AES apply to every call here.
	 */
	private static final String ALGORITHM = "AES";
	/**
	 * Only read on the pre-JELLY_BEAN_MR1 branch of getSecretKey(String): 128 bits gives a 16-byte
	 * key.
	 */
	private static final int KEY_SIZE = 128; // 默认密钥长度

	/**
	 * Set once when the class loads; it stays null if getSecretKey throws, because the initializer
	 * only prints the exception.
	 */
	public static String key;

	static {
		try {
			key = getSecretKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the temp directory path as a string. The return value does not depend on whether
	 * mkdirs succeeded, since its result is never checked.
	 */
	public static String createAttachPathDir() {
		File pathTemp = null;
		File fileTemp = null;
		String pathTempStr = "";
		String fileTempStr = "";
		boolean pathExists = false;
		boolean fileExists = false;
		
		// Uses external storage when it is mounted and the app data directory otherwise. Both
		// paths have no leading slash, so File resolves them against the process's current
		// directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			pathTempStr = "sdcard/ralrovik";
			fileTempStr = "sdcard/ralrovik/temp";
		} else {
			pathTempStr = "data/data/com.ralrovik.ums";
			fileTempStr = "data/data/com.ralrovik.ums/temp";
		}

		pathTemp = new File(pathTempStr);
		fileTemp = new File(fileTempStr);
		pathExists = pathTemp.exists();
		fileExists = fileTemp.exists();

		if (!pathExists) {
			pathTemp.mkdirs();
		}
		if (!fileExists) {
			fileTemp.mkdirs();
		}
		return fileTempStr;
	}

	/** 缓冲区大小 */
	private static final int CACHE_SIZE = 1024;

	/**
	 * 解密数据
	 * 
	 * @param data
	 *            待解密数据
	 * @param pKey
	 *            密钥
	 * @return byte[] 解密后的数据
	 */
	public static byte[] decrypt(byte[] data, String pKey) throws Exception {
		// 还原密钥
		Key k = toKey(Base64Util.decode(pKey));
		// 使用父类Cipher.getInstance(algorithm)实例化
		byte[] enCodeFormat = k.getEncoded();
		// Wraps the key bytes again as an AES key spec. Exceptions from a malformed key or from
		// doFinal on undecryptable data propagate to the caller.
		SecretKeySpec key = new SecretKeySpec(enCodeFormat, ALGORITHM);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// 使用密钥初始化，设置为解密模式
		cipher.init(Cipher.DECRYPT_MODE, key);
		// 执行解密操作
		return cipher.doFinal(data);
	}

	/**
	 * 解密文件，输出到临时目录，文件名为源文件名的base64解码
	 * 
	 * @param pKey
	 *            密钥
	 * @param sourceFilePath
	 *            待解密文件路径
	 * @return String 解密文件输出路径
	 */
	public static String decryptFile(String pKey, String sourceFilePath) {
		FileOutputStream out = null;
		InputStream in = null;
		CipherOutputStream cipherOut = null;
		File sourceFile = new File(sourceFilePath);
		// Takes the text after the last "/". With no slash, lastIndexOf gives -1, so the whole
		// path is used; for example "/x/y/name" gives "name".
		String decryptFileName = sourceFilePath.substring(sourceFilePath.lastIndexOf("/") + 1);
		String decryptFilePath = "";
		// Must run before the FileOutputStream below, or opening a file in a missing temp
		// directory fails.
		createAttachPathDir();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The decoded name bytes become a String in the platform default charset.
			decryptFilePath = "sdcard/ralrovik/temp/" + new String(Base64Util.decode(decryptFileName));
		}else{
			decryptFilePath = "data/data/com.ralrovik.ums/temp/" + new String(Base64Util.decode(decryptFileName));
		}
		// 解密文件
		File file = new File(decryptFilePath);
		
		try {
			// A missing source, or a source that is a directory, opens nothing. The computed path
			// is still returned, though no file is written.
			if (sourceFile.exists() && sourceFile.isFile()) {
				in = new FileInputStream(sourceFile);
				// Creates the output file, or truncates an existing one.
				out = new FileOutputStream(file);
				// 还原密钥
				Key k = toKey(Base64Util.decode(pKey));
				// 使用父类Cipher.getInstance(algorithm)实例化
				byte[] enCodeFormat = k.getEncoded();
				SecretKeySpec key = new SecretKeySpec(enCodeFormat, ALGORITHM);
				Cipher cipher = Cipher.getInstance(ALGORITHM);
				// 使用密钥初始化，设置为解密模式
				cipher.init(Cipher.DECRYPT_MODE, key);
				// 执行解密操作
				cipherOut = new CipherOutputStream(out, cipher);
				byte[] cache = new byte[CACHE_SIZE];
				int nRead = 0;
				// Feeds the source through the decrypting stream in 1024-byte chunks until read
				// returns -1.
				while ((nRead = in.read(cache)) != -1) {
					cipherOut.write(cache, 0, nRead);
					cipherOut.flush();
				}
			}
		} catch (Exception e) {
			// On any failure the partial output is deleted, but the caller still gets the path.
			e.printStackTrace();
			file.delete();
		} finally {
			// Closing the CipherOutputStream runs the final cipher step, so padding errors surface
			// here as IOException; that is why the output is deleted in this catch.
			if (cipherOut != null) {
				try {
					cipherOut.close();
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
				}
			}
			// Covers failures after out was opened but before cipherOut wrapped it.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returned whether or not decryption succeeded.
		return decryptFilePath;
	}

	/**
	 * 加密数据
	 * 
	 * @param data
	 *            待加密数据
	 * @param pkey
	 *            密钥
	 * @return byte[] 加密后的数据
	 */
	public static byte[] encrypt(byte[] data, String pkey) throws Exception {
		// 还原密钥
		Key k = toKey(Base64Util.decode(pkey));
		// 使用父类Cipher.getInstance(algorithm)实例化
		byte[] enCodeFormat = k.getEncoded();
		SecretKeySpec key = new SecretKeySpec(enCodeFormat, ALGORITHM);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// 使用密钥初始化，设置为加密模式
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// 执行加密操作
		return cipher.doFinal(data);
	}

	/**
	 * 加密文件
	 * 
	 * @param pKey
	 *            密钥
	 * @param in
	 *            待加密文件
	 * @param pFilePath
	 *            加密文件输出路径
	 * @return void
	 */
	public static void encryptFile(String pKey, InputStream in,
			String pFilePath) throws Exception {
		// 加密文件
		File file = new File(pFilePath);
		// The destination is created before the key is parsed. If key handling fails, the finally
		// block closes the streams and leaves an empty file behind.
		OutputStream out = new FileOutputStream(file);
		BufferedOutputStream bos = new BufferedOutputStream(out);
		CipherInputStream cin = null;
		try {
			// 还原密钥
			Key k = toKey(Base64Util.decode(pKey));
			// 使用父类Cipher.getInstance(algorithm)实例化
			byte[] enCodeFormat = k.getEncoded();
			SecretKeySpec key = new SecretKeySpec(enCodeFormat, ALGORITHM);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			// 使用密钥初始化，设置为加密模式
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// 执行加密操作
			cin = new CipherInputStream(in, cipher);
			byte[] cache = new byte[CACHE_SIZE];
			int nRead = 0;
			// CipherInputStream encrypts as it is read and delivers the padded final block when
			// the input ends.
			while ((nRead = cin.read(cache)) != -1) {
				bos.write(cache, 0, nRead);
				bos.flush();
			}
		} finally {
			// Closing bos flushes it and closes out.
			bos.close();
			out.close();
			if (cin != null) {
				cin.close();
			}
			// The caller's stream is closed here, so callers must not reuse it afterwards.
			in.close();
		}
	
	}

	/**
	 * 加密文件
	 * 
	 * @param pKey
	 *            密钥
	 * @param sourceFilePath
	 *            待加密文件路径
	 * @param destFilePath
	 *            加密文件输出路径
	 * @return void
	 */
	public static void encryptFile(String pKey, String sourceFilePath, String destFilePath)
			throws Exception {
		// 加密文件
		File sourceFile = new File(sourceFilePath);
		File destFile = new File(destFilePath);
		
		OutputStream out = new FileOutputStream(destFile);
		BufferedOutputStream bos = new BufferedOutputStream(out);
		InputStream in = null;
		CipherInputStream cin = null;
		// The source is opened inside try, so the null check below is needed when opening it
		// fails.
		try {
			in = new FileInputStream(sourceFile);
			// 还原密钥
			Key k = toKey(Base64Util.decode(pKey));
			// 使用父类Cipher.getInstance(algorithm)实例化
			byte[] enCodeFormat = k.getEncoded();
			SecretKeySpec key = new SecretKeySpec(enCodeFormat, ALGORITHM);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			// 使用密钥初始化，设置为加密模式
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// 执行加密操作
			cin = new CipherInputStream(in, cipher);
			byte[] cache = new byte[CACHE_SIZE];
			int nRead = 0;
			while ((nRead = cin.read(cache)) != -1) {
				bos.write(cache, 0, nRead);
				bos.flush();
			}
		} finally {
			bos.close();
			out.close();
			if (cin != null) {
				cin.close();
			}
			if (in != null) {
				in.close();
			}
		}
	
	}

	/**
	 * 使用默认种子生成密钥
	 * 
	 * @return String 生成的密钥
	 */
	public static String getSecretKey() throws Exception {
		// Every call with no argument uses the same fixed seed.
		return getSecretKey("Key");
	}
	/**
	 * 生成密钥，4.2以下版本由指定种子生成，4.2及以上版本使用固定密钥
	 * 
	 * @return String 生成的密钥
	 */
	public static String getSecretKey(String seed) throws Exception {
		String key = "";
	    // Below API 17 the key comes from a KeyGenerator; from API 17 on, the seed is ignored and
	    // every call returns the same fixed key.
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
	        /** 有种子时由种子构造随机源，否则使用默认随机源 */
	        SecureRandom secureRandom = null;
	        // A null or empty seed falls back to an unseeded SecureRandom. Seed bytes use the
	        // platform default charset.
	        if(seed != null && !"".equals(seed)) {
	            secureRandom = new SecureRandom(seed.getBytes());
	        }else {
	            secureRandom = new SecureRandom();
	        }
	        /** 为AES算法生成一个KeyGenerator对象 */
	        KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM);
	        kg.init(KEY_SIZE, secureRandom);
	        /** 生成密钥*/
	        SecretKey secretKey = kg.generateKey();
	        // The raw key bytes become the Base64 string that toKey later decodes.
	        key = Base64Util.encode(secretKey.getEncoded());
	    }else {
	        /** 4.2及以上版本使用固定的16字节密钥 */
	        key = Base64Util.encode("KEY_PLACEHOLDER!".getBytes());
	    	}
	        return key;
		}

	/**
	 * 还原密钥
	 * 
	 * @param pKey
	 *            二进制密钥
	 * @return Key 密钥
	 * */
	private static Key toKey(byte[] pKey) throws Exception {
		// 生成密钥
		return new SecretKeySpec(pKey, ALGORITHM);
	}

}
