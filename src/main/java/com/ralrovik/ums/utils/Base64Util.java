/*
 * Converts between Base64 text, byte arrays, Bitmaps and files, and shrinks images to fit byte
 * limits. Plain Base64 work goes through the Base64 class, and file bytes go through FileUtil.
 * Bitmap helpers compress to PNG or JPEG bytes before encoding, and decode with BitmapFactory. The
 * size-limiting methods measure PNG bytes from bitmapToByteArray and scale each side by 0.7 times
 * the square root of the limit-to-size ratio. getBitmap and getBitmapBase64 read a URL's whole
 * body into memory with IOUtils; getBitmap then decodes it with a sample size from getZoomScale.
 */
package com.ralrovik.ums.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

/**
 * <p>
 * base64字符工具类
 * </p>
 */
public class Base64Util {
	private static final String base64codes = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private static int[] aux = new int[4];

	/**
	 * Evaluated once at class load; concatenating a File with a string yields its path text.
	 */
	public static final String IMAGE_PATH = Environment
			.getExternalStorageDirectory() + "/image/";

	public static final String IMAGE_DEFAULT_TYPE = "jpg";
	public static final String DOT_SPLITE = ".";

	// 图片允许最大20K
	public static final int MAX_FILE_SIZE = 20 * 1024;

	/**
	 * base64字符转换Bitmap对象
	 * 
	 * @param iconBase64
	 *            Bitmap字符串
	 * @return Bitmap
	 */
	public static Bitmap base64StrToBitmap(String iconBase64) {
		Bitmap bitmap1 = null;
		try {
			// Any exception is printed and the method returns null; BitmapFactory also returns
			// null for bytes it cannot decode.
			byte[] bitmapArray = Base64Util.decode(iconBase64);
			bitmap1 = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap1;
	}

	/**
	 * Bitmap转换成base64字符串
	 * 
	 * @param bitmap
	 *            位图
	 * @return String base64字符串
	 */
	public static String bitmapToBase64Str(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 80 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
		byte[] bytes = baos.toByteArray();
		return Base64Util.encode(bytes);
	}

	/**
	 * Bitmap转换成base64字符串
	 * 
	 * @param bitmap
	 *            位图
	 * @return String base64字符串
	 */
	public static String bitmapToBase64StrJPEG(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG is lossy, so quality 80 does trade fidelity for size.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		byte[] bytes = baos.toByteArray();
		return Base64Util.encode(bytes);
	}

	/**
	 * 将Bitmap转换成二进制流
	 * 
	 * @param src
	 *            位图
	 * @return 二进制流
	 */
	public static byte[] bitmapToByteArray(Bitmap src) {
		LogUtil.i("Base64Util", "bitmapToByteArray(Bitmap src)");
		byte[] bitmapBytes = null;
		// A null bitmap yields null, so callers that read .length must pass a real bitmap.
		if (null != src) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			src.compress(Bitmap.CompressFormat.PNG, 100, os);
			bitmapBytes = os.toByteArray();
		}
		return bitmapBytes;
	}

	/**
	 * 将二进制数组（图片）转换成图片
	 * 
	 * @param byteArray
	 *            二进制图片数组
	 * @return Bitmap 图片
	 */
	public static Bitmap byteArrayToBitmap(byte[] byteArray) {
		// byteArray must be non-null, because the log message reads its length.
		LogUtil.i("Base64Util",
				"byteArrayToBitmap(byte[] byteArray),byteArray.length="
						+ byteArray.length);
		return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	}

