package com.ralrovik.ums.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: reading and writing files, attachment folders and file types by extension.
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	private static final String[] PICTURE = { "jpg", "jpeg", "png", "gif", "bmp" };

	private static final String[] SNS_PICTURE = { "jpg", "jpeg", "png", "gif" };

	private static final String[] AUDIO = { "amr", "m4a", "mp3", "mid", "xmf", "ogg", "wav", "aac", "3ga" };

	private static final String[] VIDEO = { "3gp", "mp4", "avi", "wmv", "mov", "mkv" };

	/** Attachment kinds the app shows itself (see getPathType). */
	private static final String[] RUN_TYPE = { "image", "audio", "video", "text", "vcf" };

	/** Longer side of a compressed picture, and its JPEG quality. */
	private static final int COMPRESS_SIZE = 1024;
	private static final int COMPRESS_QUALITY = 80;

	/** Lower-case extension of a path or name, "" when it has none. */
	private static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < slash) {
			return "";
		}
		return path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
	}

	private static boolean hasExtension(String path, String[] extensions) {
		String ext = getExtension(path);
		for (String e : extensions) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPictureType(String path) {
		return hasExtension(path, PICTURE);
	}

	public static boolean isSnsPictureType(String path) {
		return hasExtension(path, SNS_PICTURE);
	}

	public static boolean isAudioType(String path) {
		return hasExtension(path, AUDIO);
	}

	public static boolean isVideoType(String path) {
		return hasExtension(path, VIDEO);
	}

	/** True for an attachment kind the app shows itself; other files are opened outside. */
	public static boolean isRunType(String type) {
		for (String t : RUN_TYPE) {
			if (t.equals(type)) {
				return true;
			}
		}
		return false;
	}

	/** True when size (bytes) is within limit (bytes). */
	public static boolean isLimitFileSize(long limit, long size) {
		return size <= limit;
	}

	/**
	 * Attachment kind of a path: "image", "audio", "video", "text" (txt), "vcf", or the
	 * extension itself for other files.
	 */
	public static String getPathType(String path) {
		String ext = getExtension(path);
		if (isPictureType(path)) {
			return "image";
		} else if (isAudioType(path)) {
			return "audio";
		} else if (isVideoType(path)) {
			return "video";
		} else if ("txt".equals(ext)) {
			return "text";
		}
		return ext;
	}

	/** Attachment type code of an e-mail attachment: 1 image, 2 audio, 3 video, 12 vCard, 0 other. */
	public static int getFileTypeToSendEmail(String path) {
		String type = getPathType(path);
		if ("image".equals(type)) {
			return 1;
		} else if ("audio".equals(type)) {
			return 2;
		} else if ("video".equals(type)) {
			return 3;
		} else if ("vcf".equals(type)) {
			return 12;
		}
		return 0;
	}

	/** MIME type for opening a file, "type/*" where only the kind is known. */
	public static String getMIMEType(File file) {
		String type = getPathType(file.getName());
		String ext = getExtension(file.getName());
		if ("image".equals(type) || "audio".equals(type) || "video".equals(type)) {
			return type + "/*";
		} else if ("text".equals(type)) {
			return "text/plain";
		} else if ("vcf".equals(ext)) {
			return "text/x-vcard";
		} else if ("apk".equals(ext)) {
			return "application/vnd.android.package-archive";
		}
		return "*/*";
	}

	/** Makes the attachment folder (sdcard/ralrovik/file, or the data folder); true when it exists. */
	public static boolean createAttachPathDir() {
		String dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = "sdcard/ralrovik/file";
		} else {
			dir = "data/data/com.ralrovik.ums/file";
		}
		File file = new File(dir);
		return file.exists() || file.mkdirs();
	}

	/** The camera's folder (DCIM), made when missing. */
	public static String getDcimStorgeDir() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/** The path itself when no file is there, else the path with "(n)" before its extension. */
	public static String getNewFilePath(String path) {
		if (!new File(path).exists()) {
			return path;
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		String base = dot > slash ? path.substring(0, dot) : path;
		String ext = dot > slash ? path.substring(dot) : "";
		int n = 1;
		String candidate;
		do {
			candidate = base + "(" + n++ + ")" + ext;
		} while (new File(candidate).exists());
		return candidate;
	}

	/** Writes bytes to a file, making its folder; null on failure. */
	public static File byteToFile(byte[] bytes, String filePath) {
		if (bytes == null || filePath == null) {
			return null;
		}
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			os.write(bytes);
			return file;
		} catch (IOException e) {
			LogUtil.e(TAG, "byteToFile", e);
			return null;
		} finally {
			close(os);
		}
	}

	public static byte[] fileToByte(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			return readAll(is);
		} finally {
			close(is);
		}
	}

	/** The file's text (UTF-8), null when it can't be read. */
	public static String fileToStr(String filePath) {
		if (filePath == null) {
			return null;
		}
		try {
			return new String(fileToByte(new File(filePath)), "UTF-8");
		} catch (IOException e) {
			LogUtil.e(TAG, "fileToStr", e);
			return null;
		}
	}

	/** Writes text (UTF-8) to a file. */
	public static File strToFile(String str, String filePath) {
		try {
			return byteToFile(str == null ? new byte[0] : str.getBytes("UTF-8"), filePath);
		} catch (IOException e) {
			return null;
		}
	}

	/** Copies a stream into a file and closes the stream. */
	public static void saveFile(InputStream is, String filePath) throws IOException {
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
		} finally {
			close(os);
			close(is);
		}
	}

	/**
	 * Saves a smaller JPEG copy of a picture (longer side at most 1024) next to the app's feed
	 * files and returns its path; the original path when it can't be decoded.
	 */
	public static String imageCompressionAndSave(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= COMPRESS_SIZE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null) {
			return filePath;
		}
		bitmap = ImageUtil.getThumbnailToBitmap(bitmap, COMPRESS_SIZE);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, bos);
		String dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? "sdcard/ralrovik/save" : "data/data/com.ralrovik.ums/save";
		File out = byteToFile(bos.toByteArray(), dir + "/compress_" + System.currentTimeMillis() + ".jpg");
		return out == null ? filePath : out.getPath();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
