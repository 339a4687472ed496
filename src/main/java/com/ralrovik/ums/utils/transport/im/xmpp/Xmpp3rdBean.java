/*
 * Shared store for third-party IM state: connectors, friend list, bindings and profile are public
 * static fields that other code reads and assigns directly, all null until set. The lazily created
 * singleton only serves getConnectors and getProfile, which log an IQ's child XML when present and
 * then return the matching static field unchanged; the packet's contents never reach those fields
 * here.
 */
package com.ralrovik.ums.utils.transport.im.xmpp;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Binding;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Connector;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 保存第三方IM的连接、绑定、好友及资料信息
 */
public class Xmpp3rdBean {

	private static Xmpp3rdBean instance;

	/** 第三方账号的链接状态 */
	public static List<Connector> connectors = null;

	public static List<ContactBean> friendList = null;

	/** 第三方账号的绑定状态 */
	public static List<Binding> bindings = null;

	public static Profile profiles = null;

	private static String msnTransport = "MSN Transport";

	private static String googleTransport = "Google Talk Transport";

	private Xmpp3rdBean() {

	}

	/**
	 * Synchronized so concurrent first calls create one instance; the object itself holds no
	 * state.
	 */
	synchronized public static Xmpp3rdBean getInstance() {
		if (null == instance)
			instance = new Xmpp3rdBean();
		return instance;
	}

	public List<Connector> getConnectors(Packet packet) {
		if (packet instanceof IQ) {
			IQ iq = (IQ) packet;
			String xml = iq.getChildElementXML();
			if (!StringUtil.isNullOrEmpty(xml)) {
				LogUtil.i("XmppManager", "查询互通能力的XML--->" + xml);
			}
		}
		return connectors;
	}
	
	public Profile getProfile(Packet packet) {
        if (packet instanceof IQ) {
            IQ iq = (IQ) packet;
            String xml = iq.getChildElementXML();
            if (!StringUtil.isNullOrEmpty(xml)) {
                LogUtil.i("XmppManager", "get profile XML--->" + xml);
            }
        }
        return profiles;
    }
}