	/**
	 * 进行图片的压缩
	 * 
	 * @param bitmap
	 *            位图文件
	 * @param maxSize
	 *            图片压缩后最大字节数
	 * @return Bitmap 压缩后的位图
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int maxSize) {
		LogUtil.i(
				"Base64Util",
				"before compressBitmap(Bitmap bitmap, int maxSize) bitmap.size="
						+ bitmapToByteArray(bitmap).length);
		int imgHeight = bitmap.getHeight();
		int imgWidth = bitmap.getWidth();
		double scale = 0.0;
		int lenghtbegin = bitmapToByteArray(bitmap).length;
		// No resize happens when the PNG is already under maxSize. For example, with maxSize 20480
		// and a PNG of 81920 bytes, scale is 0.25 and p is 0.35, so a 1000x800 bitmap becomes
		// 350x280.
		if (maxSize > lenghtbegin) {
			scale = 0;
		} else {
			scale = ((double) (maxSize)) / lenghtbegin;
		}
		Bitmap bm = bitmap;
		if (scale > 0) {
			double p = 0.7 * (Math.sqrt(scale));
			imgHeight = (int) (imgHeight * p);
			imgWidth = (int) (imgWidth * p);

			// Returns a new bitmap and leaves the original unrecycled, so the caller owns both.
			bm = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, false);
			LogUtil.i("Base64Util", "after compressBitmap size=" + lenghtbegin
					+ ",srcWidth=" + imgWidth + ",srcHeight=" + imgHeight
					+ ",bm.size=" + bitmapToByteArray(bm).length + ",ratio="
					+ scale);
		}
		return bm;
	}

	/**
	 * 对图片二进制数组进行图片的压缩
	 * 
	 * @param byteArray
	 *            图片二进制数组
	 * @param maxSize
	 *            图片压缩后最大字节数
	 * @return byte[] 压缩后的图片二进制数组
	 */
	public static byte[] compressBytes(byte[] byteArray, int maxSize) {
		LogUtil.d("Base64Util",
				" compressBytes(byte[] byteArray, int maxSize),byteArray.length= "
						+ byteArray.length);
		int srcHeight;
		int srcWidth;
		double ratio = 0;
		int len = byteArray.length;
		if (len > maxSize) {
			// For example, 100000 bytes with maxSize 20480 gives 4 + 1 = 5. The decoder rounds a
			// non-power-of-two sample size down, so this decodes at 1/4 per side.
			int inSampleSize = byteArray.length / maxSize + 1;
			// 按采样比例解码图片
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (inSampleSize > 0) {
				opts.inSampleSize = inSampleSize;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
					byteArray.length, opts);
			srcHeight = bitmap.getHeight();
			srcWidth = bitmap.getWidth();
			byte[] dstArray = bitmapToByteArray(bitmap);
			int destLength = dstArray.length;
			// Applies the same square-root rule as compressBitmap, measured on the PNG of the
			// downsampled bitmap.
			if (maxSize > destLength) {
				ratio = 0;
			} else {
				ratio = ((double) (maxSize)) / destLength;
			}
			if (ratio > 0) {
				ratio = 0.7 * (Math.sqrt(ratio));
				srcWidth = (int) (srcWidth * ratio);
				srcHeight = (int) (srcHeight * ratio);

				Bitmap bm = Bitmap.createScaledBitmap(bitmap, srcWidth,
						srcHeight, false);
				// Frees the downsampled bitmap once the scaled copy exists.
				bitmap.recycle();
				bitmap = bm;
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Re-encodes only once, so the result can still exceed maxSize.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			byteArray = os.toByteArray();
			bitmap.recycle();
			LogUtil.d("Base64Util",
					" after compressBytes(byte[] byteArray, int maxSize)----> "
							+ byteArray.length);
		}
		// Arrays at or under maxSize come back unchanged.
		return byteArray;
	}

	/**
	 * base64 解码
	 * 
	 * @param stringacod
	 *            需要解码的字符串
	 * @return byte[] 解码后的二进制数组
	 */
	public static byte[] decode(String stringacod) {
		return Base64.decode(stringacod);
	}

	/**
	 * base64 解码，并生成文件
	 * 
	 * @param fileByte
	 *            需要解码的数据
	 * @param fileName
	 *            生成文件路径
	 * @return File 生成的文件
	 */
	public static File decodeFile(byte[] fileByte, String fileName) {
		// The input holds Base64 text as bytes; it is decoded first and the raw bytes are written
		// through FileUtil.
		byte[] array = Base64.decode(fileByte);
		return FileUtil.byteToFile(array, fileName);
	}

	/**
	 * base64 解码，并生成文件
	 * 
	 * @param fileBase
	 *            需要解码的字符串
	 * @param filePath
	 *            生成文件路径
	 * @return File 生成的文件
	 */
	public static File decodeFile(String fileBase, String filePath) {
		byte[] array = decode(fileBase);
		return FileUtil.byteToFile(array, filePath);
	}

	/**
	 * base64 编码
	 * 
	 * @param input
	 *            需要编码的二进制数组
	 * @return String 编码后的字符串
	 */
	public static String encode(byte[] input) {
		// Base64 output is ASCII, so the default charset does not change the text.
		return new String(Base64.encode(input));
	}

	/**
	 * base64 编码文件
	 * 
	 * @param file
	 *            需要编码的文件
	 * @return String 编码后的字符串
	 */
	public static String encodeFile(File file) throws Exception {
		// Reads the whole file into memory before encoding.
		byte[] bytes = FileUtil.fileToByte(file);
		String fileBase64 = Base64Util.encode(bytes);
		return fileBase64;
	}

	/**
	 * 文件转base64字符串
	 * 
	 * @param filePath
	 *            文件路径
	 * @return String base64字符串
	 * @throws Exception
	 */
	public static String fileToBase64Str(String filePath) throws Exception {
		File file = new File(filePath);
		byte[] bytes = FileUtil.fileToByte(file);
		String fileBase64 = Base64Util.encode(bytes);
		return fileBase64;
	}

	/**
	 * 读取网络图片
	 * 
	 * @param url
	 *            图片路径
	 * @return Bitmap
	 */
	public static Bitmap getBitmap(String url) {
		InputStream is = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// Caches are disabled so each call fetches fresh data.
			conn.connect();
			is = conn.getInputStream(); /* 读取数据流 */
			// 进行缩放
			byte[] bs = IOUtils.toByteArray(is);
			LogUtil.e("IOUtils.toByteArray(is)", String.valueOf(url));
			// For example, a 512000-byte body gives 512000 / 102400 = 5, which the decoder rounds
			// down to 4.
			int scale = getZoomScale(bs.length);
			// create the options
			BitmapFactory.Options options = new BitmapFactory.Options();
			// downsize image
			options.inSampleSize = scale;// 图片缩小比例
			Bitmap bm = BitmapFactory.decodeByteArray(bs, 0, bs.length, options);
			// Logs the estimated in-memory size at 4 bytes per pixel.
			LogUtil.e("fileSize", bm.getHeight() * bm.getWidth() * 4 / 1024
					+ "kb");
			return bm;

		} catch (Exception e) {
			// Any network or decode failure returns null; the finally block still closes the
			// stream quietly.
			LogUtil.e("getbitmap error", e.toString());
			e.getStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}
		return null;
	}

