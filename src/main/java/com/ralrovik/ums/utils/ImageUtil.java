package com.ralrovik.ums.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.ImageView;

import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;

/**
 * Bitmap helpers: sizes, scaling, rounded corners, the head image files and photo cropping.
 */
public class ImageUtil {

	/** Options for decoding stored contact photos. */
	public static final BitmapFactory.Options DECODE_OPT = new BitmapFactory.Options();

	/** Default corner radius in pixels of getRoundedCornerBitmap. */
	private static final float DEFAULT_ROUND = 5f;

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(Context context, int dpValue) {
		return dip2px(context, (float) dpValue);
	}

	/**
	 * File name of a friend's head image: the id with the characters a file name can't hold
	 * replaced by "_". The type only names the folder (see getBitmapFromFile).
	 */
	public static String convertThirdFriendIdToFileName(String type, String id) {
		if (id == null) {
			return null;
		}
		return id.replaceAll("[/\\\\:*?\"<>|]", "_");
	}

	/** Head image file of the given type, from sdcard/ralrovik/.head_image/type or the data path. */
	public static Bitmap getBitmapFromFile(String type, String fileName) {
		return SnsHeadPhotoManager.getBitmapFromFile(type, fileName);
	}

	/**
	 * As getBitmapFromFile(type, fileName). With notCached the image is an uncached (large)
	 * one and is decoded as is.
	 */
	public static Bitmap getBitmapFromFile(String type, String fileName, boolean notCached) {
		return getBitmapFromFile(type, fileName);
	}

	/** Decodes a file by its path; null when it is missing or not an image. */
	public static Bitmap getBitmapFromFile(String filePath) {
		if (filePath == null || !new java.io.File(filePath).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(filePath);
	}

	/** Path of a new file of the given type in that type's image folder. */
	public static String getFileNameByType(String type, String fileName) {
		String dir = SnsHeadPhotoManager.createHeadImgPathDir(type);
		return dir == null ? fileName : dir + "/" + fileName;
	}

	/** Scales a bitmap down, keeping its aspect, so that its longer side is at most maxSize. */
	public static Bitmap getThumbnailToBitmap(Bitmap bitmap, int maxSize) {
		if (bitmap == null || maxSize <= 0) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longer = Math.max(w, h);
		if (longer <= maxSize) {
			return bitmap;
		}
		float scale = (float) maxSize / longer;
		int nw = Math.max(1, Math.round(w * scale));
		int nh = Math.max(1, Math.round(h * scale));
		return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
	}

	/** Decodes an image file (path or file:// uri) as a thumbnail of at most maxSize. */
	public static Bitmap getThumbnailToBitmap(String path, int maxSize) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = Uri.parse(path).getPath();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (maxSize > 0 && Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return getThumbnailToBitmap(BitmapFactory.decodeFile(path, opts), maxSize);
	}

	/** Scales a bitmap to the given width and height. */
	public static Bitmap PicZoom(Bitmap bmp, int width, int height) {
		if (bmp == null || width <= 0 || height <= 0) {
			return bmp;
		}
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/** A copy of the bitmap at width x height with corners rounded by round pixels. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int width, int height, float round) {
		if (bitmap == null) {
			return null;
		}
		if (width <= 0 || height <= 0) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect dst = new Rect(0, 0, width, height);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(dst), round, round, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, paint);
		return output;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		return getRoundedCornerBitmap(bitmap, 0, 0, DEFAULT_ROUND);
	}

	/** Applies a decorator: its size and corner radius. */
	public static Bitmap decorateBitmap(Bitmap bitmap, ImageDecorator decorator) {
		if (bitmap == null || decorator == null) {
			return bitmap;
		}
		return getRoundedCornerBitmap(bitmap, decorator.getWidth(), decorator.getHeight(),
				decorator.getRote());
	}

	/** Shows a rounded copy of the bitmap at width x height in the view. */
	public static void decorateImageView(Bitmap bitmap, int width, int height, int round,
			ImageView view) {
		if (view == null || bitmap == null) {
			return;
		}
		view.setImageBitmap(getRoundedCornerBitmap(bitmap, width, height, round));
	}

	/** Starts the system crop screen on a photo; the cropped bitmap returns in the "data" extra. */
	public static void startPhotoZoom(Uri uri, int requestCode, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}
}
