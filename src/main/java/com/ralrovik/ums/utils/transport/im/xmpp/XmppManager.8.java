package com.ralrovik.ums.utils.transport.im.xmpp;

import android.content.Intent;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes;
import com.ralrovik.ums.utils.transport.im.CommonMethods;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.HeartBeatMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.XmppMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Binding;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.packet.StreamErrorListener;

public class XmppManager implements StreamErrorListener {
	private static int currConnSeq = 0;
	private static int heartbeatTime = 5 * 60 * 1000;
	/**
	 * This queue has no capacity limit, so add() never blocks the heartbeat thread.
	 */
	public BlockingQueue<XmppMessage> xmppWriteQueue = new LinkedBlockingQueue<XmppMessage>();
	private Binding mBind;
	private Profile mProfile;
	private IQ mFriendProfileResponse;
	private int heartBeatNoResponseCount = 0;

	private class Heartbeat extends Thread {
		private boolean hasinterrupt = false;

		@Override
		public void run() {
			LogUtil.i("XmppManager", "keepHeartbeat hasinterrupt=="
					+ hasinterrupt);
			while (!hasinterrupt) {
				// After three heartbeats in a row go unanswered, a network retry is broadcast and
				// this thread ends instead of sending more heartbeats.
				if (heartBeatNoResponseCount == 3) {
					Intent intent = new Intent();
					intent.setAction("networkRetryAction");
					RalroVikDroid.getContext().sendBroadcast(intent);
					hasinterrupt = true;
				} else {
					try {
						// The heartbeat interval is 5 * 60 * 1000 = 300000 ms, five minutes. An
						// interrupt only cuts the sleep short; a heartbeat is still queued right
						// after it.
						Thread.sleep(heartbeatTime);
					} catch (InterruptedException e) {
						LogUtil.e("XmppManager", " heartbeat InterruptedException: ",e);
					}
					LogUtil.i("XmppManager", "send heart beat");
					XmppMessage HeartBeatMessage1 = new HeartBeatMessage();
					xmppWriteQueue.add(HeartBeatMessage1);
				}
			}

		}

		/**
		 * The loop checks this flag only between iterations, so a thread that is sleeping still
		 * finishes its current wait before it stops.
		 */
		public void setInterrupt(boolean interrupt) {
			this.hasinterrupt = interrupt;
		}
	}

	class GetProfileRequestRunnable implements Runnable {
		private ActionHandlerListener listener = null;
		private ActionTypes action = null;
		private String account;

		public GetProfileRequestRunnable(ActionHandlerListener listener,
				ActionTypes action, String account) {
			this.account = account;
			this.action = action;
			this.listener = listener;
		}

