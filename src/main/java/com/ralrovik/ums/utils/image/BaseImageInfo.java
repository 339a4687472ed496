package com.ralrovik.ums.utils.image;

import java.io.Serializable;

/**
 * Common state of the image descriptions (HeadImageInfo, SnsImageInfo, MmsImageInfo): the cache
 * key, user id, sns type and url, how the image is decorated and shown, and the download flag.
 * The callback defaults to an ImageViewCallBack, since ImageLoader calls it without a null check.
 */
public abstract class BaseImageInfo implements IImageInfo, Serializable {

	protected String key;

	protected String userId;

	protected String snsType;

	protected String url;

	private ImageDecorator decorator;

	private IImageCallBack callback = new ImageViewCallBack();

	/** No scaling unless a subclass sets a smaller size. */
	private int maxSize = Integer.MAX_VALUE;

	private boolean downloading;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getSnsType() {
		return snsType;
	}

	public void setSnsType(String snsType) {
		this.snsType = snsType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public ImageDecorator getDecorator() {
		return decorator;
	}

	public void setDecorator(ImageDecorator decorator) {
		this.decorator = decorator;
	}

	@Override
	public IImageCallBack getCallback() {
		return callback;
	}

	public void setCallback(IImageCallBack callback) {
		this.callback = callback;
	}

	@Override
	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public boolean needFindImage() {
		return true;
	}

	@Override
	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	@Override
	public boolean isDownloading() {
		return downloading;
	}
}
