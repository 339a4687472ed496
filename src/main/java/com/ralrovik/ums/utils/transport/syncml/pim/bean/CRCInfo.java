package com.ralrovik.ums.utils.transport.syncml.pim.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;

/**
 * 
 * 客户端与服务器端联系人关联信息 JavaBean
 * 
 * 
 */
public class CRCInfo implements Serializable {
	/**
	 * 序列化时使用的版本号
	 */
	private static final long serialVersionUID = -8765251238375361593L;

	/**
	 * 客户端联系人ID
	 */
	private String strUid = "";

	/**
	 * 联系人的CRC值
	 */
	private String strCRC = "";

	/**
	 * 标记字段
	 */
	private String strFlag = "0";

	public CRCInfo() {

	}

	/**
	 * Arguments are stored as given. A null in any field makes serialize throw
	 * NullPointerException from writeUTF.
	 */
	public CRCInfo(String strUid, String strCRC, String strFlag) {
		this.strUid = strUid;
		this.strCRC = strCRC;
		this.strFlag = strFlag;
	}

	/**
	 * @return the strCRC
	 */
	public String getStrCRC() {
		return strCRC;
	}

	/**
	 * @param strCRC
	 *            the strCRC to set
	 */
	public void setStrCRC(String strCRC) {
		this.strCRC = strCRC;
	}

	/**
	 * @return the strUid
	 */
	public String getStrUid() {
		return strUid;
	}

	/**
	 * @param strUid
	 *            the strUid to set
	 */
	public void setStrUid(String strUid) {
		this.strUid = strUid;
	}

	/**
	 * @return the strFlag
	 */
	public String getStrFlag() {
		return strFlag;
	}

	/**
	 * @param strFlag
	 *            the strFlag to set
	 */
	public void setStrFlag(String strFlag) {
		this.strFlag = strFlag;
	}

	/**
	 * 序列化求取联系人对应数组
	 * 
	 * @return 序列化后的结果
	 * @throws java.io.IOException
	 */
	public byte[] serialize() throws java.io.IOException {
		// Writes uid, CRC and flag in that order. Each is a 2-byte length followed by modified
		// UTF-8 bytes, so the defaults "", "" and "0" give 2+2+3 = 7 bytes. A string longer than
		// 65535 encoded bytes makes writeUTF throw UTFDataFormatException.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF(strUid);
		dos.writeUTF(strCRC);
		dos.writeUTF(strFlag);
		baos.close();
		dos.close();
		// Closing a ByteArrayOutputStream leaves its bytes readable, so toByteArray still returns
		// everything written.
		return baos.toByteArray();
	}

	/**
	 * 反序列化求取BEAN信息
	 * 
	 * @param data
	 *            待反序列化对象
	 * @return 返回反序列化结果
	 * @throws java.io.IOException
	 */
	public static CRCInfo deserialize(byte[] data) throws java.io.IOException {
		// Reads must stay in the same order as serialize writes them. Input that is too short
		// throws EOFException.
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		CRCInfo crcInfo = new CRCInfo();
		crcInfo.strUid = dis.readUTF();
		crcInfo.strCRC = dis.readUTF();
		crcInfo.strFlag = dis.readUTF();
		bais.close();
		dis.close();
		return crcInfo;
	}
}
