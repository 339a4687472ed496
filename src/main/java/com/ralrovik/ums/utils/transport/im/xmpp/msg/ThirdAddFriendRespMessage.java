/*
 * Carries a reply to a friend request (auth info, sender, jid and a Boolean operation) and hands
 * it to XmppManager together with this message's existing ID. Unlike the other messages here,
 * sendMessage reads the ID instead of storing a returned one, so setId has to be called before
 * sending. processResponse is empty, so no reply handling or listener callback comes from this
 * class.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

public class ThirdAddFriendRespMessage extends XmppMessage {

	private String authinfo;
	private String from;
	private String jid;
	private Boolean operation;
	private ActionHandlerListener listener = null;

	public ThirdAddFriendRespMessage(ActionHandlerListener listener) {
		this.listener = listener;
		setTime(System.currentTimeMillis());
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.THIRD_ADDFRIEND_RESPONSE;
	}

	@Override
	public void sendMessage(XMPPConnection conn) {
		XmppManager.getInstance().xmppSendThirdAddFriendResp(conn, getId(), authinfo, from, jid, operation);
	}

	public String getAuthinfo() {
		return authinfo;
	}

	public void setAuthinfo(String authinfo) {
		this.authinfo = authinfo;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public Boolean getOperation() {
		return operation;
	}

	public void setOperation(Boolean operation) {
		this.operation = operation;
	}

	@Override
	public void processResponse(Packet packet) {
	}
}
