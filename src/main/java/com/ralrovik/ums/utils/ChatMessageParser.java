/*
 * Turns chat text into a CharSequence in which expression codes, written as "/" followed by an
 * ExpressionCaches key, are shown as images. A static initializer joins every cache key into one
 * alternation pattern once at class load. parse then decodes HTML and applies ImageSpans over each
 * match. If the cache is empty or compilation throws, the pattern stays null and parse returns
 * plain text.
 */
package com.ralrovik.ums.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.ralrovik.ums.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMessageParser {
    private static final String TAG = ChatMessageParser.class.getSimpleName();

    public static Pattern regex_all_expression;

	static {
		Map<String, Integer> expressions = ExpressionCaches.getCaches();
		try {
			String express = "";
			for (Map.Entry<String, Integer> entry : expressions.entrySet()) {
				// Keys "smile" and "cry" build "|smile|cry", and substring(1) drops the leading
				// bar to give "/(smile|cry)". Keys go into the pattern unquoted.
				express += "|" + entry.getKey();
			}
			if (express.trim().length() > 0) {
				  regex_all_expression = Pattern.compile("/(" + express.substring(1) + ")"); // 正则表达式取出消息中的表情
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static CharSequence parse(Context context, String message) {
		CharSequence charSequence;
		
		if (TextUtils.isEmpty(message)) {
			charSequence = "";
		} else {
			// String.valueOf discards the spans produced by fromHtml, so matcher offsets index the
			// same plain text that the builder wraps.
			message = String.valueOf(Html.fromHtml(message));
			if (regex_all_expression == null) {
				charSequence = message;
			} else {
				SpannableStringBuilder part = new SpannableStringBuilder(message);
				charSequence = part;
				
				Matcher matcher = regex_all_expression.matcher(message);
				while (matcher.find()) {
					// Drops the leading "/" so the remainder matches a cache key.
					String match = matcher.group().substring(1);
					Integer resId = ExpressionCaches.getExpressionValue(match);
					if (resId == null)
						resId = new Integer(R.drawable.transparent);
					part.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return charSequence;
	}
	
}
