/*
 * Mutable holder for one DiretMsg, a list of them, a user id and a more flag; setters store the
 * given values directly, with no logic or validation.
 */
package com.ralrovik.ums.sns.model;

import com.ralrovik.ums.utils.transport.sns.model.response.twitter.DiretMsg;

import java.util.List;

public class DirectMessage {
	private DiretMsg directMsg;
	/**
	 * Starts false; isMoreMethod reads it and setMore writes it.
	 */
	private boolean isMore = false;
	private List<DiretMsg> mDirectMessageList;
	private String userId;

	public DiretMsg getDirectMsg() {
		return directMsg;
	}

	public void setDirectMsg(DiretMsg directMsg) {
		this.directMsg = directMsg;
	}

	public boolean isMoreMethod() {
		return isMore;
	}

	public void setMore(boolean isMore) {
		this.isMore = isMore;
	}

	public List<DiretMsg> getmDirectMessageList() {
		return mDirectMessageList;
	}

	public void setmDirectMessageList(List<DiretMsg> mDirectMessageList) {
		this.mDirectMessageList = mDirectMessageList;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
