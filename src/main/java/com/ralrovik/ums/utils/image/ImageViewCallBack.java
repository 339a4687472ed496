/*
 * Shared callback that treats the view as an ImageView: a null bitmap leaves the current image,
 * and showDefaultImage sets the info's default resource ID.
 */
package com.ralrovik.ums.utils.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * 共用的加载回调接口
 */
public class ImageViewCallBack implements IImageCallBack  , Serializable{
	@Override
	public void showImage(Object view, Bitmap bitmap) {
		if(bitmap != null){
			ImageView imageView = (ImageView) view;
			imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void showDefaultImage(Object view, IImageInfo info) {
		ImageView imageView = (ImageView) view;
		imageView.setImageResource(info.getDefaultResourceID());
	}

}
