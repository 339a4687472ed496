/*
 * XMPP connection subclass that also carries a holder counter and an optional queue reference,
 * both managed entirely by callers. The counter changes through the add and remove methods or a
 * direct set, each change being logged; per the field comments, a connection with no holders may
 * be closed. The queue stays null until setQueue is called.
 */
package com.ralrovik.ums.utils.transport.im.xmpp;

import com.ralrovik.ums.utils.LogUtil;

import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 第三方IM线程使用的连接类
 * 
 */
public class SubXMPPConnection extends XMPPConnection {

	private static final String TAG = "SubXMPPConnection";

	/**
	 * 连接等待的线程数量，当连接上没有等待的线程的情况下，链接则可以被关闭
	 */
	private int holdConnectionThreadAmount = 0;

	/**
	 * 保存正在服务的链接的队列，是一个同步线程安全队列。
	 */
	private BlockingQueue<SubXMPPConnection> queue = null;

	public SubXMPPConnection(ConnectionConfiguration config) {
		super(config);
	}

	public BlockingQueue<SubXMPPConnection> getQueue() {
		return queue;
	}

	public void setQueue(BlockingQueue<SubXMPPConnection> queue) {
		this.queue = queue;
	}

	public int getHoldConnectionThreadAmount() {
		return holdConnectionThreadAmount;
	}

	public void setHoldConnectionThreadAmount(int holdConnectionThreadAmount) {
		LogUtil.i(TAG, "setHoldConnectionThreadAmount=" + holdConnectionThreadAmount);
		this.holdConnectionThreadAmount = holdConnectionThreadAmount;
	}

	/**
	 * add one reference that holds the connection
	 */
	public void addOneHoldConnectionThread() {
		// The counter has no bounds: callers must pair each remove with an earlier add, or it
		// drops below zero.
		holdConnectionThreadAmount++;
		LogUtil.i(TAG, "addOneHoldConnectionThread=" + holdConnectionThreadAmount);
	}

	/**
	 * delete one reference that holds the connection
	 */
	public void removeOneHoldConnectionThread() {
		holdConnectionThreadAmount--;
		LogUtil.i(TAG, "removeOneHoldConnectionThread=" + holdConnectionThreadAmount);
	}
}
