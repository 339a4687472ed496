/*
 * Builds and sends a multipart/form-data POST to actionUrl and returns the response body as text.
 * The body holds an uploadCode field, a redirectURL field, an optional context.txt part and one
 * part per path in filePaths. A first pass adds up the size of every part so the exact total can
 * be fixed before streaming. A second pass writes the same bytes in the same order. On a non-200
 * reply or a caught exception the method returns null. IOException can still escape from opening
 * the connection or from closing the streams.
 */
package com.ralrovik.ums.utils;

import com.ralrovik.ums.aas.logic.AASManager;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * <p>Summary: File uploading util</p>
 *
 */
public class FileUploadUtil
{
    private static final String TAG = "FileUploadUtil";

    /*
     * Post file to server
     */
    public static String fileUploadToServer(String actionUrl, List<String> filePaths, String context) throws IOException
    {
        // The boundary line separates the parts, and the Content-Type header below tells the
        // server what it is.
        String BOUNDARY = "---------------------------7d9950509b4"; // Boundary, an arbitrary string
        String PREFIX = "--"; // Prefix
        String LINEND = "\r\n";
        String MULTIPART_FROM_DATA = "multipart/form-data";
        String CHARSET = "UTF-8";

        DataOutputStream outStream = null;
        InputStream inStream = null;

        // This runs outside the try, so a malformed URL or a failure to open the connection
        // reaches the caller instead of being logged.
        HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
        String respond = null;

        try
        {
            // Allow input and output, do not use caches
            conn.setReadTimeout(3 * 60 * 1000);
            // Both the connect and read timeouts are 3 minutes (180000 ms).
            conn.setConnectTimeout(3 * 60 * 1000); // Set timeout time
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", CHARSET);
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY); 
            conn.setRequestProperty("Cache-Control", "no-cache");

            // Request the normal HTTP header
            StringBuilder sb = new StringBuilder();
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINEND);
            sb.append("Content-Disposition: form-data; name=\"uploadCode\"" + LINEND);
            sb.append(LINEND);

            // The account comes from the AASManager user info after passing through
            // CountryCodeUtil, and it is paired with the task ID to form the upload code.
            String account = CountryCodeUtil.getNotCountryCodeNumber(AASManager.getInstence().getUserInfo().getUserAccount());
            LogUtil.i(TAG, "Account:" + account);

            String uploadTaskID = null;
            // The task ID is the text between "&taskID=" and "&mid=", and 8 is the length of
            // "&taskID=". For example "...&taskID=42&mid=7" gives "42". If either marker is
            // missing the ID stays null and the code becomes "account:null".
            if(actionUrl.contains("&taskID=") && actionUrl.contains("&mid=")) 
            {
                int subStartIndex = actionUrl.indexOf("&taskID=") + 8;
                int subEndIndex = actionUrl.indexOf("&mid=");
                uploadTaskID = actionUrl.substring(subStartIndex, subEndIndex);
            }
            String str = account + ":" + uploadTaskID;
            LogUtil.i(TAG, actionUrl + ":str:" + str);
            // The uploadCode value is the Base64 of "account:taskID".
            str = Base64Util.encode(str.getBytes());

            sb.append(str + LINEND); // Upload code
            sb.append(PREFIX + BOUNDARY + LINEND);
            String[] urlAry = actionUrl.split(":");
            sb.append("Content-Disposition: form-data; name=\"redirectURL\"" + LINEND);
            sb.append(LINEND);

            //Get redirect URL in actionURL
            String actionURL = null;
            if(urlAry.length > 2 && urlAry[2].indexOf("/") != -1)
            {
                int startIndex = urlAry[2].indexOf("/");
                String ipAndPort = urlAry[2].substring(0, startIndex);
                actionURL = urlAry[0] + ":" + urlAry[1] + ":" + ipAndPort;
            }

            if(actionURL != null)
            {
                LogUtil.i(TAG, "ActionURL:" + actionURL + "/storageWeb/index.jsp?uploadRet");
                sb.append(actionURL + "/storageWeb/index.jsp?uploadRet" + LINEND);
            }

            StringBuilder contextsb = new StringBuilder();
            int contextlength = 0;
            contextlength = context.getBytes().length;
            // Context is sent as a context.txt file part only when it is at least 2048 bytes.
            // Shorter context leaves contextsb empty and is not sent.
            if(contextlength >= 2048)
            {
                // Filled separators
                contextsb.append(PREFIX);
                contextsb.append(BOUNDARY);
                contextsb.append(LINEND);
                contextsb.append("Content-Disposition: form-data; name=\"context.txt\"; filename=\"context.txt\"" + LINEND);
                contextsb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
                contextsb.append(LINEND);
            }

            byte[] sbbyte = sb.toString().getBytes();
            byte[] contextsbbyte = contextsb.toString().getBytes();

            // Request normal tail
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();

