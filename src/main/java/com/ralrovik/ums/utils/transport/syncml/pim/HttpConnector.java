/*
 * Sends sync messages over HTTP or HTTPS and reads the replies, using the shared PisaController
 * for host, phone number, XML-or-gzip mode and a cancel flag. A caller opens a connection with
 * connectServer, then writes with sendToServer, or with sendToServerCancel for an abort request.
 * It then reads the body with readFromServer or readGroupInfoFromServer. Errors are logged rather
 * than thrown, and the send methods and readFromServer set the controller's cancel flag so the
 * sync flow can stop.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.Context;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpConnector {

	private static final String TAG = "HttpConnector";

	/**
	 * The phone number is read once at construction, so this instance does not see a later change
	 * in the controller.
	 */
	private PisaController controller;
	private String phoneNum = "";

	public HttpConnector() {
		controller = PisaController.getInstance();
		phoneNum = controller.getStrPhoneNum();
	}

	/**
	 * Returns null for a null or empty URL, and also when opening fails, because the exception is
	 * logged and swallowed. It only opens the connection; the send methods set the headers and
	 * data.
	 */
	public HttpURLConnection connectServer(String strUrl, Context context) {

		HttpURLConnection httpurlconn = null;

		if ((strUrl == null) || (strUrl.length() == 0)) {
			return null;
		}

		LogUtil.d("SyncML", "Sync connect url:" + strUrl);

		try {

			URL url = new URL(strUrl);

			// With HTTPS on, the connection is cast to HttpsURLConnection; a plain http URL then
			// throws on the cast and the method returns null.
			boolean isHttps = SettingConfig.getInstance().getIsHttps();

			if (isHttps) {

				// default certificate and hostname validation of the platform
				HttpsURLConnection mHttpsURLConnection = (HttpsURLConnection) url
						.openConnection();

				httpurlconn = mHttpsURLConnection;

			} else {

				httpurlconn = (HttpURLConnection) url.openConnection();

			}

        } catch (Exception e) {
            LogUtil.e("SyncML", e.toString());
        }

		return httpurlconn;
	}

	/**
	 * In XML mode it reads the body raw; otherwise it unzips it as gzip. The text is turned back
	 * into bytes with String.getBytes, in the platform default charset. It returns null on any
	 * failure and sets the cancel flag.
	 */
	public byte[] readFromServer(HttpURLConnection httpurlconn) {
		byte[] respBuf = null;
		InputStream is = null;

		boolean isNetDisconnected = false; // 平时网络不会断开

		try {
			if (controller.isBXmlTrans()) {
				is = httpurlconn.getInputStream();
			} else {
				is = new GZIPInputStream(httpurlconn.getInputStream());
			}

			final String mStringBuilder = com.ralrovik.ums.utils.StringUtil.convertStreamToString(is);
			respBuf = mStringBuilder.getBytes();

		} catch (Exception e) {

			LogUtil.e("SyncML", e.toString());
			LogUtil.e("SyncML", " exception ", e);

			isNetDisconnected = true;
		} finally {

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					isNetDisconnected = true;
				} finally {

					if (isNetDisconnected) {
						controller.setBIsCancal(true);
					}

				}
			}
			// This check covers failures where the stream never opened, because the inner finally
			// block runs only when is is non-null.
			if (isNetDisconnected) {
				controller.setBIsCancal(true);
			}
		}

		return respBuf;
	}

	/**
	 * Reads the body raw, without gzip, in 1024-byte chunks until the stream ends. On error it
	 * logs and returns whatever arrived, or an empty array if the stream never opened, so the
	 * result is never null. It does not touch the cancel flag.
	 */
	public byte[] readGroupInfoFromServer(HttpURLConnection httpurlconn) {
		byte[] readBuf = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			is = httpurlconn.getInputStream();
			final int GBUF_LEN = 1024;
			final byte[] mGbuf = new byte[GBUF_LEN];
			int mReadCount = 0;
			baos = new ByteArrayOutputStream();
			mReadCount = is.read(mGbuf, 0, GBUF_LEN);
			while (mReadCount > 0) {
				baos.write(mGbuf, 0, mReadCount);
				mReadCount = is.read(mGbuf, 0, GBUF_LEN);
			}

		} catch (Exception e) {
			LogUtil.e("SyncML", e.toString());
		}
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (baos != null) {
			readBuf = baos.toByteArray();
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			readBuf = new byte[0];
		}
		return readBuf;
	}

	/**
	 * Posts an abort request marked by the X-DS-Abort-Sync header. The body is written
	 * uncompressed even in gzip mode, with Content-Length taken from postData. A status other than
	 * 200 or any I/O error sets the cancel flag, and this method never reads the response body.
	 */
	protected void sendToServerCancel(HttpURLConnection httpurlconn,
			byte[] postData) {
		DataOutputStream dost = null;
		boolean isNetDisconnected = false;

		if (httpurlconn != null) {
			try {
				httpurlconn.setRequestMethod("POST");
				httpurlconn.setRequestProperty("User-Agent", "Android");
				httpurlconn.setRequestProperty("x-UserAgent",
						RalroVikDroid.getXUserAgent());

				httpurlconn.setRequestProperty("X-DS-Abort-Sync", "True");
				httpurlconn.setRequestProperty("Host", controller.getStrHost());
				httpurlconn.setRequestProperty("Content-Length",
						String.valueOf(postData.length));

				if (controller.isBXmlTrans()) {
					httpurlconn
							.setRequestProperty("Content-Type",
									"application/vnd.syncml+xml;charaset=\"utf-8\"");
					httpurlconn
							.setRequestProperty("Accept",
									"application/x-gxml,application/vnd.syncml+xml,*/*");

				} else {
					httpurlconn
							.setRequestProperty("Content-Type",
									"application/x-gxml");
					httpurlconn
							.setRequestProperty("Accept",
									"application/x-gxml,application/vnd.syncml+xml,*/*");
				}

				httpurlconn.setRequestProperty("HW_USER", phoneNum);
				httpurlconn.setDoInput(true);
				httpurlconn.setDoOutput(true);
				dost = new DataOutputStream(httpurlconn.getOutputStream());
				dost.write(postData);

				final int respCode = httpurlconn.getResponseCode();
				if (respCode != 200) {
					isNetDisconnected = true;
				}

			} catch (IOException e) {
				isNetDisconnected = true;
			} finally {
				if (dost != null) {
					try {
						dost.close();
					} catch (IOException e) {
						isNetDisconnected = true;
					} finally {
						if (isNetDisconnected) {
							controller.setBIsCancal(true);
						}
					}
				}

				if (isNetDisconnected) {
					controller.setBIsCancal(true);
				}
			}
		}
	}

	/**
	 * Posts a sync message: raw bytes in XML mode, otherwise gzip-compressed with Content-Encoding
	 * gzip. Connect and read timeouts are 60 seconds each. A status other than 200 or any
	 * exception sets the cancel flag, and the reply body stays on the connection for
	 * readFromServer.
	 */
	protected void sendToServer(HttpURLConnection httpurlconn, byte[] postData) {
		GZIPOutputStream gost = null;
		DataOutputStream dost = null;

		if (httpurlconn != null) {
			try {
				httpurlconn.setRequestMethod("POST");
				httpurlconn.setRequestProperty("User-Agent", "Android");
				httpurlconn.setRequestProperty("User-Agent", "Huawei-1KeyStore");
				httpurlconn.setRequestProperty("x-UserAgent",
						RalroVikDroid.getXUserAgent());
				httpurlconn.setRequestProperty("Connection", "Keep-Alive");
				httpurlconn.setRequestProperty("Host", controller.getStrHost());

				httpurlconn.setDoInput(true);
				httpurlconn.setDoOutput(true);

				httpurlconn.setConnectTimeout(60000);
				httpurlconn.setReadTimeout(60000);

				if (controller.isBXmlTrans()) {
					httpurlconn
							.setRequestProperty("Content-Type",
									"application/vnd.syncml+xml;charaset=\"utf-8\"");
					httpurlconn
							.setRequestProperty("Accept",
									"application/x-gxml,application/vnd.syncml+xml,*/*");

					dost = new DataOutputStream(httpurlconn.getOutputStream());
					dost.write(postData);
					dost.flush();

				} else {
					httpurlconn
							.setRequestProperty("Content-Type",
									"application/x-gxml");
					httpurlconn
							.setRequestProperty("Accept",
									"application/x-gxml,application/vnd.syncml+xml,*/*");
					httpurlconn.setRequestProperty("Content-Encoding", "gzip");

					gost = new GZIPOutputStream(httpurlconn.getOutputStream());

					// 压缩并发送数据
					gost.write(postData);
					// finish writes the gzip trailer; without it the server receives an incomplete
					// gzip stream.
					gost.finish();
					gost.flush();
				}

				// Asking for the status code completes the request, so this must come after the
				// body is written.
				int rc = httpurlconn.getResponseCode();
				LogUtil.d("SyncML", "HttpConnector: line:" + "446"
						+ " SyncML Resp Code :" + rc);

				if (rc != 200) {
					controller.setBIsCancal(true);
				}

			} catch (Exception e) {
				LogUtil.e("SyncML",
						e.toString() + " lenth is " + postData.length);
				LogUtil.e("SyncML", " exception ", e);
				controller.setBIsCancal(true);

			} finally {
				if (gost != null) {
					try {
						gost.close();
					} catch (IOException e) {
						LogUtil.e("SyncML", e.toString());
					}
				}
			}
		}
	}

	public void sendGroupToServer(HttpURLConnection httpurlconn, byte[] postData, String keyGlod) {
	}
}
