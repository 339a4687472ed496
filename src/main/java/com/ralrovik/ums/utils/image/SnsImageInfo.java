/*
 * Describes one SNS image: its file name and key come from user id and id, and loadBitmap reads
 * the stored file or, when it is missing, starts an SnsImageDownloadWorker through
 * ResourceDownloader.
 */
package com.ralrovik.ums.utils.image;

import android.graphics.Bitmap;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.StringUtil;

public class SnsImageInfo extends BaseImageInfo {
    private String id;
    private boolean needCache=true;
    private boolean needDownload=true;
    
    /**
     * Computed once when the class loads, so the application context must already be available
     * then.
     */
    private static final int LIST_MAX_SIZE = ImageUtil.dip2px(RalroVikDroid.getContext(),100);

	public SnsImageInfo() {
	}

	public SnsImageInfo(String id, String userId, String snsType,
			String url) {
		this.id = id;
		this.userId = userId;
		this.snsType = snsType;
		this.url = url;
		this.setMaxSize(LIST_MAX_SIZE);
	}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int getDefaultResourceID() {
        return R.drawable.sns_img_default;
    }

    @Override
    public boolean needCache() {
        return needCache;
    }
    
    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }

    @Override
    public boolean needDownLoad() {
        return needDownload;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }

    @Override
    public String getKey() {
        // Cached on the first call, so a later setId does not change it. For snsType "tw", user
        // "u1" and id "42" the key is "twu1_42".
        if (key == null)
            key = snsType + getFileName();
        return key;
    }

    @Override
    public Bitmap loadBitmap() {
        String fileName = getFileName();
        Bitmap bitmap = ImageUtil.getBitmapFromFile(snsType, fileName, !needCache);
        // When a download starts this still returns null at once; the bitmap is produced later by
        // the worker.
        if(bitmap == null&& !StringUtil.isNullOrEmpty(url)) {
            setDownloading(true);
            SnsImageDownloadWorker worker = new SnsImageDownloadWorker(this);
            ResourceDownloader.singleton.download(worker);
        }
        return bitmap;
    }
    public Bitmap loadBitmapMMS(){
    	String fileName = getFileName();
    	return ImageUtil.getBitmapFromFile(fileName);
    }

    @Override
    public String getFileName() {
        // An empty user id drops the prefix, so user "" with id "42" gives "42".
        String fileName = StringUtil.isNullOrEmpty(userId) ? "" : userId+"_";
        fileName += id;
        return fileName;
    }

}
