/*
 * Handles mime4j parser callbacks to save each body part of a message as a file under
 * saveAttachDir. For each part, field() takes an original file name from the part headers. body()
 * then picks a suffix from that name or the MIME type, makes a unique timestamp name, undoes the
 * transfer encoding and stores the bytes. Text, smil and xml files are written as they are; other
 * files are AES-encrypted under a Base64-encoded name. The saved paths build up in saveAttachPath
 * joined by ";". megType, textPain and application record the kinds of part seen. Both stay set
 * for the whole life of the handler, which is why one instance serves one message.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.utils.AESUitl;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.MimeTypeUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.james.mime4j.descriptor.BodyDescriptor;
import org.apache.james.mime4j.parser.ContentHandler;
import org.apache.james.mime4j.decoder.Base64InputStream;
import org.apache.james.mime4j.decoder.QuotedPrintableInputStream;

public class MimeHandler implements ContentHandler {

    public static final String TAG = "MimeHandler";

    private String saveAttachDir = "";// 附件存放目录
    private StringBuffer saveAttachPath = new StringBuffer();// 附件存放路径
    /**
     * Starts at 2 and becomes 12 once a text/x-vcard part is seen. No code here sets it back.
     */
    private int megType = 2;
    /**
     * Set once any part is exactly text/plain, and never cleared.
     */
    private boolean textPain = false;
    /**
     * Set once an application/smil part is seen.
     */
    private boolean application = false;
    /**
     * Counts saved parts, so that only the first path goes in without a leading ";".
     */
    private int index;
    /**
     * The last timestamp used as a stored name, which keeps names unique within this handler.
     */
    private long lastName;

    public String getSaveAttachPath() {
        return saveAttachPath.toString();
    }

    public int getMegType() {
        return megType;
    }

    public boolean getTextPain() {
        return textPain;
    }
    
    public boolean getApplication(){
    	return application;
    }

    /**
     * Holds the name taken from the current part's headers until body() replaces it with the
     * generated stored name.
     */
    private String fileName = "";

    public MimeHandler(String saveAttachDir) {
        this.saveAttachDir = saveAttachDir;
    }

    public void startMessage() {

    }

    public void endMessage() {

    }

    /**
     * Clearing the name lets field() take the new part's name, since field() only fills it while
     * it is null or empty.
     */
    public void startBodyPart() {
        fileName = null;
    }

    public void endBodyPart() {

    }

    @Override
    public void startHeader() {

    }

    @Override
    public void field(String paramString) {
        // Once a name is set, later header fields of the same part are ignored.
        if (StringUtil.isNullOrEmpty(fileName)) {
            // Content-Disposition: the text after the first colon is split on ";". A segment
            // containing "name" (which also matches "filename") and a quote gives the text between
            // its first and last quote, or from the first quote to the end when there is only one.
            // For example ` filename="a.jpg"` gives a.jpg and returns. A name without a dot may be
            // replaced by a later segment.
            if (paramString.startsWith("Content-Disposition") && paramString.contains(";")) {
                String[] paramAry = paramString.split(":");
                String[] strAry = paramAry[1].split(";");
                for (int j = 0; j < strAry.length; j++) {
                    if (strAry[j].contains("filename") || strAry[j].contains("name")) {
                        if (strAry[j].contains("\"")) {
                            int start = strAry[j].indexOf("\"") + 1;
                            int end = strAry[j].lastIndexOf("\"");
                            if (end < start) {
                                end = strAry[j].length();
                            }
                            fileName = strAry[j].substring(start, end);
                            if (fileName.contains(".")) {
                                return;
                            }
                        }
                    }
                }
            } else if (paramString.startsWith("Content-Type") && paramString.contains(";")) {
                String[] paramAry = paramString.split(":");
                String[] strAry = paramAry[1].split(";");
                if (paramString.contains("filename") || paramString.contains("name")) {
                    for (int j = 0; j < strAry.length; j++) {
                        if (paramString.contains("filename") || paramString.contains("name")) {
                            if (strAry[j].contains("\"")){
                                int start = strAry[j].indexOf("\"") + 1;
                                int end = strAry[j].lastIndexOf("\"");
                                if (end < start) {
                                    end = strAry[j].length();
                                }
                                fileName = strAry[j].substring(start, end);
                                return;
                            }
                        }
                    }
                }

            } else if (paramString.startsWith("Content-Location") && paramString.contains(":")) {
                String[] paramAry = paramString.split(":");
                fileName = paramAry[1];
            }
        }

    }

    public void endHeader() {

    }

    public void preamble(InputStream paramInputStream) throws IOException {

    }

    public void epilogue(InputStream paramInputStream) throws IOException {

    }

    public void startMultipart(BodyDescriptor paramBodyDescriptor) {

    }

    public void endMultipart() {

    }

    /**
     * A part with neither a header name nor a MIME type is skipped: nothing is saved, and neither
     * index nor lastName changes.
     */
    public void body(BodyDescriptor paramBodyDescriptor, InputStream is) throws IOException {
        String mimeType = paramBodyDescriptor.getMimeType();
        if (StringUtil.isNullOrEmpty(fileName) && StringUtil.isNullOrEmpty(mimeType)) {
            return;
        }
        LogUtil.i("MimeHandler", "mimeType ==" + mimeType + ",fileName ==" + fileName);
        String tag = "";
        // The suffix from the last dot is kept only if MimeTypeUtil knows it. For example
        // "photo.jpg" keeps ".jpg", while an unknown suffix is cleared so the MIME type can supply
        // one.
        if (fileName != null && fileName.contains(".")) {
            tag = fileName.substring(fileName.lastIndexOf("."));
            //通过精确匹配，类型不对的修正
            String getmimeType = MimeTypeUtil.getMimeTypeBySuffix(tag);
            if (StringUtil.isNullOrEmpty(getmimeType)) {
                tag = "";
            }
        }
        // vCard and smil parts get fixed suffixes whatever the header name said. Any other type
        // with no suffix yet gets one from getSuffixByMimeType.
        if (mimeType != null) {
            if ("text/x-vcard".equalsIgnoreCase(mimeType)) {
                tag = ".vcf";
                megType = 12;
            } else if ("text/plain".equals(mimeType)) {
                textPain = true;

            } else if ("application/smil".equals(mimeType)) {
                application = true;
                tag = ".smil";
            }
            if (!tag.contains(".")) {
                tag = MimeTypeUtil.getSuffixByMimeType(mimeType);
            }

        }
        // The stored name is the current time in milliseconds (moved past the previous part's
        // name if needed) plus the suffix, e.g. photo.jpg becomes <millis>.jpg.
        long name = System.currentTimeMillis();
        // For example, if lastName is 1000 and the clock still reads 1000, the name becomes 1001,
        // so two parts saved in the same millisecond don't overwrite each other.
        if (name <= lastName) {
            name = lastName + 1;
        }
        lastName = name;
        fileName = name + tag;
        // Wrapping the stream means the saved bytes are the decoded content. Other encodings such
        // as 7bit, 8bit or binary go through unchanged.
        String contentTransferEncoding = paramBodyDescriptor.getTransferEncoding();
        if (contentTransferEncoding != null) {
            if ("quoted-printable".equalsIgnoreCase(contentTransferEncoding)) {
                is = new QuotedPrintableInputStream(is);
            } else if ("base64".equalsIgnoreCase(contentTransferEncoding)) {
                is = new Base64InputStream(is);
            }
        }
        // 加密存储
        saveMmsEncrypt(fileName, is);
    }

    /**
     * 保存彩信中的附件
     */
    private void saveMmsEncrypt(String filename, InputStream in) throws IOException {

        // Unencrypted files keep the readable generated name. Encrypted files are stored under the
        // Base64 of that name, so the stored file has no visible suffix.
        String filepath = saveAttachDir + "/" + filename;
        // 如果是文本,smil,xml则不加密
        if (filename.endsWith(".txt") || filename.endsWith(".smil") || filename.endsWith(".xml")) {
            saveFile(filepath, in);
        } else {
            try {
                String name = Base64Util.encode(filename.getBytes());
                filepath = saveAttachDir + "/" + name;
                AESUitl.encryptFile(AESUitl.key, in, filepath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Paths are joined in the order they were saved; e.g. the second part adds ";" and then
        // its path.
        if (index == 0) {
            saveAttachPath.append(filepath);
        } else {
            saveAttachPath.append(";" + filepath);
        }
        index++;
    }

    /**
     * 保存非加密彩信中的附件
     */
    private void saveFile(String path, InputStream in) throws IOException {
        // Copies in chunks of up to 1024 bytes and flushes after each write. The finally block
        // closes the source stream and both buffered streams even if a read or write fails.
        File storefile = new File(path);
        FileOutputStream fos = new FileOutputStream(storefile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        BufferedInputStream bis = new BufferedInputStream(in);
        try {
            int len = 0;
            byte[] buffer = new byte[1024];
            while (true) {
                len = bis.read(buffer);
                if (len == -1) {
                    break;
                }
                bos.write(buffer, 0, len);
                bos.flush();
            }
        } finally {
            if (in != null)
                in.close();
            if (bos != null)
                bos.close();
            if (bis != null)
                bis.close();
        }
    }

    public void raw(InputStream paramInputStream) throws IOException {

    }

}
