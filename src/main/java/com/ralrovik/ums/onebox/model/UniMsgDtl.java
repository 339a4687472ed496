/*
 * Pairs one message with its list of receipt reports; both start null and are set independently.
 */
package com.ralrovik.ums.onebox.model;

import java.util.List;

public class UniMsgDtl {

	private UniMsg msg;
	private List<MsgRcvRpt> rcvRpt;

	public UniMsg getMsg() {
		return msg;
	}

	public void setMsg(UniMsg msg) {
		this.msg = msg;
	}

	public List<MsgRcvRpt> getRcvRpt() {
		return rcvRpt;
	}

	public void setRcvRpt(List<MsgRcvRpt> rcvRpt) {
		this.rcvRpt = rcvRpt;
	}

}