            // conlength is non-zero exactly when the context part header was built above.
            int conlength = contextsbbyte.length;
            int conBodyLen = 0;
            if (conlength > 0)
            {
                // The context part's size is its header, plus the content bytes, plus the CRLF
                // written after them, matching the writes below.
                conBodyLen = conlength
                        + contextlength
                        + LINEND.getBytes().length;
            }

            int fileBodyLen = 0;
            if(filePaths != null)
            {
                // This first pass only measures. Each header built here must match the one written
                // in the second loop byte for byte, or the declared length will be wrong.
                for (String filepath : filePaths)
                {
                    File file = new File(filepath);

                    StringBuilder filehead = new StringBuilder();
                    filehead.append(PREFIX);
                    filehead.append(BOUNDARY);
                    filehead.append(LINEND);
                    filehead.append("Content-Disposition: form-data; name=\"" + file.getName()
                            + "\"; filename=\"" + file.getName() + "\""
                            + LINEND);
                    filehead.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
                    filehead.append(LINEND);

                    byte[] filheadbyte = filehead.toString().getBytes();
                    fileBodyLen += filheadbyte.length + file.length() + LINEND.getBytes().length;
                }
            }

            // The total is the leading fields, the context part, the file parts and the closing
            // delimiter. Fixed-length streaming needs exactly this many bytes written.
            int contentLength = sbbyte.length + conBodyLen + fileBodyLen
                    + end_data.length;
            // Fixed-length mode streams the body straight to the connection instead of buffering
            // it all in memory first.
            conn.setFixedLengthStreamingMode(contentLength);
            outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(sbbyte);
            if (conlength > 0)
            {
                outStream.write(contextsbbyte);
                InputStream cstreamByte = new ByteArrayInputStream(context.getBytes());
                // The context bytes are copied in chunks of at most 1 MiB.
                int maxBufferSize = 1024 * 1024;
                int bytesAvailable = cstreamByte.available();
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = cstreamByte.read(buffer, 0, bufferSize);
                while (bytesRead > 0)
                {
                    outStream.write(buffer, 0, bufferSize);
                    bytesAvailable = cstreamByte.available();
                    bufferSize = Math
                            .min(bytesAvailable, maxBufferSize);
                    bytesRead = cstreamByte.read(buffer, 0, bufferSize);
                }
                cstreamByte.close();
                outStream.write(LINEND.getBytes());
            }
            if (filePaths != null)
            {
                byte[] buffer;
                // Files are copied through a buffer of 262144 bytes.
                int maxBufferSize = 512 * 512; 
                for (String filepath : filePaths)
                {
                    File file = new File(filepath);

                    // Request formatted file part
                    StringBuilder filehead = new StringBuilder();
                    filehead.append(PREFIX);
                    filehead.append(BOUNDARY);
                    filehead.append(LINEND);
                    filehead.append("Content-Disposition: form-data; name=\"" + file.getName()
                            + "\"; filename=\"" + file.getName() + "\""
                            + LINEND);
                    filehead.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
                    filehead.append(LINEND);
                    outStream.write(filehead.toString().getBytes());

                    // Each file's stream is closed in the finally block even if a read fails
                    // partway.
                    InputStream filein = new FileInputStream(file);
                    try
                    {
                    buffer = new byte[maxBufferSize];
                    int len = 0;
                    long restsize = file.length();
                    len = filein.read(buffer, 0, maxBufferSize);
                    while (len > 0)
                    {
                        // This logs how many bytes of the file remain after the current chunk.
                        LogUtil.i(TAG, "surplus length:" + (restsize - len));
                        outStream.write(buffer, 0, len);
                        restsize -= len;
                        len = filein.read(buffer, 0, maxBufferSize);
                    }
                    }
                    finally
                    {
                        filein.close();
                    }
                    // A CRLF ends each file part before the next boundary or the closing
                    // delimiter.
                    outStream.write(LINEND.getBytes());
                }
            }
            // The closing delimiter is the boundary with "--" on both sides.
            outStream.write(end_data);
            outStream.flush();

            // Get the response code 200 = success, if it is succeeded, you can get the result
            int res = conn.getResponseCode();
            // Only status 200 opens the response stream, so any other status leaves inStream null
            // and the result null.
            if (res == 200)
            {
                inStream = conn.getInputStream();
            }

            if (inStream == null)
            {
                respond = null;
            }
            else
            {
                // respond holds the response body, read as text in CHARSET.
                respond = StringUtil.convertStreamToString(inStream, CHARSET);
            }
        }
        catch (OutOfMemoryError e)
        {
            // An OutOfMemoryError while building or sending the body is swallowed, and the method
            // returns null.
            e.printStackTrace();
        }
        catch (Exception ex)
        {
            // Any other exception is only logged, so the caller sees null instead of an exception.
            LogUtil.e(TAG, "fileuploadtoserver Exception: ", ex);
        }
        finally
        {
            // Closing can throw IOException, which propagates out of the method.
            if (outStream != null)
            {
                outStream.close();
            }
            if (inStream != null)
            {
                inStream.close();
            }
            conn.disconnect();
        }

        // This is the response body text, or null on failure or a non-200 status.
        return respond;
    }
}
