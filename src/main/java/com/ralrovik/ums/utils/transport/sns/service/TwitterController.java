package com.ralrovik.ums.utils.transport.sns.service;

import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.FeedInfo;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.BindBody;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.BoxMessage;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.FriendList;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.PostText;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.SendMessage;
import java.util.List;

public class TwitterController extends BaseAction {
	private static TwitterController instance = null;
	/**
	 * Compile-time constant, so Java inlines it into classes that use it; changing the text
	 * requires recompiling them too.
	 */
	public static final String NO_MORE_DM = "no_more_directMsg";
	private List<Activity> activityList;
	private BindBody bindBody;

	private FeedInfo feedInfo;
	private FriendList friendList;
	private SendMessage sendMsg;
	private BoxMessage boxMessage;
	private PostText postText;

	/**
	 * Created with each controller instance, so every instance has its own parser.
	 */
	private JSONParse parse = new JSONParse();


}
