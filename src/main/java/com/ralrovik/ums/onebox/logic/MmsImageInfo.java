/*
 * Describes one image for the shared image framework, keyed and read by its local file path, with
 * its maximum size set from 100 dp. When the file gives no bitmap and a user id is set, loadBitmap
 * queues a background download through MmsImageDownloadWorker and returns null for now. Contact
 * cards, type "vcf", never download; they use a contact placeholder and get a decorator. The image
 * can also be turned into an Activity record typed "mms".
 */
package com.ralrovik.ums.onebox.logic;

import android.graphics.Bitmap;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.BaseImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.MmsImageDownloadWorker;
import com.ralrovik.ums.utils.image.ResourceDownloader;
import com.ralrovik.ums.utils.transport.sns.model.Activity;

public class MmsImageInfo extends BaseImageInfo {

	/**
	 * Computed once when the class loads, so the application context must exist before this class
	 * is first used.
	 */
	private static final int LIST_MAX_SIZE = ImageUtil.dip2px(RalroVikDroid.getContext(), 100.0F);

	private String filepath;

	private boolean hasNeedCache = true;

	private boolean hasNeedDownload = true;
	
	private int audioState = 23;
	

	public MmsImageInfo(String filepath, String usid, String snsType) {
		this.filepath = filepath;
		this.userId = usid;
		this.snsType = snsType;
		setMaxSize(LIST_MAX_SIZE);
		if ("vcf".equals(this.snsType))
			setDecorator(ImageDecorator.ImageDecorator);
	}

	@Override
	public String getKey() {
		// The key is the file path, computed on first use and cached; a null path leaves key null,
		// so the check repeats on each call.
		if (key == null) {
			key = filepath;
		}
		return key;
	}

	@Override
	public int getDefaultResourceID() {
		return "vcf".equals(snsType) ? R.drawable.rcs_default_contact_icon
				: R.drawable.sns_img_default;
	}

	@Override
	public boolean needCache() {
		return hasNeedCache;
	}

	@Override
	public Bitmap loadBitmap() {

		Bitmap bm = ImageUtil.getBitmapFromFile(getFileName());

		if (!"vcf".equals(snsType) && bm == null
				&& !StringUtil.isNullOrEmpty(userId)) {
			// Marked as downloading before the worker is handed to the shared downloader, so the
			// image framework can tell a pending download from a missing image.
			setDownloading(true);
			MmsImageDownloadWorker worker = new MmsImageDownloadWorker(this);
			ResourceDownloader.singleton.download(worker);
		}
		return bm;
	}

	@Override
	public String getFileName() {
		return filepath;
	}

	@Override
	public boolean needDownLoad() {
		return hasNeedDownload;
	}

	public boolean isNeedCache() {
		return hasNeedCache;
	}

	public void setNeedCache(boolean hasNeedCache) {
		this.hasNeedCache = hasNeedCache;
	}

	public Activity toActivity() {

		// Only the type and the local path, stored as the id, are filled in.
		Activity feed = new Activity();

		// 操作类型
		feed.setSnsType("mms");
		// 本地路径
		feed.setId(filepath);

		return feed;
	}
	public int getAudioState() {
		return audioState;
	}

	public void setAudioState(int audioState) {
		this.audioState = audioState;
	}
}