	/**
	 * Downloads the same way as getBitmap but returns the raw bytes as Base64, without decoding or
	 * downsizing them.
	 */
	public static String getBitmapBase64(String url) {
		InputStream is = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			is = conn.getInputStream(); /* 读取数据流 */
			byte[] bs = IOUtils.toByteArray(is);
			return encode(bs);
		} catch (Exception e) {
			LogUtil.e("getbitmap error", e.toString());
			e.getStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}
		return null;
	}

	/**
	 * Resize image
	 * 
	 * @param bmpPath
	 *            图片的路径
	 * @param newWidth
	 *            预览Gallery中的图片宽度
	 * @return
	 */
	public static Bitmap getZoomBmp(String bmpPath, int newWidth) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(bmpPath, option);
		if (option.outWidth > newWidth) {
			// Integer division: 1000 / 300 = 3, which the decoder then rounds down to 2.
			int scale = option.outWidth / newWidth;
			option.inSampleSize = scale;
		} else {
			option.inSampleSize = 1;
		}
		option.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(bmpPath, option);
	}

	/**
	 * 计算预览图片的缩放比例 <br>
	 * 思路：首先定义一个最大的文件大小，如果文件大于这个值，就按比例缩放。
	 * 
	 * @return
	 */
	public static int getZoomScale(int fileSize) {

		// Files under 200 KB decode at full size; larger files get fileSize divided by 100 KB, so
		// any scale from here is at least 2 (204800 gives 2).
		if (fileSize < 1024 * 200) {
			return 1;
		}
		int scale = fileSize / (1024 * 100);
		return scale;
	}
}
