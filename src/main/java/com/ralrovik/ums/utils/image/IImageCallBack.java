package com.ralrovik.ums.utils.image;

import android.graphics.Bitmap;

/**
 * The container is passed untyped, so each implementation must know its real type.
 */
public interface IImageCallBack {

	
	/**
	 * 显示图片逻辑回调
	 * @param container 容器
	 * @param mBitmap
	 */
	public void showImage(Object container,Bitmap mBitmap);
	
	/**
	 * 显示默认图片
	 * @param container
	 */
	public void showDefaultImage(Object container,IImageInfo imageInfo);
}
