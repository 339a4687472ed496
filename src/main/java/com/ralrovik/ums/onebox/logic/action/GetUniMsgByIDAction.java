/*
 * Fetches one unified message by its ID by POSTing a small XML request, splits the response bytes
 * into an XML part and a MIME attachment part, and dispatches on the mType tag in that XML to MMS,
 * email or voice handling, which fill in a UniMsg. Attachments are parsed by MimeHandler, or for
 * email downloaded as byte ranges from a URL and decoded by their transfer encoding, then written
 * under a file directory on external storage when it is mounted and under the app data path
 * otherwise. Inline email parts are folded back into the HTML body as data URIs. The two handle
 * methods wrap the fetch paths and mark failures with load flag 1.
 */
package com.ralrovik.ums.onebox.logic.action;

import android.os.Environment;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.logic.parser.GetUniMsgXmlParser;
import com.ralrovik.ums.onebox.model.AttachInfo;
import com.ralrovik.ums.onebox.model.EmailAttachmentNode;
import com.ralrovik.ums.onebox.model.UniMsg;
import com.ralrovik.ums.utils.BytesHelper;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.sun.mail.util.BASE64DecoderStream;
import org.apache.james.mime4j.decoder.QuotedPrintableInputStream;
import com.sun.mail.util.UUDecoderStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.james.mime4j.parser.MimeStreamParser;

/**
 * Onebox Get Uni-MSG by ID Action
 * 
 */
public class GetUniMsgByIDAction extends OneboxBaseAction {

    private static final String TAG = "GetUniMsgByIDAction";
    /**
     * Used only by getUniMsgByID to trim the decoded response to the span from the first '<' to
     * the last '>' before XML parsing.
     */
    public static final String LEFT_ANGLE = "<";
    public static final String RIGHT_ANGLE = ">";
    /**
     * Growable byte array that saveAttachFile fills one byte at a time while reading part headers,
     * checking after each byte whether the blank line that ends the headers has arrived.
     */
    private class ByteBuffer {
    	/**
    	 * Starts at 2048 bytes and doubles whenever it is full; size is the count of valid bytes,
    	 * and bytes past it are never read.
    	 */
    	private byte[] buffer = new byte[2048];
    	private int size = 0;
    	public byte[] getBuffer() {
    		return buffer;
    	}
    	/**
    	 * When full, a new array of twice the current size is allocated and copied, then the byte
    	 * is added by a recursive call that now succeeds. Example: the 2049th byte finds 2048
    	 * stored, gets a 4096-byte array, and lands at index 2048.
    	 */
    	public void add(byte bt) {
    		if (size < buffer.length) {
    			buffer[size] = bt;
    			size ++;
    		} else {
    			byte[] temp = new byte[size * 2];
    			System.arraycopy(buffer, 0, temp, 0, size);
    			buffer = temp;
    			add(bt);
    		}
    	}
    	public int getSize() {
    		return size;
    	}
    	/**
    	 * Compares the pattern against the last stored bytes from the end backwards, stopping at
    	 * the first mismatch. Fewer stored bytes than the pattern length gives false. Example:
    	 * stored "ab\r\n\r\n" against "\r\n\r\n" compares indexes 5 down to 2 and returns true.
    	 */
    	public boolean endWithBytes(byte[] bytes) {
    		boolean result = false;
    		int len = bytes.length;
    		if (size >= len) { 
    			for (int i = 0; i < len; i ++) {
    				if (bytes[len - 1 - i] != buffer[size - 1 - i]) {
    					return result;
    				}
    			}
    			return true;
    		}
    		return result;
    	}
    }
    
    /**
     * handle the Request info
     * 
     * @param msgId
     *            a UniMsg Id
     * @param isMms
     *            whether the message is an MMS
     * @return a UniMsg object
     */
    public UniMsg getUniMsgByIDHandle(String msgId, boolean isMms) {
        // Exceptions from the fetch are logged and swallowed; the result is then checked for null
        // below.
        UniMsg tempMsg = null;
        int flag = 0;
        try {
            tempMsg = this.getUniMsgByID(msgId,isMms);
            
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }
        // flag stays 0 here, so a null result is always replaced by a new empty UniMsg with load
        // flag 1, and callers never receive null.
        if (tempMsg == null) {
            if (flag != 0)
            {
                tempMsg.setLoadFlag(1);
            }
            else
            {
                tempMsg = new UniMsg();
                tempMsg.setLoadFlag(1);
            }
        }
        return tempMsg;
    }
    

    /**
     * handle the Request info
     * 
     * @param msg
     *            a UniMsg object
     * @return a UniMsg object
     */
    public UniMsg getUniMsgByIDHandleForMail(UniMsg msg, boolean isMms) {
        // Up to three attempts. getUniMsgForMail returns a new UniMsg unless it throws, so the
        // first call that completes ends the loop.
        UniMsg tempMsg = null;
        for (int i = 0; i < 3; i++) {
            try {
                if ((tempMsg = this.getUniMsgForMail(msg,isMms)) != null) {
                    break;
                }
            } catch (SocketTimeoutException e) {
            	tempMsg = new UniMsg();
            	LogUtil.e(TAG, "----附件下载失败----");
            	tempMsg.setLoadFlag(1);
                LogUtil.e(TAG, e.toString(), e);
                break;
            } catch (Exception e) {
            	tempMsg = new UniMsg();
            	LogUtil.e(TAG, "----附件下载失败----");
            	tempMsg.setLoadFlag(1);
                LogUtil.e(TAG, e.toString(), e);
            }
        }
        return tempMsg;
    }

