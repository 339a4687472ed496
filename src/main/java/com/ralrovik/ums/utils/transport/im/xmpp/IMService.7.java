package com.ralrovik.ums.utils.transport.im.xmpp;

import android.app.Service;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.DelFriendResp;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ErrorResponse;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ImFriend;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.RelationIQ;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ThirdAddFriend;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.UMSPresence;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Service that turns Smack packets into the app's own objects and hands incoming packets out by
 * their arg1 code. The parse methods all share the parser field and clear it when done, so they
 * expect to run one at a time.
 */
public class IMService extends Service implements ActionHandlerListener {

	private XmlPullParser parser;

	private ArrayList<OnMessageListener> mOnMessageListenerList;

	private String parserIqXmlns(IQ msg) {
		String xnls = null;

		try {

			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}

			if (msg.getChildElementXML() != null) {
				// getBytes() uses the platform default charset, which is UTF-8 on Android and
				// matches the encoding passed here.
				parser.setInput(new ByteArrayInputStream(msg.getChildElementXML().getBytes()), "utf-8");

				boolean done = false;
				while (!done) {
					int eventType;

					eventType = parser.next();
					if (eventType == XmlPullParser.START_TAG) {
						String nodeName = parser.getName();
						if ("query".equals(nodeName)) {
							xnls = parser.getAttributeValue(null, "xmlns");
						} else if ("data".equals(nodeName)) {
							xnls = parser.getAttributeValue(null, "xmlns");
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						// Parsing stops at the first closing tag of any element, so only a query
						// or data start tag met before it counts; if both appear, the later one
						// wins. A missing xmlns attribute gives null.
						done = true;
					}
				}

			} else {

				LogUtil.i("IMService MessageReceiver!!! ", "  IQ XML is null !!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Every parse method drops the shared parser here, so each call builds a fresh one and
			// never reuses input or state from an earlier packet.
			parser = null;
		}

		return xnls;
	}

	public ErrorResponse parserErrorType(IQ msg) {
		ErrorResponse errorResponse = new ErrorResponse();
		try {

			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}
			// If the packet carries no error, the exception is caught and the ErrorResponse comes
			// back with whatever fields were already set.
			errorResponse.setType(msg.getError().getType().name());
			errorResponse.setText(msg.getError().getMessage());
			errorResponse.setCode(String.valueOf(msg.getError().getCode()));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return errorResponse;
	}

	private String parserMsgXmlns(Message msg) {
		String msgnamespace = null;

		try {

			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}

			if (msg.toXML() != null) {
				parser.setInput(new ByteArrayInputStream(msg.toXML().getBytes()), "utf-8");

				boolean done = false;
				while (!done) {
					int eventType;

					eventType = parser.next();
					if (eventType == XmlPullParser.START_TAG) {
						String nodeName = parser.getName();
						if ("delay".equals(nodeName)) {
							msgnamespace = parser.getAttributeValue(null, "xmlns");
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						// Parsing stops only at the closing message tag, so the xmlns of the last
						// delay element is returned.
						if ("message".equals(parser.getName()))
							done = true;
					}
				}

			} else {

				LogUtil.i("IMService MessageReceiver!!! ", "  Message delay XML is null !!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return msgnamespace;
	}

	private String parserMsgDomain(Message msg) {
		String JidDomain = null;
		if (msg != null) {
			String msgFromJid = msg.getFrom();
			if (msgFromJid != null) {
				// indexOf gives -1 when there is no '@', so substring(0) keeps the whole JID. Any
				// resource stays on: "user@host/res" gives "host/res".
				JidDomain = msgFromJid.substring(msgFromJid.indexOf("@") + 1);

				LogUtil.i("IMService", "Message  JidDomain = " + JidDomain);
			}
		}
		return JidDomain;
	}

	private ThirdAddFriend parserThirdAddFriend(IQ param) {

		ThirdAddFriend mThirdAddFriend = null;
		try {
			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}
			if (param.getChildElementXML() != null) {
				parser.setInput(new ByteArrayInputStream(param.getChildElementXML().getBytes()), "utf-8");
				int eventType = parser.getEventType();

				// The result is built before the loop, so a parse error returns a partly filled
				// object rather than null.
				mThirdAddFriend = new ThirdAddFriend();
				mThirdAddFriend.setFrom(param.getFrom());
				mThirdAddFriend.setTo(param.getTo());
				mThirdAddFriend.setId(param.getPacketID());
				mThirdAddFriend.setType(param.getType().toString());

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String nodeName = parser.getName();

						if ("noti-kind".equals(nodeName)) {
							// 获取operation_kind对应的元素值
							mThirdAddFriend.setOperation_kind(parser.nextText());
						} else if ("auth_info".equals(nodeName)) {
							mThirdAddFriend.setAuth_info(parser.nextText());
						}

						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
			} else {
				mThirdAddFriend = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return mThirdAddFriend;
	}

	private RelationIQ parserRelationIQ(IQ param) {

		RelationIQ mRelationIQ = null;
		try {
			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}
			if (param.getChildElementXML() != null) {
				parser.setInput(new ByteArrayInputStream(param.getChildElementXML().getBytes()), "utf-8");
				int eventType = parser.getEventType();

				mRelationIQ = new RelationIQ();
				mRelationIQ.setFrom(param.getFrom());
				mRelationIQ.setTo(param.getTo());

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String nodeName = parser.getName();

						if ("subscription".equals(nodeName)) {
							mRelationIQ.setSubscription(parser.nextText());
						}

						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
			} else {
				mRelationIQ = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return mRelationIQ;
	}

	private List<ImFriend> parserImFriend(IQ param) {

		List<ImFriend> imFriendList = null;
		ImFriend item = null;
		try {
			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}

			// This returns null, but the finally block still runs and clears the parser. A query
			// with no items gives an empty list. A parse error returns the items collected so far.
			if (param.getChildElementXML() == null)
				return imFriendList;

			parser.setInput(new ByteArrayInputStream(param.getChildElementXML().getBytes()), "utf-8");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					// Each query start tag begins a new list, so items from an earlier query are
					// dropped. Item tags outside a query are ignored.
					if ("query".equals(nodeName)) {
						imFriendList = new ArrayList<ImFriend>();
						break;
					}
					if (imFriendList != null) {
						if ("item".equals(nodeName)) {
							item = new ImFriend();
							item.setFrom(param.getFrom());
							item.setTo(param.getTo());
							item.setJid(parser.getAttributeValue(null, "jid"));
							item.setName(parser.getAttributeValue(null, "name"));
							item.setAsk(parser.getAttributeValue(null, "ask"));
						} else if (item != null) {
							if ("group".equals(nodeName)) {
								item.setGroupid(parser.getAttributeValue(null, "id"));
								// The id attribute is read before nextText, because nextText moves
								// past the start tag and its attributes can no longer be read.
								// With several group elements, the last one wins.
								item.setGroup(parser.nextText());
							} else if ("subscription".equals(nodeName)) {
								item.setSubscription(parser.nextText());
							}
						}
					}

					break;
				case XmlPullParser.END_TAG:
					String endName = parser.getName();
					if ("item".equals(endName)) {
						if (imFriendList != null) {
							imFriendList.add(item);
						}
						item = null;
					}
					break;
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return imFriendList;
	}

	private DelFriendResp parserDelFriendResp(IQ param) {

		DelFriendResp mDelFriendResp = null;
		try {
			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}
			if (param.getChildElementXML() != null) {
				parser.setInput(new ByteArrayInputStream(param.getChildElementXML().getBytes()), "utf-8");
				int eventType = parser.getEventType();

				mDelFriendResp = new DelFriendResp();
				mDelFriendResp.setFrom(param.getFrom());
				mDelFriendResp.setTo(param.getTo());
				mDelFriendResp.setType(param.getType().toString());

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String nodeName = parser.getName();

						if ("operation_kind".equals(nodeName)) {
							// 获取operation_kind对应的元素值
							mDelFriendResp.setOperationKind(parser.nextText());
						}

						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
			} else {
				mDelFriendResp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return mDelFriendResp;
	}

	private UMSPresence parserUMSPresence(Presence param) {

		UMSPresence mUMSPresence = null;
		try {
			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}
			if (param.toXML() != null) {
				parser.setInput(new ByteArrayInputStream(param.toXML().getBytes()), "utf-8");
				int eventType = parser.getEventType();

				mUMSPresence = new UMSPresence();
				mUMSPresence.setFrom(param.getFrom());

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String nodeName = parser.getName();

						if ("presence".equals(nodeName)) {
							mUMSPresence.setType(parser.getAttributeValue(null, "type"));
							mUMSPresence.setAsk(parser.getAttributeValue(null, "ack"));
						} else if ("person".equals(nodeName)) {
							mUMSPresence.setNick(parser.getAttributeValue(null, "nick"));
							mUMSPresence.setLogo(parser.getAttributeValue(null, "logo"));
							mUMSPresence.setSign(parser.getAttributeValue(null, "sign"));

						} else if ("show".equals(nodeName)) {
							mUMSPresence.setShow(parser.nextText());
						} else if ("status".equals(nodeName)) {
							mUMSPresence.setStatus(parser.nextText());
						}

						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
			} else {
				mUMSPresence = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return mUMSPresence;
	}

	private void handleMessage(android.os.Message msg) {
		try {

			Packet aPacket = (Packet) msg.obj;
			// Only these arg1 codes go to processMessage with the XmppManager. Every code, these
			// included, still reaches OneboxController and the listeners below.
			if (msg.arg1 == 2 || msg.arg1 == 9 | msg.arg1 == 1 || msg.arg1 == 12 || msg.arg1 == 15 || msg.arg1 == 8
					|| msg.arg1 == 7 || msg.arg1 == 16 || msg.arg1 == 19) {
				processMessage(msg.arg1, aPacket, XmppManager.getInstance());
			}

			OneboxController.getInstance().processMessage(msg.arg1, aPacket);
			// The listener list is fetched again for every packet, so listeners added or removed
			// in XmppManager take effect on the next packet.
			mOnMessageListenerList = XmppManager.getInstance().getMessageListener();
			if (mOnMessageListenerList != null && mOnMessageListenerList.size() > 0) {
				for (int i = 0; i < mOnMessageListenerList.size(); i++) {
					mOnMessageListenerList.get(i).processMessage(msg.arg1, aPacket);
				}
			}

			// Mark the third-party service offline for the packet's sender
			if (msg.arg1 == 4) {
				String serviceType;
				if (aPacket instanceof IQ) {
					IQ aIQ = (IQ) aPacket;
					serviceType = SnsStatusUtils.switchIMType(aIQ.getFrom());
					// An empty service type skips both the account update and the status change.
					// For code 4, packets that are neither IQ nor Message are ignored.
					if (!StringUtil.isNullOrEmpty(serviceType)) {
						ThirdServiceUserAccountDbHelper.getInstance(this).updateThirdAccountConnectServiceInfo(false,
								serviceType);
						NotifyActionManager.getInstence().changStatus(serviceType, SnsStatusUtils.getOfflinePresence());
					}
				} else if (aPacket instanceof Message) {
					Message aMsg = (Message) aPacket;
					serviceType = SnsStatusUtils.switchIMType(aMsg.getFrom());
					if (!StringUtil.isNullOrEmpty(serviceType)) {
						ThirdServiceUserAccountDbHelper.getInstance(this).updateThirdAccountConnectServiceInfo(false,
								serviceType);
						NotifyActionManager.getInstence().changStatus(serviceType, SnsStatusUtils.getOfflinePresence());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
