/*
 * Base for actions that report results to an ActionHandlerListener. Every handle and catch method
 * posts its callback through a handler bound to the main looper, so listeners run on the UI thread
 * whatever thread the action used. One set of methods targets the listener field and the other
 * targets a listener passed in, and both do nothing when that listener is null. The catchException
 * methods turn an exception into an ErrorTypes value by its class name, and only the variant that
 * takes a listener checks first for a certificate time error. The static showToast helpers post
 * toasts through the same handler using the application context.
 */
package com.ralrovik.ums.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes;
import com.ralrovik.ums.utils.impl.ExceptionListener;

public class BaseAction implements ExceptionListener {

	public ActionHandlerListener listener;
	/**
	 * Created at class load and bound to the main looper, so every posted runnable runs on the UI
	 * thread whatever thread posted it.
	 */
	public static Handler mHandler = new Handler(Looper.getMainLooper());

	public ActionTypes action;

	public void handleActionSuccess(final ActionTypes actType,
			final String msg) {
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The field is read again when the runnable runs, so whichever listener is set
					// at that moment receives the callback.
					listener.actionSuccess(actType, msg);
				}
			});
		}
	}

	public void handleActionFailure(final ActionTypes actType,
			final ErrorTypes errorType, final String errorMsg) {
		if (listener != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.actionFailure(actType, errorType, errorMsg);
				}
			});
		}
	}

	@Override
	public void catchException(final ActionTypes actType, final Exception e) {
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Matching uses substrings of the fully qualified class name, not instanceof.
					// java.net.ConnectException maps to ERROR_HTTP_DISCONNECT, while
					// java.net.UnknownHostException falls through to ERROR_UNKNOW with
					// e.toString() as the message.
					if (e.getClass().getName()
							.indexOf("SocketTimeoutException") != -1) {
						listener.actionFailure(actType,
								ErrorTypes.ERROR_HTTP_TIMEOUT, null);
					} else if (e.getClass().getName()
							.indexOf("SocketException") != -1
							|| e.getClass()
									.getName()
									.indexOf("ConnectException") != -1) {
						listener.actionFailure(actType,
								ErrorTypes.ERROR_HTTP_DISCONNECT, null);
					} else {
						e.getStackTrace();
						listener.actionFailure(actType, ErrorTypes.ERROR_UNKNOW,
								e.toString());
					}
				}
			});
		}
	}

	public void handleActionSuccess(final ActionTypes actType,
			final String msg, final ActionHandlerListener snslistener) {
		if (snslistener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					snslistener.actionSuccess(actType, msg);
				}
			});
		}
	}

	public void handleActionFailure(final ActionTypes actType,
			final ErrorTypes errorType, final String errorMsg,
			final ActionHandlerListener snslistener) {
		if (snslistener != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					snslistener.actionFailure(actType, errorType, errorMsg);
				}
			});
		}
	}

	public void catchException(final ActionTypes actType, final Exception e,
			final ActionHandlerListener snslistener) {
		if (snslistener != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Checked before the network cases, so a certificate time error wins. The full
					// stack trace text includes the cause chain, so the phrases also match when
					// they sit in a wrapped cause.
					if (isCertificateDateException(Log.getStackTraceString(e))) {
						snslistener.actionFailure(actType,
								ErrorTypes.ERROR_CERTIFICATE_DATE, null);
					} else if (e.getClass().getName()
							.indexOf("SocketTimeoutException") != -1) {
						snslistener.actionFailure(actType,
								ErrorTypes.ERROR_HTTP_TIMEOUT, null);
					} else if (e.getClass().getName()
							.indexOf("SocketException") != -1
							|| e.getClass()
									.getName()
									.indexOf("ConnectException") != -1) {
						snslistener.actionFailure(actType,
								ErrorTypes.ERROR_HTTP_DISCONNECT, null);
					} else {
						e.getStackTrace();
						snslistener.actionFailure(actType, ErrorTypes.ERROR_UNKNOW,
								e.toString());
					}
				}
			});
		}
	}

	public static void showToast(int resID) {
		showToast(null, resID, null);
	}

	/**
	 * A null or empty prefix or suffix becomes "", so prefix "3 ", resource text "files" and
	 * suffix null show "3 files". This variant uses the short duration, while the text-only
	 * variant uses the long one.
	 */
	public static void showToast(final String prefix, final int resID,
			final String suffix) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(
						RalroVikDroid.getContext(),
						(TextUtils.isEmpty(prefix) ? "" : prefix)
								+ RalroVikDroid.getContext().getString(resID)
								+ (TextUtils.isEmpty(suffix) ? "" : suffix),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(final String text) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(RalroVikDroid.getContext(), text,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Both phrases must appear, and the matching is case-sensitive.
	 */
	private static boolean isCertificateDateException(String error) {
		return error != null && error.contains("Could not validate certificate")
				&& error.contains("current time");
	}

}
