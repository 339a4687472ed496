package com.ralrovik.ums.sns.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.sns.model.Activity;

/**
 * Adds the link and place spans of feed texts.
 */
public class AutoLink {

	/**
	 * Appends the feed's place name to the text as a map link. With clickable set, a tap on
	 * the name opens the place (UrlClickSpan "view_mapinfo"); otherwise the name is only
	 * underlined and the row's own click handler stays in charge.
	 */
	public static void addMapInfoSpan(TextView textView, boolean clickable, Activity feedInfo) {
		String placeName = feedInfo.getPlaceName();
		if (StringUtil.isNullOrEmpty(placeName)) {
			return;
		}
		CharSequence text = textView.getText();
		String prefix = (text == null || text.length() == 0) ? "" : text + "\n";
		SpannableString span = new SpannableString(prefix + placeName);
		if (clickable) {
			span.setSpan(new UrlClickSpan(feedInfo, "view_mapinfo"), prefix.length(),
					span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			span.setSpan(new UnderlineSpan(), prefix.length(), span.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(span);
	}

	/**
	 * Shows a Twitter place name underlined; the caller sets the click handler.
	 */
	public static void addTwMapInfo(TextView textView, String placeName) {
		SpannableString span = new SpannableString(placeName);
		span.setSpan(new UnderlineSpan(), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(span);
	}

	/**
	 * Shows the text with its web addresses marked as links. With clickable set, a tap on an
	 * address opens it.
	 */
	public static void addURLSpan(String text, TextView textView, boolean clickable) {
		textView.setText(text);
		Linkify.addLinks(textView, Linkify.WEB_URLS);
		if (!clickable) {
			textView.setMovementMethod(null);
			textView.setFocusable(false);
		}
	}
}