    /**
     * Process the request for Mail.
     * 
     * @param receive
     *            a UniMsg object
     * @return a UniMsg object
     */
    public UniMsg getUniMsgForMail(UniMsg receive,boolean isMms) throws Exception {
        // The attach list from the request message is carried over so that processEmail can fetch
        // those attachments by byte range.
        UniMsg uniMsg = new UniMsg();
        uniMsg.setAttachList(receive.getAttachList());
        // Send Uni-Message request
        byte[] resultBytes = null;
        String temp = null;
        String requestXML = this.getRequestXML(receive.getMsgID());
        String url = SettingManager.getInstance().getUniMsgByIDURL();
            // This path always uses the plain HTTP helper and URL. getUniMsgByID picks HTTPS
            // instead when HttpUtil.isTLSNeed is set.
            resultBytes = HttpUtil.sendGetUniMsgByIDRequest("POST", getAuthorization(), url,
                    requestXML);
        byte[] attaBytes = null;
        // The attachment start markers are tried in this order: lowercase CPIM, uppercase CPIM,
        // then the binary transfer-encoding header used by email. The attachment end is the last
        // "--" anywhere in the response.
        byte[] mmscpimTagBytes = "Content-Type: message/cpim\r\n\r\n".getBytes();
        byte[] mmsCPIMTagBytes = "Content-Type: message/CPIM\r\n\r\n".getBytes();
        byte[] emailTagBytes = "Content-Transfer-Encoding:Binary\r\n\r\n".getBytes();
        byte[] attachEndBytes = "--".getBytes();
        String attachHead = "Mime-Version: 1.0\r\n";
        int mmscpimEndIndex = BytesHelper.indexof(mmscpimTagBytes, resultBytes);
        int mmsCPIMEndIndex = BytesHelper.indexof(mmsCPIMTagBytes,resultBytes);
        int emailEndIndex = BytesHelper.indexof(emailTagBytes, resultBytes);
        int attachEndIndex = BytesHelper.lastIndexof(attachEndBytes, resultBytes);
        
        byte[] xmlBytes = null;
        // Bytes before the marker are the XML. attachEndIndex is turned into the count of bytes
        // between the end of the marker and the last "--". Example: "Content-Type:
        // message/cpim\r\n\r\n" is 30 bytes, so a marker at 100 and the last "--" at 500 give 370
        // bytes starting at 130.
        if(mmscpimEndIndex!=-1 && attachEndIndex!=-1){
            xmlBytes = BytesHelper.cutBytes(resultBytes, 0,mmscpimEndIndex);
            attachEndIndex = attachEndIndex - mmscpimEndIndex - mmscpimTagBytes.length;
            attaBytes = BytesHelper.cutBytes(resultBytes,  (mmscpimEndIndex + mmscpimTagBytes.length), attachEndIndex);
            // A Mime-Version header is put in front so the CPIM payload parses as a complete MIME
            // entity. The email branch below does not add one.
            attaBytes = BytesHelper.addBytes(attachHead.getBytes(), attaBytes);
        } else if(mmsCPIMEndIndex!=-1 && attachEndIndex!=-1) {
            xmlBytes = BytesHelper.cutBytes(resultBytes, 0, mmsCPIMEndIndex);
            attachEndIndex = attachEndIndex - mmsCPIMEndIndex - mmsCPIMTagBytes.length;
            attaBytes = BytesHelper.cutBytes(resultBytes, (mmsCPIMEndIndex + mmsCPIMTagBytes.length), 
                    attachEndIndex);
            attaBytes = BytesHelper.addBytes(attachHead.getBytes(), attaBytes);
        } else if(emailEndIndex!=-1 && attachEndIndex!=-1) {
            xmlBytes = BytesHelper.cutBytes(resultBytes, 0, emailEndIndex);
            attachEndIndex = attachEndIndex - emailEndIndex - emailTagBytes.length;
            attaBytes = BytesHelper.cutBytes(resultBytes, (emailEndIndex + emailTagBytes.length), attachEndIndex);
        }else{
            xmlBytes = null;
        }
        
        // With no marker pair found, the whole response is treated as XML and attaBytes stays
        // null, so the handlers see no inline attachment.
        if(xmlBytes==null){
            xmlBytes = resultBytes;
        }
      
        if (xmlBytes != null) {
            temp = new String(xmlBytes);
            LogUtil.i(TAG, "getUniMsgForMail:Result:" + temp);
        }
        byte[] attachmentByteAry = attaBytes;
        List<String> fileNameList = new ArrayList<String>();
        // process the respond
        if (temp != null) {
            // Dispatch uses plain substring checks on the mType tag: 2 is MMS, 5 email, 6 voice
            // and 7 fax. Any other type returns a UniMsg that carries only the copied attach list.
            if (temp.contains("<mType>2</mType>")) {
                if (attaBytes != null) {
                    String attaStr = new String(attaBytes);
                    String[] attaStrAry = attaStr.split("Content-Location:");
                    for (int i = 1; i < attaStrAry.length; i++) {
                        String fileName = attaStrAry[i].split(LINE_SEPARATOR)[0];
                        LogUtil.i(TAG, "FileName:" + fileName.trim());
                        if (!StringUtil.isNullOrEmpty(fileName)) {
                            fileNameList.add(fileName.trim());
                        }
                    }
                }
                LogUtil.i(TAG, "--------彩信--------");
                this.processMMS(temp, uniMsg, attachmentByteAry,isMms);
            } else if (temp.contains("<mType>5</mType>")) {
                LogUtil.i(TAG, "--------邮件--------");
                this.processEmail(temp, uniMsg, attachmentByteAry,isMms);
            } else if (temp.contains("<mType>6</mType>")) {
                LogUtil.i(TAG, "--------VMS--------");
                this.processVMS(temp, uniMsg, attachmentByteAry,isMms);
            }else if (temp.contains("<mType>7</mType>")) {
                LogUtil.d(TAG, "processFax");
                this.processFax(temp,uniMsg,attachmentByteAry);
            }
        }
        return uniMsg;
    } 

