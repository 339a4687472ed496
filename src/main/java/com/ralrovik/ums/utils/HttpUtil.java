/*
 * Static HTTP helpers that send requests to servers and hand back the response as a string, a byte
 * array or a file on disk. Most senders follow the same path: open an HttpURLConnection, set
 * Authorization, x-UserAgent and timeouts, write the body (gzip-compressed when it reaches
 * GZIP_THRESHOLD bytes and isGZIP is set), read the reply (unzipping it when Content-Encoding
 * mentions gzip), and often pass the text to checkToken. checkToken uses the static
 * lastTokenExpireTime so that a token-expiry broadcast goes out at most once per 30 seconds across
 * all callers. The multipart builders addFormField and addSendEmailFormField write bodies for
 * sendMMsRequest and sendEmailHttp, and the image helpers store head photos in directories
 * supplied by SnsHeadPhotoManager.
 */
package com.ralrovik.ums.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.db.MessageDbHelper;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.vdata.card.VCardProcessor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	private static final String TAG = "HttpUtil";
	/**
	 * Content-Type value sent by sendSMSRequest and sendGetUniMsgByIDRequest; sendXMLRequest and
	 * sendRequestUmsHead write the same literal inline, so changing it here does not change those.
	 */
	private static final String CONTENT_TYPE_TEXT = "txt/xml";
	/**
	 * Public constant for other classes; inside this class the senders compare against the literal
	 * "gzip" directly.
	 */
	public static final String GZIP = "gzip";
	/**
	 * Wall-clock millis of the last token-expiry broadcast, shared by every caller. It starts at
	 * 0, so the first expired response after start-up always passes the 30-second check in
	 * checkToken.
	 */
	private static long lastTokenExpireTime;

	public static boolean isAccessSG = true;

	/**
	 * Read by the body-writing senders: when false they write the request uncompressed whatever
	 * its size and never set Content-Encoding. Being a mutable static, a change affects every
	 * later request on every thread.
	 */
	public static boolean isGZIP = true;

	public static boolean isServerCertificate = true;
	
	/**
	 * Subfolder under the head-photo directory where uploadImg writes a download before renaming
	 * it into place. uploadImg does not create it; if it is missing, the FileOutputStream fails
	 * and uploadImg returns false.
	 */
	public static final String IMAGE_TEMP_FOLDER = ".tmp";
	
	// Request bodies of at least this many bytes are sent gzip-compressed
	private static final int GZIP_THRESHOLD = 512; 
	
	public static String DB_ENTRYPASSWORD = "DB_PASSWORD_PLACEHOLDER";

	public static boolean isTLSNeed = true;

	public static boolean snsIsHttps = true;

	public static final boolean MMS_ENCRYPT = true;

	/**
	 * Implementors receive the HTTP status code together with the exception that ended a request.
	 */
	public static interface HttpUtilsCallback {
		void catchException(int statusCode, Exception cause);
	}

	/**
	 * Returns true when the response text contains any of the listed codes anywhere as a
	 * substring, not only as a whole field. For example, a body containing "2000561" matches the
	 * "200056" entry. A null response gives false.
	 */
	private static boolean isTokenExpire(String response) {
		if (response != null) {
			// The array is rebuilt on each call, and its order does not matter because the first
			// hit returns.
			String[] tokenErrorCodes = new String[] { "200001046", "200044005",
					"200044006", "200044999", "202010008", "202010007",
					"200056" };
			for (String errorCode : tokenErrorCodes) {
				if (response.contains(errorCode)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Called by the senders after a response is read. If the text reports an expired token, this
	 * sends a network-change broadcast through the global context, throttled by
	 * lastTokenExpireTime. Responses that do not match have no effect and cost only the substring
	 * scan.
	 */
	public static void checkToken(String response) {
		if (isTokenExpire(response)) {
			// Example of the throttle: after a broadcast at t=100000 ms, an expired reply at
			// t=120000 gives 20000, which is not over 30000, so it is skipped. One at t=130001
			// gives 30001 and is broadcast. Exactly 30000 ms later is still skipped because the
			// test is strict.
			long tokenExpireTime = System.currentTimeMillis();
			// Broadcast at most once every 30 seconds
			if(tokenExpireTime - lastTokenExpireTime > 30 * 1000) {
				// Any receiver that matches on this action string or reads the "xmppstatus" extra
				// depends on these exact values; change them together with the receiving side.
				Intent netIntent = new Intent();
				netIntent.setAction("com.ralrovik.ums.action.networkchange");
				netIntent.putExtra("xmppstatus", 5);
				RalroVikDroid.getContext().sendBroadcast(netIntent);
				// Updated only when a broadcast is actually sent, so the 30-second window counts
				// from the last broadcast and not from the last expired reply.
				lastTokenExpireTime = tokenExpireTime;
				LogUtil.d(TAG, "checkToken");
			}
		}
	}

	/**
	 * Uploads form fields plus one file as multipart/form-data in fixed-length streaming mode. The
	 * three text sections (fields, file header, closing delimiter) are encoded first so their
	 * exact byte counts can be added to the file size before anything is sent. Example with no
	 * params and no file: the header section is 19 + 42 = 61 bytes, the closing section is 23
	 * bytes, so total is 84. The sections must then be written in exactly the order they were
	 * counted.
	 */
	public static String sendSNSReqWithFile(Map<String, String> params,
			String httpMethod, String token, String requestURL, Integer type,
			File file) throws Exception {

		String endoding = "UTF-8";

		String multipart_form_data = "multipart/form-data";

		// Delimits every part; the same value goes into the Content-Type header, so a change must
		// be made in one place only, here. It must not occur inside any field value or the file
		// bytes.
		String boundary = "0xKhTmLbOuNdArY";

		String contentType = "application/octet-stream";

		LogUtil.i(TAG, "sendSNSReqWithFile:uri:" + requestURL);

		URL url = new URL(requestURL);
		InputStream is = null;
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		OutputStream os = null;
		FileInputStream fileInputStream = null;
		long contentLength = 0;
		byte[] buf = null;
		String ret = null;
		int res = 0;

		byte[] paramsinfo = null;
		StringBuilder sb = null;
		// Each map entry becomes its own part with only a Content-Disposition header. Values are
		// encoded as UTF-8 to match the charset named in the request's Content-Type.
		if (params != null && params.size() > 0) {
			sb = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append("--");
				sb.append(boundary);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n");
				String value = entry.getValue();
				sb.append(value);
				sb.append("\r\n");
			}
			// The length is taken from the encoded bytes, not from the characters, because
			// fixed-length mode counts bytes.
			paramsinfo = sb.toString().getBytes(endoding);
			contentLength += paramsinfo.length;
		}

		sb = new StringBuilder();
		sb.append("--");
		sb.append(boundary);
		sb.append("\r\n");
		long fileLength = 0;
		// With a null file the section still has a Content-Type line, so the server receives an
		// empty part with no Content-Disposition, followed by the closing delimiter.
		if (file != null) {
			// The name is turned into UTF-8 bytes and decoded back with the platform default
			// charset, then encoded as UTF-8 again below; on a platform whose default is UTF-8 (as
			// on Android) this leaves the name unchanged.
			sb.append("Content-Disposition: form-data; name=\"data\"; filename=\""
					+ new String(file.getName().getBytes("UTF-8")) + "\""
					+ "\r\n");
			// File.length() gives 0 for a missing file. The file must not grow or shrink before
			// the copy loop, because its size is fixed into the declared length now.
			fileLength = file.length();
		}
		sb.append("Content-Type: " + contentType + "\r\n\r\n");

		byte[] descriptioninfo = sb.toString().getBytes(endoding);
		contentLength += descriptioninfo.length;

		// The closing delimiter starts with CRLF so the file bytes end cleanly before
		// "--boundary--".
		sb = new StringBuilder();
		sb.append("\r\n");
		sb.append("--");
		sb.append(boundary);
		sb.append("--");
		sb.append("\r\n");
		byte[] boundaryInfo = sb.toString().getBytes(endoding);
		int paramsLength = (paramsinfo == null) ? 0 : paramsinfo.length;
		int descriptionLength = (descriptioninfo == null) ? 0
				: descriptioninfo.length;
		int boundaryLength = (boundaryInfo == null) ? 0 : boundaryInfo.length;
		// The long sum is narrowed to int for setFixedLengthStreamingMode(int); sums above
		// Integer.MAX_VALUE do not fit in that range.
		int total = (int) (descriptionLength + paramsLength + fileLength
				+ boundaryLength);
		if (LogUtil.DEBUG)
			LogUtil.i(TAG, "sendSNSReqWithFile:total:" + total);
		// HttpURLConnection requires this before the connection is made, so it must stay ahead of
		// getOutputStream. Writing more or fewer bytes than total makes the connection throw.
		conn.setFixedLengthStreamingMode(total);
		try {
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod(httpMethod);
			conn.setRequestProperty("Connection", "keep-alive");
			// A null type selects Basic auth with the token as given. Any non-null type, whatever
			// its value, sends the token as the whole header.
			conn.setRequestProperty("Authorization", type == null ? "Basic "
					+ token : token);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("Content-Type", multipart_form_data
					+ "; charset=utf-8; boundary=" + boundary);
			conn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);

			// Write order is fields, file header, file bytes, closing delimiter, the same order
			// their lengths were summed.
			os = conn.getOutputStream();
			if (params != null && params.size() > 0) {
				os.write(paramsinfo);
			}
			os.write(descriptioninfo);

			if (file != null) {
				fileInputStream = new FileInputStream(file);
				buf = new byte[1024];
				res = 0;
				while ((res = fileInputStream.read(buf)) != -1) {
					os.write(buf, 0, res);
				}
			}
			os.write(boundaryInfo);

			os.flush();
			// Asking for the content encoding sends the request and reads the response headers, so
			// everything written after this point would be too late.
			String encoding = conn.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendSNSReqWithFile:encoding:" + encoding
						+ ":responseCode:" + conn.getResponseCode());

			is = conn.getInputStream();
			// The request set Accept-Encoding itself, so HttpURLConnection does not unzip
			// transparently; a gzip reply is wrapped here before being read as text.
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(conn.getInputStream());
			} else {
				is = conn.getInputStream();
			}
			ret = StringUtil.convertStreamToString(is);
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendSNSReqWithFile:Response:" + ret);
			// Runs on the response text only; a failed request throws before this line and skips
			// the token check.
			checkToken(ret);
		} finally {
			
			// Each close swallows and logs its own IOException, so a failure closing one stream
			// does not stop the others or the final disconnect.
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendSNSReqWithFile IOException: ", e);
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendSNSReqWithFile IOException: ", e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendSNSReqWithFile IOException: ", e);
				}
			}
			conn.disconnect();
		}

		return ret;
	}

	/**
	 * Reads the whole body of urlString as text, with 30-second connect and read timeouts and no
	 * gzip or auth headers. Any failure propagates to the caller after the connection is
	 * disconnected.
	 */
	public static String getContentForUrl(String urlString) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection connect = (HttpURLConnection) url.openConnection();
		String result;
		try {
			connect.setDoOutput(true);
			connect.setDoInput(true);

			connect.setConnectTimeout(30000);
			connect.setReadTimeout(30000);

			InputStream is = connect.getInputStream();
			result = StringUtil.convertStreamToString(is);
			checkToken(result);
		} finally {
			connect.disconnect();
		}
		return result;
	}

	/**
	 * Returns a configured but not yet connected connection with 60-second timeouts. The caller
	 * owns it: it must read the stream and call disconnect itself, as getPicFromUrl does.
	 */
	public static HttpURLConnection getInputStreamFromUrl(String urlString)
			throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection connect = (HttpURLConnection) url.openConnection();

		connect.setDoOutput(true);
		connect.setDoInput(true);

		connect.setConnectTimeout(60000);
		connect.setReadTimeout(60000);

		return connect;
	}

	/**
	 * Same as the single-argument version, plus a Range header. Both offsets are inclusive under
	 * HTTP, so 0 and 1023 ask for the first 1024 bytes.
	 */
	public static HttpURLConnection getInputStreamFromUrl(String urlString,
			int offsetStart, int offsetEnd) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection connect = (HttpURLConnection) url.openConnection();
		connect.setDoOutput(true);
		connect.setDoInput(true);

		connect.setConnectTimeout(60000);
		connect.setReadTimeout(60000);

		// A server that ignores Range answers 200 with the whole body instead of 206, so callers
		// that rely on the range must check the response code.
		connect.addRequestProperty("Range", "bytes=" + offsetStart + "-"
				+ offsetEnd);
		return connect;
	}

	/**
	 * GETs the URL with gzip accepted and the x-UserAgent header set, reads the entire reply into
	 * memory, and runs checkToken on it. It returns "" only if the body is empty; errors
	 * propagate.
	 */
	public static String getInputStreamFromUrlAccount(String urlString)
			throws Exception {

		String resultStr = "";
		InputStream is = null;
		HttpURLConnection connect = null;
		try {
			URL url = new URL(urlString);
			connect = (HttpURLConnection) url.openConnection();

			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setConnectTimeout(20000);
			connect.setReadTimeout(20000);
			connect.setRequestProperty("Accept-Encoding", "gzip");
			connect.setRequestProperty("x-UserAgent",
					RalroVikDroid.getXUserAgent());

			is = connect.getInputStream();
			// Read after getInputStream, so the headers are available; a null value means the
			// reply has no Content-Encoding.
			String encoding = connect.getContentEncoding();

			byte[] readBuffer = new byte[1024];
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(connect.getInputStream());
			} else {
				is = connect.getInputStream();
			}
			int byteRead = 0;
			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			while ((byteRead = is.read(readBuffer)) != -1) {
				resultBytes.write(readBuffer, 0, byteRead);
			}
			// ByteArrayOutputStream.toString() decodes with the platform default charset.
			resultStr = resultBytes.toString();

			checkToken(resultStr);
		} catch (Exception e) {
			// Rethrows the same exception unchanged; the catch exists only so the finally block
			// runs before it leaves.
			throw e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connect != null) {
				connect.disconnect();
			}
		}

		return resultStr;
	}

	/**
	 * Uses a 20-second connect timeout and an 8-second read timeout.
	 */
	public static String AASRequest(boolean getAuth, String urlString,
			String request) throws Exception {
		return AASRequest(getAuth, urlString, request, 20000, 8000);
	}

	/**
	 * Same 20-second connect and 8-second read defaults as AASRequest.
	 */
	public static String loginAASRequest(boolean getAuth, String urlString,
			String request) throws Exception {
		return loginAASRequest(getAuth, urlString, request, 20000, 8000);
	}

	/**
	 * POSTs an XML body and returns the reply text; unlike most senders it does not call
	 * checkToken. It differs from AASRequest only in the x-UserAgent value, which also carries the
	 * device model. Headers are all set before getOutputStream because they cannot be changed once
	 * the body stream is open.
	 */
	public static String loginAASRequest(boolean getAuth, String urlString,
			String request, Integer connTimeout, Integer readTimout)
			throws Exception {

		URL url = new URL(urlString);
		if (LogUtil.DEBUG)
			LogUtil.d(TAG, "AASRequest:url:" + urlString + ":request:"
					+ request);

		InputStream is = null;
		GZIPOutputStream gos = null;
		OutputStream os = null;
		int length = 0;

		String resultStr = "";
		HttpURLConnection connect = (HttpURLConnection) url.openConnection();
		try {
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setRequestMethod("POST");

			// Requires a current user: a null getUserInfo() throws NullPointerException. The
			// credential is "account:token", Base64-encoded into a Basic header.
			if (getAuth) {
				String auth = AASManager.getInstence().getUserInfo()
						.getUserAccount()
						+ ":"
						+ AASManager.getInstence().getUserInfo().getToken();
				connect.setRequestProperty("Authorization", "Basic "
						+ Base64Util.encode(auth.getBytes()));
			}
			connect.setRequestProperty("Content-Type",
					"text/xml;charset=UTF-8");
			connect.setConnectTimeout(connTimeout);
			connect.setReadTimeout(readTimout);
			connect.setRequestProperty("Accept-Encoding", "gzip");
			// The value has the form "<agent>|<base64 of model>|<base64 of model>"; both encoded
			// segments come from the same device model string.
			connect.setRequestProperty("x-UserAgent",
					RalroVikDroid.getXUserAgent() + "|"
							+ new String(Base64.encode(RalroVikDroid.getDeviceModel().getBytes())) + "|"
							+ new String(Base64.encode(RalroVikDroid.getDeviceModel().getBytes())));

			// A null or empty request writes no body at all, so the POST goes out with an empty
			// body.
			if (!StringUtil.isNullOrEmpty(request)) {
				byte[] bytes = request.getBytes();
				length = bytes.length;
				if (length >= GZIP_THRESHOLD && isGZIP) {
					connect.setRequestProperty("Content-Encoding", "gzip");

					// Content-Encoding was set just above, before the stream opened, so the server
					// knows to gunzip.
					gos = new GZIPOutputStream(connect.getOutputStream());
					gos.write(bytes);
					// finish() writes the gzip trailer; without it the server would receive a
					// truncated gzip stream even after flush.
					gos.finish();
					gos.flush();
				} else {
					os = connect.getOutputStream();
					os.write(bytes);
					os.flush();
				}
			}

			is = connect.getInputStream();

			// Read after getInputStream, so this reflects the server's response headers.
			String encoding = connect.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "AASRequest:encoding:" + encoding
						+ ":responseCode:" + connect.getResponseCode()
						+ ":request_length:" + length);

			byte[] readBuffer = new byte[1024];
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(connect.getInputStream());
			} else {
				is = connect.getInputStream();
			}
			int byteRead = 0;
			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			while ((byteRead = is.read(readBuffer)) != -1) {
				resultBytes.write(readBuffer, 0, byteRead);
			}
			// Decoded with the platform default charset.
			resultStr = resultBytes.toString();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "AASRequest:Response:" + resultStr);
		} finally {
			// Closing gos or os also closes the connection's output stream; each IOException is
			// printed and ignored so disconnect still runs.
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			connect.disconnect();
		}

		return resultStr;

	}

	/**
	 * POSTs an XML body with the base x-UserAgent only, compressing it under the same
	 * GZIP_THRESHOLD and isGZIP rule. It returns the reply without calling checkToken. connTimeout
	 * and readTimout are auto-unboxed, so passing null throws NullPointerException.
	 */
	public static String AASRequest(boolean getAuth, String urlString,
			String request, Integer connTimeout, Integer readTimout)
			throws Exception {

		URL url = new URL(urlString);
		if (LogUtil.DEBUG)
			LogUtil.d(TAG, "AASRequest:url:" + urlString + ":request:"
					+ request);

		InputStream is = null;
		GZIPOutputStream gos = null;
		OutputStream os = null;
		int length = 0;

		String resultStr = "";
		HttpURLConnection connect = (HttpURLConnection) url.openConnection();
		try {
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setRequestMethod("POST");

			if (getAuth) {
				String auth = AASManager.getInstence().getUserInfo()
						.getUserAccount()
						+ ":"
						+ AASManager.getInstence().getUserInfo().getToken();
				connect.setRequestProperty("Authorization", "Basic "
						+ Base64Util.encode(auth.getBytes()));
			}
			connect.setRequestProperty("Content-Type",
					"text/xml;charset=UTF-8");
			connect.setConnectTimeout(connTimeout);
			connect.setReadTimeout(readTimout);
			connect.setRequestProperty("Accept-Encoding", "gzip");
			// Only the base agent string is sent here, unlike loginAASRequest.
			connect.setRequestProperty("x-UserAgent",
					RalroVikDroid.getXUserAgent());

			if (!StringUtil.isNullOrEmpty(request)) {
				byte[] bytes = request.getBytes();
				length = bytes.length;
				if (length >= GZIP_THRESHOLD && isGZIP) {
					connect.setRequestProperty("Content-Encoding", "gzip");

					gos = new GZIPOutputStream(connect.getOutputStream());
					gos.write(bytes);
					gos.finish();
					gos.flush();
				} else {
					os = connect.getOutputStream();
					os.write(bytes);
					os.flush();
				}
			}

			is = connect.getInputStream();

			String encoding = connect.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "AASRequest:encoding:" + encoding
						+ ":responseCode:" + connect.getResponseCode()
						+ ":request_length:" + length);

			byte[] readBuffer = new byte[1024];
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(connect.getInputStream());
			} else {
				is = connect.getInputStream();
			}
			int byteRead = 0;
			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			while ((byteRead = is.read(readBuffer)) != -1) {
				resultBytes.write(readBuffer, 0, byteRead);
			}
			resultStr = resultBytes.toString();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "AASRequest:Response:" + resultStr);
		} finally {
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			connect.disconnect();
		}

		return resultStr;

	}

	/**
	 * Same flow as AASRequest, with fixed 20-second connect and 25-second read timeouts and log
	 * tags of its own. A null or empty request still sends a POST, just with no body.
	 */
	public static String sendFeedBackRequest(boolean getAuth, String urlString,
			String request) throws Exception {

		URL url = new URL(urlString);
		if (LogUtil.DEBUG)
			LogUtil.d(TAG, "FeedBackRequest:url:" + urlString + ":request:"
					+ request);

		InputStream is = null;
		GZIPOutputStream gos = null;
		OutputStream os = null;
		int length = 0;

		String resultStr = "";
		HttpURLConnection connect = (HttpURLConnection) url.openConnection();
		try {
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setRequestMethod("POST");

			if (getAuth) {
				String auth = AASManager.getInstence().getUserInfo()
						.getUserAccount()
						+ ":"
						+ AASManager.getInstence().getUserInfo().getToken();
				connect.setRequestProperty("Authorization", "Basic "
						+ Base64Util.encode(auth.getBytes()));
			}
			connect.setRequestProperty("Content-Type",
					"text/xml;charset=UTF-8");
			connect.setConnectTimeout(20000);
			connect.setReadTimeout(25000);
			connect.setRequestProperty("Accept-Encoding", "gzip");
			connect.setRequestProperty("x-UserAgent",
					RalroVikDroid.getXUserAgent());

			if (!StringUtil.isNullOrEmpty(request)) {
				byte[] bytes = request.getBytes();
				length = bytes.length;
				if (length >= GZIP_THRESHOLD && isGZIP) {
					connect.setRequestProperty("Content-Encoding", "gzip");

					gos = new GZIPOutputStream(connect.getOutputStream());
					gos.write(bytes);
					gos.finish();
					gos.flush();
				} else {
					os = connect.getOutputStream();
					os.write(bytes);
					os.flush();
				}
			}

			is = connect.getInputStream();

			String encoding = connect.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "FeedBackRequest:encoding:" + encoding
						+ ":responseCode:" + connect.getResponseCode()
						+ ":request_length:" + length);

			byte[] readBuffer = new byte[1024];
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(connect.getInputStream());
			} else {
				is = connect.getInputStream();
			}
			int byteRead = 0;
			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			while ((byteRead = is.read(readBuffer)) != -1) {
				resultBytes.write(readBuffer, 0, byteRead);
			}
			resultStr = resultBytes.toString();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "FeedBackRequest:Response:" + resultStr);
		} finally {
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			connect.disconnect();
		}

		return resultStr;

	}

	/**
	 * POSTs the request as UTF-8 text through a writer, never compressed whatever its length. It
	 * reads the reply (gunzipping if flagged) and returns it without calling checkToken.
	 */
	public static String RegisterRequest(String AASURL, String request)
			throws Exception {
		URL url = new URL(AASURL);
		InputStream is = null;

		String resultStr = "";
		OutputStreamWriter wr = null;

		HttpURLConnection connect = (HttpURLConnection) url.openConnection();
		try {
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setRequestMethod("POST");
			connect.setRequestProperty("Content-Type",
					" text/plain; charset=UTF-8");
			connect.setRequestProperty("Connection", "Keep-Alive");
			// Asks the server to confirm before the body is sent.
			connect.setRequestProperty("Expect", "100-Continue");
			connect.setRequestProperty("Accept-Encoding", "gzip");
			connect.setRequestProperty("x-UserAgent",
					RalroVikDroid.getXUserAgent());

			connect.setConnectTimeout(20000);
			connect.setReadTimeout(18000);

			// Only null skips the writer; an empty string opens the output stream and writes
			// nothing.
			if (request != null) {
				wr = new OutputStreamWriter(connect.getOutputStream(),
						Charset.forName("UTF-8"));
				wr.write(request);
				wr.flush();
			}

			is = connect.getInputStream();
			String encoding = connect.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, " RegisterRequest:encoding:" + encoding
						+ ":responseCode:" + connect.getResponseCode());

			byte[] readBuffer = new byte[1024];
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(connect.getInputStream());
			} else {
				is = connect.getInputStream();
			}
			int byteRead = 0;
			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			while ((byteRead = is.read(readBuffer)) != -1) {
				resultBytes.write(readBuffer, 0, byteRead);
			}
			// Decoded with the platform default charset, unlike the request, which was written
			// explicitly as UTF-8.
			resultStr = resultBytes.toString();

		} finally {
			if (wr != null) {
				try {
					wr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			connect.disconnect();
		}

		return resultStr;

	}

	/**
	 * Performs a GET through Apache DefaultHttpClient rather than HttpURLConnection, creating a
	 * new client for each call.
	 */
	public static String sendUpdateRequest(String strUrl) throws Exception {
		HttpGet request = new HttpGet(strUrl);
		DefaultHttpClient client = new DefaultHttpClient();
		String result = null;
		try {
			HttpResponse response = client.execute(request);
			// Any status other than 200 returns null rather than throwing; I/O failures still
			// propagate.
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
			}
		} finally {
			// Shutting down the connection manager releases the client's connections, which is
			// needed because a new client is created each call.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Sends a DELETE with no body and returns the reply text after checkToken. A status of 400 or
	 * above makes getInputStream throw IOException, which propagates to the caller.
	 */
	public static String sendDeleteRequest(String token, String urlString)
			throws Exception {

		URL url = new URL(urlString);

		InputStream is = null;

		String resultStr = "";
		HttpURLConnection connect = (HttpURLConnection) url.openConnection();

		try {
			// No body is written, so output is disabled; the JSON Content-Type header is still
			// sent.
			connect.setDoOutput(false);
			connect.setDoInput(true);

			connect.setRequestMethod("DELETE");
			connect.setRequestProperty("Authorization", "Basic " + token);

			connect.setRequestProperty("Content-Type",
					"application/json;charset=UTF-8");

			connect.setConnectTimeout(8000);
			connect.setReadTimeout(25000);

			connect.setRequestProperty("Accept-Encoding", "gzip");

			// This call sends the request; the headers set above are final from here on.
			String encoding = connect.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendDeleteRequest:encoding:" + encoding
						+ ":responseCode:" + connect.getResponseCode());

			// The reply is unzipped only when the server marks it gzip.
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(connect.getInputStream());
			} else {
				is = connect.getInputStream();
			}
			resultStr = StringUtil.convertStreamToString(is);
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendDeleteRequest:Response:" + resultStr);
			checkToken(resultStr);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			connect.disconnect();
		}

		return resultStr;
	}

	/**
	 * Same as sendDeleteRequest but keeps HttpURLConnection's default GET method.
	 */
	public static String sendGetRequest(String token, String urlString)
			throws Exception {

		URL url = new URL(urlString);
		InputStream is = null;
		String resultStr = "";

		HttpURLConnection connect = (HttpURLConnection) url.openConnection();
		try {
			connect.setDoOutput(false);
			connect.setDoInput(true);

			// The token is inserted as the Basic credential as given, with no encoding done here.
			connect.setRequestProperty("Authorization", "Basic " + token);

			connect.setRequestProperty("Content-Type",
					"application/json;charset=UTF-8");

			connect.setConnectTimeout(8000);
			connect.setReadTimeout(25000);

			connect.setRequestProperty("Accept-Encoding", "gzip");

			String encoding = connect.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendGetRequest:encoding:"
						+ encoding + ":responseCode:" + connect.getResponseCode());
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(connect.getInputStream());
			} else {
				is = connect.getInputStream();
			}
			resultStr = StringUtil.convertStreamToString(is);
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendGetRequest:Response:" + resultStr);
			checkToken(resultStr);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			connect.disconnect();
		}

		return resultStr;
	}

	/**
	 * Sends an e-mail request. Below 100 KB of combined content and attachment size it sends
	 * multipart/related with each file attached; at or above that it sends only the XML request as
	 * application/xml and the files are not sent. Compression depends on the request's own length,
	 * not on the total.
	 */
	public static String sendEmailHttp(String httpMethod, String authorization,
			String pathStr, String request, List<String> filePathList,
			String emailContext) throws Exception {
		URL url = new URL(pathStr);

		InputStream is = null;
		String resultStr = "";
		DataOutputStream output = null;
		GZIPOutputStream gos = null;
		OutputStream os = null;
		int length = 0;
		HttpURLConnection connect = (HttpURLConnection) url.openConnection();

		try {
			connect.setDoOutput(true);
			connect.setDoInput(true);

			connect.setConnectTimeout(60000);
			connect.setReadTimeout(60000);

			connect.setRequestMethod(httpMethod);
			connect.setRequestProperty("Authorization", "Basic " + authorization);
			connect.setRequestProperty("x-UserAgent",
					RalroVikDroid.getXUserAgent());
			connect.setRequestProperty("Accept-Encoding", "gzip");

			connect.setRequestProperty("Accept", "*/*");

			// Example: emailContext of 2000 bytes plus two files of 40000 bytes each gives 82000,
			// which is below 102400, so the multipart path is chosen.
			long fileAllSize = 0;

			if (emailContext != null) {
				fileAllSize = fileAllSize + emailContext.getBytes().length;
			}

			// filePathList must not be null. A file that cannot be opened is logged and left out
			// of the size total, but it is still listed for the multipart writer later.
			for (int i = 0; i < filePathList.size(); i++) {
				File ff = new File(filePathList.get(i));
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(ff);

					// For a regular file, FileInputStream.available() gives its remaining size,
					// which here is the whole file.
					long size = fis.available();
					fileAllSize = fileAllSize + size;

				} catch (IOException e) {
					LogUtil.e(TAG, "sendEmailHttp IOException: ", e);
				} finally {
					if (fis != null) {
						// An IOException from this close is not caught inside the loop and leaves
						// the method.
						fis.close();
					}
				}
			}
			// Small mails go as multipart with attachments, larger ones as plain XML
			if (fileAllSize < 100 * 1024) {
				// The boundary is set here; addSendEmailFormField must write its delimiter lines
				// to match it.
				connect.setRequestProperty("Content-Type",
						"multipart/related;boundary=\"-----------------------------7d9950509b4\"");
			} else {
				connect.setRequestProperty("Content-Type",
						"application/xml;charset=UTF-8");
			}
			// A null request writes no body even on the multipart path, so the attachments are not
			// sent.
			if (request != null) {
				byte[] bytes = request.getBytes();
				length = bytes.length;
				// The gzip decision uses the XML request's length only; attachments are never
				// measured here.
				if (length >= GZIP_THRESHOLD && isGZIP) {
					connect.setRequestProperty("Content-Encoding", "gzip");
					// finish() after the multipart body writes the gzip trailer; the
					// DataOutputStream writes straight through to gos.
					if (fileAllSize < 100 * 1024) {
						gos = new GZIPOutputStream(connect.getOutputStream());
						output = new DataOutputStream(gos);
						addSendEmailFormField(request, filePathList, output,
								emailContext);

						gos.finish();
						gos.flush();
						output.flush();
					} else {
						gos = new GZIPOutputStream(connect.getOutputStream());

						gos.write(bytes);
						gos.finish();
						gos.flush();
					}

				} else {
					// Same multipart body as above but uncompressed, sent with no Content-Encoding
					// header.
					if (fileAllSize < 100 * 1024) {
						output = new DataOutputStream(connect.getOutputStream());
						addSendEmailFormField(request, filePathList, output,
								emailContext);
						output.flush();
					} else {
						os = connect.getOutputStream();
						os.write(bytes);
						os.flush();
					}
				}
			}

			// Read after the body is written; this is where the response headers become available.
			String encoding = connect.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendEmailHttp:encoding:" + encoding
						+ ":responseCode:" + connect.getResponseCode()
						+ ":request_length:" + length);

			byte[] readBuffer = new byte[1024];
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(connect.getInputStream());
			} else {
				is = connect.getInputStream();
			}
			int byteRead = 0;
			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			while ((byteRead = is.read(readBuffer)) != -1) {
				resultBytes.write(readBuffer, 0, byteRead);
			}
			resultStr = resultBytes.toString();

			checkToken(resultStr);
			// Returning inside try still runs the finally block, so all streams are closed before
			// the caller gets the text.
			return resultStr;
		} finally {
			// output wraps either gos or the raw stream, so closing both may reach the same
			// underlying stream twice; each close error is only printed.
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			connect.disconnect();
		}

	}

	/**
	 * Writes a multipart/related body: first the XML request as a text/xml part, then one binary
	 * part per file, then the closing delimiter. Each part header ends with a blank line before
	 * its content. Any file that cannot be read throws, which aborts the whole send. The last
	 * parameter is not written into the body.
	 */
	private static void addSendEmailFormField(String request,
			List<String> filePathList, DataOutputStream output,
			String sendContentStr) throws Exception {
		String end = "\r\n";
		String twoHyphens = "--";
		// Each delimiter line is this literal followed by CRLF, and the final one is the literal
		// followed by "--". It must correspond to the boundary in sendEmailHttp's Content-Type,
		// with the two leading hyphens MIME adds to delimiter lines.
		String boundary = "-------------------------------7d9950509b4";


		// Header text and the request are encoded with the platform default charset, even though
		// the part declares UTF-8.
		output.write(new StringBuilder(boundary)
				.append(end).toString().getBytes());
		output.write(new StringBuilder("Content-Type: text/xml;charset=UTF-8")
				.append(end).toString().getBytes());
		output.write(new StringBuilder("Content-Transfer-Encoding:binary")
				.append(end).toString().getBytes());
		output.write(end.getBytes());
		output.write(request.getBytes());
		output.write(end.getBytes());



		// Files are attached in list order with no name or Content-Disposition, so the server sees
		// only their order and their bytes.
		for (int i = 0; i < filePathList.size(); i++) {
			output.write(new StringBuilder(boundary).append(end).toString()
					.getBytes());

			output.write(new StringBuilder(
					"Content-Type: application/octet-stream").append(end)
					.toString().getBytes());
			output.write(new StringBuilder(
					"Content-Transfer-Encoding:binary").append(end).append(end)
					.toString().getBytes());


			// The path is used as given; nothing here checks that it exists before reading.
			File ff = new File(filePathList.get(i));
			InputStream is = null;
			try {
				is = new FileInputStream(ff);

				int len = 0;
				byte[] buffer = new byte[1024];
				while ((len = is.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
			} catch (IOException e) {
				LogUtil.e(TAG, "addSendEmailFormField IOException: ", e);
				// Rethrowing after logging aborts the whole multipart body, so a single unreadable
				// attachment fails the send.
				throw e;
			} finally {
				if (is != null) {
					is.close();
				}
			}

			output.write(end.getBytes());

		}

		// Closing delimiter: the boundary literal plus "--" and CRLF.
		output.write(new StringBuilder(boundary).append(twoHyphens)
				.append(end).toString().getBytes());
	}

	/**
	 * Writes the parts of the multipart/form-data MMS body into output: a sendHeader.xml part
	 * carrying body, an optional content.txt part with the text in Base64, then one part per
	 * attachment. The closing "--boundary--" is not written here; sendMMsRequest appends it.
	 * filePathList must not be null.
	 */
	public static void addFormField(List<String> filePathList, String body,
			DataOutputStream output, String sendContentStr) throws Exception {
		String end = "\r\n";
		String twoHyphens = "--";
		// Must match the boundary in sendMMsRequest's Content-Type header and its closing line.
		String boundary = "NextPart_000_0028_01C198.8469";


		// The header part and, when present, the text part's headers are built in one buffer and
		// written together.
		StringBuffer sb = new StringBuffer();
		sb.append(twoHyphens + boundary + end);
		sb.append("Content-Disposition: form-data; filename=\"sendHeader.xml\""
				+ end);
		sb.append("Content-Type:application/octet-stream" + end);
		sb.append(end + body + end);

		sb.append(end);

		// A null or empty text produces no content.txt part; only the header part is written.
		if (sendContentStr != null && !sendContentStr.equals("")) {
			sb.append(twoHyphens + boundary + end);
			sb.append("Content-Disposition: form-data;filename=\"content.txt\""
					+ end);
			sb.append("Content-Transfer-Encoding:base64" + end);
			sb.append("Content-Type:text/plain" + end);
			sb.append("Content-Location:content.txt" + end);
			output.write(sb.toString().getBytes());
			output.write(end.getBytes());

			// The text is converted to bytes with the platform default charset before Base64
			// encoding.
			String temp = Base64Util.encode(sendContentStr.getBytes());

			StringBuffer sb1 = new StringBuffer();
			sb1.append(end);
			sb1.append(temp);
			sb1.append(end);
			sb1.append(end);

			output.write(sb1.toString().getBytes());
		} else {
			output.write(sb.toString().getBytes());
		}

		// Parts are numbered by list index, which gives generated file names such as 0.jpeg or
		// 1.png.
		if (filePathList.size() > 0) {
			for (int i = 0; i < filePathList.size(); i++) {

				String fileStr = filePathList.get(i);

				// Only a path with a slash gets a fileName, so a bare name such as "clip" skips
				// the decryption check below.
				String fileName = null;
				if (fileStr.contains("/")) {
					int index = fileStr.lastIndexOf("/") + 1;
					fileName = fileStr.substring(index);
				}
				// Files stored without an extension are encrypted and must be decrypted first
				if (fileName != null && !fileName.contains(".")) {
					// decryptFile returns the path that is read from here on; the name, extension
					// and MIME type below all come from that returned path.
					fileStr = AESUitl.decryptFile(AESUitl.key, fileStr);
				}

				File attachmentFile = new File(fileStr);

				StringBuffer sb2 = new StringBuffer();
				sb2.append(end + twoHyphens + boundary + end);

				// The extension is the text after the last dot, lowercased. With no dot,
				// lastIndexOf gives -1, so the whole name becomes the extension.
				String fn = attachmentFile.getName();
				String e = fn.substring(fn.lastIndexOf(".") + 1, fn.length())
						.toLowerCase();
				// The MIME type is looked up before "jpg" is renamed below, so "/a/b/photo.JPG" is
				// looked up as ".jpg" and then sent as "0.jpeg" when it is the first attachment.
				// An unknown suffix falls back to application/octet-stream.
				String mimeType = MimeTypeUtil.getMimeTypeBySuffix("."
						+ e);
				if (StringUtil.isNullOrEmpty(mimeType)) {
					mimeType = "application/octet-stream";
				}
				String vcardDisplayName = null;
				// JPEG files are renamed from jpg to jpeg; the original file name is not sent.
				if (e.equals("jpg")) {
					e = "jpeg";
					fn = i + "." + e;
					sb2.append("Content-Disposition: form-data; filename=\""
							+ fn + "\"" + end);
				} else if (e.equals("vcf")) {
					ContactBean vcardcontact = null;
					String vcard = FileUtil.fileToStr(fileStr);
					if (vcard != null) {
						try {
							VCardProcessor cp = new VCardProcessor();
							vcardcontact = cp.parseVcard(vcard);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// The name is picked in priority order: display name, contact name, main
					// number, main e-mail. If parsing failed or all are empty, "Contact.vcf" is
					// used.
					if (vcardcontact != null) {
						if (!StringUtil.isNullOrEmpty(vcardcontact
								.getDisplayName())) {
							vcardDisplayName = vcardcontact
									.getDisplayName() + ".vcf";
						} else if (!StringUtil.isNullOrEmpty(vcardcontact
								.getContactName())) {
							vcardDisplayName = vcardcontact.getContactName()
									+ ".vcf";
						} else if (!StringUtil.isNullOrEmpty(vcardcontact
								.getNumberMain())) {
							vcardDisplayName = vcardcontact.getNumberMain()
									+ ".vcf";
						} else if (!StringUtil.isNullOrEmpty(vcardcontact
								.getEmailMain())) {
							vcardDisplayName = vcardcontact.getEmailMain()
									+ ".vcf";
						}
					}
					// For example, a card with no display or contact name but a main number uses
					// that number followed by ".vcf".
					if (StringUtil.isNullOrEmpty(vcardDisplayName)) {
						vcardDisplayName = "Contact.vcf";
					}

					// MIME encoded-word so non-ASCII contact names survive
					fn = "=?UTF-8?B?" + Base64Util.encode(vcardDisplayName.getBytes()) + "?=";
					sb2.append("Content-Disposition: form-data; filename=\""
							+ fn + "\"" + end);
				} else {
					// Any other type is named by index plus its extension, for example "2.mp4".
					fn = i + "." + e;
					sb2.append("Content-Disposition: form-data; filename=\""
							+ fn + "\"" + end);
				}
				if (LogUtil.DEBUG)
					LogUtil.d(TAG, "addFormField:FileName:" + fn);
				sb2.append("Content-Transfer-Encoding:Binary" + end);
				String pathType = FileUtil.getPathType(fileStr);
				// Only vCards get charset, name and filename parameters on their Content-Type
				// line.
				if (pathType != null && pathType.equals("vcf")) {
					sb2.append("Content-Type:" + mimeType + "; charset=UTF-8; name=\"" + fn + "\"; filename=\""+fn+ "\"" + end);
				} else {
					sb2.append("Content-Type:" + mimeType + end);
				}
				LogUtil.e(TAG, "----Content-Type:" + mimeType);
				sb2.append("Content-Location:" + fn + end);

				// writeBytes keeps only the low 8 bits of each char, so the header text must be
				// ASCII; the generated names keep it ASCII unless an extension has non-ASCII
				// characters.
				output.writeBytes(sb2.toString() + end);

				InputStream is = null;

				try {
					is = new FileInputStream(attachmentFile);

					int len = 0;
					byte[] buffer = new byte[1024];
					while ((len = is.read(buffer)) != -1) {
						output.write(buffer, 0, len);
					}
				} catch (IOException e1) {
					LogUtil.e(TAG, "addFormField Exception: ", e1);
					throw e1;
				} finally {
					if (is != null) {
						is.close();
					}
				}

				// This CRLF ends the file bytes, and the next part's header also starts with one,
				// so parts are separated by a blank line.
				output.write(end.getBytes());


			}
		}

		// The trailing CRLF comes before the closing delimiter that sendMMsRequest writes.
		output.write(end.getBytes());

	}

	/**
	 * Sends an XML body with the given method and a Basic token, using 30-second timeouts and the
	 * usual gzip rule. It returns the reply text after checkToken. A null request sends no body.
	 */
	public static String sendXMLRequest(String httpMethod, String token,
			String AASURL, String request) throws Exception {

		URL url = new URL(AASURL);

		InputStream is = null;
		GZIPOutputStream gos = null;
		OutputStream os = null;
		int length = 0;

		String resultStr = "";
		HttpURLConnection connect = (HttpURLConnection) url.openConnection();
		try {
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setRequestMethod(httpMethod);

			connect.setRequestProperty("Authorization", "Basic " + token);

			connect.setRequestProperty("Content-Type", "txt/xml");
			connect.setRequestProperty("x-UserAgent",
					RalroVikDroid.getXUserAgent());
			connect.setRequestProperty("Accept-Encoding", "gzip");
			connect.setConnectTimeout(30000);
			connect.setReadTimeout(30000);

			if (request != null) {
				byte[] bytes = request.getBytes();
				length = bytes.length;
				if (length >= GZIP_THRESHOLD && isGZIP) {
					connect.setRequestProperty("Content-Encoding", "gzip");
					gos = new GZIPOutputStream(connect.getOutputStream());
					gos.write(bytes);
					gos.finish();
					gos.flush();
				} else {
					os = connect.getOutputStream();
					os.write(bytes);
					os.flush();
				}
			}

			String encoding = connect.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendXMLRequest:encoding:" + encoding
						+ ":responseCode:" + connect.getResponseCode()
						+ ":request_length:" + length);

			byte[] readBuffer = new byte[1024];
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(connect.getInputStream());
			} else {
				is = connect.getInputStream();
			}

			int byteRead = 0;
			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			while ((byteRead = is.read(readBuffer)) != -1) {
				resultBytes.write(readBuffer, 0, byteRead);
			}
			resultStr = resultBytes.toString();

			checkToken(resultStr);
		} finally {
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendXMLRequest IOException: ", e);
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendXMLRequest IOException: ", e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendXMLRequest IOException: ", e);
				}
			}
			connect.disconnect();
		}

		return resultStr;

	}

	/**
	 * Same as the four-argument sendXMLRequest, plus a SOAPAction header and shorter 8-second
	 * timeouts, and it logs the URL and request.
	 */
	public static String sendXMLRequest(String httpMethod, String token,
			String AASURL, String soapAction, String request) throws Exception {

		URL url = new URL(AASURL);
		InputStream is = null;
		GZIPOutputStream gos = null;
		OutputStream os = null;
		int length = 0;

		if (LogUtil.DEBUG)
			LogUtil.d(TAG, "sendXMLRequest:url:" + url + ":request:"
					+ request);
		HttpURLConnection connect = (HttpURLConnection) url.openConnection();
		String resultStr = "";
		try {
			connect.setDoOutput(true);
			connect.setDoInput(true);

			connect.setRequestMethod(httpMethod);

			connect.setRequestProperty("Authorization", "Basic " + token);
			connect.setRequestProperty("x-UserAgent",
					RalroVikDroid.getXUserAgent());

			connect.setRequestProperty("Content-Type", "txt/xml");

			connect.setRequestProperty("Accept-Encoding", "gzip");

            // Sent as given; a null soapAction is passed straight to setRequestProperty.
            connect.setRequestProperty("SOAPAction", soapAction);
			
			connect.setConnectTimeout(8000);
			connect.setReadTimeout(8000);

			if (request != null) {
				byte[] bytes = request.getBytes();
				length = bytes.length;
				if (length >= GZIP_THRESHOLD && isGZIP) {
					connect.setRequestProperty("Content-Encoding", "gzip");

					gos = new GZIPOutputStream(connect.getOutputStream());
					gos.write(bytes);
					gos.finish();
					gos.flush();
				} else {
					os = connect.getOutputStream();
					os.write(bytes);
					os.flush();
				}

			}

			String encoding = connect.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendXMLRequest:encoding:" + encoding
						+ ":responseCode:" + connect.getResponseCode()
						+ ":request_length:" + length);

			byte[] readBuffer = new byte[1024];
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(connect.getInputStream());
			} else {
				is = connect.getInputStream();
			}
			int byteRead = 0;
			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			while ((byteRead = is.read(readBuffer)) != -1) {
				resultBytes.write(readBuffer, 0, byteRead);
			}
			resultStr = resultBytes.toString();

			checkToken(resultStr);
		} finally {
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			connect.disconnect();
		}

		return resultStr;
	}

	/**
	 * Passes contactId -1, so the register-notice copy in the four-argument version is skipped.
	 */
	public static boolean uploadImg(String img, String userId, String snsType) {
		return uploadImg(img, userId, snsType, -1);
	}

	
	/**
	 * Downloads the image at img (despite the name) and saves it as the file named userId in the
	 * head-photo directory for snsType. It returns false on any download or write failure and true
	 * otherwise. That includes a reply with no Content-Length, where nothing is saved.
	 */
	public static boolean uploadImg(String img, String userId, String snsType, long contactId) {
		URL fileURL;
		
		OutputStream os = null;
		InputStream is = null;
		HttpURLConnection conn = null;

		try {
			fileURL = new URL(img);
			conn = (HttpURLConnection) fileURL.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(25000);
			conn.connect();
			is = conn.getInputStream();
			// -1 means the server sent no Content-Length, for example a chunked reply.
			int length = conn.getContentLength();

			// In that case nothing is written and the method still returns true.
			if (length != -1) {				
				String filePath = SnsHeadPhotoManager.createHeadImgPathDir(snsType);
				
				LogUtil.i(TAG, "uploadImg:file name:" + filePath
						+ "/" + userId);
				// Download into a temp folder first, then move into place
				String tempPath = filePath + "/" + IMAGE_TEMP_FOLDER + "/" + userId;
				String realPath = filePath + "/" + userId;
				try {
					// This overwrites any earlier temp file for the same user.
					os = new FileOutputStream(tempPath);
					
					byte[] buffer = new byte[512];

					int readLen = 0;
					while ((readLen = is.read(buffer)) > 0) {
						os.write(buffer, 0, readLen);
					}
				} catch (Exception ie) {
					LogUtil.e(TAG, "uploadImg IOException: ", ie);
					return false;
				} finally {
					if (os != null) {
						// An IOException from flush or close here leaves through the outer
						// IOException catch and returns false.
						os.flush();
						os.close();
					}
				}
				
				// A failed download returns before this point, so a partly written image stays in
				// the temp folder and is never moved to realPath.
				File tempFile = new File(tempPath);
				File realFile = new File(realPath);
				tempFile.renameTo(realFile);
				
				// The extra copy is made only for snsType "ums" with a positive contactId, when
				// the copy does not exist yet and the database reports that this contact needs a
				// notice photo.
				if ("ums".equals(snsType) && contactId > 0L) {
					// No separator is added: ".../123" becomes ".../123register_notice", a sibling
					// file next to the photo.
					String noticePath = realPath + "register_notice";
					File noticeFile = new File(noticePath);
					if (!noticeFile.exists()) {
						if (MessageDbHelper.getInstance().needNotciePhoto(Long.toString(contactId))) {					
							OutputStream noticeOs = null;
							InputStream realIs = null;
							try {
								noticeOs = new FileOutputStream(noticePath);
								
								realIs = new FileInputStream(realPath);
								byte[] buffer = new byte[512];

								int readLen = 0;
								while ((readLen = realIs.read(buffer)) > 0) {
									noticeOs.write(buffer, 0, readLen);
								}
							} catch (Exception ie) {
								LogUtil.e(TAG, "uploadImg IOException: ", ie);
								return false;
							} finally {
								if (noticeOs != null) {
									noticeOs.flush();
									noticeOs.close();
								}
								
								if (realIs != null) {
									realIs.close();
								}
							}
						}
					}
				}

			}
		} catch (MalformedURLException e) {
			// MalformedURLException is a subclass of IOException, so it must be caught first to
			// get its own log line.
			LogUtil.e(TAG, "uploadImg MalformedURLException: ", e);
			return false;
		} catch (IOException e) {
			LogUtil.e(TAG, "uploadImg IOException: ", e);
			LogUtil.i("jdoe_notify", img);
			return false;
		} finally {

			if (conn != null) {
				conn.disconnect();
			}
		}

		return true;
	}

	/**
	 * Fetches a head photo through sendRequestUmsHead with the current user's credentials. The
	 * reply is either Base64 image data, which is saved here, or "code", meaning the image was
	 * already written to disk. It returns false for a null or empty reply or any exception.
	 */
	public static boolean uploadImgByUms(String imgPath, String userId, String snsType) {
		boolean success = true;
		String authorization = AASManager.getInstence()
				.getUserInfo().getToken();
		String umsId = AASManager.getInstence().getUserInfo().getUserid();
		// The Basic credential is "userid:token", built from getUserid rather than the account
		// name that the AAS senders use.
		String userAuth = Base64Util.encode((umsId + ":" + authorization)
				.getBytes());

		 try {
			// sendRequestUmsHead also returns "code" when the reply had no Content-Length and
			// nothing was saved, so that case counts as success here.
			String base64 = sendRequestUmsHead("GET", userAuth, imgPath, userId, snsType);
			if (!StringUtil.isNullOrEmpty(base64)) {
				// "code" means the image was already written to disk
				if (!"code".equals(base64)) {
					savePhotoDataToFile(base64, userId, snsType);
				}
			} else {
				// Only a null or empty reply marks failure; exceptions are handled by the catch
				// blocks below.
				success = false;
			}
		} catch (MalformedURLException e) {
			LogUtil.e(TAG, "uploadImgByUms MalformedURLException: ", e);
			success = false;
		} catch (IOException e) {
			LogUtil.e(TAG, "uploadImgByUms IOException: ", e);
			success = false;
		} catch (Exception e) {
			LogUtil.e(TAG, "uploadImgByUms IOException: ", e);
			success = false;
			
		}
		return success;
	}
	

	/**
	 * Downloads imgUrl into filePath and returns filePath, or null if anything throws. The
	 * connection is disconnected either way.
	 */
	public static String getPicFromUrl(String imgUrl, String filePath) {
		HttpURLConnection connection = null;
		String resultUrl = filePath;

		try {
			// The check is case-sensitive, so only URLs starting with lowercase "https" go through
			// HttpsUtil.
			if (imgUrl.startsWith("https")) {
				connection = HttpsUtil.getInputStreamFromUrl(imgUrl);
			} else {
				connection = getInputStreamFromUrl(imgUrl);
			}
			InputStream is = connection.getInputStream();

			FileUtil.saveFile(is, filePath);

		} catch (Exception e) {
			LogUtil.e(TAG, "getPicFromUrl Exception: ", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		// This is the filePath that was passed in; it is not checked again after saveFile.
		return resultUrl;
	}

	/**
	 * Requests a head photo and handles two kinds of reply. If header field 1 is exactly "base64",
	 * the body text is returned after checkToken. Otherwise a body with a known length is written
	 * to the head-photo directory as fileNameFix, and the literal "code" is returned.
	 */
	public static String sendRequestUmsHead(String httpMethod, String token,
			String urlString, String fileNameFix, String snsType) throws Exception {
		URL url = new URL(urlString);

		OutputStream os = null;
		InputStream is = null;
		HttpURLConnection connect = (HttpURLConnection) url.openConnection();
		String ret = "";
		boolean isBase = false;

		try {
			connect.setDoOutput(true);
			connect.setDoInput(true);

			connect.setRequestMethod(httpMethod);
			connect.setRequestProperty("Authorization", "Basic " + token);
			connect.setRequestProperty("Content-Type", "txt/xml");
			

			connect.setConnectTimeout(8000);
			connect.setReadTimeout(25000);

			is = connect.getInputStream();
			int length = 0;
			// Only the first header field is checked for the base64 marker (field 0 is the status line)
			ret = connect.getHeaderField(1);
			// Only the value matters, not the header's name; a reply whose headers come in another
			// order falls through to the file branch.
			if ("base64".equals(ret)) {
				isBase = true;
			}
			if (isBase) {
				ret = StringUtil.convertStreamToString(is);
				if (LogUtil.DEBUG)
					LogUtil.d(TAG, "sendRequestUmsHead:Response:" + ret);
				checkToken(ret);
				return ret;
			} else {
				// A reply with no Content-Length (-1) skips the write, but "code" is still
				// returned below.
				length = connect.getContentLength();
				if (length != -1) {
					String filePath = null;

					filePath = SnsHeadPhotoManager.createHeadImgPathDir(snsType);
					
					if (LogUtil.DEBUG)
						LogUtil.i(TAG, "sendRequestUmsHead:file name:"
								+ filePath + "/" + fileNameFix);
					// The target directory comes from createHeadImgPathDir; FileOutputStream does
					// not create missing directories, so a missing one throws.
					os = new FileOutputStream(filePath + "/" + fileNameFix);
					byte[] buffer = new byte[512];

					int readLen = 0;
					while ((readLen = is.read(buffer)) > 0) {
						os.write(buffer, 0, readLen);
					}
					os.flush();
				}
			}
		} finally {

			connect.disconnect();
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		// Callers treat "code" as a marker that the file is already on disk, not as image data.
		return "code";
	}

	/**
	 * Downloads img into memory and returns it Base64-encoded. It returns null when the server
	 * sends no Content-Length; other failures propagate after disconnect.
	 */
	public static String uploadImg(String img) throws Exception {

		URL fileURL = new URL(img);
		HttpURLConnection conn = (HttpURLConnection) fileURL.openConnection();
		String result = null;

		try {
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			int length = conn.getContentLength();

			if (length != -1) {
				ByteArrayOutputStream imgData = new ByteArrayOutputStream();

				byte[] buffer = new byte[512];

				int readLen = 0;
				// Reads never go past Content-Length. For length 1300 the reads are 512, 512 and
				// 276, then remaining is 0. If the stream ends early, the loop stops with fewer
				// bytes.
				int remaining = length;
				while (remaining > 0
						&& (readLen = is.read(buffer, 0,
								Math.min(buffer.length, remaining))) > 0) {
					imgData.write(buffer, 0, readLen);
					remaining -= readLen;
				}

				// Only the bytes actually read are encoded, which can be fewer than Content-Length
				// if the stream ended early.
				result = Base64Util.encode(imgData.toByteArray());
			}
			if (LogUtil.DEBUG)
				LogUtil.i(TAG, "uploadImg:" + result);

		} finally {

			conn.disconnect();

		}

		return result;
	}

	/**
	 * GETs the URL with 8-second connect and 25-second read timeouts and returns the body text,
	 * without auth headers or checkToken.
	 */
	public static String sendGoogleRequest(String strUrlPath) throws Exception {
		HttpURLConnection conn = null;
		String result = "";
		try {
			URL fileURL = new URL(strUrlPath);
			conn = (HttpURLConnection) fileURL.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(25000);
			InputStream is = conn.getInputStream();
			result = StringUtil.convertStreamToString(is);
			// The pattern matches a literal backslash followed by "r", not a carriage return, so
			// the characters a, \, r, b become "ab".
			result = result.replaceAll("\\\\r", "");
			LogUtil.i("tag", "near address == " + result);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;

	}

	/**
	 * Decodes Base64 photoData and writes it, overwriting any existing file, as fileName in the
	 * head-photo directory for snsType. It returns true only after a successful write and flush. A
	 * null photoData returns false without touching disk.
	 */
	public static boolean savePhotoDataToFile(String photoData, String fileName,
			String snsType) {
		boolean success = false;
		FileOutputStream out = null;

		// Decoding and directory creation happen outside the try, so exceptions they raise are not
		// caught here.
		if (photoData != null) {
			byte[] phtotByte = Base64Util.decode(photoData);
			String filePath = SnsHeadPhotoManager.createHeadImgPathDir(snsType);
			String filePathName = filePath + "/" + fileName;

			try {
				out = new FileOutputStream(filePathName);
				out.write(phtotByte);
				
				out.flush();

				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

		return success;

	}

	/**
	 * Compresses bmp as JPEG at quality 100 into the feed directory as fileName plus ".jpg", and
	 * returns that path. It returns null when bmp is null or the write fails.
	 */
	public static String savePhotoDataToFile(Context con, Bitmap bmp,
			String fileName) {
		String filePathName = null;
		OutputStream out = null;
		if (bmp != null) {
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

			String filePath = SnsHeadPhotoManager.createFeedPathDir();
			// The ".jpg" suffix is added here, so callers pass the name without an extension.
			filePathName = filePath + "/" + fileName + ".jpg";

			try {
				out = new FileOutputStream(filePathName);
				bmp.compress(format, 100, out);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed write returns null but leaves any partly written file on disk.
				filePathName = null;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

		return filePathName;
	}

	/**
	 * Maps a byte size to a scale from 1 to 6 with strict upper bounds. 20479 gives 1, exactly
	 * 20480 gives 2, and 60000 gives 3 (at least 51200 and below 307200). 1048576 and above give
	 * 6, and zero or negative sizes give 1.
	 */
	public static int getZoomScale(int size) {
		int ret = 1;
		if (size < 20 * 1024) {
			ret = 1;
		} else if (size < 50 * 1024) {
			ret = 2;
		} else if (size < 300 * 1024) {
			ret = 3;
		} else if (size < 800 * 1024) {
			ret = 4;
		} else if (size < 1024 * 1024) {
			ret = 5;
		} else {
			ret = 6;
		}

		return ret;
	}
	
	public static Bitmap getBitmap(String picPath) {
		return null;
	}

	/**
	 * Sends form-encoded text, asking the server not to compress and to close the connection
	 * afterwards. It unzips the reply only if the server still marks it gzip, then runs checkToken
	 * and returns the text. Authorization follows the same null-type rule as sendSNSReqWithFile.
	 */
	public static String sendRequestSns(String httpMethod, String token,
			String urlString, String request, Integer type) throws Exception {
		InputStream is = null;
		OutputStream os = null;
		GZIPInputStream gis = null;
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (LogUtil.DEBUG) {
			LogUtil.i(TAG, "sendRequestSns:url:" + urlString);
		}
		String ret = "";

		try {
			// GET is matched case-insensitively but DELETE only in upper case, so "delete" still
			// enables output.
			if ("GET".equalsIgnoreCase(httpMethod)
					|| "DELETE".equals(httpMethod)) {
				conn.setDoOutput(false);
			} else {
				conn.setDoOutput(true);
			}
			conn.setDoInput(true);

			conn.setRequestMethod(httpMethod);
			LogUtil.i(TAG, "sendRequestSns:HttpMethod:" + httpMethod);

			// A null type means Basic with the token as given; any other type sends the token as
			// the whole header value.
			conn.setRequestProperty("Authorization", type == null ? "Basic "
					+ token : token);
			
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());
			
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(25000);

			// Requests an uncompressed reply; the gzip branch below still covers servers that
			// compress anyway.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestProperty("Connection", "close");
			// The body is written only when non-empty. A non-empty body with GET or DELETE fails
			// at getOutputStream, because output was disabled above.
			if (!StringUtil.isNullOrEmpty(request)) {
				os = conn.getOutputStream();
				os.write(request.getBytes());
				 os.flush();
			}
			is = conn.getInputStream();

			String encoding = conn.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendRequestSns:encoding:" + encoding
						+ ":responseCode:" + conn.getResponseCode());
			// The gzip wrapper reads from the same stream that was already opened, so only one
			// response stream is used.
			if (encoding != null && encoding.contains("gzip")) {
				gis = new GZIPInputStream(is);
				ret = StringUtil.convertStreamToString(gis);
			} else {
				ret = StringUtil.convertStreamToString(is);
			}
			checkToken(ret);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (gis != null) {
				try {
					gis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			conn.disconnect();

		}
		if (LogUtil.DEBUG)
			LogUtil.d(TAG, "sendRequestSns:Response:" + ret);
		return ret;
	}

	/**
	 * Sends an MMS as multipart/form-data built by addFormField, waits up to 120 seconds per
	 * connect and read, and returns the reply text followed by ":" and the server time. A null
	 * request sends no body but still clears filePathList and reads the reply.
	 */
	public static String sendMMsRequest(String httpMethod,
			String authorization, String actionUrl, String request,
			List<String> filePathList, String sendContentStr) throws Exception {
		if (LogUtil.DEBUG)
			LogUtil.i(TAG, "sendMMsRequest:sendContentStr:"
					+ sendContentStr);
		URL url = null;
		InputStream is = null;
		String ret = "";

		GZIPOutputStream gos = null;
		DataOutputStream output = null;
		int length = 0;

		url = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		try {
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod(httpMethod);

			conn.setRequestProperty("Authorization", "Basic " + authorization);

			// This boundary must match the one in addFormField and the closing line below.
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=NextPart_000_0028_01C198.8469");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("x-UserAgent",
					RalroVikDroid.getXUserAgent());
			conn.setConnectTimeout(120000);
			conn.setReadTimeout(120000);

			if (request != null) {
				byte[] bytes = request.getBytes();
				length = bytes.length;
				// Both branches write the same uncompressed multipart body and set no
				// Content-Encoding, so the size check does not change what is sent.
				if (length >= GZIP_THRESHOLD && isGZIP) {
					Log.e(TAG, "----小于512个字节----");
					output = new DataOutputStream(conn.getOutputStream());

					addFormField(filePathList, request, output, sendContentStr);
					// The closing delimiter has no trailing CRLF.
					String end = "--NextPart_000_0028_01C198.8469--";
					output.writeBytes(end);
					output.flush();

				} else {
					Log.e(TAG, "----小于512个字节----");
					output = new DataOutputStream(conn.getOutputStream());

					addFormField(filePathList, request, output, sendContentStr);
					String end = "--NextPart_000_0028_01C198.8469--";
					output.writeBytes(end);
					output.flush();
				}
			}
			// The caller's list is emptied after sending, so it must be mutable; clear() on an
			// unmodifiable list throws.
			filePathList.clear();

			is = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendMMsRequest:encoding:" + encoding
						+ ":responseCode:" + conn.getResponseCode()
						+ ":request_length:" + length);

			byte[] readBuffer = new byte[1024];
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(conn.getInputStream());
			} else {
				is = conn.getInputStream();
			}
			int byteRead = 0;
			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			while ((byteRead = is.read(readBuffer)) != -1) {

				resultBytes.write(readBuffer, 0, byteRead);
			}
			ret = resultBytes.toString();

			checkToken(ret);

			// Append the server time (GMT) to the response
			long dateLong = conn.getDate();
			Date date = null;
			// getDate() returns 0 when the reply has no Date header, in which case the device
			// clock is used instead.
			if (dateLong == 0) {
				date = new Date();
			} else {
				date = new Date(dateLong);
			}
			// The pattern gives 14 digits, always in GMT regardless of the device time zone.
			DateFormat fmt =new SimpleDateFormat("yyyyMMddHHmmss");
			fmt.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			String time = fmt.format(date);
			// For example, a body "<r/>" becomes "<r/>:" followed by the 14-digit stamp. The body
			// may contain ':' itself, so only the last ':' separates the time.
			ret = ret + ":" + time;

		} finally {
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			conn.disconnect();
		}

		return ret;
	}

	/**
	 * Sends the request with the given method, no Authorization and no Content-Type, using
	 * 30-second timeouts and the usual gzip rule. It returns the reply text after checkToken.
	 */
	public static String sendPackageRequset(String httpMethond,
			String urlString, String request) throws Exception {
		URL url = new URL(urlString);

		InputStream is = null;
		GZIPOutputStream gos = null;
		OutputStream os = null;
		String resultStr = "";
		int length = 0;

		HttpURLConnection connect = (HttpURLConnection) url.openConnection();

		try {
			connect.setDoOutput(true);
			connect.setDoInput(true);

			// The method is applied as given; HttpURLConnection throws ProtocolException for a
			// name it does not support.
			connect.setRequestMethod(httpMethond);

			connect.setRequestProperty("Accept-Encoding", "gzip");
			connect.setRequestProperty("Connection", "keep-alive");
			connect.setRequestProperty("x-UserAgent",
					RalroVikDroid.getXUserAgent());

			connect.setConnectTimeout(30000);
			connect.setReadTimeout(30000);

			if (request != null) {
				byte[] bytes = request.getBytes();
				length = bytes.length;
				if (length >= GZIP_THRESHOLD && isGZIP) {
					connect.setRequestProperty("Content-Encoding", "gzip");

					gos = new GZIPOutputStream(connect.getOutputStream());
					gos.write(bytes);
					gos.finish();
					gos.flush();
				} else {
					os = connect.getOutputStream();
					os.write(bytes);
					os.flush();
				}

			}

			String encoding = connect.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendPackageRequset:encoding:" + encoding
						+ ":responseCode:" + connect.getResponseCode()
						+ ":request_length:" + length);

			byte[] readBuffer = new byte[1024];
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(connect.getInputStream());
			} else {

				is = connect.getInputStream();
			}
			int byteRead = 0;

			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			while ((byteRead = is.read(readBuffer)) != -1) {
				resultBytes.write(readBuffer, 0, byteRead);
			}
			resultStr = resultBytes.toString();

			checkToken(resultStr);
		} finally {
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendPackageRequset IOException: ", e);
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendPackageRequset IOException: ", e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendPackageRequset IOException: ", e);
				}
			}
			connect.disconnect();
		}

		return resultStr;
	}

	/**
	 * Passes false, so a 404 throws like any other error status.
	 */
	public static String sendRequest(String httpMethod, String token,
			String actionUrl, String request) throws Exception {
		return sendRequest(httpMethod, token, actionUrl, request, false);
	}

	/**
	 * Sends JSON with a Basic token and returns the reply text after checkToken. When
	 * triggerErr404 is true, a 404 reply returns its error body as text instead of throwing. Other
	 * error statuses throw from getInputStream.
	 */
	public static String sendRequest(String httpMethod, String token,
			String actionUrl, String request, boolean triggerErr404)
			throws Exception {

		if (LogUtil.DEBUG)
			LogUtil.d(TAG, "sendRequest:Url:" + actionUrl);
		URL url = new URL(actionUrl);
		InputStream is = null;
		InputStream error = null;
		GZIPOutputStream gos = null;
		OutputStream os = null;
		int length = 0;

		HttpURLConnection connect = (HttpURLConnection) url.openConnection();

		String ret = null;
		try {
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setRequestMethod(httpMethod);

			connect.setRequestProperty("Authorization", "Basic " + token);

			connect.setRequestProperty("Content-Type",
					"application/json;charset=UTF-8");
			connect.setRequestProperty("x-UserAgent",
					RalroVikDroid.getXUserAgent());
			connect.setConnectTimeout(8000);
			connect.setReadTimeout(25000);

			connect.setRequestProperty("Accept-Encoding", "gzip");

			if (request != null) {
				byte[] bytes = request.getBytes();
				length = bytes.length;
				if (length >= GZIP_THRESHOLD && isGZIP) {
					connect.setRequestProperty("Content-Encoding", "gzip");

					gos = new GZIPOutputStream(connect.getOutputStream());
					gos.write(bytes);
					gos.finish();
					gos.flush();
				} else {
					os = connect.getOutputStream();
					os.write(bytes);
					os.flush();
				}
			}

			String encoding = connect.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendRequest:encoding:" + encoding
						+ ":responseCode:" + connect.getResponseCode()
						+ ":request_length:" + length);
			// getResponseCode is cached by the connection, so calling it again here does not
			// resend the request.
			if (triggerErr404 && 404 == connect.getResponseCode()) {
				// Return the error body of a 404 instead of throwing
				error = connect.getErrorStream();
				int c;
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				// getErrorStream can be null when the 404 has no body, which yields an empty
				// string.
				if (error != null) {
					while (-1 != (c = error.read())) {
						buf.write(c);
					}
				}
				// The error body is decoded as UTF-8 and never unzipped, even if the server marked
				// it gzip.
				ret = new String(buf.toByteArray(), "UTF-8");
			} else {
				// Non-404 replies, or any status when triggerErr404 is false, take this path; a
				// status of 400 or above throws IOException here.
				if (encoding != null && encoding.contains("gzip")) {
					is = new GZIPInputStream(connect.getInputStream());
				} else {
					is = connect.getInputStream();
				}
				ret = StringUtil.convertStreamToString(is);
			}
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendRequest:Response:" + ret);

			checkToken(ret);

		} finally {
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (error != null) {
				try {
					error.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			connect.disconnect();
		}

		return ret;
	}
	
	/**
	 * Sends the request as CONTENT_TYPE_TEXT with 40-second timeouts and the usual gzip rule. It
	 * returns the reply text followed by ":" and a 14-digit GMT time stamp, built the same way as
	 * in sendMMsRequest.
	 */
	public static String sendSMSRequest(String httpMethod, String token,
			String actionUrl, String request)
			throws Exception {
		URL url = new URL(actionUrl);
		InputStream is = null;
		GZIPOutputStream gos = null;
		OutputStream os = null;
		int length = 0;

		HttpURLConnection connect = (HttpURLConnection) url.openConnection();

		String ret = null;
		try {
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setRequestMethod(httpMethod);

			connect.setRequestProperty("Authorization", "Basic " + token);

			connect.setRequestProperty("Content-Type",CONTENT_TYPE_TEXT);
			connect.setRequestProperty("x-UserAgent",
					RalroVikDroid.getXUserAgent());
			connect.setRequestProperty("Accept-Encoding", "gzip");
			
			// Longer timeouts than most senders here, which use 8 to 30 seconds.
			connect.setConnectTimeout(40000);
			connect.setReadTimeout(40000);

			if (request != null) {
				byte[] bytes = request.getBytes();
				length = bytes.length;
				if (length >= GZIP_THRESHOLD && isGZIP) {
					Log.e(TAG, "----大于512个字节----");
					connect.setRequestProperty("Content-Encoding", "gzip");

					gos = new GZIPOutputStream(connect.getOutputStream());
					gos.write(bytes);
					gos.finish();
					gos.flush();
				} else {
					os = connect.getOutputStream();
					os.write(bytes);
					os.flush();
				}
			}

			String encoding = connect.getContentEncoding();
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "sendSMSRequest:encoding:" + encoding
						+ ":responseCode:" + connect.getResponseCode()
						+ ":request_length:" + length);
			
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(connect.getInputStream());
			} else {
				is = connect.getInputStream();
			}
			ret = StringUtil.convertStreamToString(is);

			checkToken(ret);
			
			// Append the server time (GMT) to the response
			long dateLong = connect.getDate();
			Date date = null;
			// 0 means the reply had no Date header, so the device clock is used.
			if (dateLong == 0) {
				date = new Date();
			} else {
				date = new Date(dateLong);
			}
			DateFormat fmt =new SimpleDateFormat("yyyyMMddHHmmss");
			fmt.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			String time = fmt.format(date);
			ret = ret + ":" + time;
		} finally {
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendSMSRequest IOException: ", e);
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendSMSRequest IOException: ", e);
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendSMSRequest IOException: ", e);
				}
			}
			connect.disconnect();
		}

		return ret;
	}

	/**
	 * Sends the request and returns the raw reply bytes, unzipping them if the server marked them
	 * gzip. Exceptions thrown inside the try are logged and give null, while failures building the
	 * URL or opening the connection propagate. The reply is not passed to checkToken.
	 */
	public static byte[] sendGetUniMsgByIDRequest(String httpMethod,
			String token, String actionUrl, String request) throws Exception {
		URL url = new URL(actionUrl);
		int cacheSize = 1024;
		GZIPOutputStream gos = null;
		OutputStream os = null;
		InputStream is = null;
		ByteArrayOutputStream out = null;

		// All configuration is done before the try, so errors setting up the connection reach the
		// caller instead of being logged.
		HttpURLConnection connect = (HttpURLConnection) url.openConnection();
		byte[] resultBytes = null;
		connect.setDoOutput(true);
		connect.setDoInput(true);
		connect.setRequestMethod(httpMethod);

		connect.setRequestProperty("Authorization", "Basic " + token);

		connect.setRequestProperty("Content-Type", CONTENT_TYPE_TEXT);

		connect.setConnectTimeout(30000);
		connect.setReadTimeout(30000);
		connect.setRequestProperty("x-UserAgent",
				RalroVikDroid.getXUserAgent());
		connect.setRequestProperty("Accept-Encoding", "gzip");

		try {
			// Without a request body nothing is sent or read
			if (request != null) {
				byte[] bytes = request.getBytes();
				int length = bytes.length;
				if (length >= GZIP_THRESHOLD && isGZIP) {

					connect.setRequestProperty("Content-Encoding", "gzip");

					gos = new GZIPOutputStream(connect.getOutputStream());
					gos.write(bytes);
					gos.finish();
					gos.flush();
				} else {

					os = connect.getOutputStream();
					os.write(bytes);
					os.flush();
				}

				String encoding = connect.getContentEncoding();
				if (LogUtil.DEBUG)
					LogUtil.d(TAG, "sendGetUniMsgByIDRequest:encoding:" + encoding
							+ ":responseCode:" + connect.getResponseCode()
							+ ":request_length:" + length);
				if (encoding != null && encoding.contains("gzip")) {
					is = new GZIPInputStream(connect.getInputStream());
				} else {
					is = connect.getInputStream();
				}
				byte[] inPutStreamBuf = new byte[cacheSize];
				out = new ByteArrayOutputStream();
				int count;
				// Reads in chunks of cacheSize (1024) bytes until end of stream.
				while ((count = is.read(inPutStreamBuf, 0, cacheSize)) != -1) {
					out.write(inPutStreamBuf, 0, count);
				}

				// Any exception thrown before this line leaves resultBytes null.
				resultBytes = out.toByteArray();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "sendGetUniMsgByIDRequest IOException: ", e);
		} finally {
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendGetUniMsgByIDRequest IOException: ", e);
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendGetUniMsgByIDRequest IOException: ", e);
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "sendGetUniMsgByIDRequest IOException: ", e);
				}
			}
			connect.disconnect();
		}

		return resultBytes;
	}

	
	/**
	 * GETs the URL with a Basic token and returns the body text after checkToken. No timeouts are
	 * set, so the connection's defaults apply.
	 */
	public static String getPhotoBase64(String token, String actionUrl)
			throws Exception {
		URL url = new URL(actionUrl);
		String result;
		if (LogUtil.DEBUG)
			LogUtil.d(TAG, "getPhotoBase64:url:" + url);
		HttpURLConnection connect = (HttpURLConnection) url.openConnection();

		try {
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setRequestMethod("GET");

			connect.setRequestProperty("Authorization", "Basic " + token);
			connect.setRequestProperty("Content-Type",
					"application/json;charset=UTF-8");
			connect.setRequestProperty("Accept", "*/*");
			connect.setRequestProperty("Connection", "Keep-Alive");

			// Read without checking Content-Encoding; gzip was not requested, so none is expected.
			InputStream is = connect.getInputStream();
			result = StringUtil.convertStreamToString(is);
			if (LogUtil.DEBUG)
				LogUtil.d(TAG, "getPhotoBase64:Response:" + result);
			checkToken(result);

		} finally {
			connect.disconnect();
		}
		return result;
	}

	
}
