/*
 * Fetches an SNS image into a local file with HttpUtil.uploadImg, then decodes that file into the
 * Bitmap returned as the download result.
 */
package com.ralrovik.ums.utils.image;

import android.graphics.Bitmap;

import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.ImageUtil;

public class SnsImageDownloadWorker extends DownloadWorker<Bitmap> {
	private BaseImageInfo imageInfo;
	private Bitmap bitmap;

	public SnsImageDownloadWorker(SnsImageInfo imageInfo) {
		super(imageInfo.getUrl(), ImageLoader.getInstance()
				.getHandler());
		this.imageInfo = imageInfo;
		ImageLoader.getInstance().registerUrl(url, imageInfo);
	}

	@Override
	protected Bitmap download() {
		boolean uploadResult = false;
		String url = imageInfo.getUrl();
		String snsType = imageInfo.getSnsType();
		String FileName = imageInfo.getFileName();
		uploadResult = HttpUtil.uploadImg(url, FileName, snsType);
		// On failure the bitmap field is returned unchanged, which is null unless an earlier run
		// of this worker succeeded.
		if (uploadResult) {		
			bitmap = ImageUtil.getBitmapFromFile(snsType,
					FileName, !imageInfo.needCache());
		}
		return bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}	
}
