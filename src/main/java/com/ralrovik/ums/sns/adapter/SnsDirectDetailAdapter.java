/*
 * Backs a chat-style list of the direct messages exchanged with one other user. Each row shows
 * either the other party's bubble on the left or the local user's bubble on the right, plus a time
 * header. The backing list is kept newest-first, so getView and getItem read it from the end, and
 * position 0 shows the oldest message. Long-pressing a bubble opens a dialog to copy its text or,
 * for a failed send, to resend it. A resend removes the failed entry, puts a new sending entry at
 * the front, updates the stored status on a worker thread and passes the message to the send
 * manager.
 */
package com.ralrovik.ums.sns.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.utils.RalrovikLinkify;
import com.ralrovik.ums.sns.ui.SnsDMIMActivity;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.db.DirectMsgDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.DiretMsg;
import com.ralrovik.ums.utils.transport.sns.service.DirectMessageSendManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SnsDirectDetailAdapter extends SnsBaseAdapter {

	public static final String TAG = "SnsDirectDetailAdapter";

	/**
	 * Holds the message of the bubble it is attached to; getView creates a new one on every bind,
	 * so a recycled row never acts on the previous message.
	 */
	class TextLongClickListener implements View.OnLongClickListener {

		private DiretMsg directMsg;

		TextLongClickListener(DiretMsg directMsg) {
			this.directMsg = directMsg;
		}

		@Override
		public boolean onLongClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.update_tip);

			// Captured once so that the items chosen for the dialog and the index check in onClick
			// agree, even if the message's state changes while the dialog is open.
			final int sendType = directMsg.getSendType();
			String[] titleStr = null;
			// send type 14: message failed to send, offer resend
			if (SnsStatusUtils.SEND_FAILED == sendType) {
				titleStr = new String[] {
						context.getResources().getString(
								R.string.onebox_show_mms_resend),
						context.getResources().getString(R.string.copy),
						context.getResources().getString(R.string.cancel) };
			} else {
				titleStr = new String[] {
						context.getResources().getString(R.string.copy),
						context.getResources().getString(R.string.cancel) };
			}

			// The meaning of which depends on the array above: for a failed send 0 is resend, 1 is
			// copy and 2 is cancel; otherwise 0 is copy and 1 is cancel. Cancel needs no code
			// because choosing any item closes the dialog.
			builder.setItems(titleStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (SnsStatusUtils.SEND_FAILED == sendType) {
						if (which == 0) {
							// The resend time is taken now from the zero-offset format and used as
							// both the local and the send time, while the failed entry's original
							// send time is kept in timesend.
							DateFormat dateFormat = TimeZoneUtil
									.getFormat0TimeZone();
							String thisMsgTime = dateFormat.format(new Date())
									.trim();
							String userid = directMsg.getUserId();
							String dispalyName = directMsg.getDisplayName();
							String message = directMsg.getMessage();
							String timesend = directMsg.getTimeSend();
							
							// The failed entry is dropped before sendDirectMessage adds the new
							// copy at index 0, so the message appears once, as the newest.
							if (null != snsDirectMessageList) {
								snsDirectMessageList.remove(directMsg);
							}
							
							DiretMsg reMessage = new DiretMsg();
							reMessage.setLocalTimeSend(thisMsgTime);
							reMessage.setTimeSend(thisMsgTime);
							reMessage.setMessage(message);
							reMessage.setSender(DirectMessageSendManager.SEND_FROM_ME);
							reMessage.setUserId(userid);
							reMessage.setDisplayName(dispalyName);
							reMessage
									.setSendType(SnsStatusUtils.SENDING);
							// Runs on its own thread and is not awaited, so the send and the list
							// refresh below go ahead at once.
							updateDirMsg(reMessage, timesend);

							DirectMessageSendManager.getInstence()
									.sendMessageControl(reMessage);
							// Index 0 is the newest end of the list, so after notifyDataSetChanged
							// the resent message shows as the bottom row.
							sendDirectMessage(reMessage);
							notifyDataSetChanged();
							
							((SnsDMIMActivity) context).setEndSelect();
						} else if (which == 1) {
							copyMessage(directMsg.getMessage().trim());
						}
					} else {
						if (which == 0) {
							copyMessage(directMsg.getMessage().trim());
						}
					}
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			// Returns false, so the long click is reported as not consumed.
			return false;
		}
	}

	/**
	 * Caches the child views of one inflated row: the left (other) bubble, the right (me) bubble
	 * and the time header. The row stores it as its tag, so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		CheckBox otherCheckBox;
		LinearLayout otherLayout;
		ImageView otherImage;
		TextView otherMessage;
		ImageView otherMsgImg;
		ImageView otherSendRes;
		ProgressBar otherSending;

		CheckBox meCheckBox;
		LinearLayout meLayout;
		ImageView myImage;
		TextView meMessage;
		ImageView meMsgImg;
		ImageView meSendRes;
		ProgressBar meSending;

		RelativeLayout timeLayout;
		TextView timeTxt;
	}

	private Context context = null;
	private List<DiretMsg> snsDirectMessageList = null;
	private ListViewAddOn listViewAddOn;
	private HeadImageInfo otherImageInfo;
	private HeadImageInfo myImageInfo;

	/**
	 * userId is the other party and fixes the left avatar for every row. The right avatar uses the
	 * account's Twitter id with the "twitter" source when there is one, and otherwise the
	 * account's own user id with the "ums" source.
	 */
	public SnsDirectDetailAdapter(Context context,
			List<DiretMsg> directList, String userId,
			ListViewAddOn listViewAddOn) {
		this.context = context;
		this.snsDirectMessageList = directList;
		this.listViewAddOn = listViewAddOn;
		otherImageInfo = new HeadImageInfo(userId,
				"twitter");
		if (StringUtil.isNullOrEmpty(AASManager.getInstence()
				.getTwitterUserId())) {
			myImageInfo = new HeadImageInfo(AASManager.getInstence()
					.getUserInfo().getUserid(), "ums");
		} else {
			myImageInfo = new HeadImageInfo(AASManager.getInstence()
					.getTwitterUserId(), "twitter");
		}
	}

	@Override
	public int getCount() {
		return snsDirectMessageList != null ? snsDirectMessageList.size() : 0;
	}

	/**
	 * The position is reversed against the newest-first list: with 3 messages, position 0 returns
	 * index 2, the oldest. An empty list returns null.
	 */
	@Override
	public Object getItem(int position) {
		return snsDirectMessageList != null && snsDirectMessageList.size() > 0 ? snsDirectMessageList
				.get(snsDirectMessageList.size() - position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses the same reversed mapping as getItem. If the list is null or the index is out of range,
	 * convertView is returned untouched and may be null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (snsDirectMessageList != null) {
			// the list holds the newest message first; display it in reverse
			DiretMsg directMsg = getDirectMessageProfile(snsDirectMessageList
					.size() - position - 1);
			if (null != directMsg) {
				ViewHolder viewHolder = null;
				if (null == convertView) {
					viewHolder = new ViewHolder();

					convertView = LayoutInflater.from(context).inflate(
							R.layout.sns_direct_message_item, null);

					viewHolder.timeLayout = (RelativeLayout) convertView
							.findViewById(R.id.im_chat_word_item_lay);
					viewHolder.timeTxt = (TextView) convertView
							.findViewById(R.id.onebox_message_bubble_time);

					viewHolder.otherLayout = (LinearLayout) convertView
							.findViewById(R.id.onebox_message_bubble_item_left_msg);
					viewHolder.otherImage = (ImageView) convertView
							.findViewById(R.id.onebox_message_bubble_item_left_pic);
					viewHolder.otherMessage = (TextView) convertView
							.findViewById(R.id.onebox_message_bubble_item_left_context);
					viewHolder.otherSending = (ProgressBar) convertView
							.findViewById(R.id.no_sns_more_progres_other);
					viewHolder.otherSendRes = (ImageView) convertView
							.findViewById(R.id.sns_direct_success_tips_other);

					viewHolder.meLayout = (LinearLayout) convertView
							.findViewById(R.id.onebox_message_bubble_item_right_msg);
					viewHolder.myImage = (ImageView) convertView
							.findViewById(R.id.onebox_message_bubble_item_right_pic);
					viewHolder.meSendRes = (ImageView) convertView
							.findViewById(R.id.sns_direct_success_tips_me);
					viewHolder.meSending = (ProgressBar) convertView
							.findViewById(R.id.no_sns_more_progres_me);
					viewHolder.meMessage = (TextView) convertView
							.findViewById(R.id.onebox_message_bubble_item_right_context);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// Sender 0 is drawn as an incoming bubble and SEND_FROM_ME as an outgoing one. Any
				// other sender value hides both bubbles, but the time header can still show.
				if (0 == directMsg.getSender()) {
					viewHolder.otherLayout.setVisibility(View.VISIBLE);
					viewHolder.meLayout.setVisibility(View.GONE);

					// The picture always comes from otherImageInfo, which was fixed at
					// construction. The message's own user id only decides between that picture
					// and the default icon.
					if (!StringUtil.isNullOrEmpty(directMsg.getUserId())) {
						ImageLoader.getInstance().displayImage(
								viewHolder.otherImage, otherImageInfo,
								listViewAddOn.isSlipping());
					} else {
						viewHolder.otherImage
								.setImageResource(R.drawable.rcs_default_contact_icon);
					}

					if (!StringUtil.isNullOrEmpty(directMsg.getMessage())) {
						viewHolder.otherMessage.setVisibility(View.VISIBLE);
						viewHolder.otherMessage.setText(directMsg.getMessage()
								.trim());
						RalrovikLinkify.addLinks(viewHolder.otherMessage,
								7);
						// The long-press handler is set only when there is text, and it is cleared
						// otherwise, so a recycled row cannot keep a handler bound to the previous
						// message.
						viewHolder.otherLayout
								.setOnLongClickListener(new TextLongClickListener(
										directMsg));
					} else {
						viewHolder.otherMessage.setVisibility(View.GONE);
						viewHolder.otherLayout.setOnLongClickListener(null);
					}

					// Incoming rows never show send progress. Both views are still hidden because
					// the recycled row may last have shown an outgoing message.
					viewHolder.otherSending.setVisibility(View.GONE);
					viewHolder.otherSendRes.setVisibility(View.GONE);

				} else if (DirectMessageSendManager.SEND_FROM_ME == directMsg.getSender()) {
					viewHolder.otherLayout.setVisibility(View.GONE);
					viewHolder.meLayout.setVisibility(View.VISIBLE);

					if (!StringUtil.isNullOrEmpty(directMsg.getUserId())) {
						ImageLoader.getInstance().displayImage(
								viewHolder.myImage, myImageInfo,
								listViewAddOn.isSlipping());
					} else {
						viewHolder.myImage
								.setImageResource(R.drawable.rcs_default_contact_icon);
					}

					if (!StringUtil.isNullOrEmpty(directMsg.getMessage())) {
						viewHolder.meMessage.setVisibility(View.VISIBLE);
						// Unlike incoming text, outgoing text is shown untrimmed.
						viewHolder.meMessage.setText(directMsg.getMessage());
						RalrovikLinkify.addLinks(viewHolder.meMessage,
								7);
						viewHolder.meLayout
								.setOnLongClickListener(new TextLongClickListener(
										directMsg));
					} else {
						viewHolder.meMessage.setVisibility(View.GONE);
						viewHolder.meLayout.setOnLongClickListener(null);
					}

					// SENDING shows the spinner, SEND_FAILED shows the fail icon, and any other
					// state hides both.
					switch (directMsg.getSendType()) {
					case SnsStatusUtils.SENDING:
						viewHolder.meSending.setVisibility(View.VISIBLE);
						viewHolder.meSendRes.setVisibility(View.GONE);
						break;
					case SnsStatusUtils.SEND_FAILED:
						viewHolder.meSending.setVisibility(View.GONE);
						viewHolder.meSendRes.setVisibility(View.VISIBLE);
						viewHolder.meSendRes.setImageResource(R.drawable.send_fail);
						break;
					default:
						viewHolder.meSending.setVisibility(View.GONE);
						viewHolder.meSendRes.setVisibility(View.GONE);
						break;
					}

				} else {
					viewHolder.otherLayout.setVisibility(View.GONE);
					viewHolder.meLayout.setVisibility(View.GONE);
				}

				// The time shows only when there is a send time and the message is not still
				// sending. A resent message therefore has no time header until its state changes.
				if (!StringUtil.isNullOrEmpty(directMsg.getTimeSend())
						&& directMsg.getSendType() != SnsStatusUtils.SENDING) {
					viewHolder.timeLayout.setVisibility(View.VISIBLE);
					viewHolder.timeTxt.setText(SnsStatusUtils.dateChangeStr(
							directMsg.getTimeSend(), true, context));
				} else {
					viewHolder.timeLayout.setVisibility(View.GONE);
				}

				// Each row gets a click listener that does nothing.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		}
		return convertView;
	}
	
	/**
	 * Starts a new thread on every call and returns at once. The database update, made with
	 * SENDING and the failed entry's original send time, may finish after the list has already
	 * changed.
	 */
	private void updateDirMsg(final DiretMsg dirMsg, final String timeSend) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DirectMsgDbHelper.getInstance(RalroVikDroid.getContext())
				.updateMsgStatus(dirMsg, SnsStatusUtils.SENDING, timeSend);

				LogUtil.i(TAG, "----inertDirMsg ok "
						+ dirMsg.getDisplayName() + " message :"
						+ dirMsg.getMessage());
			}
		}).start();
	}

	public List<DiretMsg> getDirectMessageAllList() {
		return snsDirectMessageList;
	}

	/**
	 * pos indexes the stored newest-first list, not a display position. A null list gives getCount
	 * 0, so it returns null as well.
	 */
	public DiretMsg getDirectMessageProfile(int pos) {
		if (pos >= 0 && pos < getCount()) {
			return snsDirectMessageList.get(pos);
		} else {
			return null;
		}
	}

	/**
	 * A null argument becomes an empty list, so later add, insert and clear calls act on a real
	 * list. A non-null list is stored by reference and shared with the caller.
	 */
	public void createDirectMessageAllList(List<DiretMsg> feedsList) {
		if (null == feedsList) {
			snsDirectMessageList = new ArrayList<DiretMsg>();
		} else {
			snsDirectMessageList = feedsList;
		}
	}

	/**
	 * pos is an index into the stored newest-first list, not a display position. A null message is
	 * ignored.
	 */
	public void updateDirectMsg(DiretMsg directMsg, int pos) {
		if (null != directMsg) {
			snsDirectMessageList.set(pos, directMsg);
		}
	}

	/**
	 * Appended items land after the oldest stored message, so they appear above the current first
	 * row.
	 */
	public void addDirectMessageAllList(List<DiretMsg> directList) {
		if (snsDirectMessageList != null) {
			snsDirectMessageList.addAll(directList);
		}
	}

	public void sendDirectMessage(DiretMsg disMsg) {
		if (snsDirectMessageList != null) {
			snsDirectMessageList.add(0, disMsg);
			LogUtil.i(TAG,
					"SnsDirectDetailAdapterhandleMessage :SNS ......sended........");
		}
	}

	/**
	 * Clears the shared list in place, so the caller's list becomes empty too.
	 */
	public void removeAllDirectMessage() {
		if (snsDirectMessageList != null) {
			snsDirectMessageList.clear();
		}
	}

	/**
	 * Uses the android.text ClipboardManager. setText replaces whatever the clipboard held.
	 */
	@SuppressWarnings("deprecation")
	private void copyMessage(String message) {
		ClipboardManager clip = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(message);
		LogUtil.i("sns", "CopyMessage: " + message);
	}
}
