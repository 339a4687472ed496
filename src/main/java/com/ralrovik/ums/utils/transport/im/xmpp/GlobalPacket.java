/*
 * Listens on one XMPP connection for the replies that follow login and detaches itself once all
 * are in. The first IQ fills the shared Xmpp3rdBean.connectors list, counts its entries marked
 * bound and registers a provider for jabber:iq:register queries; later IQs are parsed into Binding
 * objects added to Xmpp3rdBean.bindings. Available presences from two fixed gateway addresses
 * count the bound entries down, and after every packet the listener checks whether it can remove
 * itself.
 */
package com.ralrovik.ums.utils.transport.im.xmpp;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQConnectorProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQQueryBindProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Binding;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 全局的Packet监听，处理互通能力、绑定查询结果及第三方上线状态，全部处理完后移除自身
 * 
 * 
 * 
 */

public class GlobalPacket implements PacketListener {
	IQConnectorProvider iqcp = null;

	IQQueryBindProvider iqQueryBindProvider = null;

	/**
	 * Bound connectors still awaiting an available presence: raised once per connector whose bind
	 * is "1", lowered per qualifying presence; removal needs exactly 0.
	 */
	private int count = 0;

	private XMPPConnection connection = null;

	public GlobalPacket(XMPPConnection connection) {
		this.connection = connection;
	}

	public void processPacket(Packet packet) {
		if (!(packet instanceof IQ)) {
			if (packet instanceof Presence) {
				Presence presence = (Presence) packet;
				LogUtil.i("Presence", "上线状态--->" + packet.toXML() + " mode->" + presence.getMode());
				
				if ("google.gateway.example".equals(presence.getFrom()) || "msn.gateway.example".equals(presence.getFrom())) {
					// A presence counts only when available with mode absent, available or chat;
					// away or busy modes leave the counter alone.
					if(presence.isAvailable() && (presence.getMode() == null || Presence.Mode.available == presence.getMode() || Presence.Mode.chat == presence.getMode())) {
								count--;
						if(count==0) LogUtil.i("XmppManager", "获取第三好友列表");
					}
				}
			}
		} else {
			IQ iq = (IQ) packet;
			synchronized (this) {
				if (null == Xmpp3rdBean.connectors) {

					// getConnectors only logs the IQ's child XML and returns the shared list as it
					// already stands.
					Xmpp3rdBean.connectors = Xmpp3rdBean.getInstance().getConnectors(packet);
					if(null != Xmpp3rdBean.connectors && Xmpp3rdBean.connectors.size()>0)
					for (int i = 0; i < Xmpp3rdBean.connectors.size(); i++) {
						if("1".equals(Xmpp3rdBean.connectors.get(i).getBind())){
							count++;
						}
					}
					iqQueryBindProvider = new IQQueryBindProvider();
					// ProviderManager is process-wide, so from here on every query element in the
					// jabber:iq:register namespace is parsed by this provider.
					ProviderManager.getInstance().addIQProvider("query", "jabber:iq:register", iqQueryBindProvider);
				} else {
					// Collection stops once bindings matches connectors in size; bindings must
					// already be a list, and a null parse result is skipped without counting.
					if (Xmpp3rdBean.connectors.size() > Xmpp3rdBean.bindings.size()) {
						String xml = iq.getChildElementXML();
						if (!StringUtil.isNullOrEmpty(xml)) {
							LogUtil.i("XmppManager", "查询绑定的XML--->" + xml);
							Binding bind = XmppPacketListener.getInstance().parserBinding(iq);
							if (null != bind) {
								LogUtil.i("XmppManager", "bind--->" + bind.toString());
								Xmpp3rdBean.bindings.add(bind);
							}
						}
					}
				}
			}
		}

		// Example: two connectors, one with bind "1", give count 1; removal follows once two
		// bindings are stored and one qualifying presence has arrived, in either order. A null or
		// empty connectors list keeps the listener attached.
		if(null != Xmpp3rdBean.connectors && Xmpp3rdBean.connectors.size() >0 && Xmpp3rdBean.connectors.size() == Xmpp3rdBean.bindings.size() && count== 0) {
			LogUtil.i("XmppManager", "removePacket--->global");
			connection.removePacketListener(this);
		}
	}
}