		@Override
		public void run() {
			SubXMPPConnection conn = null;
			// isFree records whether the connection has already been released, so the finally
			// block releases it at most once on every path, including when an exception is thrown.
			boolean isFree = false;
			try {
				conn = getXMPPConnection();
				IQ iq = XmppPackaged.getInstance().requestFriendPrefile(conn,
						account, CommonMethods.myStandardAccount(AASManager
								.getInstence().getUserInfo().getUserAccount()),
						"im-connector.com");
				PacketCollector friendPrefileCollector = conn
						.createPacketCollector(new PacketIDFilter(iq
								.getPacketID()));
				// Wait up to a certain number of seconds for a reply.
				mFriendProfileResponse = (IQ) friendPrefileCollector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				friendPrefileCollector.cancel();
				freeXMPPConnection(conn);
				isFree = true;
				// A null response means no reply came within the packet timeout, and it is
				// reported the same way as an IQ of type error.
				if (mFriendProfileResponse != null
						&& !mFriendProfileResponse.getType().toString()
								.equals("error")) {
					LogUtil.i("XmppManager", "get friend profile success");
					// parse the profile xml.
					Profile tmpProfile = XmppPacketListener.getInstance()
							.parserPrefile(mFriendProfileResponse);
					// The shared profile is updated field by field rather than replaced, so code
					// that already holds mProfile sees the new values. A null parse result still
					// counts as success and leaves the old values in place.
					if (null != tmpProfile) {
						mProfile.setJid(tmpProfile.getJid());
						mProfile.setFrom(tmpProfile.getFrom());
						mProfile.setTo(tmpProfile.getTo());
						mProfile.setNICKNAME(tmpProfile.getNICKNAME());
						mProfile.setFIRSTNAME(tmpProfile.getFIRSTNAME());
						mProfile.setLASTNAME(tmpProfile.getLASTNAME());
						mProfile.setBIRTHDAY(tmpProfile.getBIRTHDAY());
						mProfile.setMIDDLENAME(tmpProfile.getMIDDLENAME());
						mProfile.setCOUNTRY(tmpProfile.getCOUNTRY());
						mProfile.setCITY(tmpProfile.getCITY());
						mProfile.setEMAIL(tmpProfile.getEMAIL());
						mProfile.setBIRTHDATE(tmpProfile.getBIRTHDATE());
						mProfile.setFN(tmpProfile.getFN());
						mProfile.setN(tmpProfile.getN());
						mProfile.setGENDER(tmpProfile.getGENDER());
						mProfile.setBDAY(tmpProfile.getBDAY());
						mProfile.setJABBERID(tmpProfile.getJABBERID());
						mProfile.setURL(tmpProfile.getURL());
						mProfile.setADR(tmpProfile.getADR());
						mProfile.setUID(tmpProfile.getUID());
						mProfile.setAimId(tmpProfile.getAimId());
						mProfile.setFirstName(tmpProfile.getFirstName());
						mProfile.setLastName(tmpProfile.getLastName());
						mProfile.setGENDER(tmpProfile.getGENDER());
						mProfile.setFriendlyName(tmpProfile.getFriendlyName());
						mProfile.setURL(tmpProfile.getURL());
						mProfile.setAbout(tmpProfile.getAbout());
						// When an AIM id is present, the birthday arrives in seconds and is stored
						// in milliseconds, e.g. "86400" becomes "86400000". A birthday that is not
						// numeric throws NumberFormatException here, and the outer catch reports
						// the whole request as a failure even though the other fields have already
						// been copied.
						if (!StringUtil.isNullOrEmpty(tmpProfile.getAimId())
								&& tmpProfile.getBIRTHDAY() != null) {
							long timesec = Long.parseLong(tmpProfile
									.getBIRTHDAY()) * 1000;
							String birth = String.valueOf(timesec);
							mProfile.setBIRTHDAY(birth);
						} else {
							mProfile.setBIRTHDAY(tmpProfile.getBIRTHDAY());
						}
						mProfile.setState(tmpProfile.getState());
						mProfile.setCOUNTRY(tmpProfile.getCOUNTRY());
						mProfile.setCITY(tmpProfile.getCITY());
						mProfile.setEMAIL(tmpProfile.getEMAIL());
						mProfile.setChildren(tmpProfile.getChildren());
						mProfile.setReligion(tmpProfile.getReligion());
						mProfile.setSexualOrientation(tmpProfile
								.getSexualOrientation());
						mProfile.setSmoking(tmpProfile.getSmoking());
						mProfile.setHairColor(tmpProfile.getHairColor());
						mProfile.setTz(tmpProfile.getTz());
						mProfile.setOnline(tmpProfile.getOnline());
						mProfile.setPhoto(tmpProfile.getPhoto());
						mProfile.setUserType(tmpProfile.getUserType());
						mProfile.setWebAware(tmpProfile.getWebAware());
						mProfile.setAuthRequired(tmpProfile.getAuthRequired());
					}
					// Callers get no data in the callback; they read the result from mProfile.
					listener.actionSuccess(action, null);
				} else {
					LogUtil.i("XmppManager", "get friend profile failed");
					listener.actionFailure(action,
							ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				}
			} catch (Exception e) {
				LogUtil.e("XmppManager", "getprofile Exception: ", e);
				listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION,
						null);
				LogUtil.i("XmppManager", "get friend profile failed");
				
			}finally{
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}
		}
	}

	class QueryBindParamRequestRunnable implements Runnable {
		private ActionHandlerListener listener = null;
		private ActionTypes action = null;
		private String param;

