package com.ralrovik.ums.utils.transport.im.xmpp;
import android.app.Service;
import android.content.Intent;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.XmppMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.DelFriendResp;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ImFriend;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.RelationIQ;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ThirdAddFriend;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.APacket;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.sasl.SASLMechanism;

public class IMService extends Service implements ActionHandlerListener {
	private boolean keepRead = true;
	private boolean keepWrite = true;

	private static long xmppLastPacketTime = System.currentTimeMillis();
	public BlockingQueue<Packet> xmppReadQueue;

	private class XmppReadRunnable implements Runnable {

		ThirdAddFriend thirdAddFriend = new ThirdAddFriend();
		RelationIQ relationIq = new RelationIQ();
		List<ImFriend> friendList = new ArrayList<ImFriend>();
		DelFriendResp delFriendResp = new DelFriendResp();

		public void run() {
			Packet packet = null;
			List<XmppMessage> tXmppMessage = new ArrayList<XmppMessage>();

			while (keepRead) {
				// time out the oldest pending requests first
				for (XmppMessage msg : XmppManager.getInstance().waitResponseQueue) {
					// The scan stops at the first request that has not timed out, so it relies on
					// the wait queue holding requests in send order. Expired entries are collected
					// here and removed afterwards so the queue is not changed while it is being
					// iterated.
					if (msg.isTimeout()) {
						LogUtil.i("IMService", " msg.isTimeout()= " + msg.isTimeout());
						msg.processResponse(null);
						tXmppMessage.add(msg);
					} else
						break;
				}

				for (XmppMessage tmsg : tXmppMessage) {
					XmppManager.getInstance().waitResponseQueue.remove(tmsg);
				}
				tXmppMessage.clear();

				try {
					// The 500 ms poll limit lets the loop return to the timeout scan at least
					// twice a second even when no packets arrive.
					packet = xmppReadQueue.poll(500, TimeUnit.MILLISECONDS);
					if (packet != null)
						LogUtil.i("IMService", " xmppReadQueue.poll packet !=null");
				} catch (InterruptedException e2) {
					e2.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();

				}

				if (packet != null) {

					if (packet instanceof IQ)
					{
						for (XmppMessage msg : XmppManager.getInstance().waitResponseQueue) {
							LogUtil.i("IMService", " packet.getPacketID()= " + packet.getPacketID() + "  msg.getId()= " + msg.getId());
							// Removing the entry is safe here only because the loop breaks right
							// after it. The matched IQ still goes on to processIQ below, so a
							// response reaches both the waiting request and handleMessage.
							if (packet.getPacketID().equals(msg.getId())) {

								LogUtil.i("IMService", " packet.getPacketID()= " + packet.getPacketID() + "  msg.getId()= " + msg.getId());

								msg.processResponse(packet);

								XmppManager.getInstance().waitResponseQueue.remove(msg);

								break;
							}

						}

						for (XmppMessage msg : XmppManager.getInstance().waitResponseQueue) {

							LogUtil.i("IMService", "  msg.getId()= " + msg.getId());

						}

					}

					if (packet instanceof Presence) {
						processPresence((Presence) packet);
					} else if (packet instanceof IQ)
					{

						// Only IQ results refresh this static timestamp. Until the first result
						// arrives, it holds the time the class was loaded.
						if (((IQ) packet).getType().toString().equals("result"))
						{
							xmppLastPacketTime = System.currentTimeMillis();
							LogUtil.i("IMService", " XMPPLastPacketTime = " + xmppLastPacketTime);
							XmppManager.getInstance().FileLog(" XMPPLastPacketTime = " + xmppLastPacketTime);
						}

						processIQ((IQ) packet);
					} else if (packet instanceof Message) {
						processMessage((Message) packet);

					} else if (packet instanceof APacket) {
						processAPacket((APacket) packet);
					} else if (packet instanceof SASLMechanism.Failure) {
						SASLMechanism.Failure failure = (SASLMechanism.Failure) packet;
						String code = failure.getCode();
						LogUtil.i("IMService", "failure == " + code);
						if (!StringUtil.isNullOrEmpty(code)) {
							// Only this one code broadcasts a network change with xmppstatus 5.
							// Any other failure code is only logged.
							if ("206000019".equals(code)) {
								Intent netIntent = new Intent();
								netIntent.setAction("com.ralrovik.ums.action.networkchange");
								netIntent.putExtra("xmppstatus", 5);
								RalroVikDroid.getContext().sendBroadcast(netIntent);
							}
						}
					} else if (packet instanceof SASLMechanism.Success) {
						SASLMechanism.Success sucess = (SASLMechanism.Success) packet;
						String heartBeat = sucess.getHeartbeat();
						if (!StringUtil.isNullOrEmpty(heartBeat)) {
							try {
								// If the heartbeat value is not numeric, the heartbeat time set
								// earlier stays unchanged.
								int time = Integer.parseInt(heartBeat);
								XmppManager.getInstance().setHeartBeatTime(time);
							} catch (NumberFormatException e) {
								e.printStackTrace();
								LogUtil.i("IMService", "heart beat time is not Integer");
							}

						}

						LogUtil.i("IMService", "Success == " + sucess.toXML());
					} else
						LogUtil.i("messsagereceiver ", "-------------------------------------wrong packet !!!!!!!!!!!!!!!!!!");
				}

			}

		}

