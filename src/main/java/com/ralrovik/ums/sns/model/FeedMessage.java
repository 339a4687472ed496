/*
 * Serializable holder that pairs one Activity with a list of them, a type string and a user id;
 * the accessors store and return references without checks.
 */
package com.ralrovik.ums.sns.model;

import com.ralrovik.ums.utils.transport.sns.model.Activity;

import java.io.Serializable;
import java.util.List;

public class FeedMessage implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private Activity feedBean;
	private String type;
	private List<Activity> mFeedList;
	private String userId;

	public Activity getFeedBean() {
		return feedBean;
	}

	public void setFeedBean(Activity feedBean) {
		this.feedBean = feedBean;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Activity> getmFeedList() {
		return mFeedList;
	}

	public void setmFeedList(List<Activity> mFeedList) {
		this.mFeedList = mFeedList;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
