package com.ralrovik.ums.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Tips to the user other than text.
 */
public class TipHelper {

	/** Vibrates for the given milliseconds. */
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}
}
