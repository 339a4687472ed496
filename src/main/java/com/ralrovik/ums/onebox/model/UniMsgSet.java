/*
 * Holds a set of messages with a total count and an unread count. The three values are set
 * separately, so the counts are not derived from the list and need not match its size.
 */
package com.ralrovik.ums.onebox.model;

import java.util.ArrayList;

/**
 * 统一消息集合
 */
public class UniMsgSet {
	/**
	 * 消息总数
	 */
	private int count;
	/**
	 * 未读消息数
	 */
	private int unrdMsgSum;
	/**
	 * 统一消息list
	 */
	private ArrayList<UniMsg> msgLst;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getUnrdMsgSum() {
		return unrdMsgSum;
	}

	public void setUnrdMsgSum(int unrdMsgSum) {
		this.unrdMsgSum = unrdMsgSum;
	}

	public ArrayList<UniMsg> getMsgLst() {
		return msgLst;
	}

	public void setMsgLst(ArrayList<UniMsg> msgLst) {
		this.msgLst = msgLst;
	}
}
