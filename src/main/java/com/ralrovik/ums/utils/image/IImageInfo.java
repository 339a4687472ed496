package com.ralrovik.ums.utils.image;

import android.graphics.Bitmap;

/**
 * The key identifies the image when it is removed from the loader, so different images need
 * different keys.
 */
public interface IImageInfo {

	/**取源ID*/
	public String getKey() ;
	
	public String getSnsType();
	
	/**获取默认图片*/
	
	public int getDefaultResourceID();
	/**
	 * 是否能缓存
	 * @return
	 */
	public boolean needCache();
	
	/**
	 * 读取图片方法
	 * @return
	 */
	public Bitmap loadBitmap();
	
	
	/**
	 * 显示图片规则
	 * @return
	 */
	public ImageDecorator getDecorator();

	/**
	 * 能找图片，本地或者在UMS服务器上
	 * @return
	 */
	public boolean needFindImage();
	/**
	 * 显示回调
	 * @return
	 */
	public IImageCallBack getCallback();
	
	/**
	 * 获取图片存储文件名
	 * @return
	 */
	public String getFileName();
	
	/**
	 * 是否需要下载
	 * @return
	 */
	public boolean needDownLoad();
	
	/**
	 * 正在下载
	 * @param downloading
	 */
	public void setDownloading(boolean downloading);
	
	/**
	 * 是否正在下载
	 * @return
	 */
	public boolean isDownloading();
	/**
	 * HeadImageInfo returns 100 dp converted to pixels.
	 */
	public int getMaxSize();
}