    /**
     * The account comes from the current AASManager user info. Account and message ID are appended
     * as they are, with no XML escaping.
     */
    private String getRequestXML(String msgId) {
        StringBuffer sendStr = new StringBuffer();
        sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sendStr.append("<getUniMsgByID>");
        sendStr.append("<account>");
        sendStr.append(AASManager.getInstence().getUserInfo().getUserAccount());
        sendStr.append("</account>");
        sendStr.append("<msgID>");
        sendStr.append(msgId);
        sendStr.append("</msgID>");
        sendStr.append("</getUniMsgByID>");
        return sendStr.toString();
    }
    
    /**
     * Process the request.
     * 
     * @param msgId
     *            a UniMsg Id
     * @return a UniMsg object
     */
    public UniMsg getUniMsgByID(String msgId,boolean isMms) throws Exception {
        // Send Uni-Message request
        byte[] resultBytes = null;
        String temp = null;
        String requestXML = this.getRequestXML(msgId);
        String url;
        // The transport and endpoint follow the global HttpUtil.isTLSNeed switch; both helpers are
        // called with the same POST arguments.
        if (!HttpUtil.isTLSNeed) {
            url = SettingManager.getInstance().getUniMsgByIDURL();
            resultBytes = HttpUtil.sendGetUniMsgByIDRequest("POST", getAuthorization(), url,
                    requestXML);
        }
        else {
            url = SettingManager.getInstance().getHttpsUniMsgByIDURL();
            resultBytes = HttpsUtil.sendGetUniMsgByIDRequest("POST", getAuthorization(), url,
                    requestXML);
        }
        byte[] attaBytes = null;
        // Here the split point is the start of "Content-Type: multipart", and that header stays
        // inside attaBytes. Example: multipart at 200 and the last "--" at 900 keep bytes 0 to 199
        // as XML and 700 bytes from offset 200 as the attachment, with Mime-Version prepended.
        byte[] multipartBytes = "Content-Type: multipart".getBytes();
        byte[] attachEndBytes = "--".getBytes();
        String attachHead = "Mime-Version: 1.0\r\n";
        int multipartIndex = BytesHelper.indexof(multipartBytes, resultBytes);
        int attachEndIndex = BytesHelper.lastIndexof(attachEndBytes, resultBytes);
        byte[] xmlBytes = null;
        if(multipartIndex!=-1&&attachEndIndex!=-1){
            xmlBytes = BytesHelper.cutBytes(resultBytes, 0,multipartIndex);
            attachEndIndex = attachEndIndex - multipartIndex;
            attaBytes = BytesHelper.cutBytes(resultBytes, multipartIndex, attachEndIndex);
            attaBytes = BytesHelper.addBytes(attachHead.getBytes(), attaBytes);
            
        }else{
            xmlBytes = null;
        }
        if(xmlBytes==null){
            xmlBytes = resultBytes;
        }
        UniMsg uniMsg = new UniMsg();
        if (xmlBytes != null) {
            temp = new String(xmlBytes);
            LogUtil.v(TAG, "Result:" + temp);
            // Drops any bytes before the first '<' and after the last '>'. Example: "xx<a>b</a>yy"
            // gives start 2 and a last '>' at 9, so end becomes 10 and the cut is "<a>b</a>".
            if(temp.contains(LEFT_ANGLE) && temp.contains(RIGHT_ANGLE)){//filter the abnormal data before XML
                int start = temp.indexOf(LEFT_ANGLE);
                int end = temp.lastIndexOf(RIGHT_ANGLE);
                end += RIGHT_ANGLE.length();
                String cutTemp = temp.substring(start, end);
                LogUtil.v(TAG, "Result:" + cutTemp);
                GetUniMsgXmlParser parser = new GetUniMsgXmlParser();
                // response msg list
                List<UniMsg> uniMsgList = null;
                // parser the result
                try {
                    // A parse failure is only logged. uniMsg then keeps its defaults, but dispatch
                    // below still runs on the raw text.
                    uniMsgList = parser.parse(cutTemp);
                } catch (Exception e) {
                    LogUtil.e(TAG, "----解析XML异常---");
                }
                // Only the first parsed message is used. Sender, receiver, title and text are
                // copied only when non-empty; read flag, state, type, direction and getT are
                // copied as they are.
                if (uniMsgList != null && !uniMsgList.isEmpty()) {
                    UniMsg umsg = uniMsgList.get(0);
                    uniMsg.setRdFlg(umsg.getRdFlg());
                    if(!StringUtil.isNullOrEmpty(umsg.getSnd())){
                        uniMsg.setSnd(umsg.getSnd());
                    }
                    if(!StringUtil.isNullOrEmpty(umsg.getRcv())){
                        uniMsg.setRcv(umsg.getRcv());
                    }
                    if(!StringUtil.isNullOrEmpty(umsg.getTtl())){
                        uniMsg.setTtl(umsg.getTtl());
                    }
                    if(!StringUtil.isNullOrEmpty(umsg.getTxt())){
                        uniMsg.setTxt(umsg.getTxt());
                    }
                    uniMsg.setState(umsg.getState());
                    uniMsg.setmType(umsg.getmType());
                    uniMsg.setDrct(umsg.getDrct());
                    uniMsg.setT(umsg.getT());
                }  
                
                // response msg attachment bytes
                if (temp.contains("<mType>6</mType>")) {
                    byte[] contentTransferBytes = "Content-Transfer-Encoding:Binary\r\n\r\n"
                            .getBytes();
                    int contentTransferIndex = BytesHelper.indexof(contentTransferBytes,resultBytes);
                    if (contentTransferIndex != -1 && attachEndIndex != -1) {
                        BytesHelper.cutBytes(resultBytes, 0, contentTransferIndex);
                        attachEndIndex = attachEndIndex - contentTransferIndex;
                        attaBytes = BytesHelper.cutBytes(resultBytes, contentTransferIndex,
                                attachEndIndex);
                    }
                }
             }
        }
        byte[] attachmentByteAry = attaBytes;
        // process the respond
        if (temp != null) {
            // Types 2, 12 and 11 all go through the MMS path; saveMimeFile can later upgrade the
            // type to 12.
            if (temp.contains("<mType>2</mType>") || temp.contains("<mType>12</mType>")||temp.contains("<mType>11</mType>")) {
                this.processMMS(temp, uniMsg, attachmentByteAry,isMms);
            } else if (temp.contains("<mType>5</mType>")) {
                LogUtil.i(TAG, "--------邮件--------");
                // For email, the XML is parsed again to take the HTML text and the attachment
                // list. processEmail then uses that list to decide between ranged downloads and a
                // full MIME download.
                UniMsg tempMsg = this.parseMsgFromGetUnimsgByIDXml(temp);
                if(tempMsg!=null) {
                    uniMsg.setHtmlTxt(tempMsg.getTxt());
                    // Text type 1 is set together with HTML text, as saveAttachFile also does for
                    // an html/body part.
                    uniMsg.setTxtType(1);
                    uniMsg.setAttachList(tempMsg.getAttachList());
                }
                this.processEmail(temp, uniMsg, attachmentByteAry,isMms);
            } else if (temp.contains("<mType>6</mType>")) {
                LogUtil.i(TAG, "--------VMS--------");
                this.processVMS(temp, uniMsg, attachmentByteAry,isMms);
            }else if (temp.contains("<mType>7</mType>")) {
                LogUtil.d(TAG, "processFax");
                this.processFax(temp, uniMsg,attachmentByteAry);
            }
        }
        return uniMsg;
    }

