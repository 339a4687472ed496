/*
 * Span for linked text in a feed item that opens the feed's location in a maps app when clicked. A
 * click acts only when the action is "view_mapinfo", and the map URL is built from the feed
 * Activity passed to the first constructor.
 */
package com.ralrovik.ums.sns.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.transport.sns.model.Activity;

public class UrlClickSpan extends ClickableSpan implements ParcelableSpan {
	private static final String TAG = "UrlClickSpan";
	private String url;
	private String action;
	private Activity feedInfo;

	public UrlClickSpan(Activity feedInfo, String action) {
		this.feedInfo = feedInfo;
		this.action = action;
	}

	public UrlClickSpan(String url, String action) {
		this.url = url;
		this.action = action;
	}

	@Override
	public void onClick(View widget) {
		if ("view_mapinfo".equals(action)) {
			startToShowPlace(widget);
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public void writeToParcelInternal(Parcel dest, int flags) {

	}

	public int getSpanTypeIdInternal() {
		return 0;
	}

	@Override
	public int getSpanTypeId() {
		return 0;
	}

	/**
	 * Targets the Google Maps activity by explicit class name first. If that activity isn't
	 * installed, the ActivityNotFoundException leads to a plain ACTION_VIEW intent for the same
	 * URI, so the system chooses a handler. That second start is outside the try block.
	 */
	private void startToShowPlace(View widget) {
		String urlString = SnsStatusUtils.getToGoogleMapUrl(feedInfo, "");
		LogUtil.i(TAG, "url ==" + urlString);
		Uri uri = Uri.parse(urlString);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.addFlags(0);
		it.setClassName("com.google.android.apps.maps",
				"com.google.android.maps.MapsActivity");
		try {
			widget.getContext().startActivity(it);
		} catch (ActivityNotFoundException ex) {
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			widget.getContext().startActivity(i);
			ex.printStackTrace();
		}
	}

}
