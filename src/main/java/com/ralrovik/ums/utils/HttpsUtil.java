/*
 * Sends HTTPS requests to the app's servers and returns the reply, usually as a UTF-8 string; one
 * method returns raw bytes and one returns a configured connection. Every request method except
 * RegisterRequest gets its connection from getHttpsConnection, whose TLS setup depends on the
 * shared HttpUtil.isServerCertificate flag. Each then sets the method, headers and timeouts,
 * writes an optional body, reads the reply (unwrapping gzip when the Content-Encoding header
 * contains "gzip") and disconnects in a finally block. Most methods gzip request bodies of 512
 * bytes or more. Many pass the reply to HttpUtil.checkToken, and addFormField and
 * addSendEmailFormField write multipart parts straight onto a request's output stream.
 */
package com.ralrovik.ums.utils;

import android.os.Build;
import android.util.Log;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.vdata.card.VCardProcessor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Https请求工具类
 */
public class HttpsUtil
{
    private final static String TAG = "HttpsUtil";

    /**
     * Used in three places: as the Accept-Encoding value, as the Content-Encoding value on
     * compressed bodies, and as the substring searched for in the reply's Content-Encoding header.
     */
    public static final String GZIP = "gzip";

    /**
     * Size rule for request bodies, in bytes of the encoded string rather than in characters. A
     * body of 511 bytes is written raw; one of 512 bytes or more is gzip-compressed and marked
     * with Content-Encoding: gzip. sendMMsRequest compares against this value but writes the body
     * the same way on both sides.
     */
    private static final int GZIP_THRESHOLD = 512;

    /**
     * Content-Type header value sent by sendXMLRequest, both sendHTTPSXMLRequest overloads,
     * sendGetUniMsgByIDRequest and sendSMSRequest.
     */
    private static final String CONTENT_TYPE_TEXT = "txt/xml";

    /**
     * Passes every client and server check to the platform's default X509 trust manager, so
     * certificates are judged exactly as the system would judge them. getHttpsConnection and
     * RegisterRequest install it in a fresh SSLContext whenever HttpUtil.isServerCertificate is
     * false.
     */
    private static class DefaultTrustManager implements X509TrustManager {

        private final X509TrustManager platformTrustManager;

