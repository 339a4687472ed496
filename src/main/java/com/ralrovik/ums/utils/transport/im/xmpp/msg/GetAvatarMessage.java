package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

/**
 * Asks the connector for a friend's avatar. The request keeps no id: the avatar comes back as an
 * rcs:avatar publish, which IMService stores, so processResponse does nothing.
 */
public class GetAvatarMessage extends XmppMessage {
	private String to;
	private String jid;
	private String version;

	private ActionHandlerListener listener;
	ActionTypes action = ActionTypes.IM_UPDATE_AVATAR;

	public GetAvatarMessage(ActionHandlerListener listener) {
		this.listener = listener;
		setTime(System.currentTimeMillis());
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.GET_AVATAR;
	}

	@Override
	public void sendMessage(XMPPConnection connection) {
		XmppManager.getInstance().xmppSendGetAvatar(connection, jid, to, version);
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public void processResponse(Packet packet) {
	}
}
