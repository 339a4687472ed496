/*
 * Head image holder that only returns the one ImageView it was built with.
 */
package com.ralrovik.ums.base;

import android.widget.ImageView;

public class SimpleHeadImageHolder implements IHeadImageHolder{
	private ImageView imageView;
	
	public SimpleHeadImageHolder(ImageView imageView){
		this.imageView = imageView;
	}
	
	public ImageView getHeadImage() {
		return imageView;
	}

}
