/*
 * Wraps a UniMsg so messages can be serialized and sorted by their time field T, read as a number.
 */
package com.ralrovik.ums.onebox.logic;

import com.ralrovik.ums.onebox.model.UniMsg;
import com.ralrovik.ums.utils.StringUtil;

import java.io.Serializable;

/**
 * 消息数据类，比较用
 * 
 */
public class UniMsgComparable implements Serializable, Comparable<UniMsgComparable>
{

	/**
	 * 序列号
	 * 
	 */
	private static final long serialVersionUID = 179876986865193L;

	/**
	 * uniMsg
	 */
	private UniMsg uniMsg;

	public UniMsgComparable()
	{

	}

	public UniMsgComparable(UniMsg uniMsg)
	{
		this.uniMsg = uniMsg;
	}

	/**
	 * 获取UniMsg
	 * 
	 * @return
	 */
	public UniMsg getUniMsg()
	{
		return uniMsg;
	}

	/**
	 * 设置UniMsg
	 * 
	 * @param uniMsg
	 */
	public void setUniMsg(UniMsg uniMsg)
	{
		this.uniMsg = uniMsg;
	}

	/**
	 * 进行消息比较
	 * 
	 * @param um
	 *            比较的另一消息数据类
	 */
	@Override
	public int compareTo(UniMsgComparable um)
	{
		int result = 0;
		// Both sides must wrap a UniMsg, and a non-empty T must be a decimal number or parseLong
		// throws; if either T is null or empty, the result is 0.
		if (!StringUtil.isNullOrEmpty(uniMsg.getT()) && !StringUtil.isNullOrEmpty(um.getUniMsg().getT()))
		{
			result = Long.compare(Long.parseLong(uniMsg.getT()), Long.parseLong(um.getUniMsg().getT()));
		}

		return result;
	}

}
