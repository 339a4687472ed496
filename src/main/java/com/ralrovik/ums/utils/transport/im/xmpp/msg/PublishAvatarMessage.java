/*
 * Publishes the user's avatar. sendMessage hands the JID, target, version string and data to
 * XmppManager and keeps the returned packet ID. processResponse matches the reply IQ against that
 * ID: a result reply is reported as success, and any other matching type as a server error. A null
 * packet is treated as a server error when a listener is set. Replies with a different ID produce
 * no callback.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class PublishAvatarMessage extends XmppMessage{
	private String to;
	private String jid;
	private String version;
	/**
	 * Avatar payload, passed to XmppManager together with the version at send time.
	 */
	private String data;

	private ActionHandlerListener listener;
	ActionTypes action = ActionTypes.IM_PUBLISH_AVATAR;

	public PublishAvatarMessage(ActionHandlerListener listener) {
		this.listener = listener;
		setTime(System.currentTimeMillis());
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.PUBLISH_AVATAR;
	}

	@Override
	public void sendMessage(XMPPConnection connection) {
		String sendID = XmppManager.getInstance().xmppSendPublishAvatar(connection, jid, to, version, data);
		setId(sendID);
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public void processResponse(Packet packet) {

		if (packet != null) {
			IQ iq = (IQ) packet;
			if (iq != null && iq.getPacketID().equals(getId()) && iq.getType().toString().equals("result")) {
				LogUtil.i("XmppManager", "publishAvatar success");
				// Both success and failure pass null data, so the listener learns only the action
				// and the error type.
				listener.actionSuccess(action, null);

			} else if (iq != null && iq.getPacketID().equals(getId()) && !iq.getType().toString().equals("result")) {
				LogUtil.i("XmppManager", "publishAvatar failed");
				listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, null);
			}
		} else {
			if (listener != null) {
				LogUtil.i("XmppManager", "publishAvatar failed");
				listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, null);
			}
		}
	}

}