		public QueryBindParamRequestRunnable(ActionHandlerListener listener,
				ActionTypes action, String param) {
			this.listener = listener;
			this.action = action;
			this.param = param;
		}

		@Override
		public void run() {
			SubXMPPConnection conn = null;
			boolean isFree = false;
			try {
				conn = getXMPPConnection();
				IQ bingIq = XmppPackaged.getInstance().infoQuery(
						conn,
						"<query xmlns=\"rcs:register\"/>",
						ChatUtil.myStandardAccount(AASManager.getInstence()
								.getUserInfo().getUserAccount()), param,
						Type.GET);
				freeXMPPConnection(conn);
				isFree = true;
				PacketCollector bindCollector = conn
						.createPacketCollector(new PacketIDFilter(bingIq
								.getPacketID()));
				// Wait up to a certain number of seconds for a reply.
				IQ bindResponse = (IQ) bindCollector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				bindCollector.cancel();
				if (bindResponse != null && !bindResponse.getType().toString()
						.equals("error")) {
					String bindResponseXml = bindResponse.getChildElementXML();
					// A reply that is not an error but has an empty child element is still
					// reported as a failure.
					if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
						LogUtil.i("XmppManager", "query bind param XML--->"
								+ bindResponseXml);
						Binding tempBind = XmppPacketListener.getInstance()
								.parserBinding(bindResponse);
						// The shared binding is updated in place; callers read it from mBind after
						// actionSuccess.
						if (tempBind != null) {
							mBind.setFrom(tempBind.getFrom());
							mBind.setTo(tempBind.getTo());
							mBind.setPassword(tempBind.getPassword());
							mBind.setUsername(tempBind.getUsername());
							mBind.setInstructions(tempBind.getInstructions());
						}
						listener.actionSuccess(action, null);
					} else {
						listener.actionFailure(action,
								ErrorTypes.ERROR_SERVER_EXCEPTION, null);
					}
				} else {
					listener.actionFailure(action,
							ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				}
			} catch (Exception e) {
				LogUtil.e("XmppManager", " querybindparam Exception: ",e);
				listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION,
						null);
				LogUtil.i("XmppManager", "query bind param failed");
			}finally{
				// Runs only when an exception was thrown before the connection was released in the
				// try block.
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}
		}
	}

	class SetPreferRunnable implements Runnable {
		private ActionHandlerListener listener = null;
		private ActionTypes action = null;
		private String jid;
		private String logintype = "mobile";
		private String prefer_icon = "0";
		private String prefer_voice = "0";
		private String prefer_video = "0";
		private String prefer_share = "0";
		private String prefer_groupchat = "0";

		public SetPreferRunnable(ActionHandlerListener listener,
				ActionTypes action, String jid, String logintype,
				String prefer_icon, String prefer_voice, String prefer_video,
				String prefer_share, String prefer_groupchat) {
			this.listener = listener;
			this.jid = jid;
			this.logintype = logintype;
			this.prefer_icon = prefer_icon;
			this.prefer_voice = prefer_voice;
			this.prefer_video = prefer_video;
			this.prefer_share = prefer_share;
			this.prefer_groupchat = prefer_groupchat;
		}

		@Override
		public void run() {
			SubXMPPConnection conn = null;
			boolean isFree = false;
			try {
				conn = getXMPPConnection();
				IQ iq = XmppPackaged.getInstance().updatePreference(conn, jid,
						logintype, prefer_icon, prefer_voice, prefer_video,
						prefer_share, prefer_groupchat);
				freeXMPPConnection(conn);
				isFree = true;

				PacketCollector SetPreferCollector = conn
						.createPacketCollector(new PacketIDFilter(iq
								.getPacketID()));
				// Wait up to a certain number of seconds for a reply.
				IQ SetPreferResponse = (IQ) SetPreferCollector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				SetPreferCollector.cancel();
				if (SetPreferResponse != null
						&& !SetPreferResponse.getType().toString()
								.equals("error")) {
					LogUtil.i("XmppManager", "update updatePreference success");
					listener.actionSuccess(action, null);
				} else {
					LogUtil.i("XmppManager", "update updatePreference failed");
					listener.actionFailure(action,
							ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				}
			} catch (Exception e) {
				LogUtil.e("XmppManager", "setprefer Exception: ", e);
				listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION,
						null);
				LogUtil.i("XmppManager", "update updatePreference failed");
			} finally {
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}

		}
	}

	class UnbindThirdAccountRequestRunnable implements Runnable {
		private ActionHandlerListener listener = null;
		private ActionTypes action = null;
		private String server;

		public UnbindThirdAccountRequestRunnable(ActionHandlerListener listener,
				ActionTypes action, String server) {
			this.listener = listener;
			this.action = action;
			this.server = server;
		}

		@Override
		public void run() {
			SubXMPPConnection conn = null;
			boolean isFree = false;
			try {
				conn = getXMPPConnection();
				// 条件判断，并赋标志位
				if (server != null && server.equals("google.im-connector.com")) {
					SmPacket.gtalkMessageAccount = -1;
				} else if (server != null
						&& server.equals("vkontakte.im-connector.com")) {
					SmPacket.vkMessageAccount = -1;
				} else if (server != null
						&& server
								.equals("odnoklassniki.im-connector.com")) {
					SmPacket.odMessageAccount = -1;
				} else if (server != null
						&& server.equals("mrim.im-connector.com")) {
					SmPacket.mailruMessageAccount = -1;
				} else if (server != null
						&& server.equals("multifon.im-connector.com")) {
					SmPacket.multifonMessageAccount = -1;
				} else if (server != null
						&& server.equals("facebook.im-connector.com")) {
					SmPacket.facebookMessageAccount = -1;
				}
				IQ iq = XmppPackaged
						.getInstance()
						.delete3rdBindAccount(
								conn,
								server,
								CommonMethods.myStandardAccount(AASManager
										.getInstence().getUserInfo()
										.getUserAccount()), "im-connector.com");
				freeXMPPConnection(conn);
				isFree = true;

				PacketCollector delete3rdBindAccountCollector = conn
						.createPacketCollector(new PacketIDFilter(iq
								.getPacketID()));
				// Wait up to a certain number of seconds for a reply.
				IQ delete3rdBindAccountResponse = (IQ) delete3rdBindAccountCollector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				delete3rdBindAccountCollector.cancel();
				if (delete3rdBindAccountResponse != null
						&& !delete3rdBindAccountResponse.getType().toString()
								.equals("error")) {
					Type type = delete3rdBindAccountResponse.getType();
					// Local records for the account are deleted only after the server confirms the
					// unbind with a RESULT.
					if (Type.RESULT.equals(type)) {// 第三方取消绑定成功后将该第三方账号信息删除
						UnbindDbAction(server);
						listener.actionSuccess(action, null);
					} else if (Type.ERROR.equals(type)) {
						listener.actionFailure(action,
								ErrorTypes.ERROR_SERVER_EXCEPTION, null);
					}
				} else {
					listener.actionFailure(action,
							ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				}

			} catch (Exception e) {
				LogUtil.e("XmppManager", " UnbindThirdAccountRequestRunnable Exception: ",e);
				listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION,
						null);
				LogUtil.i("XmppManager", "delete 3rd friend bind account failed");
			}finally{
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}
		}
	}

	class Listener implements StreamErrorListener {

		/**
		 * Stamped at creation with the connection sequence current at that time; it is compared
		 * with currConnSeq when an error arrives.
		 */
		private int connSeq = 0;

		public Listener(int connSeq) {
			super();
			this.connSeq = connSeq;
		}

		@Override
		public void processStreamError() {
			LogUtil.i("XmppManager", "processStreamError, connSeq: " + connSeq
					+ ", currConnSeq: " + currConnSeq);
			// Stream errors are forwarded only from the listener whose sequence matches the
			// current connection's, so a listener left on an older connection cannot start
			// recovery for the newer one.
			if (currConnSeq == connSeq) {
				XmppManager.getInstance().processStreamError();
			}

		}

	}

}
