/*
 * Builds SyncML request messages for contact synchronization as XML strings. Each call to
 * createSyncData puts a header from createSyncHdr in front of one of four bodies: initialization,
 * data sync, download request or map. Most inputs come from the PisaController singleton: message
 * number, operation name, server type, credentials, contact lists and the current contact index.
 * The data body writes its progress back there, so each new message resumes where the last one
 * stopped. Data messages are filled with vCards until a running length estimate nears 131072, the
 * same value sent as MaxMsgSize. A vCard too large for the room left is split across messages by
 * the inner LOUpHolder, which stays in a field between calls and is drained first on the next data
 * message.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.FastVcardInfo;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SyncHeader;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerHeaderInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class XMLWriter {

	private static final String NL = "\r\n";
	
	private Context context;

	/**
	 * Current message number, copied from the controller's SyncHeader at construction and again
	 * each time createSyncHdr runs; the bodies write one less than it as MsgRef.
	 */
	private int iMsgID;

	/**
	 * Operation name such as backUp, renew, fast, upload or restore; it picks the Alert code in
	 * the init body and the branch in the data body, and a value matching none of them writes no
	 * Alert Data and an empty Sync element.
	 */
	private String strFunc;

	private XMLModel xmlModel;

	/**
	 * Starts empty and is only filled by createSyncHdr, so createRequestSyncData, which reads it
	 * for a target that is not SYNC_SERVER_TYPE_MEMBANK, must run after the header, as
	 * createSyncData arranges.
	 */
	private String strRespURI;

	private String strServName;

	/**
	 * Source of the device identifier written after the IMEI: prefix in the header Source, the
	 * download Alert Source and DevID.
	 */
	private TelephonyManager telephonyManager;

	// 大文件上行相关的成员_begin_
	private LOUpHolder loUpHolder;
	private static final String TAG = "XMLWriter";
	// 大文件上行相关的成员_end_

	public XMLWriter(Context ctx) {
		// Takes the message number, operation name and server name from the controller once;
		// createSyncHdr later re-reads the message number and response URI, so one writer can
		// serve several messages.
		SyncHeader hr = PisaController.getInstance().getSyncHeader();
		iMsgID = hr.getIMsgID();
		strFunc = PisaController.getInstance().getStrFunc();
		xmlModel = new XMLModel();
		strRespURI = "";
		strServName = PisaController.getInstance().getStrRespURI();
		context = ctx;
		// A new writer has no chunked vCard pending; a non-null holder means the previous data
		// message stopped inside a vCard, and the next createSyncDataBody sends its remaining
		// bytes before any new contact.
		loUpHolder = null;
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

	}

	/**
	 * Returns the SyncHdr element; it must run before any body method of the same message because
	 * it refreshes iMsgID and strRespURI, which the bodies read.
	 */
	public String createSyncHdr() {

		StringBuffer strfifo = new StringBuffer();

		strRespURI = PisaController.getInstance().getStrRespURI();

		int syncMsgID = PisaController.getInstance().getSyncHeader()
				.getIMsgID();
		// Keeps iMsgID equal to the MsgID written here; for MsgID 4 the body that follows sends
		// MsgRef 3.
		iMsgID = syncMsgID;

		// 当前的同步类型
		int serverType = PisaController.getInstance().getServerType();

		StringBuffer header = new StringBuffer();
		header.append("<SyncHdr>");
		header.append("<VerDTD>1.1</VerDTD>");
		header.append("<VerProto>SyncML/1.1</VerProto>");
		header.append("<SessionID>1</SessionID>");
		header.append("<MsgID>").append(syncMsgID).append("</MsgID>");

		// *****************从 终端向SyncML服务器发送请求数据中的Target节点和Source节点**************//
		if (SyncContactManager.SYNC_SERVER_TYPE_MEMBANK == serverType) {
			// For SYNC_SERVER_TYPE_MEMBANK the target is the PIM server from SettingConfig; any
			// other type targets the response URI just read from the controller.
			header.append("<Target>");
			header.append("<LocURI>").append(
					SettingConfig.getInstance().getPimServer()).append(
					"</LocURI>");
			header.append("</Target>");
		} else {
			header.append("<Target>");
			header.append("<LocURI>").append(strRespURI).append("</LocURI>");
			header.append("</Target>");
		}
		header.append("<Source>");
		header.append("<LocURI>").append("IMEI:").append(
				telephonyManager.getDeviceId()).append("</LocURI>");
		header.append("</Source>");

		// *****************从 终端向SyncML服务器发送请求数据中的Cred节点**************//
		String strSyncStatus = PisaController.getInstance().getStrSyncStatus();
		// Credentials are attached only while the controller's sync status is the string init;
		// later messages carry no Cred element.
		if (strSyncStatus.equals("init")) {
			header.append("<Cred>");
			header.append("<Meta>");
			header
					.append("<Format xmlns=\"syncml:metinf\">b64</Format>");
			header.append("<Type xmlns='metinf'>syncml:auth-basic</Type>");
			header.append("</Meta>");
			header.append("<Data>");
			// Basic credentials are the phone number and password joined by a colon, turned into
			// bytes with the platform default charset and Base64-encoded by Base64Util.
			String sourceTemp = PisaController.getInstance().getStrPhoneNum()
					+ ":" + PisaController.getInstance().getPassword();
			byte[] temp = sourceTemp.getBytes();
			String base64Values = Base64Util.encode(temp);
			header.append(base64Values);
			header.append("</Data>");
			header.append("</Cred>");
		}

		// *****************从 终端向SyncML服务器发送请求数据中的Meta节点**************//
		header.append("<Meta>");
		// The same 131072 is the ceiling that createSyncDataBody and LOUpHolder use when filling a
		// data message.
		header.append("<MaxMsgSize>").append(
				String.valueOf(131072)).append("</MaxMsgSize>");
		header.append("</Meta>");
		header.append("</SyncHdr>");

		// The header is built in its own buffer and copied once into strfifo, which is returned as
		// a String; the four body methods follow the same pattern.
		strfifo.append(header);

		return strfifo.toString();

	}

	// 创建初始化SyncBody以xml串方式返回
	public String createSyncInitBody() {

		// Returns the first body of a session: an Alert naming the operation and the anchors, a
		// Put carrying device information, and Final.
		StringBuffer strfifo = new StringBuffer();

		StringBuffer body = new StringBuffer();
		body.append("<SyncBody>");

		// *****************从 终端向SyncML服务器发送请求数据中的Alert节点**************//
		body.append("<Alert>");
		body.append("<CmdID>1</CmdID>");
		// The Alert code comes from strFunc; renew and restore write the same code, and any other
		// value writes no Data element at all.
		if (strFunc.equals("backUp"))
			body.append("<Data>203</Data>");
		else if (strFunc.equals("renew"))
			body.append("<Data>201</Data>");
		else if (strFunc.equals("fast"))
			body.append("<Data>200</Data>");
		else if (strFunc.equals("upload"))
			body.append("<Data>202</Data>");
		else if (strFunc.equals("restore"))
			body.append("<Data>201</Data>");

		body.append("<Item>");

		// <Source>节点下的<LocURI>节点的值，存放的就是我们需要备份的数据类型
		if (PisaController.getInstance().getServerType() == SyncContactManager.SYNC_SERVER_TYPE_MEMBANK) {
			// Server type SYNC_SERVER_TYPE_MEMBANK uses the datastore path ./con and every other
			// type ./contact; the same choice is repeated for SourceRef and in appendSyncHead and
			// appendEmptySyncHead, so a change must be made in all of them.
			body.append("<Target><LocURI>").append("./con")
					.append("</LocURI></Target>");
			body.append("<Source><LocURI>").append("./con")
					.append("</LocURI></Source>");

		} else {
			body.append("<Target><LocURI>").append("./contact")
					.append("</LocURI></Target>");
			body.append("<Source><LocURI>").append("./contact")
					.append("</LocURI></Source>");
		}

		body.append("<Meta><Anchor>");

		// Last is the time DataStore saved for the current server type and Next is the
		// controller's current time; the data body echoes the same Next value in its Status.
		body.append("<Last>").append(
				DataStore.getInstance().readLastTime(
						PisaController.getInstance().getServerType()))
				.append("</Last>");

		body.append("<Next>").append(
				PisaController.getInstance().getStrCurTime()).append("</Next>");

		body.append("</Anchor></Meta>");
		body.append("</Item>");
		body.append("</Alert>");

		// *****************从 终端向SyncML服务器发送请求数据中的Put节点**************//
		body.append("<Put>");
		body.append("<CmdID>2</CmdID>");

		// Both branches write the same Meta type, so isBXmlTrans has no effect on the output.
		if (PisaController.getInstance().isBXmlTrans()) { // webxml
			body.append("<Meta><Type>application/x-gxml</Type></Meta>");
		} else { // default
			body.append("<Meta><Type>application/x-gxml</Type></Meta>");
		}

		body.append("<Item>");
		body.append("<Source><LocURI>./devinf11</LocURI></Source>");
		body.append("<Data><DevInf xmlns='syncml:devinf'>");
		body.append("<Man>Huawei</Man>");
		body.append("<Mod>Android2.2</Mod>");
		// DevID uses the same IMEI: prefix and device identifier as the header Source.
		body.append("<DevID>").append(
				"IMEI:" + telephonyManager.getDeviceId()).append(
				"</DevID>");
		body.append("<DevTyp>").append("phone").append(
				"</DevTyp>");
		body.append("<SupportNumberOfChanges />");
		body.append("<DataStore>");

		if (PisaController.getInstance().getServerType() == SyncContactManager.SYNC_SERVER_TYPE_MEMBANK) {
			body.append("<SourceRef>").append("./con").append(
					"</SourceRef>");
		} else {
			body.append("<SourceRef>").append("./contact").append(
					"</SourceRef>");
		}

		// Both receive and transmit preferences name vCard 2.1, matching the VERSION listed in
		// CTCap and the text/x-vcard type used on every data item.
		body.append("<Rx-Pref><CTType>text/x-vcard</CTType><VerCT>2.1</VerCT></Rx-Pref>");
		body.append("<Tx-Pref><CTType>text/x-vcard</CTType><VerCT>2.1</VerCT></Tx-Pref>");

		// ************** 通讯录同步协议数据结构****************
		body.append("<CTCap>");
		body.append("<CTType>text/x-vcard</CTType>");
		body.append("<PropName>BEGIN</PropName>");
		body.append("<ValEnum>VCARD</ValEnum>");
		body.append("<PropName>END</PropName>");
		body.append("<ValEnum>VCARD</ValEnum>");
		body.append("<PropName>VERSION</PropName>");
		body.append("<ValEnum>2.1</ValEnum>");
		// 姓名类
		body.append("<PropName>N</PropName>");
		// 生日
		body.append("<PropName>BDAY</PropName>");
		// 优先电话
		body.append("<PropName>TEL;PREF</PropName>");
		// 传真
		body.append("<PropName>TEL;FAX</PropName>");
		// 移动电话
		body.append("<PropName>TEL;CELL</PropName>");
		// 地址
		body.append("<PropName>ADR</PropName>");
		// 电邮
		body.append("<PropName>EMAIL;INTERNET</PropName>");
		// URL
		body.append("<PropName>URL</PropName>");
		// 单位
		body.append("<PropName>ORG</PropName>");
		// 职位
		body.append("<PropName>TITLE</PropName>");
		// 工作电话
		body.append("<PropName>TEL;WORK</PropName>");
		// 工作传真
		body.append("<PropName>TEL;FAX;WORK</PropName>");
		// 工作移动电话
		body.append("<PropName>TEL;CELL;WORK</PropName>");
		// 工作电邮
		body.append("<PropName>EMAIL;WORK</PropName>");
		// 工作地址
		body.append("<PropName>ADR;WORK</PropName>");
		// 工作URL
		body.append("<PropName>URL;WORK</PropName>");
		// 家庭电话
		body.append("<PropName>TEL;HOME</PropName>");
		// 家庭传真
		body.append("<PropName>TEL;FAX;HOME</PropName>");
		// 家庭移动电话
		body.append("<PropName>TEL;CELL;HOME</PropName>");
		// 家庭电邮
		body.append("<PropName>EMAIL;HOME</PropName>");
		// 家庭地址
		body.append("<PropName>ADR;HOME</PropName>");
		// 家庭URL
		body.append("<PropName>URL;HOME</PropName>");

		body.append("</CTCap>");

		// These SyncType values are fixed and do not depend on strFunc.
		body.append("<SyncCap>");
		body.append("<SyncType>1</SyncType>");
		body.append("<SyncType>2</SyncType>");
		body.append("<SyncType>4</SyncType>");
		body.append("<SyncType>7</SyncType>");
		body.append("</SyncCap>");

		body.append("</DataStore>");
		body.append("</DevInf>");
		body.append("</Data>");
		body.append("</Item>");
		body.append("</Put>");

		// Final closes the init message; contact data follows only in later messages built by
		// createSyncDataBody.
		body.append("<Final/>");
		body.append("</SyncBody>");

		strfifo.append(body);

		return strfifo.toString();
	}

	// 创建同步SyncBody以xml串方式返回
	public String createSyncDataBody() {

		// Returns the data body: a Status answering the previous header, the Status commands from
		// XMLModel, then one Sync element holding as many contacts as fit. It reads and advances
		// the controller's contact index and sets BSyncData once every contact is written; while
		// that flag is false no Final is added.
		LogUtil.d("SyncML","createSyncDataBody strFunc:"+strFunc);

		StringBuffer strfifo = new StringBuffer();

		StringBuffer body = new StringBuffer();

		body.append("<SyncBody>");

		// *****************从 终端向SyncML服务器发送请求数据中的Status节点**************//
		body.append("<Status>");

		// Status的CmdID
		body.append("<CmdID>1</CmdID>");

		// MsgRef is one below the current MsgID, so createSyncHdr must have run first; with iMsgID
		// 5 it writes 4.
		int tempIMsgID = iMsgID - 1;
		String wMsgID = String.valueOf(tempIMsgID);
		// Status的MsgRef
		body.append("<MsgRef>").append(wMsgID).append(
				"</MsgRef>");
		// Status的CmdRef
		body.append("<CmdRef>0</CmdRef>");
		String Cmd = "SyncHdr";
		// Status的Cmd
		body.append("<Cmd>").append(Cmd).append("</Cmd>");

		// TargetRef and SourceRef echo the URIs held in the controller's ServerHeaderInfo, and the
		// status code written is always 200.
		ServerHeaderInfo hd = PisaController.getInstance().getServerHeader();
		String State = "200";

		String targetRef = hd.getStrTargetURI();
		// Status的TargetRef
		body.append("<TargetRef>").append(targetRef).append(
				"</TargetRef>");

		String sourceRef = hd.getStrSourceURI();
		// Status的SourceRef
		body.append("<SourceRef>").append(sourceRef).append(
				"</SourceRef>");

		body.append("<Data>").append(State).append("</Data>");

		body.append("<Item>");
		body.append("<Data>");
		body.append("<Anchor>");

		// Status的Item-》Data-》Anchor-》Next
		body.append("<Next>").append(PisaController.getInstance().getStrCurTime())
				.append("</Next>");

		body.append("</Anchor>");
		body.append("</Data>");
		body.append("</Item>");
		body.append("</Status>");

		// 获取用来同步数据的内容(CmdID_SyncData;)
		PisaController.getInstance().setICmdID(2);

		// 获取Status内的Alert命令
		String alert = xmlModel.createStatus();

		// ICmdID is set to 2 just before this, because the header Status above used CmdID 1.
		// appendEmptySyncHead and appendSyncHead read the counter after createStatus has run.
		body.append(alert);

		// The Sync element's CmdID, Target, Source and Meta come from appendSyncHead or
		// appendEmptySyncHead, written right after this opening tag.
		body.append("<Sync>");

		// 提前结束时跳过收尾处理（不设置结束标志、不清空数据）
		syncBlock: {
			// backUp and renew send each ContactBean of the contact list as a Replace command
			// keyed by its people id.
			if (strFunc.equals("backUp") || strFunc.equals("renew")) {

				// A null list still goes through appendSyncHead and the loop guard. Only an empty,
				// non-null list falls to appendEmptySyncHead, which writes a Sync with no items and marks the
				// sync done.
				if (PisaController.getInstance().getVContactList() == null

						|| PisaController.getInstance().getVContactList()
								.size() != 0) {
					LogUtil.d("SyncML", "line 439: createSyncDataBody common2 contactIndex:" + PisaController.getInstance().getIContactIndex());
					// serverCmdID starts one above the Sync element's own CmdID and numbers the
					// commands inside it.
					int serverCmdID = appendSyncHead(body);
					List<ContactBean> vector = PisaController.getInstance()
							.getVContactList();

					// The index saved by the previous message is where this one resumes; while a
					// vCard is being chunked it stays on that contact.
					int tempcontactIndex = PisaController.getInstance()
							.getIContactIndex();

					int tempLength = 8;
					int cmdIdLength = String.valueOf(serverCmdID + 1)
							.length();
					int bodyLength = body.toString().length();
					int fileSizeLength = 1024;
					// Length estimate: the body so far plus 1024 reserved, so 3000 characters give
					// 4024. After each command it becomes the body length plus the digit count of
					// serverCmdID + 1 plus 8, so a 20000-character body with serverCmdID 9 gives
					// 20010.
					int bodySize = (bodyLength + fileSizeLength);
					ContactBean contact = null;
					// The contact is loaded before the loop because the chunk continuation below
					// reuses it without reading the list again.
					if (vector != null && tempcontactIndex < vector.size()) {

						contact = vector.get(tempcontactIndex);
					}

					while (vector != null && tempcontactIndex < vector.size()) {

						// Continuation of a vCard that an earlier message began; the next slice is
						// sized to the room left under 131072.
						if (loUpHolder != null) {
							String peacketStr = loUpHolder
									.getNextChunkedData(bodySize);

							if (peacketStr != null) {
								if (contact == null) {
									LogUtil.i(TAG,
											"get vcard data from vector is null, contactIndex = "
													+ tempcontactIndex);
									break syncBlock;
								}
								// Later slices open a CDATA section here and close it before
								// MoreData; the final slice already ends with the closer that
								// qpEncode appended, so only Data and Item are closed.
								body.append("<Replace>");
								body.append("<CmdID>").append(serverCmdID)
										.append("</CmdID>");
								body.append("<Item><Source><LocURI>")
										.append(contact.getPeopleId())
										.append("</LocURI></Source>");

								body
										.append("<Meta><Type>text/x-vcard</Type></Meta>");

								body.append("<Data><![CDATA[");
								body.append(peacketStr);
								if (!loUpHolder.isLastChunk()) { // 分块的结束标志
									body
											.append("]]></Data><MoreData/></Item>");
								} else {
									body.append("</Data></Item>");
								}

								body.append("</Replace>");
								bodySize = (body.toString().length()
										+ cmdIdLength + tempLength);
								// A slice that is not the last fills the message, so it ends here
								// and the holder is kept for the next call.
								if (!loUpHolder.isLastChunk()) // 判断是否大文件上行的最后一块
									break syncBlock;

								else {

									// After the last slice the holder is dropped and the index
									// moves past the chunked contact; if that was the final
									// contact the sync is marked done, otherwise the loop goes on
									// packing more contacts into this message.
									loUpHolder = null;
									tempcontactIndex++;

									if (tempcontactIndex == vector.size()) {
										LogUtil.d("SyncML",
												"contactIndex"
														+ tempcontactIndex
														+ " vector.size()"
														+ vector.size());
										PisaController.getInstance()
												.setBSyncData(true);
										PisaController.getInstance()
												.clearVContactsInfo();

										break syncBlock;

									} else {
										serverCmdID++;
										PisaController.getInstance()
												.setIContactIndex(
														tempcontactIndex);
									}
								}
							} else {
								break syncBlock;
							}
						}
						// Another contact is started only while the estimate is below 131072;
						// otherwise the message ends and the index saved earlier names the next
						// contact.
						if (bodySize < 131072) {

							contact = vector
									.get(tempcontactIndex);

							if (contact == null) {
								LogUtil.i(TAG,
										"get vcard data from vector is null, contactIndex = "
												+ tempcontactIndex);
								break syncBlock;
							}

							// The text from getVcardByContact is wrapped in a CDATA section by
							// qpEncode, and a null result stays null.
							String vCard = qpEncode(PIMManager.getInstance()
									.getVcardByContact(contact));
							// A contact with no vCard is skipped, counted in EmptyNameCount and
							// its successor saved as the index; if it was the last one, the loop
							// condition fails and the normal loop end below marks the sync done.
							if (vCard == null) {
								tempcontactIndex++;

								PisaController.getInstance()
										.setIContactIndex(tempcontactIndex);
								PisaController.getInstance().setEmptyNameCount(
										PisaController.getInstance().getEmptyNameCount() + 1);

								LogUtil.i(
										TAG,
										"get vcard data from DB is null, contactIndex = "
												+ tempcontactIndex);
								continue;
							} else if (needChunk(vCard, bodySize,
									131072)) { // 是否超过最大传送数据长度
								// 判断是否超出最大消息容量
								loUpHolder = new LOUpHolder(vCard,
										131072);
								// The vCard does not fit in the room left, so a holder is created
								// over its bytes and the first slice sent; Size carries the full
								// byte length of the vCard, not of the slice.
								String peacketStr = loUpHolder
										.getNextChunkedData(bodySize);
								if (peacketStr != null) {
									body.append("<Replace>");
									body.append("<CmdID>").append(
											serverCmdID).append("</CmdID>");
									body.append("<Item><Source><LocURI>")
											.append(contact.getPeopleId())
											.append("</LocURI></Source>");

									body
											.append(
													"<Meta><Type>text/x-vcard</Type><Size>")
											.append(vCard.getBytes().length)
											.append("</Size></Meta>");

									// No CDATA opener is added for the first slice because the
									// text from qpEncode already begins with one; MoreData marks
									// that the item continues.
									body.append("<Data>");
									body.append(peacketStr);
									body
											.append("]]></Data><MoreData/></Item>");
									body.append("</Replace>");

									bodySize = (body.toString().length()
											+ cmdIdLength + tempLength);
								}
								// The message always ends after a first slice; the index is not
								// advanced, so the next call resumes the same contact through the
								// holder.
								break syncBlock;
							} else {
								// *****************从
								// 终端向SyncML服务器发送请求数据中的Replace节点**************//
								body.append("<Replace>");
								body.append("<CmdID>").append(serverCmdID)
										.append("</CmdID>");

								body.append("<Item><Source><LocURI>")
										.append(contact.getPeopleId())
										.append("</LocURI></Source>");

								body
										.append("<Meta><Type>text/x-vcard</Type></Meta>");
								body.append("<Data>");
								body.append(vCard);
								body.append("</Data>");
								body.append("</Item>");

								body.append("</Replace>");

								bodySize = (body.toString().length()
										+ cmdIdLength + tempLength);
								// Each whole vCard gets its own CmdID, counting up from the value
								// that appendSyncHead returned.
								serverCmdID++;
								PisaController.getInstance()
										.setIContactIndex(tempcontactIndex + 1);

							}

							// Reaching the list end marks the sync done and clears the contact
							// list; otherwise the index is saved while room remains, and the
							// message ends once the estimate reaches 131072.
							tempcontactIndex++;
							if (tempcontactIndex == vector.size()) {
								LogUtil.d("SyncML",
										"contactIndex"
												+ tempcontactIndex
												+ " vector.size()"
												+ vector.size());
								PisaController.getInstance().setBSyncData(
										true);
								PisaController.getInstance().clearVContactsInfo();

								break syncBlock;

							}

							if (bodySize < 131072) {
								PisaController.getInstance()
										.setIContactIndex(tempcontactIndex);
							} else {

								break syncBlock;
							}

						} else {

							break syncBlock;
						}
					}

					// Reached when the loop condition fails, either because the list is null or
					// because a skipped contact was the last one; both lists are cleared and the
					// sync marked done.
					PisaController.getInstance().setBSyncData(true);
					PisaController.getInstance().clearVFastData();
					PisaController.getInstance().clearVContactsInfo();


				} else {
					appendEmptySyncHead(body);
					LogUtil.d("SyncML","line 437: createSyncDataBody common1");
				}

			} else if (strFunc.equals("fast") || strFunc.equals("upload")) {

				// fast and upload send change records from the controller's fast data list; each
				// FastVcardInfo carries a contact UID and a flag choosing Add (1), Replace (2) or
				// Delete (3).
				ArrayList<FastVcardInfo> vector = (ArrayList<FastVcardInfo>) PisaController
						.getInstance().getVFastData();
				if (!vector.isEmpty()) {

					int serverCmdID = appendSyncHead(body);
					int tempcontactIndex = PisaController.getInstance()
							.getIContactIndex();

					int tempLength = 8;
					int cmdIdLength = String.valueOf(serverCmdID +1 ).length();
					int bodyLength = body.toString().length();
					int fileSizeLength = 1024;
					int bodySize = (bodyLength + fileSizeLength);
					FastVcardInfo contact = null;
					if (vector != null && tempcontactIndex < vector.size()) {

						contact = vector.get(tempcontactIndex);
					}
					// The list must be non-null here, since isEmpty above is called on it without
					// a check.
					while (tempcontactIndex < vector.size()) {

						if (loUpHolder != null) {
							String peacketStr = loUpHolder
									.getNextChunkedData(bodySize);

							if (peacketStr != null) {
								if (contact == null) {
									LogUtil.i(TAG,
											"get vcard data from vector is null, contactIndex = "
													+ tempcontactIndex);
									break syncBlock;
								}
								// Chunk continuation mirrors the backUp branch but wraps the item
								// in the element chosen by the flag.
								if (contact.getFlag() == 1) {
									body.append("<Add>");
								} else if (contact.getFlag() == 2) {
									body.append("<Replace>");
								} else if (contact.getFlag() == 3) {
									body.append("<Delete>");
								}
								body.append("<CmdID>").append(serverCmdID).append(
										"</CmdID>");
								body.append("<Item><Source><LocURI>").append(
										contact.getStrContactsUID()).append(
										"</LocURI></Source>");

								body
										.append("<Meta><Type>text/x-vcard</Type></Meta>");
								body.append("<Data><![CDATA[");

								body.append(peacketStr);
								if (!loUpHolder.isLastChunk()) { // 分块的结束标志
									body
											.append("]]></Data><MoreData/></Item>");
								} else {
									body.append("</Data></Item>");
								}
								if (contact.getFlag() == 1) {
									body.append("</Add>");
								} else if (contact.getFlag() == 2) {
									body.append("</Replace>");
								} else if (contact.getFlag() == 3) {
									body.append("</Delete>");
								}

								bodySize = (body.toString().length() + cmdIdLength + tempLength);
								if (!loUpHolder.isLastChunk()) // 判断是否大文件上行的最后一块
									break syncBlock;

								else {

									// After the last slice, serverCmdID, the index and the saved
									// index all move on before the end-of-list check.
									loUpHolder = null;
									serverCmdID++;
									tempcontactIndex++;
									PisaController.getInstance().setIContactIndex(
											tempcontactIndex);
									if (tempcontactIndex == vector.size()) {
										LogUtil.d("SyncML", "contactIndex"
												+ tempcontactIndex
												+ " vector.size()" + vector.size());
										PisaController.getInstance().setBSyncData(
												true);
										PisaController.getInstance().clearVFastData();
										PisaController.getInstance().clearVContactsInfo();
										break syncBlock;

									}
								}
							} else {
								break syncBlock;
							}
						}
						if (bodySize < 131072) {
							contact = vector.get(tempcontactIndex);

							if (contact == null) {
								LogUtil.i(TAG,
										"get vcard data from vector is null, contactIndex = "
												+ tempcontactIndex);
								break syncBlock;
							}
							// The vCard is read by the UID parsed as a long, so getStrContactsUID
							// must hold a decimal number; Long.parseLong throws
							// NumberFormatException otherwise.
							String vCard = qpEncode(PIMManager.getInstance()
									.getVecardById2(
											Long.parseLong(contact
													.getStrContactsUID())));
							// A missing vCard skips the record only for Add and Replace; a Delete
							// goes on without one, and the flag test placed before needChunk keeps
							// the null vCard out of it.
							if (vCard == null&&contact.getFlag()!=3) {
								tempcontactIndex++;
								PisaController.getInstance().setIContactIndex(
										tempcontactIndex);
								LogUtil.i(TAG,
										"get vcard data from DB is null, contactIndex = "
												+ tempcontactIndex);
								continue;
							} else if ((contact.getFlag() != 3)&&needChunk(vCard, bodySize,
											131072)) { // 是否超过最大传送数据长度

								// 判断是否超出最大消息容量
								loUpHolder = new LOUpHolder(vCard,
										131072);
								// Delete records never reach chunking, so the flag tests in this
								// block only ever pick Add or Replace.
								String peacketStr = loUpHolder
										.getNextChunkedData(bodySize);
								if (peacketStr != null) {
									if (contact.getFlag() == 1) {
										body.append("<Add>");
									} else if (contact.getFlag() == 2) {
										body.append("<Replace>");
									} else if (contact.getFlag() == 3) {
										body.append("<Delete>");
									}
									body.append("<CmdID>").append(serverCmdID)
											.append("</CmdID>");
									body.append("<Item><Source><LocURI>").append(
											contact.getStrContactsUID()).append(
											"</LocURI></Source>");

									body
											.append(
													"<Meta><Type>text/x-vcard</Type><Size>")
											.append(vCard.getBytes().length).append("</Size></Meta>");

									body.append("<Data>");
									body.append(peacketStr);
									body.append("]]></Data><MoreData/></Item>");
									if (contact.getFlag() == 1) {
										body.append("</Add>");
									} else if (contact.getFlag() == 2) {
										body.append("</Replace>");
									} else if (contact.getFlag() == 3) {
										body.append("</Delete>");
									}
									bodySize = (body.toString().length() + cmdIdLength+ tempLength);
								}
								break syncBlock;
							} else {
								// *****************从 终端向SyncML服务器发送请求数据中的Add、Replace或Delete节点**************//
								if (contact.getFlag() == 1) {
									body.append("<Add>");
								} else if (contact.getFlag() == 2) {
									body.append("<Replace>");
								} else if (contact.getFlag() == 3) {
									body.append("<Delete>");
								}
								body.append("<CmdID>").append(serverCmdID).append(
										"</CmdID>");
								body.append("<Item><Source><LocURI>").append(
										contact.getStrContactsUID()).append(
										"</LocURI></Source>");

								body
										.append("<Meta><Type>text/x-vcard</Type></Meta>");
								body.append("<Data>");
								// A Delete sends an empty Data element; the vCard, possibly null,
								// is not written.
								if (contact.getFlag() == 3)
									body.append("");
								else
									body.append(vCard);
								body.append("</Data></Item>");
								if (contact.getFlag() == 1) {
									body.append("</Add>");
								} else if (contact.getFlag() == 2) {
									body.append("</Replace>");
								} else if (contact.getFlag() == 3) {
									body.append("</Delete>");
								}

								bodySize = (body.toString().length() + cmdIdLength + tempLength);
								serverCmdID++;

							}

							tempcontactIndex++;
							if (tempcontactIndex == vector.size()) {
								LogUtil.d("SyncML", "contactIndex" + tempcontactIndex
										+ " vector.size()" + vector.size());
								PisaController.getInstance().setBSyncData(true);
								PisaController.getInstance().clearVFastData();
								PisaController.getInstance().clearVContactsInfo();
								break syncBlock;

							}
							// The next index is saved in both branches because the whole-vCard
							// step above does not save it; a full estimate then ends the message.
							if (bodySize < 131072) {
								PisaController.getInstance().setIContactIndex(
										tempcontactIndex);
							} else {
								PisaController.getInstance().setIContactIndex(
										tempcontactIndex);
								break syncBlock;
							}

						} else {

							break syncBlock;
						}
					}
					LogUtil.d("SyncML", "contactIndex" + tempcontactIndex
							+ " vector.size()" + vector.size());
					PisaController.getInstance().setBSyncData(true);
					PisaController.getInstance().clearVFastData();
					PisaController.getInstance().clearVContactsInfo();
				} else {
					appendEmptySyncHead(body);
				}

			} else if (strFunc.equals("restore")) {

				// restore follows the backUp branch step for step, but wraps each item in Restore
				// and does not count contacts without a vCard in EmptyNameCount.
				if (PisaController.getInstance().getVContactList() == null

						|| PisaController.getInstance().getVContactList()
								.size() != 0) {
					LogUtil.d("SyncML", "line 1568: restore createSyncDataBody common2 contactIndex:" + PisaController.getInstance().getIContactIndex());
					int serverCmdID = appendSyncHead(body);
					List<ContactBean> vector = PisaController.getInstance()
							.getVContactList();

					int tempcontactIndex = PisaController.getInstance()
							.getIContactIndex();

					int tempLength = 8;
					int cmdIdLength = String.valueOf(serverCmdID + 1)
							.length();
					int bodyLength = body.toString().length();
					int fileSizeLength = 1024;
					int bodySize = (bodyLength + fileSizeLength);
					ContactBean contact = null;
					if (vector != null && tempcontactIndex < vector.size()) {

						contact = vector.get(tempcontactIndex);
					}

					while (vector != null && tempcontactIndex < vector.size()) {

						if (loUpHolder != null) {
							String peacketStr = loUpHolder
									.getNextChunkedData(bodySize);

							if (peacketStr != null) {
								if (contact == null) {
									LogUtil
											.i(
													TAG,
													"get vcard data from vector is null, contactIndex = "
															+ tempcontactIndex);
									break syncBlock;
								}
								body.append("<Restore>");
								body.append("<CmdID>").append(serverCmdID)
										.append("</CmdID>");
								body
										.append(
												"<Item><Source><LocURI>")
										.append(contact.getPeopleId())
										.append("</LocURI></Source>");

								body
										.append("<Meta><Type>text/x-vcard</Type></Meta>");

								body.append("<Data><![CDATA[");
								body.append(peacketStr);
								if (!loUpHolder.isLastChunk()) { // 分块的结束标志
									body
											.append("]]></Data><MoreData/></Item>");
								} else {
									body.append("</Data></Item>");
								}

								body.append("</Restore>");
								bodySize = (body.toString().length()
										+ cmdIdLength + tempLength);
								if (!loUpHolder.isLastChunk()) // 判断是否大文件上行的最后一块
									break syncBlock;

								else {

									loUpHolder = null;
									tempcontactIndex++;
									
									if (tempcontactIndex == vector.size()) {
										LogUtil
												.d(
														"SyncML",
														"restore line1648 contactIndex"
																+ tempcontactIndex
																+ " vector.size()"
																+ vector
																		.size());
										PisaController.getInstance()
												.setBSyncData(true);
										PisaController.getInstance()
												.clearVContactsInfo();
										
										break syncBlock;

									} else {
										serverCmdID++;
										PisaController.getInstance()
												.setIContactIndex(
														tempcontactIndex);
									}
								}
							} else {
								break syncBlock;
							}
						}
						if (bodySize < 131072) {

							contact = vector
									.get(tempcontactIndex);

							if (contact == null) {
								LogUtil
										.i(
												TAG,
												"get vcard data from vector is null, contactIndex = "
														+ tempcontactIndex);
								break syncBlock;
							}

							String vCard = qpEncode(PIMManager.getInstance()
									.getVcardByContact(contact));
							if (vCard == null) {
								tempcontactIndex++;

								PisaController.getInstance()
										.setIContactIndex(tempcontactIndex);
								
								LogUtil.i(
										TAG,
										"get vcard data from DB is null, contactIndex = "
												+ tempcontactIndex);
								continue;
							} else if (needChunk(vCard, bodySize,
									131072)) { // 是否超过最大传送数据长度
								// 判断是否超出最大消息容量
								loUpHolder = new LOUpHolder(vCard,
										131072);
								String peacketStr = loUpHolder
										.getNextChunkedData(bodySize);
								if (peacketStr != null) {
									body.append("<Restore>");
									body.append("<CmdID>").append(
											serverCmdID).append("</CmdID>");
									body
											.append(
													"<Item><Source><LocURI>")
											.append(contact.getPeopleId())
											.append("</LocURI></Source>");

									body
											.append(
													"<Meta><Type>text/x-vcard</Type><Size>")
											.append(vCard.getBytes().length)
											.append("</Size></Meta>");

									body.append("<Data>");
									body.append(peacketStr);
									body
											.append("]]></Data><MoreData/></Item>");
									body.append("</Restore>");

									bodySize = (body.toString().length()
											+ cmdIdLength + tempLength);
								}
								break syncBlock;
							} else {
								// *****************从
								// 终端向SyncML服务器发送请求数据中的Restore节点**************//
								body.append("<Restore>");
								body.append("<CmdID>").append(serverCmdID)
										.append("</CmdID>");

								body
										.append(
												"<Item><Source><LocURI>")
										.append(contact.getPeopleId())
										.append("</LocURI></Source>");

								body
										.append("<Meta><Type>text/x-vcard</Type></Meta>");
								body.append("<Data>");
								body.append(vCard);
								body.append("</Data>");
								body.append("</Item>");

								body.append("</Restore>");

								bodySize = (body.toString().length()
										+ cmdIdLength + tempLength);
								serverCmdID++;
								
							}
							
							tempcontactIndex++;
							if (tempcontactIndex == vector.size()) {
								LogUtil
										.d("SyncML",
												"contactIndex"
														+ tempcontactIndex
														+ " vector.size()"
														+ vector.size());
								PisaController.getInstance().setBSyncData(
										true);
								PisaController.getInstance().clearVContactsInfo();
								
								break syncBlock;

							}	
							
							if (bodySize < 131072) {
								PisaController.getInstance()
										.setIContactIndex(tempcontactIndex);
							} else {

								// The next index is saved before ending, so the following message
								// starts at the next contact.
								PisaController.getInstance()
										.setIContactIndex(tempcontactIndex);
								break syncBlock;
							}
							
						} else {

							break syncBlock;
						}
					}

					PisaController.getInstance().setBSyncData(true);
					PisaController.getInstance().clearVFastData();
					PisaController.getInstance().clearVContactsInfo();


				} else {
					appendEmptySyncHead(body);
					LogUtil.d("SyncML","line 1566: restore createSyncDataBody common1");
				}

			}
		}
		// Final is added only when BSyncData is set, which happens once the list is used up or is
		// null or empty; otherwise the message ends without Final.
		body.append("</Sync>");
		if (PisaController.getInstance().isBSyncData()) // 判断是否结束一次同步，以决定是否注入<Final/>
			body.append("<Final/>");

		body.append("</SyncBody>");
		// Both log calls write the same text; strFunc values outside these five log nothing.
		if ((strFunc.equals("backUp") ||
				strFunc.equals("renew"))) {
	    	LogUtil.d("SyncML", "isBSyncData:"+PisaController.getInstance().isBSyncData()+" strFunc:"+strFunc+" contactIndex:" + PisaController.getInstance().getIContactIndex() + " createSyncDataBody");
		} else if ((strFunc.equals("fast")
				|| strFunc.equals("upload")
				|| strFunc.equals("restore"))) {
	    	LogUtil.d("SyncML", "isBSyncData:"+PisaController.getInstance().isBSyncData()+" strFunc:"+strFunc+" contactIndex:" + PisaController.getInstance().getIContactIndex() + " createSyncDataBody");
		}
		strfifo.append(body);

		return strfifo.toString();
	}

	/**
	 *下载
	 * 创建获取数据请求数据，即下载数据请求
	 * 
	 * @return
	 */
	private String createRequestSyncData() {

		// Builds the reqSync body: an Alert with code 222 whose Target and Source match the
		// header, then a 200 Status for the previous header; it has no Sync element and no Final.
		StringBuffer strfifo = new StringBuffer();

		StringBuffer body = new StringBuffer();
		body.append("<SyncBody>");

		// *****************从 终端向SyncML服务器发送请求数据中的Alert节点**************//
		body.append("<Alert>");
		body.append("<CmdID>1</CmdID>");
		body.append("<Data>").append("222").append(
				"</Data>");

		body.append("<Item>");

		body.append("<Target>");
		// Same target choice as the header: the configured PIM server for
		// SYNC_SERVER_TYPE_MEMBANK, otherwise strRespURI, which createSyncHdr must already have
		// set.
		if (PisaController.getInstance().getServerType() == SyncContactManager.SYNC_SERVER_TYPE_MEMBANK) {
			body.append("<LocURI>").append(
					SettingConfig.getInstance().getPimServer()).append(
					"</LocURI>");
		} else {
			body.append("<LocURI>").append(strRespURI).append("</LocURI>");
		}
		body.append("</Target>");

		body.append("<Source>");
		body.append("<LocURI>").append("IMEI:").append(
				telephonyManager.getDeviceId()).append("</LocURI>");
		body.append("</Source>");

		body.append("</Item>");
		body.append("</Alert>");

		// *****************从 终端向SyncML服务器发送请求数据中的Status节点**************//
		body.append("<Status>");

		// Status的CmdID
		body.append("<CmdID>2</CmdID>");

		// Status的MsgID
		int tempIMsgID = iMsgID - 1;
		// MsgRef is one below iMsgID as in the data body; the Status has CmdID 2 here because the
		// Alert took 1.
		String wMsgID = String.valueOf(tempIMsgID);
		body.append("<MsgRef>").append(wMsgID).append(
				"</MsgRef>");

		// Status的CmdRef
		body.append("<CmdRef>0</CmdRef>");

		String Cmd = "SyncHdr";
		body.append("<Cmd>").append(Cmd).append("</Cmd>");

		ServerHeaderInfo hd = PisaController.getInstance().getServerHeader();

		// Status的Data(信息)
		String State = "200";

		String targetRef = hd.getStrTargetURI();
		body.append("<TargetRef>").append(targetRef).append(
				"</TargetRef>");

		String sourceRef = hd.getStrSourceURI();
		body.append("<SourceRef>").append(sourceRef).append(
				"</SourceRef>");

		body.append("<Data>").append(State).append("</Data>");

		body.append("</Status>");

		body.append("</SyncBody>");

		strfifo.append(body);

		return strfifo.toString();
	}

	/**
	 * 创建映射SyncBody以xml串方式返回
	 */

	public String createSyncMapBody() {

		// Returns the map body: the same header Status as the data body, followed by the Status
		// commands and the Map element, both produced by XMLModel.
		StringBuffer strfifo = new StringBuffer();

		StringBuffer body = new StringBuffer();
		body.append("<SyncBody>");

		String Cmd = "";

		// *****************从 终端向SyncML服务器发送请求数据中的Status节点**************//
		body.append("<Status>");

		// Status的CmdID
		body.append("<CmdID>1</CmdID>");

		// Status的MsgID
		int tempIMsgID = iMsgID - 1;
		String wMsgID = String.valueOf(tempIMsgID);
		body.append("<MsgRef>").append(wMsgID).append(
				"</MsgRef>");

		// Status的CmdRef
		body.append("<CmdRef>0</CmdRef>");

		Cmd = "SyncHdr";
		body.append("<Cmd>").append(Cmd).append("</Cmd>");

		ServerHeaderInfo hd = PisaController.getInstance().getServerHeader();

		// Status的Data(信息)
		String State = "200";

		String targetRef = hd.getStrTargetURI();
		body.append("<TargetRef>").append(targetRef).append(
				"</TargetRef>");

		String sourceRef = hd.getStrSourceURI();
		body.append("<SourceRef>").append(sourceRef).append(
				"</SourceRef>");

		body.append("<Data>").append(State).append("</Data>");

		// The command counter is reset to 2 before createStatus, as in the data body, so the
		// commands that follow are numbered after this Status with CmdID 1.
		body.append("</Status>");

		// 获取用来同步数据的内容(CmdID_SyncData;)
		PisaController.getInstance().setICmdID(2);

		// 获取Status内的Alert命令
		String alert = xmlModel.createStatus();

		body.append(alert);

		String map;
		map = xmlModel.createMap();
		body.append(map);
		// When the controller reports isBFinal, the message gets Final and BGetData is set in the
		// controller; otherwise neither happens.
		if (PisaController.getInstance().isBFinal()) // 判断是否结束一次同步，以决定是否注入<Final/>
		{
			body.append("<Final/>");
			PisaController.getInstance().setBGetData(true);
		}

		body.append("</SyncBody>");

		strfifo.append(body);

		return strfifo.toString();
	}

	// 创建通讯录SyncML以xml串方式返回
	public String createSyncData(String type) {

		// Each recognized type yields a full SyncML element with the header first, because the
		// header refreshes iMsgID and strRespURI that the bodies use; a null or unknown type
		// leaves the buffer empty, so an empty string is returned.
		StringBuffer strfifo = new StringBuffer();

		if ("init".equals(type)) {

			// <SyncML>
			strfifo.append("<SyncML>");

			// <Syncml Header>
			String Header = createSyncHdr();
			strfifo.append(Header);

			// <Syncml Body>
			String SyncBody = createSyncInitBody();
			strfifo.append(SyncBody);

			// </SyncML>
			strfifo.append("</SyncML>");
		} else if ("sync".equals(type)) {

			// <SyncML>
			strfifo.append("<SyncML>");

			// <Syncml Header>
			String Header = createSyncHdr();
			strfifo.append(Header);

			// <Syncml Body>
			String SyncBody = createSyncDataBody();
			strfifo.append(SyncBody);

			// </SyncML>
			strfifo.append("</SyncML>");

		} else if ("reqSync".equals(type)) {

			// <SyncML>
			strfifo.append("<SyncML>");

			// <Syncml Header>
			String Header = createSyncHdr();
			strfifo.append(Header);

			// <Syncml Body>
			String SyncBody = createRequestSyncData();
			strfifo.append(SyncBody);

			// </SyncML>
			strfifo.append("</SyncML>");

		} else if ("map".equals(type)) {

			// <SyncML>
			strfifo.append("<SyncML>");

			// <Syncml Header>
			String Header = createSyncHdr();
			strfifo.append(Header);

			// <Syncml Body>
			String SyncBody = createSyncMapBody();
			strfifo.append(SyncBody);

			// </SyncML>
			strfifo.append("</SyncML>");
		}
		LogUtil.d("SyncML", "XMLWriter: line:767 SyncML Write :");
		return strfifo.toString();
	}

	/**
	 * Writes the Sync element's CmdID, Target and Source without Meta and marks the sync done, so
	 * createSyncDataBody adds Final; the command counter is read but not advanced.
	 */
	private void appendEmptySyncHead(StringBuffer body) {
		PisaController.getInstance().setBSyncData(true);
		body.append("<CmdID>").append(
				PisaController.getInstance().getICmdID()).append("</CmdID>");

		if (PisaController.getInstance().getServerType() == SyncContactManager.SYNC_SERVER_TYPE_MEMBANK) {
			body.append("<Target><LocURI>").append("./con").append(
					"</LocURI></Target>");
			body.append("<Source>").append("<LocURI>").append(
					"./con").append("</LocURI>").append(
					"</Source>");
		} else {
			body.append("<Target><LocURI>").append("./contact").append(
					"</LocURI></Target>");
			body.append("<Source>").append("<LocURI>").append(
					"./contact").append("</LocURI>").append(
					"</Source>");
		}
	}

	/**
	 * Writes the same fields plus a MaxObjSize of 65535 and returns the counter plus one for the
	 * first command inside Sync; if the counter reads 3, Sync gets CmdID 3 and the first item 4.
	 * The incremented value is not stored back in the controller.
	 */
	private int appendSyncHead(StringBuffer body) {
		int cmdID = PisaController.getInstance().getICmdID();
		body.append("<CmdID>").append(cmdID).append("</CmdID>");

		if (PisaController.getInstance().getServerType() == SyncContactManager.SYNC_SERVER_TYPE_MEMBANK) {
			body.append("<Target><LocURI>").append("./con").append(
					"</LocURI></Target>");
			body.append("<Source>").append("<LocURI>").append(
					"./con").append("</LocURI>").append(
					"</Source>");
		} else {
			body.append("<Target><LocURI>").append("./contact").append(
					"</LocURI></Target>");
			body.append("<Source>").append("<LocURI>").append(
					"./contact").append("</LocURI>").append(
					"</Source>");
		}
		body.append("<Meta><MaxObjSize>").append("65535")
				.append("</MaxObjSize></Meta>");
		cmdID++;
		return cmdID;
	}
	/**
	 * Replaces the operation name read at construction; it takes effect for the next body built.
	 */
	public void setSyncFunc(String sFunc){
		strFunc = sFunc;
	}
	
	  //8bit
	public static String qpEncode (String s)
	  {
		  // Returns null for null input; otherwise it returns the text unchanged between a CDATA
		  // opener and closer, so BEGIN:VCARD becomes <![CDATA[BEGIN:VCARD]]>. createSyncDataBody
		  // depends on these markers when it splits a vCard into slices.
		  if(s == null){
		    	return null;
		    }
	    StringBuffer result = new StringBuffer();
	    int len = s.length();
	    result.append("<![CDATA[");
	    for (int i = 0; i < len; i++)
	    	result.append(s.charAt(i));
	    result.append("]]>");
	    return result.toString();
	   
	  }
	  /**
	   * 判断是否需要分块
	   * @param vcard
	   * @param cMsgSize
	   * @param maxMsgSize
	   * @return
	   */
	  public boolean needChunk(String vcard,int cMsgSize,int maxMsgSize){
		  // Compares byte length in the platform default charset, not character count: a vCard of
		  // 2000 bytes with a current size of 130000 gives 132000, above 131072, so it is chunked,
		  // while 1000 bytes gives 131000 and is sent whole.
		  byte[] data = vcard.getBytes();
			boolean bChunked = false;
			if(data==null){
				 LogUtil.w(TAG,"needChunk->data is null,and curSize is "+cMsgSize);
		   }else if((data.length + cMsgSize)>maxMsgSize) {//需要拆分
				bChunked = true;
			} else {
				bChunked = false;
			}
		return bChunked;
	  }
	  
	  /**
	   * Serves one vCard as consecutive slices of its default-charset bytes, each sized to the
	   * room left in the current message and trimmed so no UTF-8 sequence is split. The writer
	   * keeps one instance while a vCard is being sent and drops it after the slice that
	   * isLastChunk reports as final.
	   */
	  public class LOUpHolder {
		  
		  protected ByteArrayInputStream is;
		  /**
		   * Running count of bytes handed out; when it equals totolSize the last slice has been
		   * served.
		   */
		  public int consumedSize;
		  private static final String TAG = "LOUpHolder";
		  private int maxMsgSize;
		  private boolean hasSendSize;
		  /**
		   * Total byte length of the vCard, measured the same way as consumedSize.
		   */
		  public int totolSize;
		  private boolean isLastChunk;
		  
		  public LOUpHolder(String vcard,int maxMsgSize){
			  this.isLastChunk = false;
			  this.maxMsgSize = maxMsgSize;
			  this.hasSendSize = false;
			  // 与按字节读取的consumedSize保持一致
			  this.totolSize = vcard.getBytes().length;
			  this.consumedSize = 0;
			  is = new ByteArrayInputStream(vcard.getBytes());
		  }
		 
		  /**
		   * Reads up to maxMsgSize minus curSize bytes, holds back a trailing partial UTF-8
		   * sequence and returns the rest as a String; with curSize 100000 and a limit of 131072
		   * it reads at most 31072 bytes.
		   */
		  private String getNextChunkedData(int curSize) {
				int numberToChunk = maxMsgSize -curSize;
				// A room below 10 is raised by 10, so 3 becomes 13 and each call still moves
				// forward in the stream.
				if(numberToChunk<10){
					numberToChunk += 10;
				}
				byte[] buffer = new byte[numberToChunk];
				
				try {
					// The mark records the position before reading so a trimmed tail can be given
					// back; ByteArrayInputStream ignores the read limit.
					is.mark(0);
					int numberReaded = is.read(buffer);//剩的数据可能并不足够数组长度
					int keep = utf8Boundary(buffer, numberReaded);
					// When trailing bytes are cut, the stream returns to the mark and skips only
					// the kept bytes, so the cut bytes start the next slice.
					if (keep < numberReaded) {
						is.reset();
						is.skip(keep);
						numberReaded = keep;
					}
					consumedSize+=numberReaded;
					// A short read leaves the buffer partly unused, so it is cut to the bytes
					// actually read before being turned into a String.
					if(numberReaded<buffer.length){
						byte[] newBuffer = new byte[numberReaded];
						System.arraycopy( buffer, 0, newBuffer, 0, numberReaded );
						buffer = newBuffer;
					}
				} catch (Exception e) {
					LogUtil.i(TAG, e.getMessage());
				}
				
				// The final slice is detected by byte count, and the stream is closed at that
				// point.
				if(consumedSize==totolSize){
					isLastChunk = true;
					try {
						is.close();
					} catch (Exception e) {
						LogUtil.w(TAG, e.getMessage());
					}
				}
				
				// Decoding uses the platform default charset, the same one getBytes used; because
				// slices end on character boundaries, no character is split between two Strings.
				return new String(buffer);
			}
		  
		  

			public boolean isLastChunk() {
				return isLastChunk;
			};

			/**
			 * Returns how many of the first len bytes end on a complete UTF-8 character. A buffer
			 * ending in E4 B8, the first two bytes of a three-byte character, steps back to E4,
			 * finds 3 bytes needed but only 2 present, and returns the index of E4 so both are
			 * held back.
			 */
			private int utf8Boundary(byte[] buf, int len) {
				int i = len - 1;
				// The scan moves back over at most three continuation bytes and stops at index 0.
				while (i > 0 && len - i < 4 && (buf[i] & 0xC0) == 0x80) {
					i--;
				}
				// A trailing single-byte character, or a scan that found no lead byte, keeps the
				// whole buffer.
				if (i < 0 || (buf[i] & 0xC0) != 0xC0) {
					return len;
				}
				// The lead byte's high bits give the sequence length: 110xxxxx means 2, 1110xxxx
				// means 3, and any other lead byte is taken as 4.
				int need = (buf[i] & 0xE0) == 0xC0 ? 2 : ((buf[i] & 0xF0) == 0xE0 ? 3 : 4);
				return (len - i < need) ? i : len;
			}
	  }
	
}