		private void processPresence(Presence msg) {
			LogUtil.i("IMService", " presence = " + msg.toXML());
			android.os.Message message = new android.os.Message();
			message.obj = msg;
			message.arg1 = 1;
			handleMessage(message);
		}

		private void processIQ(IQ msg) {
			String namespace = parserIqXmlns(msg);
			LogUtil.i("IMService MessageReceiver!!! ", "  IQ XML = " + namespace);

			android.os.Message message = new android.os.Message();

			// Checks run in this order, so an error IQ whose namespace matches one above gets that
			// namespace's code, not 4. If nothing matches, arg1 stays 0 and the packet is still
			// dispatched.
			if ("rcs:roster".equals(namespace) && msg.getType().toString().equals("set"))
			{
				thirdAddFriend = parserThirdAddFriend(msg);
				relationIq = parserRelationIQ(msg);
				friendList = parserImFriend(msg);
				ImFriend friend = null;
				if (friendList != null && friendList.size() > 0) {
					friend = friendList.get(0);
				}
				// An add-friend operation takes priority over a subscription. A roster set with
				// neither keeps arg1 at 0.
				if (thirdAddFriend.getOperation_kind() != null) {
					LogUtil.i("IMService ", "ConstValue.ADDFRIEND_ACTION");

					message.arg1 = 6;
				} else if (relationIq.getSubscription() != null) {
					// A subscription with no friend JID is a relation change (15). If a friend JID
					// is present, it is a friend list update (2).
					if (friend == null || friend.getJid() == null) {
						LogUtil.i("IMService ", "ConstValue.RELATION_ACTION");
						message.arg1 = 15;
					} else {
						LogUtil.i("IMService ", "ConstValue.FRIENDLIST_ACTION");
						message.arg1 = 2;
					}
				}
			}

			else if ("rcs:mutli-end:notify".equals(namespace)) {

				message.arg1 = 7;
			}

			else if ("rcs:roster".equals(namespace) && msg.getType().toString().equals("result"))
			{
				delFriendResp = parserDelFriendResp(msg);
				if (delFriendResp != null && delFriendResp.getOperationKind() != null) {

					message.arg1 = 16;
				} else {
					message.arg1 = 8;

				}

			}

			else if ("urn:xmpp:avatar:data".equals(namespace)) {
				message.arg1 = 9;
			} else if ("rcs:disc".equals(namespace))
			{
				message.arg1 = 10;
			} else if ("rcs:register".equals(namespace) && msg.getType().toString().equals("result")) {
				message.arg1 = 11;
			}

			else if ("rcs:register".equals(namespace) && msg.getType().toString().equals("set")) {
				message.arg1 = 18;
			}

			else if ("rcs:avatar".equals(namespace)) {
				message.arg1 = 12;
			} else if ("error".equals(msg.getType().toString())) {
				message.arg1 = 4;
			}
			message.obj = msg;

			handleMessage(message);
		}

