/*
 * Builds the XML body of an addMsg request for an outgoing email and posts it together with its
 * files. getAddMsgXML checks the body text first: when it is at least 2048 bytes, it writes the
 * text to a .txt file and puts that path at the front of the caller's filePath list. It then sums
 * the sizes of all listed files and writes one msgCtn entry per path, and sendAddMsgRequest takes
 * that XML along with the file list. The account comes from AASManager, and HttpUtil.isTLSNeed
 * picks HTTP or HTTPS for each call.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.DateFormatUtil;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.List;

public class AddMsgAction extends OneboxBaseAction
{
    private static final String TAG = "AddMsgAction";
    
    /**
     * Returns the finished request XML. When txt is long, the caller's filePath list is changed in
     * place, so afterwards it also holds the generated text file at index 0.
     */
    public String getAddMsgXML(String rcv, String snd, String ttl,
            String mType, String ctlg, String txt, String txtType, String cc,
            String bcc, List<String> filePath)
    {
        // The length is counted in bytes of the platform default charset, not in chars. For
        // example, 700 characters of three bytes each come to 2100 bytes and count as long.
        boolean isThan2KB = isContentThan2KB(txt);
        if (isThan2KB)
        {
            // getEmailTxtPath repeats the same 2048-byte test, so here it returns a real path.
            // Putting that path at index 0 is what lets the loop below treat entry 0 as the body
            // text.
            String txtFilePath = getEmailTxtPath(txt);
            filePath.add(0, txtFilePath);
        }
        
        // The sum is taken after the insert, so both sz and the 100 KB test in the loop include
        // the text file. A path that cannot be opened adds 0.
        long fileAllSize = getFileAllSize(filePath);
        
        // sn: content体的序号
        final int SN = 0; // don't change
        
        final int DRCT_OUT_BOX = 1; // don't change
        
        final int lTYPE = 20; // don't change
        
        final int FLT_TYPE = 0; // don't change
        
        final int CTLG_EMAIL = 3; // don't change
        
        final String MCLS = "";
        
        final String PID = "";
        
        final String IMPT = "0";
        
        final String dFLG = "1";
        
        final String RDFLG = "0";
        
        final String RPFLG = "0";
        
        final String state = "1";
        
        final String fwdFlg = "0";
        
        final String cmnt = "Remarks news";
        
        // sendEmailRequest
        StringBuffer sendStr = new StringBuffer();
        // The account is read at build time and appended as plain text, without CDATA or encoding.
        String usr =
                AASManager.getInstence().getUserInfo().getUserAccount();
        
        sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\r\n");
        sendStr.append("<addMsg>").append("\r\n");
        sendStr.append("<uniMsg>").append("\r\n");
        sendStr.append("<msgID></msgID>").append("\r\n");
        sendStr.append("<oID></oID>").append("\r\n");
        sendStr.append("<usr>").append(usr).append("</usr>");
        sendStr.append("\r\n");
        // rcv, ttl, cc and bcc go inside CDATA through escapeCData, while snd goes through
        // StringUtil.encodeString instead. A null value is appended by StringBuffer as the text
        // "null".
        sendStr.append("<rcv><![CDATA[").append(escapeCData(rcv)).append("]]></rcv>")
                .append("\r\n");
        sendStr.append("<snd>").append(StringUtil.encodeString(snd)).append("</snd>")
                .append("\r\n");
        sendStr.append("<ttl><![CDATA[").append(escapeCData(ttl)).append("]]></ttl>")
                .append("\r\n");
        sendStr.append("<mType>").append(mType).append("</mType>")
                .append("\r\n");
        sendStr.append("<drct>").append(DRCT_OUT_BOX).append("</drct>")
                .append("\r\n");
        sendStr.append("<lType>").append(lTYPE).append("</lType>")
                .append("\r\n");
        sendStr.append("<t>")
                .append(DateFormatUtil.getDateTime(DateFormatUtil.gmt0TimeZone))
                .append("</t>").append("\r\n");
        sendStr.append("<sz>").append(fileAllSize).append("</sz>")
                .append("\r\n");
        sendStr.append("<osz>").append(0).append("</osz>")
                .append("\r\n");
        sendStr.append("<flt>").append(FLT_TYPE).append("</flt>")
                .append("\r\n");
        sendStr.append("<cc><![CDATA[").append(escapeCData(cc)).append("]]></cc>")
                .append("\r\n");
        sendStr.append("<bcc><![CDATA[").append(escapeCData(bcc)).append("]]></bcc>")
                .append("\r\n");
        sendStr.append("<ctlg>").append(CTLG_EMAIL).append("</ctlg>")
                .append("\r\n");
        // 若邮件内容大于2K，则txt为空，但是txt节点仍然存在
        sendStr.append("<txt><![CDATA[").append(isThan2KB ? "" : escapeCData(txt))
                .append("]]></txt>").append("\r\n");
        sendStr.append("<txtType>").append(txtType).append("</txtType>")
                .append("\r\n");
        sendStr.append("<mCls>").append(MCLS).append("</mCls>")
                .append("\r\n");
        sendStr.append("<mdType></mdType>").append("\r\n");
        sendStr.append("<pID>").append(PID).append("</pID>")
                .append("\r\n");
        sendStr.append("<impt>").append(IMPT).append("</impt>")
                .append("\r\n");
        sendStr.append("<dFlg>").append(dFLG).append("</dFlg>")
                .append("\r\n");
        sendStr.append("<rdFlg>").append(RDFLG).append("</rdFlg>")
                .append("\r\n");
        sendStr.append("<rpFlg>").append(RPFLG).append("</rpFlg>")
                .append("\r\n");
        sendStr.append("<state>").append(state).append("</state>")
                .append("\r\n");
        sendStr.append("<fwdFlg>").append(fwdFlg).append("</fwdFlg>")
                .append("\r\n");
        sendStr.append("<cmnt>").append(cmnt).append("</cmnt>")
                .append("\r\n");
        // 发送时，所有类型的附件都加在filePath中
        sendStr.append("<cNum>").append(filePath.size()).append("</cNum>")
                .append("\r\n");
        sendStr.append("<attachInfo></attachInfo>").append("\r\n");
        // Both cNum and this length equal filePath.size(), fixed before the loop. A file that
        // throws IOException fails the whole request, so no entry is missing from the list.
        sendStr.append("<ctnLst length=\"")
                .append(filePath.size() + "\">" + "\r\n");
        
        // Entry i describes filePath.get(i) in list order. Index 0 is the body-text file only when
        // isThan2KB is true; otherwise it is an ordinary attachment.
        for (int i = 0; i < filePath.size(); i++)
        {
            InputStream inStream = null;
            InputStreamReader reader = null;
            String path = filePath.get(i);
            try
            {
                File file = new File(path);
                inStream = new FileInputStream(file);
                reader = new InputStreamReader(inStream);
                
                // The reader is opened only to learn the name of its charset, and no characters
                // are read from it.
                String encode = reader.getEncoding();
                sendStr.append("<msgCtn>");
               
                // 若当前附件为内容转文件，则sn标识99
                if (isThan2KB && i == 0)
                {
                    sendStr.append("<sn>").append(99).append("</sn>")
                            .append("\r\n");
                }
                else
                {
                    sendStr.append("<sn>").append(SN).append("</sn>")
                            .append("\r\n");
                }
                // The file name is encoded to bytes in that charset, the bytes are decoded as
                // UTF-8, and the result then goes through StringUtil.encodeString.
                sendStr.append("<name>")
                        .append(StringUtil.encodeString(new String(file.getName().getBytes(encode),
                                "UTF-8"))).append("</name>")
                        .append("\r\n");
                // On a freshly opened FileInputStream, available() gives the bytes left to read,
                // and that number is used as this file's size.
                sendStr.append("<size>").append(inStream.available())
                        .append("</size>").append("\r\n");
                // 若当前附件为内容转文件，则type标识13
                if (isThan2KB && i == 0)
                {
                    sendStr.append("<type>").append(13).append("</type>")
                            .append("\r\n");
                }
                else
                {
                    sendStr.append("<type>")
                            .append(FileUtil.getFileTypeToSendEmail(path))
                            .append("</type>").append("\r\n");
                }
                sendStr.append("<url></url>").append("\r\n");
                sendStr.append("<cid></cid>").append("\r\n");
                // 附件总大小小于100K时为1，否则为0
                sendStr.append("<ctn>").append((fileAllSize >= 100 * 1024) ? 0 : 1)
                        .append("</ctn>").append("\r\n");
                // The ctn flag just written compares the total fileAllSize, not this file's size.
                // With 100 * 1024 = 102400, a total of 102399 bytes puts 1 on every entry and a
                // total of 102400 puts 0 on every entry.
                sendStr.append("</msgCtn>").append("\r\n");
            }
            catch (IOException ex)
            {
                LogUtil.e(TAG, ex.toString(), ex);
                // The unchecked IllegalStateException aborts the whole build, so no partial
                // request string is returned. The finally block still closes both streams.
                throw new IllegalStateException(ex);
            }
            finally
            {
                // Each close has its own guard, so a failure in one still lets the other run and
                // never replaces the exception thrown from the try.
                if (inStream != null)
                {
                    try
                    {
                        inStream.close();
                    }
                    catch (Exception ex)
                    {
                        LogUtil.e(TAG, ex.toString(), ex);
                    }
                }
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException ex)
                    {
                        LogUtil.e(TAG, ex.toString(), ex);
                    }
                }
            }
        }
        sendStr.append("</ctnLst>");
        sendStr.append("</uniMsg>");
        // usrType is placed after uniMsg closes, as a direct child of addMsg.
        sendStr.append("<usrType>").append("0").append("</usrType>");
        sendStr.append("</addMsg>");
        
        return sendStr.toString();
    }
    
    /**
     * Writes txt to a .txt file under data/data/com.ralrovik.ums/text, named by the current
     * millisecond, and returns the path. It returns "" when txt is null, empty or under 2048
     * bytes.
     */
    private String getEmailTxtPath(String txt)
    {
        // If the write fails inside FileUtil, the returned name is still the path that was
        // attempted.
        String txtPath = "";
        if(!StringUtil.isNullOrEmpty(txt)&&txt.getBytes().length>=2048)
        {
            createFileDir("data/data/com.ralrovik.ums/text");
            String fileName = "data/data/com.ralrovik.ums/text/"+ System.currentTimeMillis()+".txt";
            FileUtil.strToFile(txt, fileName);
            txtPath = fileName;
        }
        return txtPath;
    }
    
    /**
     * Splits every "]]>" so that it cannot end the CDATA section early. For example, "a]]>b"
     * becomes "a]]]]><![CDATA[>b", which an XML parser reads back as "a]]>b". Null is returned
     * unchanged.
     */
    private static String escapeCData(String s)
    {
        return s == null ? null : s.replace("]]>", "]]]]><![CDATA[>");
    }
    
    /**
     * mkdirs also creates any missing parent directories, and its boolean result is ignored.
     */
    private void createFileDir(String path) 
    {
        File file = new File(path);
        
        if(!file.exists())
        {
            file.mkdirs();
        }
    }
    
    /**
     * Posts requestXML with the files from filePath and atPath to the URL from getUniMsgByIDURL or
     * its HTTPS form. It returns the response body, or null when anything throws, because both
     * catch blocks only log.
     */
    public String sendAddMsgRequest(String requestXML, List<String> filePath,String atPath)
    {
        String resultXML = null;
        LogUtil.i(TAG, "AddMsgRequest:" + requestXML);
        try
        {
            // The flag is read on every call, so a change to HttpUtil.isTLSNeed takes effect on
            // the next send.
            if (HttpUtil.isTLSNeed == false)
            {
                String url =
                        SettingManager.getInstance().getUniMsgByIDURL();
                resultXML =
                        HttpUtil.sendEmailHttp("POST", getAuthorization(), url,
                                requestXML, filePath,atPath);
            }
            else
            {
                String url =
                        SettingManager.getInstance().getHttpsUniMsgByIDURL();
                resultXML =
                        HttpsUtil.sendEmailHttp("POST", getAuthorization(),
                         url, requestXML, filePath,atPath);
            }
            if (!StringUtil.isNullOrEmpty(resultXML))
            {
                LogUtil.i(TAG, "AddMsgResult:" + resultXML);
            }
        }
        catch (SocketTimeoutException tex)
        {
            LogUtil.e(TAG, tex.toString(), tex);
        }
        catch (Exception ex)
        {
            LogUtil.e(TAG, ex.toString(), ex);
        }
        return resultXML;
    }
    
    /**
     * Null or empty text counts as short, and exactly 2048 bytes already counts as long.
     */
    private boolean isContentThan2KB(String txt)
    {
        if (!StringUtil.isNullOrEmpty(txt))
        {
            byte[] txtbuff = txt.getBytes();
            if (txtbuff.length >= 2048)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Adds up available() for each path. A path that fails to open is logged and adds 0, so a
     * missing file lowers the total instead of raising an error. For example, files of 1500 and
     * 3000 bytes plus one missing path sum to 4500.
     */
    private long getFileAllSize(List<String> filePathList)
    {
        long fileAllSize = 0;
        
        for (int i = 0; i < filePathList.size(); i++)
        {
            long fileSize = 0;
            InputStream inStream = null;
            try
            {
                inStream = new FileInputStream(new File(
                        filePathList.get(i)));
                fileSize = inStream.available();
            }
            catch (IOException ex)
            {
                LogUtil.e(TAG, ex.toString(), ex);
            }
            finally
            {
                if (inStream != null)
                {
                    try
                    {
                        inStream.close();
                    }
                    catch (IOException ex)
                    {
                        LogUtil.e(TAG, ex.toString(), ex);
                    }
                }
            }
            fileAllSize += fileSize;
        }
        return fileAllSize;
    }
}
