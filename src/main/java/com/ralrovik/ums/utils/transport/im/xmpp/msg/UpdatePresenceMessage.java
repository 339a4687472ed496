/*
 * Carries presence settings (type, mode, status, free text, target and imtype) and passes them
 * with the listener to XmppManager, keeping the returned ID. getId and setId are overridden to use
 * this class's own id field. processResponse reacts only to a null packet, reporting a server
 * exception when a listener exists. Any non-null packet produces no callback here.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class UpdatePresenceMessage extends XmppMessage {
	private String to;
	private Presence.Type type;
	private Presence.Mode show;
	private String status;
	private String freetext;
	/**
	 * Backing field for the overridden getId and setId; sendMessage stores the returned ID here.
	 */
	private String id;
	private String imtype;

	ActionHandlerListener.ActionTypes action = ActionHandlerListener.ActionTypes.IM_UPDATE_PRESENCE;
	private ActionHandlerListener listener = null;

	public UpdatePresenceMessage(ActionHandlerListener listener) {
		this.listener = listener;
		setTime(System.currentTimeMillis());
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.UPDATE_PRESENCE;
	}

	@Override
	public void sendMessage(XMPPConnection conn) {
		setId(XmppManager.getInstance().xmppSendUpdatePresence(listener, conn, type, show, status, freetext,to,imtype));
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public ActionHandlerListener getListener() {
		return listener;
	}

	/**
	 * Replacing the listener after construction changes which listener sendMessage hands to
	 * XmppManager and which one processResponse notifies.
	 */
	public void setListener(ActionHandlerListener listener) {
		this.listener = listener;
	}

	public Presence.Type getType() {
		return type;
	}

	public void setType(Presence.Type type) {
		this.type = type;
	}

	public Presence.Mode getShow() {
		return show;
	}

	public void setShow(Presence.Mode show) {
		this.show = show;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFreetext() {
		return freetext;
	}

	public void setFreetext(String freetext) {
		this.freetext = freetext;
	}
	
	public String getImtype() {
		return imtype;
	}

	public void setImtype(String imtype) {
		this.imtype = imtype;
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public void processResponse(Packet packet) {
		// A non-null packet is ignored whatever its ID or type.
		if(packet == null) {
			if(listener != null)
				listener.actionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
		}
	}
	
}