		/**
		 * The DB flag and online status are only changed the first time a message arrives for an
		 * IM type. A domain that maps to no IM type changes nothing.
		 */
		private void newMessageTakeImOnline(String domain) {
			String imType = SnsStatusUtils.switchIMType(domain);
			if (imType != null) {
				boolean isFirstconnect = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isConnectService(imType);
				if (!isFirstconnect) {
					ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(true, imType);
					NotifyActionManager.getInstence().changStatus(imType, SnsStatusUtils.getOnlinePresence());
				}
			}
		}

		private void processMessage(Message msg) {

			// Messages of type normal, which includes the receipts this class sends, are dropped
			// without being dispatched.
			if (msg != null && msg.getType().equals(Message.Type.normal)) {

			} else {

				String msgnamespace = parserMsgXmlns(msg);
				final String domain = parserMsgDomain(msg);
				// Error messages never mark the sender's IM type as online.
				if (!IQ.Type.ERROR.toString().equalsIgnoreCase(msg.getType().toString())) {
					newMessageTakeImOnline(domain);
				}
				LogUtil.i("IMService", "  Message xmlns = " + msgnamespace);
				LogUtil.i("IMService", "  Message domain = " + domain);
				android.os.Message message = new android.os.Message();
				// For these three types the delay namespace is cleared, so they take the regular
				// path below: code 5 with a receipt, not code 3.
				if ((msg.getType().equals(Message.Type.imsm) || msg.getType().equals(Message.Type.immms) || msg.getType().equals(Message.Type.imem)) && "urn:xmpp:delay".equals(msgnamespace)) {
					msgnamespace = null;
				}
				if ("urn:xmpp:delay".equals(msgnamespace)) {
					message.arg1 = 3;
					// Sends a receipt with the original packet ID and from/to swapped. isFree
					// makes sure the connection is released exactly once, whether sending succeeds
					// or throws. A failed receipt does not stop the dispatch below.
					SubXMPPConnection conn = null;
					boolean isFree = false;
					try {
						conn = XmppManager.getInstance().getXMPPConnection();
						Message responeMessage = new Message();
						responeMessage.setType(Message.Type.normal);
						responeMessage.setFrom(msg.getTo());
						responeMessage.setTo(msg.getFrom());
						responeMessage.setRequest(msg.getRequest());
						responeMessage.setReceipts(msg.getPacketID());
						conn.sendPacket(responeMessage);
						LogUtil.i("IMService responeMessage----", "responeMessage=" + responeMessage.toXML());
						XmppManager.getInstance().freeXMPPConnection(conn);
						isFree = true;
					} catch (XMPPException e) {
						e.printStackTrace();
					} catch (Exception e) {
						LogUtil.e("IMService", "occur some exception:");
						e.printStackTrace();
					} finally {
						if (!isFree) {
							XmppManager.getInstance().freeXMPPConnection(conn);
						}
					}

				}

				else if (IQ.Type.ERROR.toString().equalsIgnoreCase(msg.getType().toString())) {
					message.arg1 = 4;
				}

				else {
					// Event notifications are dispatched without a receipt.
					if (Message.Type.imeventnotify.toString().equalsIgnoreCase(msg.getType().toString()))
					{
						message.arg1 = 19;
					} else {
						message.arg1 = 5;
						SubXMPPConnection conn = null;
						boolean isFree = false;
						try {
							conn = XmppManager.getInstance().getXMPPConnection();
							Message responeMessage = new Message();
							responeMessage.setType(Message.Type.normal);
							responeMessage.setFrom(msg.getTo());
							responeMessage.setTo(msg.getFrom());
							responeMessage.setRequest(msg.getRequest());
							responeMessage.setReceipts(msg.getPacketID());

							conn.sendPacket(responeMessage);
							LogUtil.i("IMService", "responeMessage=" + responeMessage.toXML());
							XmppManager.getInstance().freeXMPPConnection(conn);
							isFree = true;
						} catch (XMPPException e) {
							e.printStackTrace();
						} catch (Exception e) {
							LogUtil.e("IMService", "occur some exception:");
							e.printStackTrace();
						} finally {
							if (!isFree) {
								XmppManager.getInstance().freeXMPPConnection(conn);
							}
						}

					}
				}
				message.obj = msg;

				handleMessage(message);
			}
		}