    private void processFax(String temp, UniMsg uniMsg, byte[] attachmentByteAry) throws Exception {
        
    }

    /**
     * Only runs when the response carried attachment bytes. With a url tag the voice MIME is
     * streamed from that URL. Otherwise it is parsed from the inline bytes, but only when a
     * duration tag is present.
     */
    private void processVMS(String temp, UniMsg uniMsg, byte[] attachmentByteAry,boolean isMms) throws Exception {
        
        
        if (attachmentByteAry != null) {
            LogUtil.i(TAG, "ResultXml:" + temp);
            if(!StringUtil.isNullOrEmpty(temp)){
                if (temp.contains("<url>")) {
                    if(temp.contains("<duration>")){
                        // Takes the text between the first duration tags. Example:
                        // "<duration>15</duration>" stores "15".
                        int start = temp.indexOf("<duration>") + "<duration>".length();
                        int end = temp.indexOf("</duration>");
                        String duration = temp.substring(start, end);
                        LogUtil.i(TAG, "Duration:" + duration);
                        uniMsg.setDuration(duration);
                    }
                    
                    int start = temp.indexOf("<url>");
                    int end = temp.indexOf("</url>");
                    // Offset 5 skips the "<url>" tag itself, and the XML-escaped ampersands are
                    // turned back into '&' before the request.
                    String url = temp.substring(start + 5, end);
                    LogUtil.i(TAG, "URL" + url);
                    if (url.contains("&amp;")) {
                        url = url.replace("&amp;", "&");
                    }
                    // The input stream and the connection are released in the finally block even
                    // when MIME parsing throws.
                    HttpURLConnection httpURLConnection = HttpUtil.getInputStreamFromUrl(url);
                    InputStream in = null;
                    try {
                        in = httpURLConnection.getInputStream();
                        String fileString = createAttachPathDir();
                        String filePath = System.currentTimeMillis() + ".wav";
                        // MimeHandler writes the parts into the directory from createAttachPathDir
                        // and reports the saved paths, which become the message's attachment path.
                        MimeHandler handler = new MimeHandler(fileString);
                        MimeStreamParser parser = new MimeStreamParser();
                        parser.setContentHandler(handler);
                        parser.parse(in);
                        // Save files
                        uniMsg.setAttaPath(handler.getSaveAttachPath());
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        httpURLConnection.disconnect();
                    }
                }else{
                    if(temp.contains("<duration>")){
                        int start = temp.indexOf("<duration>") + "<duration>".length();
                        int end = temp.indexOf("</duration>");
                        String duration = temp.substring(start, end);
                        LogUtil.e(TAG, "Duration:" + duration);
                        uniMsg.setDuration(duration);
                        // Same MIME parse as the URL branch, but reading from the attachment bytes
                        // cut out of the response.
                        InputStream in = new ByteArrayInputStream(attachmentByteAry);
                        String fileString = createAttachPathDir();
                        String filePath = System.currentTimeMillis() + ".wav";
                        MimeHandler handler = new MimeHandler(fileString);
                        MimeStreamParser parser = new MimeStreamParser();
                        parser.setContentHandler(handler);
                        parser.parse(in);
                        // Save files
                        uniMsg.setAttaPath(handler.getSaveAttachPath());
                        if (in != null) {
                            in.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the response contains "</result>". With a url tag, a non-empty attach
     * list leads to per-attachment ranged downloads; otherwise the whole MIME body is streamed
     * from the URL. Without a url tag, the inline attachment bytes are parsed when present.
     */
    public void processEmail(String tempResponse, UniMsg receive, byte[] tempByte,boolean isMms) throws Exception {
        InputStream is = null;
        HttpURLConnection httpURLConnection = null;
        if (tempResponse.contains("</result>")) {
            if (tempResponse.contains("<url>")) {
                int start = tempResponse.indexOf("<url>");
                int end = tempResponse.indexOf("</url>");
                String url = tempResponse.substring(start + 5, end);
                if (url.contains("&amp;")) {
                    url = url.replace("&amp;", "&");
                }
                if (receive.getAttachList() != null && receive.getAttachList().size() > 0) {
                    saveAttachFile(url, receive);
                }
                else {
                    httpURLConnection = HttpUtil.getInputStreamFromUrl(url);
                    is = httpURLConnection.getInputStream();
                    saveMimeFile(is, receive,isMms);
                }
            } else {
                if (tempByte != null) {
                    is = new ByteArrayInputStream(tempByte);
                    saveMimeFile(is, receive,isMms);
                }
            }
        }
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Synchronized on this action instance, so concurrent calls on one instance save attachments
     * one at a time.
     */
    private synchronized void saveAttachFile(String urlString, UniMsg receive) throws Exception {
        List<String> attachPath = new ArrayList<String>();
        ArrayList<EmailAttachmentNode> nodeArray = new ArrayList<EmailAttachmentNode>();

        // Each call writes into a new directory named by the current time in milliseconds, under
        // external storage when mounted and under the app data path otherwise.
        String path = "";
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            path = "sdcard/ralrovik/file/" + System.currentTimeMillis() + "/";
        else
            path = "data/data/com.ralrovik.ums/file/" + System.currentTimeMillis() + "/";
        if(!new File(path).exists())
            new File(path).mkdirs();
        // For each AttachInfo, the real end of the part is found with getFileEndMark, the range is
        // opened, the part headers are read up to the blank line, and then the body range after
        // those headers is downloaded into a temporary file named with a "suffix" ending.
        for (int j = 0; j < receive.getAttachList().size(); ++j) {
            HttpURLConnection httpURLConnection = null;
            InputStream is = null;
            FileOutputStream fos = null;
            InputStream inputStream = null;
            AttachInfo base64Info = receive.getAttachList().get(j);
            try {
                int needStart = base64Info.start;
                int needEnd = base64Info.end;
                needEnd = getFileEndMark(urlString,needEnd);
                httpURLConnection = HttpUtil.getInputStreamFromUrl(urlString, needStart, needEnd);
                is = httpURLConnection.getInputStream();
                // Counts header bytes consumed, blank line included, so the body range starts at
                // needStart plus this count. Example: a part at 1000 whose headers take 120 bytes
                // has its body downloaded from 1120.
                int fistEnterIndex = 0;
                ByteBuffer temp = new ByteBuffer();
                EmailAttachmentNode node = new EmailAttachmentNode();
             // read by bytes
                String mainString = null;
                byte[] tempByte = new String("\r\n\r\n").getBytes("UTF-8");
                boolean getMark = false;
                while (true) {
                    int tempInt = is.read();
                    if(tempInt == -1){
                        break;
                    }
                    fistEnterIndex ++;
                    temp.add((byte)tempInt);
                    if(temp.endWithBytes(tempByte)){
                        getMark = true;
                        break;
                    }
                    // mainString is rebuilt only while the blank line is incomplete, so it holds
                    // the headers without the byte that completed "\r\n\r\n". The header lines are
                    // then split on CRLF and parsed into the node.
                    mainString = new String(temp.getBuffer(), 0, temp.getSize(), "UTF-8");
                }
                String[] sArray = mainString.split("\r\n");
                for (String s : sArray) {
                    node.parseAttribute(s);
                }
                LogUtil.d(TAG, "saveAttachFile:getMark:"+getMark+":info.type:"+base64Info.type);
                // If the stream ended before a blank line, the attachment is skipped without
                // setting the load flag.
                if (!getMark) {
                    continue;
                }
                String fileName = path + base64Info.name;
                // The temporary path, and for attachments the final path, must resolve inside this
                // call's directory. Example: a name like "../x" resolves outside the directory, so
                // the part is skipped and logged.
                if (!isInsideDir(path, fileName + "suffix")
                        || ("attachment".equalsIgnoreCase(base64Info.type) && !isInsideDir(path, fileName))) {
                    LogUtil.e(TAG, "saveAttachFile:invalid attachment name:" + base64Info.name);
                    continue;
                }
                // Three kinds are handled. html/body is decoded into the HTML text using the part
                // charset, defaulting to us-ascii. attachment is decoded into its final file and
                // recorded. Any other kind keeps its still-encoded temporary file on the node for
                // rebuildContent.
                if("html/body".equalsIgnoreCase(base64Info.type)){
                    boolean isSuc = downloadFileWithBreakPoint(urlString, needStart+fistEnterIndex,
                            needEnd, fileName+"suffix");
                    if(isSuc){
                        inputStream = new FileInputStream(new File(fileName + "suffix"));
                        inputStream = getDecodeStream(inputStream,node.contentTransferEncoding);
                        
                        String htmlTxt = new String(getBytes(inputStream),node.charset != null ? node.charset : "us-ascii");
                        receive.setHtmlTxt(htmlTxt);
                        receive.setTxtType(1);
                        // The temporary encoded copy is removed once the decoded HTML text is
                        // stored.
                        new File(fileName + "suffix").delete();
                    }else{
                        receive.setLoadFlag(1);
                    }
                }
                else if("attachment".equalsIgnoreCase(base64Info.type)){
                    boolean isSuc = downloadFileWithBreakPoint(urlString, needStart+fistEnterIndex,
                            needEnd, fileName+"suffix");
                    if(isSuc){
                        fos = new FileOutputStream(new File(fileName));
                        inputStream = new FileInputStream(new File(fileName+"suffix"));
                        inputStream = getDecodeStream(inputStream,node.contentTransferEncoding);
                        // The decoded bytes go to the final file. That path is added to the list
                        // only after the copy completes; an exception jumps to the catch block
                        // instead.
                        saveLarge(inputStream, fos);
                        attachPath.add(fileName);
                        new File(fileName+"suffix").delete();
                    }
                    else{
                        receive.setLoadFlag(1);
                    }
                } else {
                    String tempPath = fileName +"suffix";
                    boolean isSuc = downloadFileWithBreakPoint(urlString, needStart + fistEnterIndex,
                            needEnd, tempPath);
                    LogUtil.d(TAG, "saveAttachFile:isSuc:" + isSuc);
                    if (isSuc) {
                        node.localFileName = tempPath;
                        nodeArray.add(node);
                    } else {
                        receive.setLoadFlag(1);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "异常，描述：" + e.toString());
                LogUtil.e(TAG, e.toString(), e);
                receive.setLoadFlag(1);
                continue;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        LogUtil.e(TAG, e.toString(), e);
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        LogUtil.e(TAG, e.toString(), e);
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        LogUtil.e(TAG, e.toString(), e);
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
        // Builds a semicolon-terminated list, for example "dir/a.pdf;dir/b.png;", or an empty
        // string when no attachment was saved.
        StringBuilder fileList = new StringBuilder();
        fileList.append("");
        for (String name : attachPath) {
            fileList.append(name).append(";");
        }
        receive.setAttaPath(fileList.toString());
        // Inline parts are embedded only when an HTML body was obtained for this message.
        if(nodeArray.size()>0 && receive.getHtmlTxt() != null)
            rebuildContent(receive,nodeArray);
    }
    
    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. A separator is
     * appended to the base so that "/a/bc/d" does not count as inside "/a/b", because the prefix
     * checked is "/a/b/".
     */
    private static boolean isInsideDir(String dir, String fileName) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(fileName).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * A ByteArrayInputStream is read in one call sized by available(). Any other stream is read in
     * 1024-byte chunks into a ByteArrayOutputStream until read returns -1.
     */
    private static byte[] getBytes(InputStream is) throws IOException {
        byte [] buf=null;
        if (is instanceof ByteArrayInputStream) {
          int size = is.available();
          buf = new byte[size];
          is.read(buf, 0, size);
        }
        else {
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          buf = new byte[1024];
          while(true) {
            int len = is.read(buf, 0, 1024);
            if(len==-1) {
              break;
            }
            bos.write(buf, 0, len);
          }
          buf = bos.toByteArray();
        }
        return buf;
      }

    /**
     * Requests the range ending at needEnd and starting 10 bytes earlier into an 11-byte buffer,
     * then scans backwards for the first byte that is not 0, LF (10), CR (13) or '-' (45), and
     * returns needEnd minus how far back it was.
     */
    private int getFileEndMark(String urlString, int needEnd) {
        HttpURLConnection httpURLConnection = null;
        InputStream is = null;
       try{
           int needStart = needEnd - 10;
           httpURLConnection = HttpUtil.getInputStreamFromUrl(urlString, needStart, needEnd);
           byte[] temp = new byte[11];
           is = httpURLConnection.getInputStream();
           is.read(temp);
           // Example: a tail ending "A\r\n--" has '-' at 10 and 9, LF at 8, CR at 7 and 'A' at 6,
           // so i is 4 and the result is needEnd - 4. Unread slots stay 0 and are skipped like
           // padding.
           for(int i=0;i<11;i++){
               if(temp[10-i]!=0&&temp[10-i]!=10&&temp[10-i]!=13&&temp[10-i]!=45){
                   return needEnd - i;
               }
           }
       }catch(Exception e){
           LogUtil.e(TAG, e.toString(), e);
           // Any exception or an out-of-memory error falls back to needEnd - 5, the same value
           // returned when all 11 bytes are padding.
           return needEnd - 5;
       }
       catch(OutOfMemoryError e){
           LogUtil.e(TAG, "exception in getFileEndMark.");
           return needEnd - 5;
       }
       finally {
           if (httpURLConnection != null) {
               httpURLConnection.disconnect();
           }
           if (is != null) {

               try {
                   is.close();
               } catch (IOException e) {
                   LogUtil.e(TAG, e.toString(), e);
               }
           }
       }
       return needEnd - 5;
        
    }

    /**
     * Copies in 4096-byte chunks until end of stream; neither stream is closed here, so the caller
     * closes both.
     */
    public static void saveLarge(InputStream is, OutputStream os) throws IOException {
        byte[] bytes = new byte[4096];
        int count;
        while ((count = is.read(bytes, 0, bytes.length)) != -1) {
           os.write(bytes, 0, count);
        }
     }
    
    /**
     * Up to three attempts. Each attempt opens the file without append, so a retry rewrites it
     * from the start instead of resuming. The logged size is in whole megabytes by integer
     * division.
     */
    private boolean downloadFileWithBreakPoint(String urlString, int needStart, int needEnd,
            String fileName){
        boolean isSuc = false;
        int retry = 1;
        while(retry<4){
            LogUtil.i(TAG, "第"+retry+"次下载"+fileName+" ；文件大小"+(needEnd-needStart)/(1024*1024)+"MB");
            isSuc =  downloadFileWithBreakPoint(urlString, needStart, needEnd, fileName,false);
            if(isSuc){
                break;
            } else
                retry++;
        }
        return isSuc;
    }
    /**
     * Returns false when opening, reading or writing throws, and true once the whole range has
     * been copied; errors while closing are only logged and do not change the result.
     */
    private boolean downloadFileWithBreakPoint(String urlString, int needStart, int needEnd,
            String fileNmae,boolean append) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = HttpUtil.getInputStreamFromUrl(urlString, needStart, needEnd);
            inputStream = httpURLConnection.getInputStream();
            outputStream = new FileOutputStream(new File(fileNmae), append);
            byte[] bytes = new byte[1024 * 4];
            int count;
            while ((count = inputStream.read(bytes)) != -1) {
               outputStream.write(bytes, 0, count);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "断点下载文件异常，描述：" + e.toString());
            LogUtil.e(TAG, e.toString(), e);
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e.toString(), e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e.toString(), e);
                }
            }

            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return true;

    }
    /**
     * Parses the MIME stream with MimeHandler writing into the file directory. The message type
     * becomes 12 when the handler reports 12, and becomes 2 only when it was still 0, so an
     * earlier type such as 11 is kept.
     */
    private void saveMimeFile(InputStream is, UniMsg uniMsg,boolean isMms) throws Exception {
        createAttachPathDir();
        String filePath = "";
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            filePath = "sdcard/ralrovik/file";
        else
            filePath = "data/data/com.ralrovik.ums/file";
        MimeHandler handler = new MimeHandler(filePath);
        MimeStreamParser parser = new MimeStreamParser();
        parser.setContentHandler(handler);
        parser.parse(is);
        // Save files
        uniMsg.setAttaPath(handler.getSaveAttachPath());
        if(handler.getMegType()==12){
            uniMsg.setmType(12);
        }else if(uniMsg.getmType()==0) {
            uniMsg.setmType(2);
        }
        LogUtil.i(TAG,"handler.getTextPain()" + handler.getTextPain() +",handler.getApplication() ==" + handler.getApplication());
        uniMsg.setTextPain(handler.getTextPain());
        uniMsg.setApplication(handler.getApplication());
    }

    /**
     * Makes sure the base directory and its file subdirectory exist, then returns the file
     * directory path, which is relative and chosen by whether external storage is mounted.
     */
    public String createAttachPathDir() {

        File file;
        File fileDir;
        String megPathStr = "";
        String fileDirStr = "";
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            megPathStr = "sdcard/ralrovik";
            fileDirStr = "sdcard/ralrovik/file";
        }
        else{
            megPathStr = "data/data/com.ralrovik.ums";
            fileDirStr = "data/data/com.ralrovik.ums/file";
        }
        file = new File(megPathStr);
        fileDir = new File(fileDirStr);
        boolean dirFlag = file.exists();
        boolean fileFlag = fileDir.exists();
        
        if (!dirFlag) {
            // 创建文件夹
            file.mkdirs();
        }
        if (!fileFlag) {
            // 创建文件夹
            fileDir.mkdirs();
        }
        return fileDirStr;
    }
    
    /**
     * An "https" URL uses the HTTPS helper and any other URL the plain one. The whole body is read
     * into memory first, then parsed as MIME with isMms set to true.
     */
    public void processMMSByMsgUrl(String fileUrl,UniMsg uniMsg) throws Exception {
        if (fileUrl.contains("&amp;")) {
            fileUrl = fileUrl.replace("&amp;", "&");
        }
        LogUtil.i("log", "彩信大附件:"+fileUrl);
        boolean isHttp = false;
        if(fileUrl.startsWith("https")) {
            isHttp = true;
        }
        HttpURLConnection httpURLConnection = null;
        if(isHttp){
            httpURLConnection = HttpsUtil.getInputStreamFromUrl(fileUrl);
            
        }else{
            httpURLConnection = HttpUtil.getInputStreamFromUrl(fileUrl);
        }
        
        InputStream is = null;
        try {
        is = httpURLConnection.getInputStream();
        int bufferSize = 1024;
        byte[] inPutStreamBuf = new byte[bufferSize];
        byte[] multipartBytes = "Content-Type: multipart".getBytes();
        String attachHead = "Mime-Version: 1.0\r\n";
        int multipartIndex = -1;
        byte[] resultByte = null;
        byte[] inputByte = null;
        InputStream in = null;
        InputStreamReader inReader = null;
        BufferedReader reader = null;
        int count = -1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while ((count = is.read(inPutStreamBuf, 0, bufferSize)) != -1) {
            out.write(inPutStreamBuf, 0, count);
        }
        resultByte = out.toByteArray();

        inputByte = null;
        if (resultByte != null) {
            // When "Content-Type: multipart" occurs, everything from it to the end is kept and
            // Mime-Version is prepended. Otherwise the whole body is passed on unchanged.
            multipartIndex = BytesHelper.indexof(multipartBytes, resultByte);
            if(multipartIndex!=-1)
            {
                inputByte = BytesHelper.cutBytes(resultByte, multipartIndex,
                        (resultByte.length - multipartIndex));
                inputByte = BytesHelper.addBytes(attachHead.getBytes(), inputByte);
            }

            in = new ByteArrayInputStream(resultByte);
            inReader = new InputStreamReader(in);
            reader = new BufferedReader(inReader);
            if (reader != null) {
                reader.close();
            }
            if (inReader != null) {
                inReader.close();
            }
            if (in != null) {
                in.close();
            }
            if (inputByte == null)
                inputByte = resultByte;
            if (inputByte != null) {
                this.saveMimeFile(new ByteArrayInputStream(inputByte), uniMsg,true);
            }
        }
        } finally {
            if (is != null) {
                is.close();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

    }
    /**
     * Saves the MMS attachments, either from the URL given in the response
     * or from the given MIME bytes.
     */
    public void processMMS(String tempResponse, UniMsg uniMsg, byte[] tempByte,boolean isMms) throws Exception {

        // Nothing is saved unless the response contains "</result>".
        if (tempResponse.contains("</result>")) {
            if (tempResponse.contains("<url>")) {
                int start = tempResponse.indexOf("<url>");
                int end = tempResponse.indexOf("</url>");
                // 5 is the length of "<url>". The text between the tags is XML-escaped, hence the
                // &amp; replacement.
                String url = tempResponse.substring(start + 5, end);
                if (url.contains("&amp;")) {
                    // replaceAll takes a regular expression, but "&amp;" has no special
                    // characters, so this acts as a literal replacement.
                    url = url.replaceAll("&amp;", "&");
                }
                processMMSByMsgUrl(url,uniMsg);
                
            } else {
                if (tempByte != null) {
                    InputStream is = new ByteArrayInputStream(tempByte);
                    this.saveMimeFile(is, uniMsg,isMms);
                }
            }
        }
    }

    /**
     * Wraps the stream in a decoder for base64, quoted-printable or the uuencode names, matched
     * ignoring case. binary, 7bit, 8bit and unknown encodings return the stream unchanged.
     */
    public InputStream getDecodeStream(InputStream is,String encoding) {
        if (encoding.equalsIgnoreCase("base64"))
            is = new BASE64DecoderStream(is);
        else if (encoding.equalsIgnoreCase("quoted-printable"))
            is = new QuotedPrintableInputStream(is);
        else if (encoding.equalsIgnoreCase("uuencode") ||
                 encoding.equalsIgnoreCase("x-uuencode") ||
                 encoding.equalsIgnoreCase("x-uue"))
            is = new UUDecoderStream(is);
        else if (encoding.equalsIgnoreCase("binary") || encoding.equalsIgnoreCase("7bit")) {
        }
        else if (encoding.equalsIgnoreCase("8bit")) {
        }
        return is;
    }

    private UniMsg parseMsgFromGetUnimsgByIDXml(String xml) {

        // Cuts from the single-quoted XML declaration through the last "</result>" inclusive, then
        // returns the first parsed message, or null when parsing fails or yields nothing.
        String startMark = "<?xml version='1.0' encoding='UTF-8'?>";
        String endMark = "</result>";
        int start = xml.indexOf(startMark);
        int end = xml.lastIndexOf(endMark) + endMark.length();

        String toParedXML = xml.substring(start, end);
        GetUniMsgXmlParser parser = new GetUniMsgXmlParser();

        try {
            List<UniMsg> msgList = parser.parse(toParedXML);
            if (msgList != null && msgList.size() > 0) {
                return msgList.get(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "parseMsgFromGetUnimsgByIDXml方法解析" + xml + "出现异常");
            LogUtil.e(TAG, e.toString(), e);
        }

        return null;
    }
    
    /**
     * Splits the HTML on CRLF and writes each line to a temporary file, replacing a matching cid
     * image reference with inline data. The file is read back as the new HTML text and deleted in
     * finally, even on failure.
     */
    private void rebuildContent(UniMsg uniMsg,ArrayList<EmailAttachmentNode> nodeArray) throws IOException{
        String[] sArray = uniMsg.getHtmlTxt().split("\r\n");
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            path = "sdcard/ralrovik/file/" + System.currentTimeMillis();
        else
            path = "data/data/com.ralrovik.ums/file/" + System.currentTimeMillis();

        File tempFile = new File(path);
        FileOutputStream tempOutputStream = null;
        FileInputStream tempInputstream = null;
        try {
            tempOutputStream = new FileOutputStream(tempFile);
            for (String singleString : sArray) {
                LogUtil.i("rebuildContent:", singleString);
                EmailAttachmentNode matchedInfo = this.matchAttachment(singleString, nodeArray);
                if (matchedInfo != null) {
                    this.writeWithAttachment(singleString, matchedInfo, tempOutputStream);
                } else {
                    tempOutputStream.write(singleString.getBytes("UTF-8"));
                }
            }
            tempInputstream = new FileInputStream(path);
            uniMsg.setHtmlTxt(new String(getBytes(tempInputstream)));
        } catch (Exception e1) {
            LogUtil.e(TAG, e1.toString(), e1);
        } finally {
            if(tempOutputStream!=null)
                tempOutputStream.close();
            if(tempInputstream!=null)
                tempInputstream.close();
            tempFile.delete();
        }
    }

    private void writeWithAttachment(String singleString, EmailAttachmentNode matchedInfo,
            OutputStream fileOutputStream) throws IOException {
        // Matches src, optional spaces, '=', optional spaces, a quote and "cid:" followed by the
        // content ID, ignoring case. Example: a line containing src="cid:img1" matches a node
        // whose content ID is img1.
        String regularExpression = "src\\s*=\\s*\"\\s*cid:" + matchedInfo.contentId + "*\"";
        String patteredString = getPatternedString(singleString, regularExpression);
        LogUtil.d(TAG, "writeWithAttachment:contentId:"+matchedInfo.contentId);
        if (patteredString != null) {
            // Only the first match on the line is replaced: the text before it, then src=" plus
            // the data prefix, then the raw temporary file bytes, which are still in their
            // transfer encoding, then a closing quote and the rest of the line.
            int index = singleString.indexOf(patteredString);
            String prefix = singleString.substring(0, index);
            fileOutputStream.write(prefix.getBytes());

            String imageStart = " src=\"";
            fileOutputStream.write(imageStart.getBytes());
            String imagePrefix = getImagePrefix(matchedInfo);
            fileOutputStream.write(imagePrefix.getBytes());
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(new File(matchedInfo.localFileName));
                byte[] bytes = new byte[1024 * 4];
                int count;
                while ((count = fin.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, count);
                }
                String left = "\"";
                fileOutputStream.write(left.getBytes());
                fin.close();
                fin = null;
                String remain = singleString.substring(index + patteredString.length());
                fileOutputStream.write(remain.getBytes());
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString(), e);
            }finally{
                if(fin!=null)
                    fin.close();
            }
        }
    }
    
    /**
     * Returns the first node, in list order, whose cid pattern occurs in the line. Nodes without a
     * content ID are skipped, and null means the line is written unchanged.
     */
    private EmailAttachmentNode matchAttachment(String testWord,
            ArrayList<EmailAttachmentNode> nodeArray) {
        EmailAttachmentNode matchedInfo = null;
        for (EmailAttachmentNode node : nodeArray) {
            if (node.contentId == null || "".equals(node.contentId))
                continue;
            Pattern pattern = Pattern.compile(
                    "src\\s*=\\s*\"\\s*cid:" + node.contentId + "*\"",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(testWord);
            if (matcher.find()) {
                matchedInfo = node;
                break;
            }
        }
        return matchedInfo;
    }

    /**
     * Example: content type image/png with transfer encoding base64 gives
     * "data:image/png;base64,".
     */
    private static String getImagePrefix(
            EmailAttachmentNode matchedInfo) {
        return "data:" + matchedInfo.contentType + ";"
                + matchedInfo.contentTransferEncoding + ",";
    }

    /**
     * Returns the text of the first case-insensitive match, or null when there is none, which
     * tells writeWithAttachment to write nothing for the line.
     */
    private String getPatternedString(String testString,String regular) {
        Pattern p = Pattern.compile(regular, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(testString);
        if (m.find()) {
            return m.group(0);
        }
        return null;
    }
}
