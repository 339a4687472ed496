/*
 * Opens a friend's profile screen when run. A known contact id leads to the contact profile;
 * otherwise the SNS friend profile is built from the user id and the feed item. It only builds an
 * Intent and starts it with the stored context, so it can be posted to a handler or run directly.
 */
package com.ralrovik.ums.sns.utils;

import android.content.Context;
import android.content.Intent;

import com.ralrovik.ums.contact.ui.ContactInfoProfileActivity;
import com.ralrovik.ums.contact.ui.SNSFriendProfileActivity;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.sns.model.Activity;

public class ShowFriendProfile implements Runnable {
	
	private Context context;
	
	private String contactId;
	private String userId;
	private Activity feedsInfo;
	
	public ShowFriendProfile(String contactId, String userId, Context context, Activity feedsInfo) {
		this.contactId = contactId;
		this.userId = userId;
		this.context = context;
		this.feedsInfo = feedsInfo;
	}

	@Override
	public void run() {
		LogUtil.i("sns", "userId : " + userId + " contactId: " + contactId);
		
		Intent intent = new Intent();
		// A non-empty contactId must be numeric, since Long.parseLong throws NumberFormatException
		// otherwise; for example "42" becomes the extra peopleId 42L. The else branch needs a
		// non-null feedsInfo.
		if(!StringUtil.isNullOrEmpty(contactId)) {
			long peopleId = Long.parseLong(contactId);
			intent.setClass(context, ContactInfoProfileActivity.class);
			intent.putExtra("peopleId", peopleId);
		} else {
			intent.setClass(context, SNSFriendProfileActivity.class);
			intent.putExtra("sns_type", feedsInfo.getSnsType());
			intent.putExtra("user_id", userId);
			intent.putExtra("displayName", feedsInfo.getDisplayname());
		}
		context.startActivity(intent);
	}

}
