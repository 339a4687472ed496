/*
 * Lets a row holder expose the ImageView that shows a head image.
 */
package com.ralrovik.ums.base;

import android.widget.ImageView;

public interface IHeadImageHolder {
	public ImageView getHeadImage();
}