		private void processAPacket(APacket aPacket)
		{
			String utc = aPacket.getsTime();

			if (utc == null)
			{
				LogUtil.e("IMService", "processAPacke:utc is null.");
			}
			else
			{
				// Turns "yyyy-MM-ddTHH:mm:ssZ" into "yyyy-MM-ddHH:mm:ss", which is then
				// reformatted as "yyyyMMddHHmmss". Both formats use the default time zone, so the
				// digits carry over unchanged. parse(String) ignores any trailing text, such as
				// fractional seconds.
				utc = utc.replace("T", "").replace("Z", "");

				DateFormat df1 = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");

				Date date;
				try {
					date = df1.parse(utc);

					DateFormat df2 = new SimpleDateFormat("yyyyMMddHHmmss");
					utc = df2.format(date);

					OneboxController.getInstance().getMessageDao().updateServiceTimeByPacketId(aPacket.getId(), utc);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				LogUtil.i("IMService ", "APacket=" + aPacket.toXML());
			}

		}

	}

	/**
	 * Sends queued messages while connected. Requests with an ID are moved to waitResponseQueue so
	 * the read loop can match their responses.
	 */
	public class XmppWriteRunnable implements Runnable {
		private SubXMPPConnection conn;

		public void run()
		{
			boolean isLog = true;
			List<XmppMessage> tXmppMessage = new ArrayList<XmppMessage>();
			XmppMessage msg = null;
			while (keepWrite) {
				for (XmppMessage wmsg : XmppManager.getInstance().xmppWriteQueue) {
					if (wmsg.isTimeout()) {
						LogUtil.i("IMService", "XmppWriteRunnable:msg.isTimeout()= " + wmsg.isTimeout());
						wmsg.processResponse(null);
						tXmppMessage.add(wmsg);
					} else
						break;
				}

				for (XmppMessage tmsg : tXmppMessage) {

					XmppManager.getInstance().xmppWriteQueue.remove(tmsg);

				}
				tXmppMessage.clear();
				// While disconnected, the loop only expires timed-out messages and sleeps. isLog
				// keeps the disconnect log to once per outage.
				if (XmppManager.getInstance().isConnectedFlag()) {
					try {
						msg = XmppManager.getInstance().xmppWriteQueue.poll(500, TimeUnit.MILLISECONDS);
						if (msg != null)
							LogUtil.i("IMService", "XmppWriteRunnable:poll msg.type:" + msg.getMessageType());

					} catch (InterruptedException e2) {
						e2.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (msg != null)
						try {
							// LOGIN messages are sent without taking a pooled connection.
							if (msg.getMessageType().equals(XmppMessage.MessageType.LOGIN)) {
								msg.sendMessage(null);
							} else {
								conn = XmppManager.getInstance().getXMPPConnection();
								if (conn.isConnected()) {
									msg.sendMessage(conn);

									// IMMESSAGE messages and messages without an ID never wait for
									// a response.
									if (msg.getId() != null && !msg.getMessageType().equals(XmppMessage.MessageType.IMMESSAGE))
									{
										LogUtil.i("IMService", "XmppWriteRunnable:waitResponseQueue.add(msg)");
										XmppManager.getInstance().waitResponseQueue.add(msg);

									}
								}
								else {
									// not connected: queue the message again
									XmppManager.getInstance().xmppWriteQueue.add(msg);
								}
							}
						} catch (XMPPException e) {
							e.printStackTrace();
							LogUtil.i("IMService", "XmppWriteRunnable:conn disconnected !");
							// Connection failures put the message back at the tail of the queue.
							// Any other exception drops it.
							XmppManager.getInstance().xmppWriteQueue.add(msg);
						} catch (IllegalStateException e) {
							e.printStackTrace();
							LogUtil.i("IMService", "XmppWriteRunnable:conn disconnected !");
							XmppManager.getInstance().xmppWriteQueue.add(msg);
						} catch (Exception e) {

							e.printStackTrace();
						} finally {
							XmppManager.getInstance().freeXMPPConnection(conn);
						}
					isLog = true;
				} else {
					if (isLog) {
						isLog = false;
						LogUtil.i("IMService", "XmppWriteRunnable:net is disconnect!");
						XmppManager.getInstance().FileLog("IMService:XmppWriteRunnable:net is disconnect!");
					}
					Utils.sleep(500L);
				}
			}

		}
	}

}
