/*
 * Collects the chunks of one large object arriving over several messages. The constructor stores
 * the command, declared total size, item key and first chunk; later chunks are appended in order.
 * isSizeMatch then checks the byte count before getAllChunkData rebuilds the whole string.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import com.ralrovik.ums.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LODownHolder
{
  private static final String TAG = "DownloadHolder";
  public boolean errorData = false;
  public String cmd;
  public int totalSize;
  protected ByteArrayOutputStream os;
  public int curSize;
  protected String key;

  public LODownHolder(String cmdParam, String vcard, String locURI, int objSize)
  {
    this.cmd = cmdParam;
    this.totalSize = objSize;
    this.os = new ByteArrayOutputStream();
    this.curSize = 0;
    this.key = locURI;
    appendChunkData(vcard);
  }

  public void appendChunkData(String vcard) {
    if (vcard == null) {
      return;
    }
    // Sizes count bytes in the platform default charset, so a chunk "é" adds two when that charset
    // is UTF-8.
    byte[] data = vcard.getBytes();
    if (data == null) {
      this.errorData = true;
    }
    else
      try {
        this.os.write(data);
        this.os.flush();

        this.curSize += data.length;
      } catch (IOException e) {
        LogUtil.w("DownloadHolder", e.getMessage());
        this.errorData = true;
      }
  }

  public boolean isSizeMatch()
  {
    if (this.errorData) {
      return false;
    }
    return this.totalSize == this.curSize;
  }

  public String getAllChunkData() {
    String vcard = new String(this.os.toByteArray());
    try {
      this.os.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return vcard;
  }

  public String getKey() {
    return this.key;
  }

  public boolean isSameSyncItem(String locUri) {
    // A null key never matches, even a null locUri.
    return (this.key != null) && (this.key.equals(locUri));
  }
}