        DefaultTrustManager() throws GeneralSecurityException {
            // Calling init with a null KeyStore makes the factory load the platform's default
            // trust store, i.e. the system CA certificates.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // The factory may return managers of several kinds; only the first X509TrustManager is
            // kept, and the rest are ignored.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            // Failing here stops construction. The exception then leaves getHttpsConnection or
            // RegisterRequest before any connection is opened, instead of producing a manager that
            // would fail on its first check.
            if (found == null) {
                throw new GeneralSecurityException("no X509TrustManager available");
            }
            platformTrustManager = found;
        }
        
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platformTrustManager.getAcceptedIssuers(); 
        }  
    }

    /**
     * Custom server check used only by RegisterRequest on API levels below 11 when
     * HttpUtil.isServerCertificate is true. It works in four steps: reject an empty chain, run
     * registerValidateChain over the chain, require the first certificate's subject DN to contain
     * the text "*.operator.example", and have the platform trust managers accept the chain's last
     * element. checkClientTrusted has an empty body.
     */
    private static class RegisterTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            // A null or empty chain is rejected before chain[0] is read, so the indexing below
            // cannot throw ArrayIndexOutOfBoundsException.
            if (chain == null || chain.length == 0)
            {
                throw new CertificateException("chain is null or length 0");
            }

            // Any failure inside registerValidateChain is printed and rethrown as a
            // CertificateException, because checkServerTrusted may only throw
            // CertificateException. Such failures include an expired certificate, a self-issued
            // first certificate or a signature that fails to verify.
            try
            {
                registerValidateChain(chain[0], chain, 1, chain.length - 1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new CertificateException("chain invalid.");
            }

            X509Certificate c = chain[0];
            // This is a plain substring test on the DN string, not on a parsed CN. A subject such
            // as "CN=*.operator.example, O=X" passes, and so does any DN that merely contains
            // those characters somewhere.
            if (!c.getSubjectDN().getName().contains("*.operator.example"))
            {
                throw new CertificateException("certificate is not issue by operator.");
            }

            // registerValidateChain may have swapped elements of the array in place. The
            // certificate taken here is whatever sits in the last slot after those swaps, and it
            // is checked on its own as a one-element chain.
            X509Certificate[] serverTrust = new X509Certificate[1];
            serverTrust[0] = chain[chain.length - 1];
            boolean isSuc = false;

            try
            {
                // "X509" names the trust manager algorithm directly instead of using the platform
                // default algorithm as DefaultTrustManager does.
                TrustManagerFactory trustFactory = TrustManagerFactory.getInstance("X509");
                trustFactory.init((KeyStore) null);
                TrustManager[] trustManagerlist = trustFactory.getTrustManagers();

                // Every returned manager is cast to X509TrustManager. A ClassCastException would
                // escape the inner catch and reach the outer one, which turns it into a
                // CertificateException.
                for (TrustManager trustmanager : trustManagerlist)
                {
                    try
                    {
                        ((X509TrustManager) trustmanager).checkServerTrusted(serverTrust, authType);
                        // The first manager that accepts the certificate ends the loop. Managers
                        // that reject it only print the rejection, and the next one is tried.
                        isSuc = true;
                        break;
                    }
                    catch (CertificateException ce)
                    {
                        ce.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new CertificateException(e.toString());
            }

            // Reached when every manager rejected the certificate, or when the factory returned no
            // managers at all.
            if (!isSuc)
            {
                throw new CertificateException("certificate failed.");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array, so no acceptable issuers are advertised during the TLS
            // handshake.
            return new X509Certificate[0];
        }
    }

    /**
     * Recursively links subject to issuers found in auths[off .. off+len-1]. For each certificate
     * whose subject name equals subject's issuer name, it swaps that certificate into slot off,
     * verifies subject's signature with its key, and recurses on it with the slice shrunk by one.
     * Example: chain [leaf, intermediate] starts with off 1 and len 1. The intermediate matches
     * and is verified, and the recursion runs with off 2 and len 0, where the loop body never
     * executes. A subject whose issuer is not in the slice ends the recursion without an
     * exception.
     */
    private static void registerValidateChain(X509Certificate subject, X509Certificate[] auths, int off, int len) throws Exception
    {
        // Throws if the current time lies outside the certificate's notBefore/notAfter window, so
        // every certificate the recursion visits must be currently valid.
        subject.checkValidity();

        Principal issuerPrincipal = subject.getIssuerX500Principal();
        // A certificate whose issuer name equals its own subject name is rejected with an
        // exception, wherever it sits in the recursion.
        if (issuerPrincipal.equals(subject.getSubjectX500Principal()))
        {
            throw new Exception("signature is self signed.");
        }

        for (int i = 0; i < len; i++)
        {
            Principal subjectPrincipal = auths[off + i].getSubjectX500Principal();
            if (subjectPrincipal.equals(issuerPrincipal))
            {
                X509Certificate issuer = auths[off + i];
                // The swap moves the matched issuer to slot off. The recursive call begins at off
                // + 1, so it never sees that certificate again as a candidate issuer.
                auths[off + i] = auths[off];
                auths[off] = issuer;
                // verify throws if subject's signature does not check out against the candidate
                // issuer's public key. That exception propagates up through the recursion to
                // checkServerTrusted.
                subject.verify(issuer.getPublicKey());
                registerValidateChain(issuer, auths, off + 1, len - 1);
            }
        }
    }
    
    /**
     * Affect:  发送注册请求
     * @param urls
     * @param inputStream
     * @return String
     * @throws Exception
     */
    public static String RegisterRequest(String urls, String inputStream) throws Exception
    {
        // POSTs a text body, encoded as UTF-8, and returns the reply decoded as UTF-8. Unlike the
        // other methods it builds its own connection. When isServerCertificate is false it uses
        // the platform-default DefaultTrustManager. When it is true, devices below API 11 get
        // RegisterTrustManager and newer devices keep the connection's default socket factory. The
        // reply is not passed to checkToken.
        HttpsURLConnection httpsConn = null;
        OutputStreamWriter wr = null;
        InputStream is = null;

        URL url = new URL(urls);
        if (LogUtil.DEBUG) {
            LogUtil.i(TAG, " getHttpsConnection:url=" + url);
        }

        // The flag is shared through HttpUtil, so changing it affects every later request made
        // from this class.
        if (!HttpUtil.isServerCertificate)
        {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[] { new DefaultTrustManager() }, new SecureRandom());
            SSLSocketFactory ssf = ctx.getSocketFactory();
            httpsConn = (HttpsURLConnection) url.openConnection();
            httpsConn.setSSLSocketFactory(ssf);
        }
        else // 重写证书认证
        {
            // Build.VERSION.SDK_INT is compared with the raw level 11. Only older devices install
            // RegisterTrustManager; from level 11 up, the default factory stays in place.
            if (Build.VERSION.SDK_INT < 11) {
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, new TrustManager[] { new RegisterTrustManager() }, new SecureRandom());
                SSLSocketFactory ssf = ctx.getSocketFactory();
                httpsConn = (HttpsURLConnection) url.openConnection();
                httpsConn.setSSLSocketFactory(ssf);
            }
            else {
                httpsConn = (HttpsURLConnection) url.openConnection();
            }
        }

        String response = "";
        try
        {

            // 获取url流
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod("POST");
            // 设置通用的请求属性
            httpsConn.setRequestProperty("Content-Type", " text/plain; charset=UTF-8");
            httpsConn.setRequestProperty("Connection", "Keep-Alive");
            httpsConn.setRequestProperty("Expect", "100-Continue");
            //支持gzip数据
            httpsConn.setRequestProperty("Accept-Encoding", "gzip");
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());
            
            // 设置超时时间
            httpsConn.setConnectTimeout(20000);
            // socket超时
            httpsConn.setReadTimeout(18000);

            // 建立输出流，向指向的URL传入参数
            if (inputStream != null)
            {
                // When inputStream is null, no output stream is opened and the POST goes out with
                // no body. The writer encodes with an explicit UTF-8 charset, whereas the other
                // methods use String.getBytes() and the platform default charset.
                wr = new OutputStreamWriter(httpsConn.getOutputStream(), Charset.forName("UTF-8"));
                wr.write(inputStream);
                wr.flush();
            }
            // 输出返回信息
            is = httpsConn.getInputStream();
            // The preceding getInputStream call has already sent the request and read the status
            // line. It throws an IOException for error statuses such as 404 or 500, so this point
            // is reached only on a successful response.
            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, " RegisterRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode());
            byte[] readBuffer = new byte[1024];
            // The test is a substring match, so a header of "gzip" or "x-gzip" both select
            // decompression. Anything else, including a missing header, reads the bytes as they
            // are.
            if (encoding != null && encoding.contains("gzip"))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n = 0;
            // Reads 1024-byte chunks until read returns -1 and gathers them in memory, so the
            // whole reply is held at once before decoding.
            while ((n = is.read(readBuffer)) != -1)
            {
                bos.write(readBuffer, 0, n);
            }
            response = new String(bos.toByteArray(), "UTF-8");

        }
        finally
        {

            // Close failures are only printed, so an exception already thrown from the try block
            // is not replaced. disconnect runs last and always, since httpsConn is assigned before
            // the try.
            if (wr != null)
            {
                try
                {
                    wr.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            httpsConn.disconnect();
        }
        return response;
    }

    /**
     * Affect: 使用默认超时发送AAS请求
     * @param isNeedRespAccountName
     * @param url
     * @param inputStream
     * @return String
     * @throws Exception
     */
    public static String AASHTTPSRequest(boolean isNeedRespAccountName, String url, String inputStream) throws Exception
    {
        // Applies the default timeouts of 20000 ms to connect and 8000 ms to read.
        return AASHTTPSRequest(isNeedRespAccountName, url, inputStream, 20000, 8000);
    }
    
    /**
     * Affect: 发送Https请求
     * @param isNeedRespAccountName
     * @param url
     * @param inputStream
     * @param connectTimeout
     * @param readTimeout
     * @return String
     * @throws Exception
     */
    public static String AASHTTPSRequest(boolean isNeedRespAccountName, String url, String inputStream, Integer connectTimeout ,Integer readTimeout) throws Exception
    {
        // POSTs a text/xml body and returns the reply decoded as UTF-8, without checkToken. When
        // isNeedRespAccountName is true, it adds a Basic Authorization header built from the
        // current user's account and token. The caller chooses both timeouts in milliseconds.
        // Bodies of GZIP_THRESHOLD bytes or more are sent compressed.
        HttpsURLConnection httpsConn = getHttpsConnection(url);
        if (LogUtil.DEBUG) LogUtil.d(TAG, "AASRequest:url:" + url + ":request:" + inputStream);
        InputStream is = null;
        String response = "";
        GZIPOutputStream gos = null;
        OutputStream os = null;
        // s keeps the request's byte length for the debug log. It stays 0 when no body is sent.
        int s = 0;

        try
        {
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod("POST");
            // 在header中带上帐号和token
            if (isNeedRespAccountName){
                // The credential is "account:token" taken from AASManager's current user info. It
                // is turned into bytes with the default charset and encoded by Base64Util.
                // AASManager must already hold user info here, since getUserInfo() is dereferenced
                // directly.
                httpsConn.setRequestProperty("Authorization", "Basic "
                        + Base64Util.encode((AASManager.getInstence().getUserInfo().getUserAccount() + ":"
                                + AASManager.getInstence().getUserInfo().getToken()).getBytes()));
            }
            httpsConn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());
            // 设置超时时间
            
            httpsConn.setConnectTimeout(connectTimeout);
            // socket超时
            httpsConn.setReadTimeout(readTimeout);

            // When StringUtil.isNullOrEmpty returns true, no output stream is opened and the POST
            // has no body.
            if (!StringUtil.isNullOrEmpty(inputStream))
            {
                // The length is measured in bytes of the platform default charset, not in
                // characters. For example, 200 characters that each encode to three bytes give 600
                // bytes, which crosses the 512 threshold and is compressed.
                byte[] bytes = inputStream.getBytes();
                s = bytes.length;
                if (s >= GZIP_THRESHOLD)
                {
                    // The header must be set before getOutputStream. Opening the output stream
                    // connects, and HttpURLConnection rejects request properties set after
                    // connecting.
                    httpsConn.setRequestProperty("Content-Encoding", GZIP);
                    gos = new GZIPOutputStream(httpsConn.getOutputStream());
                    gos.write(bytes);
                    // finish writes the gzip trailer and the last compressed block. Without it,
                    // the server would receive a truncated gzip stream even after flush.
                    gos.finish();
                    gos.flush();
                }
                else
                {
                    os = httpsConn.getOutputStream();
                    os.write(bytes);
                    os.flush();
                }
            }

            is = httpsConn.getInputStream();
            // The input stream was already opened just above, so the response headers are
            // available and an error status would have thrown before this point.
            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "AASHTTPSRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode() + ":request_length:" + s);
            byte[] readBuffer = new byte[1024];
            // The gzip wrapper is built around a new getInputStream call on the same connection,
            // and the variable is reassigned to it.
            if (encoding != null && encoding.contains(GZIP))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n = 0;
            while ((n = is.read(readBuffer)) != -1)
            {
                bos.write(readBuffer, 0, n);
            }
            response = new String(bos.toByteArray(), "UTF-8");
            if (LogUtil.DEBUG) LogUtil.d(TAG,"AASHTTPSRequest:Response:" + response);

        }
        finally
        {
            // Each stream is closed in its own try so that one failed close neither skips the
            // others nor masks the original exception; disconnect comes last.
            if (gos != null)
            {
                try
                {
                    gos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            httpsConn.disconnect();
        }

        return response;
    }

    /**
     * Affect: 发送AAS请求
     * @param isNeedRespAccountName
     * @param url
     * @param inputStream
     * @param connectTimeout
     * @param readTimeout
     * @return
     * @throws Exception String
     */
    public static String AASRequest(boolean isNeedRespAccountName, String url, String inputStream, Integer connectTimeout ,Integer readTimeout) throws Exception
    {
        // Works like the five-argument AASHTTPSRequest, with two differences. The Basic credential
        // is "userid:token" instead of "account:token", and an Accept-Encoding: gzip header is
        // also sent. The connection is created after the debug log, and the reply is not passed to
        // checkToken.
        if(LogUtil.DEBUG) LogUtil.d(TAG,"AASRequest:url:" + url + ":request:" + inputStream);
        InputStream is = null;
        String response = "";
        GZIPOutputStream gos = null;
        OutputStream os = null;
        int s = 0;

        HttpsURLConnection httpsConn = getHttpsConnection(url);
        try
        {
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod("POST");
            // 在header中带上用户id和token
            if(isNeedRespAccountName){
                // Built from the user id rather than the account. Otherwise the rule is the same
                // as in AASHTTPSRequest: the colon-joined string is encoded with the default
                // charset and Base64Util.
                httpsConn.setRequestProperty("Authorization", "Basic " + Base64Util.encode((AASManager.getInstence().getUserInfo().getUserid() + ":" + AASManager.getInstence().getUserInfo().getToken()).getBytes()));
            }
            httpsConn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
            // 设置超时时间
            httpsConn.setConnectTimeout(connectTimeout);
            // socket超时
            httpsConn.setReadTimeout(readTimeout);
            // Asks the server for a gzip reply. The Content-Encoding check below decides whether
            // the reply is actually decompressed.
            httpsConn.setRequestProperty("Accept-Encoding", GZIP);
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());

            if (!StringUtil.isNullOrEmpty(inputStream))
            {
                byte[] bytes = inputStream.getBytes();
                s = bytes.length;
                if (s >= GZIP_THRESHOLD)
                {
                    httpsConn.setRequestProperty("Content-Encoding", GZIP);
                    gos = new GZIPOutputStream(httpsConn.getOutputStream());
                    gos.write(bytes);
                    gos.finish();
                    gos.flush();
                }
                else
                {
                    os = httpsConn.getOutputStream();
                    os.write(bytes);
                    os.flush();
                }
            }

            is = httpsConn.getInputStream();
            String encoding = httpsConn.getContentEncoding();
            if(LogUtil.DEBUG) LogUtil.d(TAG,"AASRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode() + ":request_length:" + s);
            byte[] readBuffer = new byte[1024];
            if (encoding != null && encoding.contains(GZIP))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n = 0;
            while ((n = is.read(readBuffer)) != -1)
            {
                bos.write(readBuffer, 0, n);
            }
            response = new String(bos.toByteArray(), "UTF-8");
            if(LogUtil.DEBUG) LogUtil.d(TAG,"AASRequest:Response:" + response);

        }
        finally
        {
            if (gos != null)
            {
                try
                {
                    gos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            httpsConn.disconnect();
        }

        return response;
    }

    /**
     * Affect: 使用默认超时发送登录请求
     * @param isNeedRespAccountName
     * @param url
     * @param inputStream
     * @return String
     * @throws Exception
     */
    public static String loginAASHTTPSRequest(boolean isNeedRespAccountName, String url, String inputStream) throws Exception
    {
        // Applies the same default timeouts as AASHTTPSRequest: 20000 ms to connect and 8000 ms to
        // read.
        return loginAASHTTPSRequest(isNeedRespAccountName, url, inputStream, 20000, 8000);
    }

    /**
     * Affect: 发送登录请求，x-UserAgent中附带设备型号
     * @param isNeedRespAccountName
     * @param url
     * @param inputStream
     * @param connectTimeout
     * @param readTimeout
     * @return String
     * @throws Exception
     */
    public static String loginAASHTTPSRequest(boolean isNeedRespAccountName, String url, String inputStream, Integer connectTimeout ,Integer readTimeout) throws Exception
    {
        // Same body, credential and reply handling as the five-argument AASHTTPSRequest. It
        // differs only in the x-UserAgent header, which carries the device model in addition to
        // the normal value.
        HttpsURLConnection httpsConn = getHttpsConnection(url);
        if (LogUtil.DEBUG) LogUtil.d(TAG, "AASRequest:url:" + url + ":request:" + inputStream);
        InputStream is = null;
        String response = "";
        GZIPOutputStream gos = null;
        OutputStream os = null;
        int s = 0;

        try
        {
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod("POST");
            // 在header中带上帐号和token
            if (isNeedRespAccountName){
                httpsConn.setRequestProperty("Authorization", "Basic "
                        + Base64Util.encode((AASManager.getInstence().getUserInfo().getUserAccount() + ":"
                                + AASManager.getInstence().getUserInfo().getToken()).getBytes()));
            }
            httpsConn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
            // The device model string, encoded by Base64.encode and converted back to a String, is
            // appended twice, each copy preceded by a "|" separator.
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent()
                    + "|" + new String(Base64.encode(RalroVikDroid.getDeviceModel().getBytes()))
                    + "|" + new String(Base64.encode(RalroVikDroid.getDeviceModel().getBytes())));
            // 设置超时时间
            httpsConn.setConnectTimeout(connectTimeout);
            // socket超时
            httpsConn.setReadTimeout(readTimeout);

            if (!StringUtil.isNullOrEmpty(inputStream))
            {
                byte[] bytes = inputStream.getBytes();
                s = bytes.length;
                if (s >= GZIP_THRESHOLD)
                {
                    httpsConn.setRequestProperty("Content-Encoding", GZIP);
                    gos = new GZIPOutputStream(httpsConn.getOutputStream());
                    gos.write(bytes);
                    gos.finish();
                    gos.flush();
                }
                else
                {
                    os = httpsConn.getOutputStream();
                    os.write(bytes);
                    os.flush();
                }
            }

            is = httpsConn.getInputStream();
            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "AASHTTPSRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode() + ":request_length:" + s);
            byte[] readBuffer = new byte[1024];
            if (encoding != null && encoding.contains(GZIP))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n = 0;
            while ((n = is.read(readBuffer)) != -1)
            {
                bos.write(readBuffer, 0, n);
            }
            response = new String(bos.toByteArray(), "UTF-8");
            if (LogUtil.DEBUG) LogUtil.d(TAG,"AASHTTPSRequest:Response:" + response);

        }
        finally
        {
            if (gos != null)
            {
                try
                {
                    gos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            httpsConn.disconnect();
        }

        return response;
    }

    /**
     * Affect: 发送邮件
     * @param method
     * @param authorization
     * @param url
     * @param sendHeaderStr
     * @param attachmentFileList
     * @param bodyText
     * @return String
     * @throws Exception
     */
    public static String sendEmailHttp(String method, String authorization, String url, String sendHeaderStr,
            List<String> attachmentFileList, String bodyText) throws Exception
    {
        // Sends mail content with a caller-chosen method and returns the reply after checkToken.
        // It first adds up the byte size of bodyText and of every attachment. Below 102400 bytes
        // (100 * 1024) it sends a multipart body written by addSendEmailFormField; otherwise it
        // sends only sendHeaderStr as application/xml. Whether to gzip depends on sendHeaderStr's
        // length alone. Both timeouts are 60000 ms.
        InputStream is = null;
        String response = "";
        DataOutputStream output = null;
        GZIPOutputStream gos = null;
        OutputStream os = null;
        int s = 0;

        HttpsURLConnection httpsConn = getHttpsConnection(url);
        try
        {
            // 获取url流
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            httpsConn.setConnectTimeout(60000);
            // socket超时
            httpsConn.setReadTimeout(60000);
            httpsConn.setRequestMethod(method);
            httpsConn.setRequestProperty("Authorization", "Basic " + authorization);
            // add request header
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());
            httpsConn.setRequestProperty("Accept-Encoding", GZIP);
            httpsConn.setRequestProperty("Accept", "*/*");

            // 计算发送文件
            long fileAllSize = 0;
            // bodyText counts toward the total by its default-charset byte length; a null bodyText
            // adds nothing.
            if (bodyText != null)
            {
                // 所有文本的大小
                fileAllSize += bodyText.getBytes().length;
            }
            // 所有附件的大小
            for (int i = 0; i < attachmentFileList.size(); i++)
            {
                // Each attachment's size is taken from available() on a newly opened
                // FileInputStream. A file that cannot be opened is logged and contributes 0
                // instead of failing the request. The list must not be null, since size() is
                // called on it.
                FileInputStream fis = null;
                try
                {
                    File file = new File(attachmentFileList.get(i));
                    fis = new FileInputStream(file);
                    long size = fis.available();
                    fileAllSize += size;
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "sendEmailHttp IOException: ", e);
                }
                finally
                {
                    // An IOException from this close is not caught here. It leaves the method
                    // through the outer try, whose finally still disconnects.
                    if (fis != null)
                        fis.close();
                }
            }

            //小于100K
            if (fileAllSize < 100 * 1024)
            {
                // Example: a 60 KB attachment plus 2 KB of body text gives 63488 bytes, below
                // 102400, so the multipart Content-Type is used. A total of exactly 102400 takes
                // the application/xml branch.
                httpsConn.setRequestProperty("Content-Type", "multipart/related;boundary=\"-----------------------------7d9950509b4\"");
            }
            else
            {
                httpsConn.setRequestProperty("Content-Type", "application/xml;charset=UTF-8");
            }

            // When sendHeaderStr is null, nothing is written, not even the attachments, and the
            // request goes out with an empty body.
            if (sendHeaderStr != null)
            {
                byte[] bytes = sendHeaderStr.getBytes();
                s = bytes.length;
                // Only the header string's byte length is compared with GZIP_THRESHOLD. The
                // multipart body, which may be far larger, is compressed or not according to that
                // header length.
                if (s >= GZIP_THRESHOLD)
                {
                    httpsConn.setRequestProperty("Content-Encoding", GZIP);
                    //小于100K
                    if (fileAllSize < 100 * 1024)
                    {
                        // The multipart writer writes through the DataOutputStream into the gzip
                        // stream. finish is then called on the gzip stream so its trailer follows
                        // the last part.
                        gos = new GZIPOutputStream(httpsConn.getOutputStream());
                        output = new DataOutputStream(gos);
                        addSendEmailFormField(sendHeaderStr, attachmentFileList, output, bodyText);
                        gos.finish();
                        gos.flush();
                        output.flush();
                    }
                    else
                    {
                        // At 102400 bytes or more, only sendHeaderStr is sent, gzip-compressed;
                        // the attachments are counted but not uploaded by this branch.
                        gos = new GZIPOutputStream(httpsConn.getOutputStream());
                        gos.write(bytes);
                        gos.finish();
                        gos.flush();
                    }

                }
                else
                {
                    //小于100K
                    if (fileAllSize < 100 * 1024)
                    {
                        output = new DataOutputStream(httpsConn.getOutputStream());
                        addSendEmailFormField(sendHeaderStr, attachmentFileList, output, bodyText);
                        output.flush();
                    }
                    else
                    {
                        // At 102400 bytes or more, only sendHeaderStr is sent here too,
                        // uncompressed.
                        os = httpsConn.getOutputStream();
                        os.write(bytes);
                        os.flush();
                    }

                }
            }

            // There is no explicit getInputStream before this point, so reading this header field
            // is what sends the request and loads the response headers.
            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendEmailHttp:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode() + ":request_length:" + s);
            byte[] readBuffer = new byte[1024];
            if (encoding != null && encoding.contains(GZIP))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n = 0;
            while ((n = is.read(readBuffer)) != -1)
            {
                bos.write(readBuffer, 0, n);
            }
            response = new String(bos.toByteArray(), "UTF-8");
            // Runs only after the whole reply has been read. An exception from checkToken still
            // passes through the finally block.
            checkToken(response);
        }
        finally
        {
            // output wraps gos in the multipart gzip case, so that stream may be closed twice. A
            // second close of these streams has no further effect.
            if (gos != null)
            {
                try
                {
                    gos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            httpsConn.disconnect();
        }

        return response;
    }

    /**
     * Affect: send mms with attachment files
     * @param httpMethod
     * @param authorization
     * @param url
     * @param sendHeaderStr
     * @param attachmentFileList
     * @param sendContentStr
     * @return String
     * @throws Exception
     */
    public static String sendMMsRequest(String httpMethod, String authorization, String url,
            String sendHeaderStr, List<String> attachmentFileList, String sendContentStr)
                    throws Exception
    {
        // Sends an MMS as multipart/form-data. The parts are the header XML, optional base64 text
        // and each attachment, followed by the closing delimiter. The caller's attachment list is
        // emptied, and the reply is returned with ":" and the server time appended, after
        // checkToken. Timeouts are 60000 ms each way.
        if (LogUtil.DEBUG) LogUtil.i(TAG, "sendMMsRequest:sendContentStr:" + sendContentStr);
        InputStream is = null;
        String response = "";
        DataOutputStream output = null;
        GZIPOutputStream gos = null;
        int s = 0;

        HttpsURLConnection httpsConn = getHttpsConnection(url);
        try
        {
            // get url's Stream
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod(httpMethod);
            httpsConn.setRequestProperty("Authorization", "Basic " + authorization);
            // This boundary value must match the one addFormField writes and the closing line
            // below; a mismatch would make the server unable to split the parts.
            httpsConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=NextPart_000_0028_01C198.8469");
            httpsConn.setRequestProperty("Accept-Encoding", GZIP);
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());

            // set socket timeout
            httpsConn.setConnectTimeout(60000);
            httpsConn.setReadTimeout(60000);

            // When sendHeaderStr is null, no body is written, but the attachment list is still
            // cleared below.
            if (sendHeaderStr != null)
            {
                byte[] bytes = sendHeaderStr.getBytes();
                s = bytes.length;
                if (s >= GZIP_THRESHOLD)
                {
                    Log.e(TAG, "----小于512个字节----");
                    output = new DataOutputStream(httpsConn.getOutputStream());
                    addFormField(attachmentFileList, sendHeaderStr, output, sendContentStr);
                    // The closing delimiter is "--", the boundary, then "--", and no CRLF follows
                    // it.
                    String endline = "--NextPart_000_0028_01C198.8469--";
                    output.writeBytes(endline);
                    output.flush();
                }
                else
                {
                    Log.e(TAG, "----小于512个字节----");
                    output = new DataOutputStream(httpsConn.getOutputStream());
                    addFormField(attachmentFileList, sendHeaderStr, output, sendContentStr);
                    String endline = "--NextPart_000_0028_01C198.8469--";
                    output.writeBytes(endline);
                    output.flush();
                }
            }
            // This runs after the body is written and before the reply is read. The caller's list
            // is emptied whatever the server answers, but not when writing threw first.
            attachmentFileList.clear();

            is = httpsConn.getInputStream();
            //获取连接的文件流
            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendMMsRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode() + ":request_length:" + s);
            byte[] readBuffer = new byte[1024];
            if (encoding != null && encoding.contains(GZIP))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n = 0;
            while ((n = is.read(readBuffer)) != -1)
            {
                bos.write(readBuffer, 0, n);
            }
            response = new String(bos.toByteArray(), "UTF-8");
            checkToken(response);
            // getDate returns the server's Date header in milliseconds since the epoch, or 0 when
            // the header is missing; in that case the device clock is used instead.
            long dateLong = httpsConn.getDate();
            Date date;
            if (dateLong==0) {
                date = new Date();
            } else {
                date = new Date(dateLong);
            }
            // The pattern gives fourteen digits (year, month, day, hour, minute, second) in GMT. A
            // reply of "OK" therefore becomes "OK:" followed by those digits. Callers split the
            // value at the last colon.
            DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
            fmt.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            String time = fmt.format(date);
            // The return happens inside the try, so the finally block below still closes the
            // streams and disconnects before the value reaches the caller.
            return response + ":" + time;

        }
        finally
        {
            if (s >= GZIP_THRESHOLD && gos != null)
            {
                try
                {
                    gos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            httpsConn.disconnect();
        }
    }

    /**
     * http请求
     * @param method
     * @param authorization
     * @param url
     * @param inputStream
     * @return String
     * @throws Exception
     */
    public static String sendXMLRequest(String method, String authorization, String url, String inputStream)
            throws Exception
    {
        // Sends a string body with a caller-chosen method and a Basic Authorization value that the
        // caller supplies already encoded. It returns the reply decoded as UTF-8 after checkToken.
        // Both timeouts are 30000 ms.
        InputStream is = null;
        String response = "";
        GZIPOutputStream gos = null;
        OutputStream os = null;
        int s = 0;

        HttpsURLConnection httpsConn = getHttpsConnection(url);
        try
        {
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod(method);
            httpsConn.setRequestProperty("Authorization", "Basic " + authorization);
            httpsConn.setRequestProperty("Content-Type", CONTENT_TYPE_TEXT);
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());
            httpsConn.setRequestProperty("Accept-Encoding", GZIP);
            // 设置超时时间
            httpsConn.setConnectTimeout(30000);
            // socket超时
            httpsConn.setReadTimeout(30000);

            // This is a plain null test, unlike the isNullOrEmpty test in the AAS methods. An
            // empty string still opens the output stream and sends a zero-length body.
            if (inputStream != null)
            {
                byte[] bytes = inputStream.getBytes();
                s = bytes.length;
                if (s >= GZIP_THRESHOLD)
                {
                    httpsConn.setRequestProperty("Content-Encoding", GZIP);
                    gos = new GZIPOutputStream(httpsConn.getOutputStream());
                    gos.write(bytes);
                    gos.finish();
                    gos.flush();
                }
                else
                {
                    os = httpsConn.getOutputStream();
                    os.write(bytes);
                    os.flush();
                }
            }
            // No input stream has been opened yet, so reading this header is what sends the
            // request and loads the response headers.
            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendXMLRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode() + ":request_length:" + s);
            byte[] readBuffer = new byte[1024];
            if (encoding != null && encoding.contains(GZIP))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n = 0;
            while ((n = is.read(readBuffer)) != -1)
            {
                bos.write(readBuffer, 0, n);
            }
            response = new String(bos.toByteArray(), "UTF-8");
            checkToken(response);
        }
        finally
        {
            if (s >= GZIP_THRESHOLD && gos != null)
            {
                try
                {
                    gos.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "sendXMLRequest IOException: ", e);
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "sendXMLRequest IOException: ", e);
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "sendXMLRequest IOException: ", e);
                }
            }
            httpsConn.disconnect();
        }

        return response;
    }

    /**
     * http请求
     * @param method
     * @param authorization
     * @param url
     * @param inputStream
     * @return String
     * @throws Exception
     */
    public static String sendHTTPSXMLRequest(String method, String authorization, String url, String inputStream)
            throws Exception
    {
        // Same request and reply handling as sendXMLRequest: caller's method and encoded
        // credential, txt/xml body gzipped at 512 bytes, 30000 ms timeouts and checkToken on the
        // reply. The reply is returned from inside the try.
        HttpsURLConnection httpsConn = getHttpsConnection(url);
        GZIPOutputStream gos = null;
        OutputStream os = null;
        InputStream is = null;
        int sLength = 0;
        try
        {
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod(method);
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());
            httpsConn.setRequestProperty("Authorization", "Basic " + authorization);
            httpsConn.setRequestProperty("Content-Type", CONTENT_TYPE_TEXT);
            // set socket timeout
            httpsConn.setConnectTimeout(30000);
            httpsConn.setReadTimeout(30000);
            httpsConn.setRequestProperty("Accept-Encoding", GZIP);
            if (inputStream != null)
            {
                byte[] bytes = inputStream.getBytes();
                sLength = bytes.length;
                if (sLength >= GZIP_THRESHOLD)
                {
                    httpsConn.setRequestProperty("Content-Encoding", GZIP);
                    gos = new GZIPOutputStream(httpsConn.getOutputStream());
                    gos.write(bytes);
                    gos.finish();
                    gos.flush();
                }
                else
                {
                    os = httpsConn.getOutputStream();
                    os.write(bytes);
                    os.flush();
                }
            }

            String response = "";
            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendHTTPSXMLRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode() + ":request_length:" + sLength);
            byte[] readBuffer = new byte[1024];
            if (encoding != null && encoding.contains(GZIP))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n = 0;
            while ((n = is.read(readBuffer)) != -1)
            {
                bos.write(readBuffer, 0, n);
            }
            response = new String(bos.toByteArray(), "UTF-8");
            checkToken(response);
            // Returned from inside the try; the finally block still closes streams and disconnects
            // first.
            return response;
        }
        finally
        {
            if (gos != null)
            {
                try
                {
                    gos.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "sendHTTPSXMLRequest IOException: ", e);
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "sendHTTPSXMLRequest IOException: ", e);
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "sendHTTPSXMLRequest IOException: ", e);
                }
            }
            httpsConn.disconnect();
        }
    }

    /**
     * http请求（带SOAPAction头）
     * @param method
     * @param authorization
     * @param url
     * @param soapaction
     * @param inputStream
     * @return String
     * @throws Exception
     */
    public static String sendHTTPSXMLRequest(String method, String authorization, String url,
            String soapaction, String inputStream)
                    throws Exception
    {
        // Adds a SOAPAction header taken verbatim from the caller and uses shorter 8000 ms
        // timeouts. It also logs the request and reply in debug builds. Otherwise it matches the
        // four-argument overload.
        HttpsURLConnection httpsConn = getHttpsConnection(url);
        InputStream is = null;
        GZIPOutputStream gos = null;
        OutputStream os = null;
        int sLength = 0;
        if (LogUtil.DEBUG) LogUtil.d(TAG, "sendHTTPSXMLRequest:url:" + url + ":request:" + inputStream);
        try
        {
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod(method);
            httpsConn.setRequestProperty("Authorization", "Basic " + authorization);
            httpsConn.setRequestProperty("Content-Type", CONTENT_TYPE_TEXT);
            httpsConn.setRequestProperty("Accept-Encoding", GZIP);
            httpsConn.setRequestProperty("SOAPAction", soapaction);
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());

            // set socket timeout
            httpsConn.setConnectTimeout(8000);
            httpsConn.setReadTimeout(8000);
            if (inputStream != null)
            {
                byte[] bytes = inputStream.getBytes();
                sLength = bytes.length;
                if (sLength >= GZIP_THRESHOLD)
                {
                    httpsConn.setRequestProperty("Content-Encoding", GZIP);
                    gos = new GZIPOutputStream(httpsConn.getOutputStream());
                    gos.write(bytes);
                    gos.finish();
                    gos.flush();
                }
                else
                {
                    os = httpsConn.getOutputStream();
                    os.write(bytes);
                    os.flush();
                }
            }

            String response = "";
            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendHTTPSXMLRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode() + ":request_length:" + sLength);
            byte[] readBuffer = new byte[1024];
            if (encoding != null && encoding.contains(GZIP))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n = 0;
            while ((n = is.read(readBuffer)) != -1)
            {
                bos.write(readBuffer, 0, n);
            }
            response = new String(bos.toByteArray(), "UTF-8");
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendHTTPSXMLRequest:Response:" + response);
            checkToken(response);
            return response;
        }
        finally
        {
            if (gos != null)
            {
                try
                {
                    gos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            httpsConn.disconnect();
        }
    }

    /**
     * http请求，返回字节数据
     * 
     * @param method
     * @param authorization
     * @param url
     * @param inputStream
     * @return byte[]
     * @throws Exception
     */
    public static byte[] sendGetUniMsgByIDRequest(String method, String authorization, String url, String inputStream)
            throws Exception
    {
        // Returns the reply as raw bytes, without checkToken. Connection setup happens outside any
        // try, so failures there propagate to the caller. Once the body is being sent, any
        // exception is logged and null is returned. With a null inputStream the connection is just
        // disconnected and null is returned without sending anything.
        GZIPOutputStream gos = null;
        OutputStream os = null;
        InputStream is = null;
        HttpsURLConnection httpsConn = getHttpsConnection(url);

        // 获取url流
        httpsConn.setDoOutput(true);
        httpsConn.setDoInput(true);
        httpsConn.setRequestMethod(method);
        httpsConn.setRequestProperty("Authorization", "Basic " + authorization);
        httpsConn.setRequestProperty("Content-Type", CONTENT_TYPE_TEXT);

        // 设置超时时间
        httpsConn.setConnectTimeout(30000);
        // socket超时
        httpsConn.setReadTimeout(30000);
        httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());
        httpsConn.setRequestProperty("Accept-Encoding", GZIP);

        byte[] bytes;
        byte[] resultBytes = null;
        // The whole exchange, including reading the reply, happens only when there is a body to
        // send.
        if (inputStream != null)
        {
            int length;
            try{

                bytes = inputStream.getBytes();
                length = bytes.length;
                if (length >= GZIP_THRESHOLD)
                {
                    httpsConn.setRequestProperty("Content-Encoding", GZIP);
                    gos = new GZIPOutputStream(httpsConn.getOutputStream());
                    gos.write(bytes);
                    gos.finish();
                    gos.flush();
                }
                else
                {
                    os = httpsConn.getOutputStream();
                    os.write(bytes);
                    os.flush();
                }
                // The body has already been written, but no input stream is open. Reading this
                // header is what completes the request.
                String encoding = httpsConn.getContentEncoding();
                if (LogUtil.DEBUG) LogUtil.d(TAG, "sendGetUniMsgByIDRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode() + ":request_length:" + length);
                if (encoding != null && encoding.contains(GZIP))
                {
                    is = new GZIPInputStream(httpsConn.getInputStream());
                }
                else
                {
                    is = httpsConn.getInputStream();
                }
                // Reads the reply in 1024-byte slices into an in-memory buffer; the full body is
                // held before being returned.
                int cacheSize = 1024;
                byte[] inPutStreamBuf = new byte[cacheSize];
                // 新建一个字节数组输出流
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int count = -1;
                // 存放数据
                while ((count = is.read(inPutStreamBuf, 0, cacheSize)) != -1){
                    out.write(inPutStreamBuf, 0, count);
                }
                resultBytes = out.toByteArray();
            } catch (Exception e) {
                // Every failure in sending or reading ends up here, including error statuses that
                // make getInputStream throw, so the caller sees a null result rather than an
                // exception.
                LogUtil.e(TAG, "sendGetUniMsgByIDRequest IOException: ", e);
            } finally {
                if (gos != null)
                {
                    try
                    {
                        gos.close();
                    }
                    catch (IOException e)
                    {
                        LogUtil.e(TAG, "sendGetUniMsgByIDRequest IOException: ", e);
                    }
                }

                if (os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch (IOException e)
                    {
                        LogUtil.e(TAG, "sendGetUniMsgByIDRequest IOException: ", e);
                    }
                }

                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        LogUtil.e(TAG, "sendGetUniMsgByIDRequest IOException: ", e);
                    }
                }
                httpsConn.disconnect();
            }
        }
        else
        {
            // With no body, nothing is sent, and the method returns null.
            httpsConn.disconnect();
        }
        return resultBytes;
    }

    /**
     * Affect: 统一发文件的接口
     * @param params
     * @param method
     * @param token
     * @param url
     * @param type 为null时在token前加上"Basic "
     * @param file
     * @return String
     * @throws Exception
     */
    public static String sendSNSReqWithFile(Map<String, String> params, String method, String token, String url, Integer type, File file) throws Exception
    {
        // Uploads form fields and one optional file as multipart/form-data. The body is built from
        // three byte arrays: the parameter parts, the file part's headers and the closing
        // delimiter. Their exact total, plus the file length, is declared up front through
        // fixed-length streaming, and the pieces are then written in that order. A null type
        // prefixes the token with "Basic "; a non-null type sends it as given.
        String endoding = "UTF-8"; // 设置传送的参数的编码
        String contentType = "multipart/form-data"; // 内容类型
        String boundary = "0xKhTmLbOuNdArY"; // 分割线
        String prefix = "--"; // 前缀
        String end = "\r\n"; // 末尾
        String strange = "application/octet-stream";// 文件类型
        LogUtil.i(TAG,"sendSNSReqWithFile:uri:" + url);

        InputStream is = null;
        HttpsURLConnection httpsConn = getHttpsConnection(url);
        OutputStream os = null;
        FileInputStream fIn = null;
        long total = 0;
        byte[] parInfo = null;
        StringBuilder sb = new StringBuilder();
        // Each entry becomes "--" + boundary + CRLF, a Content-Disposition line naming the key, an
        // empty line, the value and CRLF. The text is encoded as UTF-8. With no params, parInfo
        // stays null and adds nothing to the total.
        if (params != null && params.size() > 0)
        {
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                sb.append(prefix);
                sb.append(boundary);
                sb.append(end);
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + end + end);
                final String m = entry.getValue();
                sb.append(m);
                sb.append(end);
            }
            parInfo = sb.toString().getBytes(endoding);
        }

        sb = new StringBuilder();
        sb.append(prefix);
        sb.append(boundary);
        sb.append(end);
        // With a null file, the boundary and Content-Type lines are still written, but no
        // Content-Disposition line and no file bytes.
        if (file != null)
        {
            // The file name is encoded to UTF-8 bytes and decoded back with the platform default
            // charset before it is placed in the header.
            sb.append("Content-Disposition: form-data; name=\"data\"; filename=\""+ new String(file.getName().getBytes("UTF-8")) + "\"" + end);
            // File.length() is read now, and exactly that many bytes must be streamed later.
            // Fixed-length mode fails the request if the count written differs from the declared
            // total.
            total += file.length();
        }
        sb.append("Content-Type: " + strange + end + end);
        byte[] proBodyInfo = sb.toString().getBytes(endoding);

        // The trailer is CRLF, "--", boundary, "--", CRLF, which is 23 bytes with this
        // 15-character boundary.
        sb = new StringBuilder();
        sb.append(end);
        sb.append(prefix);
        sb.append(boundary);
        sb.append(prefix);
        sb.append(end);
        byte[] afterBodyInfo = sb.toString().getBytes(endoding);

        if(parInfo != null){
            total += parInfo.length;
        }
        
        if (null != proBodyInfo){
            total += proBodyInfo.length;
        }
        
        if (null != afterBodyInfo){
            total += afterBodyInfo.length;
        }
        if(LogUtil.DEBUG) LogUtil.i(TAG,"sendSNSReqWithFile:total:" + total);
        // Example: params 120 bytes + file headers 100 + file 5000 + trailer 23 gives 5243, which
        // becomes the Content-Length. The long is cast to int, so the total must stay below 2^31
        // bytes. The mode must be set before the connection is made.
        httpsConn.setFixedLengthStreamingMode((int) total);

        String response = "";
        try
        {
            // Allow Outputs
            httpsConn.setDoOutput(true);
            // Allow Inputs
            httpsConn.setDoInput(true);
            // Don't use a cached copy.
            httpsConn.setUseCaches(false);

            httpsConn.setRequestMethod(method);
            httpsConn.setRequestProperty("Connection", "keep-alive");
            // A non-null type means the caller passes a complete Authorization value. A null type
            // means a bare encoded credential, to which "Basic " is added.
            httpsConn.setRequestProperty("Authorization", type == null ? "Basic " + token : token);
            httpsConn.setRequestProperty("Accept-Encoding", GZIP);
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());
            httpsConn.setRequestProperty("Content-Type", contentType + "; charset=utf-8;" + " boundary=" + boundary);
            // set socket timeout
            httpsConn.setConnectTimeout(30000);
            httpsConn.setReadTimeout(30000);

            // 把params参数写入到输出流中去
            os = httpsConn.getOutputStream();
            // Writes parInfo only under the same condition under which it was built, so a null
            // array is never written.
            if(params!=null && params.size()>0)
                os.write(parInfo);

            // 把描述信息写入到输出流中去
            os.write(proBodyInfo);
            // 将file内容写入输出流
            if (file != null)
            {
                fIn = new FileInputStream(file);
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                // Copies the file 1024 bytes at a time straight into the request stream, so the
                // file is never held whole in memory.
                while ((length = fIn.read(buffer)) != -1)
                {
                    os.write(buffer, 0, length);
                }
            }

            // 将 尾边界 写入到输出流中
            os.write(afterBodyInfo);

            os.flush();
            // 获取连接的文件流
            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendSNSReqWithFile:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode());
            is = httpsConn.getInputStream();
            if (encoding != null && encoding.contains(GZIP))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }
            // StringUtil.convertStreamToString turns the (possibly decompressed) stream into the
            // reply text.
            response = StringUtil.convertStreamToString(is);
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendSNSReqWithFile:Response:" + response);
            checkToken(response);
        }
        finally
        {
            if (fIn != null)
            {
                try
                {
                    fIn.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "sendSNSReqWithFile IOException: ", e);
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "sendSNSReqWithFile IOException: ", e);
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "sendSNSReqWithFile IOException: ", e);
                }
            }
            httpsConn.disconnect();
        }
        return response;
    }

    /**
     * Affect: SNS的http请求方法
     * @param method
     * @param authToken
     * @param url
     * @param inputStream
     * @param type
     * @return String
     */
    public static String sendRequestSns(String method, String authToken, String url, String inputStream,
            Integer type) throws Exception
    {
        // Sends a form-encoded request and returns the reply after checkToken. A null type adds
        // "Basic " to authToken. GET in any letter case, or exactly "DELETE", disables output; any
        // other method allows a body. The body is always written uncompressed, and Connection:
        // close is sent. A gzip reply is unwrapped around the stream that was already opened.
        InputStream is = null;
        OutputStream os = null;
        GZIPInputStream gis = null;
        String response = "";

        HttpsURLConnection httpsConn = getHttpsConnection(url);
        if(LogUtil.DEBUG) LogUtil.i(TAG,"sendRequestSns:url:" + url);
        try
        {
            // The GET test ignores case, but the DELETE test does not. A method given as "delete"
            // therefore keeps output enabled.
            if ("GET".equalsIgnoreCase(method) || "DELETE".equals(method))
            {
                // "no output"
                httpsConn.setDoOutput(false);
            }
            else
            {
                // allow output
                httpsConn.setDoOutput(true);
            }
            // Allow Inputs
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod(method);
            LogUtil.i(TAG, "sendRequestSns:HttpMethod:" + method);
            // 转发AuthToken时，注意“Basic ”的处理
            httpsConn.setRequestProperty("Authorization", type == null ? "Basic " + authToken : authToken);
            httpsConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // set socket timeout
            httpsConn.setConnectTimeout(30000);
            httpsConn.setReadTimeout(25000);
            httpsConn.setRequestProperty("Accept-Encoding", GZIP);
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());
            // 加上connection：close头域，不重用TCP连接
            httpsConn.setRequestProperty("Connection", "close");

            // An empty or null string sends no body. A non-empty string is written as
            // default-charset bytes with no size limit and no compression.
            if (!StringUtil.isNullOrEmpty(inputStream))
            {
                os = httpsConn.getOutputStream();
                os.write(inputStream.getBytes());
                os.flush();
            }

            // No stream is open yet, so reading this header sends the request and loads the
            // response headers.
            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendRequestSns:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode());
            is = httpsConn.getInputStream();

            if (encoding != null && encoding.contains(GZIP))
            {
                // The gzip stream wraps the same input stream already stored in is, rather than a
                // second getInputStream call, so closing both in the finally block releases one
                // underlying stream.
                gis = new GZIPInputStream(is);

                response = StringUtil.convertStreamToString(gis);
            }
            else
            {
                response = StringUtil.convertStreamToString(is);
            }
            checkToken(response);
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // Closes the gzip wrapper before the raw stream; closing the raw stream again after
            // the wrapper has closed it has no further effect.
            if (gis != null)
            {
                try
                {
                    gis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            httpsConn.disconnect();
        }
        // Logged after the finally block, so this runs only when no exception was thrown.
        if (LogUtil.DEBUG) LogUtil.d(TAG, "sendRequestSns:Response:" + response);
        return response;
    }

    /**
     * Affect: 发送Delete请求
     * @param authorization
     * @param url
     * @return String
     * @throws Exception
     */
    public static String sendDeleteRequest(String authorization, String url) throws Exception
    {
        // Sends a DELETE with no body and returns the reply after checkToken. Timeouts are 8000 ms
        // to connect and 25000 ms to read. A Content-Type of application/json is still set even
        // though no content is sent.
        HttpsURLConnection httpsConn = getHttpsConnection(url);

        InputStream is = null;
        String response = "";

        try
        {
            // 获取url流
            httpsConn.setDoOutput(false);
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod("DELETE");
            httpsConn.setRequestProperty("Authorization", "Basic " + authorization);
            httpsConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // 设置超时时间
            httpsConn.setConnectTimeout(8000);
            // socket超时
            httpsConn.setReadTimeout(25000);
            // add request header
            httpsConn.setRequestProperty("Accept-Encoding", "gzip");
            // Since no body or stream has been opened, reading this header field is what sends the
            // request.
            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendDeleteRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode());
            if (encoding != null && encoding.contains(GZIP))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }

            response = StringUtil.convertStreamToString(is);
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendDeleteRequest:Response:" + response);
            checkToken(response);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            httpsConn.disconnect();
        }

        return response;
    }

    /**
     * Affect: 获取Google的请求
     * @param url
     * @return String
     * @throws Exception
     */
    public static String sendGoogleRequest(String url) throws Exception
    {
        // Fetches a URL with the connection's default method and returns the text after a text
        // substitution. The connection is created inside the try, so a failure there leaves it
        // null, which the finally block checks. The reply is not gzip-unwrapped and not passed to
        // checkToken.
        HttpsURLConnection connection = null;
        String result = "";
        try
        {
            connection = getHttpsConnection(url);
            connection.setDoInput(true);
            connection.setConnectTimeout(8000);
            // socket超时
            connection.setReadTimeout(25000);

            InputStream is = connection.getInputStream();
            // The replacement below uses the regex "\\r", which matches a literal backslash
            // followed by the letter r. Escaped two-character sequences are removed from the text;
            // real carriage-return characters are left in place.
            result = StringUtil.convertStreamToString(is);
            // 去掉返回内容中的回车符
            result = result.replaceAll("\\\\r", "");
            LogUtil.i("tag", "near address == " + result);
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Affect: 发送GET请求
     *
     * @param authorization
     * @param url
     * @return String
     * @throws Exception
     */
    public static String sendGetRequest(String authorization, String url) throws Exception
    {
        // Sends a bodiless request with the connection's default method, since none is set, and
        // returns the reply after checkToken. The Basic credential, headers and the 8000/25000 ms
        // timeouts are the same as in sendDeleteRequest.
        HttpsURLConnection httpsConn = getHttpsConnection(url);

        InputStream is = null;
        String response = "";

        try
        {
            // 获取url流
            httpsConn.setDoOutput(false);
            httpsConn.setDoInput(true);
            httpsConn.setRequestProperty("Authorization", "Basic " + authorization);
            httpsConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // 设置超时时间
            httpsConn.setConnectTimeout(8000);
            // socket超时
            httpsConn.setReadTimeout(25000);
            // add request header
            httpsConn.setRequestProperty("Accept-Encoding", "gzip");
            // Reading this header field sends the request, because no stream has been opened
            // before it.
            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendGetRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode());
            if (encoding != null && encoding.contains(GZIP))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }

            response = StringUtil.convertStreamToString(is);
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendGetRequest:Response:" + response);

            checkToken(response);

        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            httpsConn.disconnect();
        }

        return response;
    }

    /**
     * 发送短信请求，返回内容后附加服务器时间
     * @param method
     * @param authorization
     * @param url
     * @param inputStream
     * @return String
     */
    public static String sendSMSRequest(String method, String authorization, String url, String inputStream) throws Exception
    {
        // Sends a txt/xml body with the caller's method and a pre-encoded Basic credential,
        // gzipping it at 512 bytes or more. Timeouts are 60000 ms each way. The reply goes through
        // checkToken and is returned with ":" and the server time appended, in the same format as
        // sendMMsRequest.
        HttpsURLConnection httpsConn = getHttpsConnection(url);
        GZIPOutputStream gos = null;
        OutputStream os = null;
        InputStream is = null;
        int s = 0;

        try
        {
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod(method);
            httpsConn.setRequestProperty("Authorization", "Basic " + authorization);
            httpsConn.setRequestProperty("Content-Type", CONTENT_TYPE_TEXT);
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());
            httpsConn.setRequestProperty("Accept-Encoding", GZIP);
            // 设置超时时间
            httpsConn.setConnectTimeout(60000);
            // socket超时
            httpsConn.setReadTimeout(60000);
            // A null test only: an empty string still opens the output stream and sends an empty
            // body.
            if (inputStream != null)
            {
                byte[] bytes = inputStream.getBytes();
                s = bytes.length;
                if (s >= GZIP_THRESHOLD)
                {
                    Log.e(TAG, "----大于512个字节----");
                    httpsConn.setRequestProperty("Content-Encoding", GZIP);
                    gos = new GZIPOutputStream(httpsConn.getOutputStream());
                    gos.write(bytes);
                    gos.finish();
                    gos.flush();
                }
                else
                {
                    os = httpsConn.getOutputStream();
                    os.write(bytes);
                    os.flush();
                }
            }

            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendSMSRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode() + ":request_length:" + s);
            if (encoding != null && encoding.contains(GZIP))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }

            String response = StringUtil.convertStreamToString(is);
            checkToken(response);
            // Uses the server's Date header when present and falls back to the device clock when
            // getDate returns 0.
            long dateLong = httpsConn.getDate();
            Date date;
            if (dateLong==0) {
                date = new Date();
            } else {
                date = new Date(dateLong);
            }
            // Produces fourteen digits of GMT time with no separators. The caller receives the
            // reply text, a colon and those digits.
            DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
            fmt.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            String time = fmt.format(date);
            return response + ":" + time;
        }
        finally
        {
            if (s >= GZIP_THRESHOLD && gos != null)
            {
                try
                {
                    gos.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "sendSMSRequest IOException: ", e);
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "sendSMSRequest IOException: ", e);
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "sendSMSRequest IOException: ", e);
                }
            }
            httpsConn.disconnect();
        }
    }

    /**
     * Affect: 发送请求
     * @param method
     * @param authorization
     * @param url
     * @param inputStream
     * @return String
     */
    public static String sendRequest(String method, String authorization, String url, String inputStream) throws Exception
    {
        // Delegates with catch404 set to false, so a 404 makes getInputStream throw like any other
        // error status.
        return sendRequest(method, authorization, url, inputStream,false);
    }

    /**
     * Affect: 发送请求，catch404为true且返回404时读取错误流内容
     * @param method
     * @param authorization
     * @param url
     * @param inputStream
     * @param catch404
     * @return String
     */
    public static String sendRequest(String method, String authorization, String url, String inputStream,boolean catch404) throws Exception{
        // Sends a JSON body with the caller's method, gzipping it at 512 bytes or more. Timeouts
        // are 8000 ms to connect and 25000 ms to read. When catch404 is true and the server
        // answers 404, the error body is returned instead of an exception. Every returned reply,
        // including a 404 body, goes through checkToken.
        if(LogUtil.DEBUG) LogUtil.d(TAG, "sendRequest:Url:" + url);

        HttpsURLConnection httpsConn = getHttpsConnection(url);
        OutputStream os = null;
        InputStream is = null;
        InputStream error=null;
        int s = 0;
        String response;
        GZIPOutputStream gos = null;

        try
        {
            // 获取url流
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod(method);
            httpsConn.setRequestProperty("Authorization", "Basic " + authorization);
            httpsConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // 设置通用的请求属性
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());
            // 设置超时时间
            httpsConn.setConnectTimeout(8000);
            // socket超时
            httpsConn.setReadTimeout(25000);
            httpsConn.setRequestProperty("Accept-Encoding", GZIP);

            if (inputStream != null)
            {
                byte[] bytes = inputStream.getBytes();
                s = bytes.length;
                if (s >= GZIP_THRESHOLD)
                {
                    httpsConn.setRequestProperty("Content-Encoding", GZIP);
                    gos = new GZIPOutputStream(httpsConn.getOutputStream());
                    gos.write(bytes);
                    gos.finish();
                    gos.flush();
                }
                else
                {
                    os = httpsConn.getOutputStream();
                    os.write(bytes);
                    os.flush();
                }
            }

            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode() + ":request_length:" + s);
            // Only status 404 takes this path. Other error statuses still make getInputStream
            // throw in the else branch.
            if (catch404 && 404==httpsConn.getResponseCode()){
                error=httpsConn.getErrorStream();
                ByteArrayOutputStream buf=new ByteArrayOutputStream();
                // getErrorStream can return null when the server sent no error body; the result is
                // then an empty string. The error body is read one byte at a time and is not
                // gzip-unwrapped.
                if (error != null) {
                    for (int c=error.read();c!=-1;c=error.read()){
                        buf.write(c);
                    }
                }
                response =new String(buf.toByteArray(), "UTF-8");
            }else {
                if (encoding != null && encoding.contains(GZIP)) {
                    is = new GZIPInputStream(httpsConn.getInputStream());
                } else {
                    is = httpsConn.getInputStream();
                }

                response = StringUtil.convertStreamToString(is);
            }
            if (LogUtil.DEBUG) LogUtil.d(TAG, "sendRequest:Response:" + response);

            checkToken(response);
        }
        finally
        {
            if (gos != null)
            {
                try
                {
                    gos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (error!=null) {
                try{
                    error.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }

            httpsConn.disconnect();
        }

        return response;
    }

    /**
     * Affect: 检查token
     * @param response
     * void
     */
    private static void checkToken(String response)
    {
        // Single point where this class hands reply text to HttpUtil.checkToken. The request
        // methods that call it run it only after the whole reply is read.
        HttpUtil.checkToken(response);
    }

    /**
     * Affect: 获取url内容
     * @param urlName
     * @return String
     * @throws Exception
     */
    public static String getContentForUrl(String urlName) throws Exception
    {
        // Fetches a URL with no method set and no body written, using 30000 ms timeouts. It
        // returns the text through StringUtil.convertStreamToString after checkToken. The reply is
        // not gzip-unwrapped.
        HttpsURLConnection httpsConn = getHttpsConnection(urlName);
        String response = "";
        try
        {
            // 获取url流
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            // 设置超时时间
            httpsConn.setConnectTimeout(30000);
            // socket超时
            httpsConn.setReadTimeout(30000);
            InputStream is = httpsConn.getInputStream();
            response = StringUtil.convertStreamToString(is);

            checkToken(response);
        }
        finally
        {
            httpsConn.disconnect();
        }
        return response;
    }
    
    /**
     * 添加邮件的请求域
     * @param sendHeader
     * @param attachmentFileList
     * @param output
     * @param bodyText
     * @throws Exception
     */
    private static void addSendEmailFormField(String sendHeader, List<String> attachmentFileList, DataOutputStream output, String bodyText) throws Exception
    {
        // Writes the mail multipart body onto output in three stages. First come the boundary
        // line, a text/xml part header with binary transfer encoding, an empty line and
        // sendHeader. Next, each attachment follows as an octet-stream part carrying the file's
        // bytes. The closing line is last. Boundary lines are written exactly as the boundary
        // string, with no extra "--" in front. A file that cannot be read is logged and rethrown,
        // which aborts the request.
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "-------------------------------7d9950509b4";

        // send sendheader
        output.write((boundary + lineEnd).getBytes());
        output.write(("Content-Type: text/xml;charset=UTF-8" + lineEnd).getBytes());
        output.write(("Content-Transfer-Encoding:binary" + lineEnd).getBytes());
        output.write(lineEnd.getBytes());
        output.write(sendHeader.getBytes());
        output.write(lineEnd.getBytes());

        // send attachments
        for (int i = 0; i < attachmentFileList.size(); i++)
        {
            // Each attachment opens with the boundary line and two header lines. The double CRLF
            // after the second header supplies the empty line that ends the part headers.
            output.write((boundary + lineEnd).getBytes());
            output.write(("Content-Type: application/octet-stream" + lineEnd).getBytes());
            output.write(("Content-Transfer-Encoding:binary" + lineEnd + lineEnd).getBytes());

            InputStream is = null;
            try
            {
                // Files are streamed in 1024-byte chunks. An IOException is logged and rethrown
                // after the finally block closes the file, so the parts already written remain in
                // the stream.
                File sendFile = new File(attachmentFileList.get(i));
                is = new FileInputStream(sendFile);

                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1)
                {
                    output.write(buffer, 0, len);
                }
            }
            catch (IOException e)
            {
                LogUtil.e(TAG, "addSendEmailFormField IOException: ", e);
                throw e;
            }
            finally
            {
                if (is != null)
                {
                    is.close();
                }
            }
            output.write(lineEnd.getBytes());
        }

        // The closing line is the boundary with "--" appended and a trailing CRLF.
        output.write((boundary  + twoHyphens + lineEnd).getBytes());
    }

    /**
     * Affect: 返回设置好超时的连接
     * @param url
     * @return HttpURLConnection
     */
    public static HttpURLConnection getInputStreamFromUrl(String url) throws Exception
    {
        // Returns a connection that has been opened but not connected, with output and input
        // enabled and 60000 ms timeouts. The caller sets the method, sends the request, reads the
        // reply and must call disconnect.
        HttpsURLConnection connnection = getHttpsConnection(url);
        // 获取url流
        connnection.setDoOutput(true);
        connnection.setDoInput(true);
        // 设置超时时间
        connnection.setConnectTimeout(60000);
        // socket超时
        connnection.setReadTimeout(60000);

        return connnection;
    }

    /**
     * Affect: 返回https connection
     * @param url
     * @throws Exception connection
     */
    public static HttpsURLConnection getHttpsConnection(String url) throws Exception
    {
        // Opens a connection for the URL without connecting it. When HttpUtil.isServerCertificate
        // is false, each call builds a new TLS SSLContext with DefaultTrustManager and a fresh
        // SecureRandom and installs its socket factory. When the flag is true, the connection
        // keeps its default factory. The cast requires an https URL; a plain http URL yields a
        // connection of another class and the cast throws.
        HttpsURLConnection httpsConnection = null;
        URL httpUrl = new URL(url);
        if (LogUtil.DEBUG) LogUtil.i(TAG, " getHttpsConnection:url=" + url);
        if (!HttpUtil.isServerCertificate)
        {
            // The context is created per connection and not cached, so the trust manager and
            // random source are rebuilt on every request.
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[] { new DefaultTrustManager() }, new SecureRandom());
            SSLSocketFactory ssf = ctx.getSocketFactory();
            httpsConnection = (HttpsURLConnection) httpUrl.openConnection();
            httpsConnection.setSSLSocketFactory(ssf);
            
            if (LogUtil.DEBUG)
                LogUtil.i(TAG, "getHttpsConnection：OK");
        }
        else
        {
            httpsConnection = (HttpsURLConnection) httpUrl.openConnection();
        }

        return httpsConnection;
    }

    /**
     * 添加文件的请求域
     * @param filePathList
     * @param sendHeaderStr
     * @param output
     * @param sendContentStr
     * @throws Exception
     */
    public static void addFormField(List<String> filePathList, String sendHeaderStr, DataOutputStream output, String sendContentStr) throws Exception
    {
        // Writes the MMS parts onto output but not the closing delimiter, which sendMMsRequest
        // adds. The first part is the header XML as "sendHeader.xml". An optional second part
        // holds sendContentStr base64-encoded as "content.txt". After that comes one part per file
        // path, each with a derived file name, MIME type and the file's bytes.
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "NextPart_000_0028_01C198.8469";

        StringBuffer sb = new StringBuffer();
        // The header part uses "--" plus the boundary, declares octet-stream and carries
        // sendHeaderStr between CRLFs, followed by an extra empty line.
        sb.append(twoHyphens + boundary + lineEnd);
        sb.append("Content-Disposition: form-data; filename=\"sendHeader.xml\"" + lineEnd);
        sb.append("Content-Type:application/octet-stream" + lineEnd);
        sb.append(lineEnd + sendHeaderStr + lineEnd);
        sb.append(lineEnd);

        // With content text present, the header part and the text part's headers are written
        // together in one call. Otherwise only the header part is written.
        if (!StringUtil.isNullOrEmpty(sendContentStr))
        {
            sb.append(twoHyphens + boundary + lineEnd);
            sb.append("Content-Disposition: form-data;filename=\"content.txt\"" + lineEnd);
            sb.append("Content-Transfer-Encoding:base64" + lineEnd);
            sb.append("Content-Type:text/plain" + lineEnd);
            sb.append("Content-Location:content.txt" + lineEnd);

            output.write(sb.toString().getBytes());
            output.write(lineEnd.getBytes());
            // The text is converted with the default charset, encoded by Base64Util and surrounded
            // by CRLFs. Together with the CRLF written just before, it is separated from its part
            // headers by empty lines.
            output.write((lineEnd + Base64Util.encode(sendContentStr.getBytes()) + lineEnd + lineEnd).getBytes());
        }
        else
        {
            output.write(sb.toString().getBytes());
        }

        if (filePathList.size() > 0)
        {
            for (int i = 0; i < filePathList.size(); i++)
            {
                String filepath = filePathList.get(i);
                String startStr = null;
                // The last path segment is checked only when the path contains a "/". For example,
                // "dir/abc" yields "abc" and "dir/a.jpg" yields "a.jpg"; a path with no slash
                // leaves startStr null and skips decryption.
                if (filepath.contains("/"))
                {
                    int endIndex = filepath.lastIndexOf("/") + 1;
                    startStr = filepath.substring(endIndex);
                }

                // 文件名不带后缀时为加密文件，先解密
                if (startStr != null && !startStr.contains("."))
                {
                    // A last segment without a dot is passed to AESUitl.decryptFile, and the path
                    // it returns replaces filepath. All later reads, names and MIME lookups use
                    // that returned path.
                    filepath = AESUitl.decryptFile(AESUitl.key, filepath);

                }

                File attachmentFile = new File(filepath);
                StringBuffer bf = new StringBuffer();

                bf.append(lineEnd + twoHyphens + boundary + lineEnd);
                String fileName = attachmentFile.getName();

                // The extension is the text after the last dot, lowercased; "photo.JPG" gives
                // "jpg". Without a dot, lastIndexOf returns -1, so the whole name is taken, and
                // "abc" gives "abc".
                String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
                String mimeType = MimeTypeUtil.getMimeTypeBySuffix("." + end);
                // When MimeTypeUtil has no type for the suffix, the part is declared as
                // application/octet-stream.
                if (StringUtil.isNullOrEmpty(mimeType))
                {
                    mimeType = "application/octet-stream";
                }

                String vcardFileName = null;
                // JPEG files are renamed by their position in the list, so the attachment at index
                // 2 is sent as "2.jpeg". The MIME type was already looked up with ".jpg".
                if (end.equals("jpg"))
                {
                    end = "jpeg";
                    fileName = String.valueOf(i) + "." + end;
                    bf.append("Content-Disposition: form-data; filename=\"" + fileName + "\"" + lineEnd);
                }
                else if (end.equals("vcf"))
                {
                    ContactBean contact = null;
                    String vcard = FileUtil.fileToStr(filepath);
                    if (vcard != null)
                    {
                        try
                        {
                            VCardProcessor vcp = new VCardProcessor();
                            contact = vcp.parseVcard(vcard);

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (contact != null)
                    {
                        if (!StringUtil.isNullOrEmpty(contact.getDisplayName()))
                        {
                            vcardFileName = contact.getDisplayName() + ".vcf";
                        }
                        else if (!StringUtil.isNullOrEmpty(contact.getContactName()))
                        {
                            vcardFileName = contact.getContactName() + ".vcf";
                        }
                        else if (!StringUtil.isNullOrEmpty(contact.getNumberMain()))
                        {
                            vcardFileName = contact.getNumberMain() + ".vcf";
                        }
                        else if (!StringUtil.isNullOrEmpty(contact.getEmailMain()))
                        {
                            vcardFileName = contact.getEmailMain() + ".vcf";
                        }
                    }

                    if (StringUtil.isNullOrEmpty(vcardFileName))
                    {
                        vcardFileName = "Contact.vcf";
                    }

                    // The name is wrapped as a MIME encoded-word ("=?UTF-8?B?" + base64 + "?=").
                    // The encoded header is plain ASCII even when the contact name is not. The
                    // bytes come from the default charset.
                    fileName = "=?UTF-8?B?" + Base64Util.encode(vcardFileName.getBytes()) + "?=";
                    bf.append("Content-Disposition: form-data; filename=\"" + fileName + "\"" + lineEnd);
                }
                else
                {
                    // Any other file is sent as its list index plus its extension; the attachment
                    // at index 0 named "clip.amr" becomes "0.amr".
                    fileName = String.valueOf(i) + "." + end;
                    bf.append("Content-Disposition: form-data; filename=\"" + fileName + "\"" + lineEnd);
                }
                if(LogUtil.DEBUG) LogUtil.d(TAG,"addFormField:FileName:" + fileName);
                bf.append("Content-Transfer-Encoding:Binary" + lineEnd);

                //添加是否是名片类型
                String pathType = FileUtil.getPathType(filepath);
                // When FileUtil.getPathType reports "vcf", Content-Type also carries a UTF-8
                // charset and repeats the encoded name as both name and filename parameters; other
                // files get only the MIME type.
                if (pathType != null && pathType.equals("vcf"))
                {
                    bf.append("Content-Type:").append(mimeType).append("; charset=UTF-8; name=\"").append(fileName)
                        .append("\"; filename=\"").append(fileName).append("\"")
                        .append(lineEnd);
                }
                else
                {
                    bf.append("Content-Type:").append(mimeType).append(lineEnd);
                }
                // Logged at error level for every attachment, whatever the debug setting.
                LogUtil.e(TAG, "----Content-Type:" + mimeType);
                bf.append("Content-Location:" + fileName + lineEnd);

                // DataOutputStream.writeBytes keeps only the low eight bits of each character.
                // These part headers pass through intact only for characters up to U+00FF; the
                // encoded vCard name is pure ASCII. An empty line is added to end the part
                // headers.
                output.writeBytes(bf.toString() + lineEnd);
                InputStream is = null;
                try
                {
                    is = new FileInputStream(attachmentFile);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1)
                    {
                        output.write(buffer, 0, len);
                    }
                }
                catch (IOException e)
                {
                    // A read failure is logged and rethrown after the finally block closes the
                    // file. sendMMsRequest then ends with the parts written so far.
                    LogUtil.e(TAG, "addFormField Exception: ", e);
                    throw e;
                }
                finally
                {
                    if (is != null)
                    {
                        is.close();
                    }
                }

                output.write(lineEnd.getBytes());
            }
        }

        // A final CRLF follows the last part; sendMMsRequest writes the closing delimiter after
        // it.
        output.write(lineEnd.getBytes());
    }

    /**
     * POSTs a text/xml body, gzipped at 512 bytes or more, and returns the reply decoded as UTF-8
     * without checkToken. When isNeedRespAccountName is true, it sends a Basic credential of the
     * current user's account and token. Timeouts are 20000 ms to connect and 25000 ms to read.
     */
    public static String sendFeedBackRequest(boolean isNeedRespAccountName, String url, String inputStream) throws Exception
    {
        if (LogUtil.DEBUG) LogUtil.d(TAG, "sendFeedBackRequest:"+url+" request:"+inputStream);
        InputStream is = null;
        String response = "";
        GZIPOutputStream gos = null;
        OutputStream os = null;
        int s = 0;

        HttpsURLConnection httpsConn = getHttpsConnection(url);
        try
        {
            // 获取url流
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod("POST");
            // 在header中带上帐号和token
            if (isNeedRespAccountName) {
                // Built like the AASHTTPSRequest credential: "account:token" from AASManager's
                // current user, encoded by Base64Util. AASManager must already hold user info when
                // this flag is true.
                httpsConn.setRequestProperty("Authorization", "Basic "
                        + Base64Util.encode((AASManager.getInstence().getUserInfo().getUserAccount() + ":"
                        + AASManager.getInstence().getUserInfo().getToken()).getBytes()));
            }
            httpsConn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
            // 设置超时时间
            httpsConn.setConnectTimeout(20000);
            // socket超时
            httpsConn.setReadTimeout(25000);
            httpsConn.setRequestProperty("Accept-Encoding", "gzip");
            httpsConn.setRequestProperty("x-UserAgent", RalroVikDroid.getXUserAgent());
            // 建立输出流，向指向的URL传入参数

            if (!StringUtil.isNullOrEmpty(inputStream))
            {
                byte[] bytes = inputStream.getBytes();
                s = bytes.length;
                // Same rule as the other POST methods: a byte length of 512 or more sends
                // compressed data with a Content-Encoding header set before the output stream is
                // opened.
                if (s >= GZIP_THRESHOLD)
                {
                    httpsConn.setRequestProperty("Content-Encoding", GZIP);
                    gos = new GZIPOutputStream(httpsConn.getOutputStream());
                    gos.write(bytes);
                    gos.finish();
                    gos.flush();
                }
                else
                {
                    os = httpsConn.getOutputStream();
                    os.write(bytes);
                    os.flush();
                }
            }

            is = httpsConn.getInputStream();
            // The input stream was opened just above, so an error status has already thrown and
            // the response headers are available here.
            String encoding = httpsConn.getContentEncoding();
            if (LogUtil.DEBUG) LogUtil.d(TAG, "FeedBackRequest:encoding:" + encoding + ":responseCode:" + httpsConn.getResponseCode() + ":request_length:" + s);
            byte[] readBuffer = new byte[1024];
            if (encoding != null && encoding.contains(GZIP))
            {
                is = new GZIPInputStream(httpsConn.getInputStream());
            }
            else
            {
                is = httpsConn.getInputStream();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n = 0;
            while ((n = is.read(readBuffer)) != -1)
            {
                bos.write(readBuffer, 0, n);
            }
            response = new String(bos.toByteArray(), "UTF-8");
            if (LogUtil.DEBUG) LogUtil.d(TAG, "FeedBackRequest:Response:" + response);
        }
        finally
        {
            // Close failures are logged and never rethrown, so an earlier exception from the try
            // block reaches the caller unchanged; disconnect always runs last.
            if (gos != null)
            {
                try
                {
                    gos.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "Exception", e);
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "Exception", e);
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(TAG, "Exception", e);
                }
            }

            httpsConn.disconnect();
        }

        return response;
    }
}
