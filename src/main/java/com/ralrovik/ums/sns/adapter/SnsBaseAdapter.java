/*
 * Base for the SNS list adapters; each adapter gets a photoSize of 50dp, converted to pixels with
 * the application context when the adapter is created.
 */
package com.ralrovik.ums.sns.adapter;

import android.widget.BaseAdapter;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.ImageUtil;

public abstract class SnsBaseAdapter extends BaseAdapter{
	public static final int FEED_ID = -11;
	public static final int DPVALUE = 50;	
	public static final String TAG = "SnsBaseAdapter";
	protected int photoSize = ImageUtil.dip2px(RalroVikDroid.getContext(), DPVALUE);

}
