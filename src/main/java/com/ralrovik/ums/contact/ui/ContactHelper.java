/*
 * Static helpers for the contact screens: one starts the all-contacts page inside a
 * ContactGroupActivity, and the others send app-wide broadcasts through RalroVikDroid's context to
 * refresh the menu, open the contact group menu or unbind services.
 */
package com.ralrovik.ums.contact.ui;

import android.content.Intent;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;

public class ContactHelper {
	public static final String CONTACT_TYPE = "ContactType";

	/**
	 * Starts OrderContactActivity tagged ALL_TAG and hosts it in the group under that same tag, as
	 * ContactTabActivity.launchAllContact does.
	 */
	public static void startFirstActivity(ContactGroupActivity group) {

		Intent intent = new Intent();
		intent.setClass(group, OrderContactActivity.class);
		intent.putExtra(ContactTabActivity.CONTACT_TAG, ContactTabActivity.ALL_TAG);
		group.launchActivity(ContactTabActivity.ALL_TAG, intent);

	}
	
	public static void refreshMenu(){
		refreshMenu(null);
	}
	
	private static void refreshMenu(MainFrameActivity.UnreadType type) {

        Intent i = new Intent();
        i.setAction("com.ralrovik.action.mixRefreshReceiver");
        RalroVikDroid.getContext().sendBroadcast(i);
    }
    
	public static void openMenuBar() {
		
		Intent i = new Intent();
		i.setAction("open_contact_group_menu");
		RalroVikDroid.getContext().sendBroadcast(i);
	}
	
	/**
	 * The actionType extra is always added. The mixType extra is "all_sns" for SNS and "all_inbox"
	 * for EMAIL.
	 */
	public static void unBindService(String actionType,MixType mixType) {
		Intent i = new Intent();
		i.setAction("com.ralrovik.action.mixUnbindReceiver");
		i.putExtra("actionType", actionType);
		switch (mixType) {
		case SNS:
			i.putExtra("mixType", "all_sns");
			break;
		case EMAIL:
			i.putExtra("mixType", "all_inbox");
			break;
		default:
			break;
		}
		RalroVikDroid.getContext().sendBroadcast(i);
	}

	/**
	 * Sends the same unbind action with no extras.
	 */
	public static void unBindService() {
		Intent i = new Intent();
		i.setAction("com.ralrovik.action.mixUnbindReceiver");
		RalroVikDroid.getContext().sendBroadcast(i);
	}

	public static enum MixType {
		SNS, EMAIL
	}

}
