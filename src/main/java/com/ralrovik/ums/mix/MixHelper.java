package com.ralrovik.ums.mix;

import android.content.Intent;

import com.ralrovik.ums.MainFrameActivity.UnreadType;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.ui.OneboxActivity;

import java.util.List;

/**
 * Static helpers that signal MixGroupActivity through broadcasts sent from the application
 * context.
 */
public class MixHelper {

	/**
	 * Shows the conversation list. An intent that the main screen was opened with from a
	 * conversation (isFromConversationActivity) is handed on once, so the list opens it again.
	 */
	public static void startFirstActivity(MixGroupActivity group) {
		Intent intent = new Intent(group, OneboxActivity.class);
		if (group.getIntent().getBooleanExtra("isFromConversationActivity", false)) {
			intent.putExtras(group.getIntent());
			group.getIntent().removeExtra("isFromConversationActivity");
		}
		group.launchActivity("conversation", intent);
	}

	/**
	 * Rebuilds the whole menu.
	 */
	public static void refreshMenu() {
		Intent i = new Intent();
		i.setAction("com.ralrovik.action.mixRefreshReceiver");
		RalroVikDroid.getContext().sendBroadcast(i);
	}

	/**
	 * Redraws the menu so the conversation unread count is read again.
	 */
	public static void refreshUnReadNum() {
		Intent i = new Intent();
		i.setAction("com.ralrovik.action.mixRefreshReceiver");
		i.putExtra("MixType", UnreadType.CONVERSATION_UNREAD);
		RalroVikDroid.getContext().sendBroadcast(i);
	}

	public static void openMenuBar() {
		Intent i = new Intent();
		i.setAction("com.ralrovik.action.openMenuReceiver");
		RalroVikDroid.getContext().sendBroadcast(i);
	}

	public static void unBindService() {
		Intent i = new Intent();
		i.setAction("com.ralrovik.action.mixUnbindReceiver");
		RalroVikDroid.getContext().sendBroadcast(i);
	}

	/**
	 * The sum of the unread counts that the conversation list shows.
	 */
	static int getConversationUnreadCount() {
		int count = 0;
		List<Conversation> list = OneboxController.getInstance().getConversationDao().getConversationList();
		if (list != null) {
			for (Conversation conv : list) {
				count += conv.getUnReadCount();
			}
		}
		return count;
	}
}
