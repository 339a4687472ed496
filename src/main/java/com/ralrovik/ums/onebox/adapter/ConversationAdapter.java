/*
 * Binds a conversation's messages to chat-bubble rows, placing sent messages (sendOrReceive 1) on
 * the right and received ones (2) on the left, with text, animated emoji, attachment, location and
 * vCard variants chosen by message type. getView reuses or inflates a row, stops any emoji thread
 * still tied to that row, fills it through loadViewData, then wires clicks through addListener,
 * which toggles checkboxes instead while delete mode is on. Audio goes through the shared
 * MediaPlayerManager, with prePlayMmsInfo tracking the last clicked clip across rows. Delete
 * selections live in paired message and id lists, and each change is posted to the messages-page
 * handler.
 */
package com.ralrovik.ums.onebox.adapter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.ui.IMProfileActivity;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.contact.ui.AddContactActivity;
import com.ralrovik.ums.contact.ui.ContactInfoActivity;
import com.ralrovik.ums.contact.ui.ContactInfoProfileActivity;
import com.ralrovik.ums.contact.ui.ContactTabActivity;
import com.ralrovik.ums.contact.ui.IMFriendProfileActivity;
import com.ralrovik.ums.contact.ui.SNSFriendProfileActivity;
import com.ralrovik.ums.contact.ui.SettingsActivity;
import com.ralrovik.ums.contact.ui.SnsProfileActivity;
import com.ralrovik.ums.more.setting.utils.ContactUtil;
import com.ralrovik.ums.onebox.logic.MediaPlayerManager;
import com.ralrovik.ums.onebox.logic.MmsImageInfo;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.ConvItemViewModel;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.onebox.utils.EmojiUtil;
import com.ralrovik.ums.onebox.utils.RalrovikLinkify;
import com.ralrovik.ums.onebox.view.MmsMutiPicLayout;
import com.ralrovik.ums.onebox.view.MmsMutiPicLayout.MutiViewHold;
import com.ralrovik.ums.sns.ui.SnsZoomControl;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.AESUitl;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.CalendarUtil;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.IImageCallBack;
import com.ralrovik.ums.utils.image.IImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ImageViewCallBack;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.vdata.card.VCardProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConversationAdapter extends BaseAdapter {

	private static final String TAG = "ConversationAdapter";

	/**
	 * Five minutes in milliseconds, 5 * 60 * 1000 = 300000; consecutive messages further apart
	 * than this get a time header.
	 */
	public static final long FIVE_MIN = 5 * 60 * 1000;

	public static final int GIF_PLAY_TIME = 3;

	/**
	 * True while the list is in multi-select delete mode; it switches row listeners to checkbox
	 * toggling, shows the delete checkboxes and divider lines, and suppresses link detection and
	 * the sent and read status icons.
	 */
	private boolean hasDelete;

	/**
	 * Static, so it is shared by every adapter instance; each animation thread re-reads it on
	 * every frame, so setting it false ends all running emoji animations at their next check,
	 * while starting a new animation sets it true again.
	 */
	private static volatile boolean gifisPlaying;

	/**
	 * Thumbnail edge length for attachment images: 80 dp converted to pixels once, at class load,
	 * from the application context.
	 */
	public static final int IMAGE_LIST_SIZE = ImageUtil.dip2px(
			RalroVikDroid.getContext(), 80);

	/**
	 * Same conversion for map previews, 170 dp.
	 */
	public static final int MAP_IMAGE_LIST_SIZE = ImageUtil.dip2px(
			RalroVikDroid.getContext(), 170);

	/**
	 * Value stored under MAP_KEY on an image view once a map bitmap has been shown; the location
	 * click handler opens a map only when it finds this value.
	 */
	private static final String MAPINFO = "hasMapInfo";

	/**
	 * Placeholder file name for the single download item shown while a message's attachments are
	 * not loaded.
	 */
	private static final String NUKNOW_STRING = "nuknow_file";

	/**
	 * Key for the View.setTag(int, Object) slot that carries MAPINFO.
	 */
	private static final int MAP_KEY = -1213;

	private ConversationActivity context;

	private ListViewAddOn listViewAddOn;

	private CalendarUtil cal;

	/**
	 * Backing list for getCount and getItem, created lazily by getAdapterData.
	 */
	private List<Message> messagesList;

	/**
	 * Lazily created by getAdapterSendingData under a class-level lock.
	 */
	private List<Message> sendingMessagesList;

	/**
	 * Head image for the other party, drawn in the left head slot of every row; set by
	 * setHeadImage.
	 */
	private HeadImageInfo otherImageInfo;

	/**
	 * Head image for the local user, drawn in the right head slot; left null when no account is
	 * found for an IM service other than facebook.im, in which case the right head is not loaded.
	 */
	private HeadImageInfo userImageInfo;

	/**
	 * Messages ticked in delete mode; the checkbox listeners add and remove here and in
	 * deleteMsgIdList together.
	 */
	private List<Message> deleteMsgList;

	private List<String> deleteMsgIdList = new ArrayList<String>();

	/**
	 * Holder of the row most recently bound by getView; showMessageStatus writes some status icons
	 * through this field rather than its parameter, which is the same object during a getView
	 * call.
	 */
	private ConvItemViewModel holder;

	/**
	 * Long-click listener supplied by the activity and attached to text bubbles, attachments and
	 * vCard layouts.
	 */
	private OnLongClickListener listener;

	private UserImAccountInfo userImAccountInfo;
	/**
	 * Messages-page handler fetched from OneboxController in the constructor; receives
	 * delete-count updates (what = 3) and may be replaced through setHandler.
	 */
	private Handler handler;
	/**
	 * Shared player; playVoice and stopVoice also call notifyDataSetChanged so rows redraw their
	 * audio state.
	 */
	private MediaPlayerManager mediaPlayer;

	/**
	 * Last audio attachment the user clicked; its audio state decides whether the next click on it
	 * plays or stops, and it is passed to the attachment layout when rows are built.
	 */
	private MmsImageInfo prePlayMmsInfo = null;

	/**
	 * Emoji animation thread per row view; getView stops and unhooks a recycled row's thread
	 * before binding it to another message so the old thread cannot repaint it.
	 */
	private Map<View, GifPlayRunnable> gifPlayThreads = new HashMap<View, GifPlayRunnable>();

	/**
	 * Cleared alongside gifPlayThreads by clearExpression.
	 */
	private Map<String, Integer> playTimes = new ConcurrentHashMap<String, Integer>();

	/**
	 * Writes the static flag, so it affects animations started by any adapter instance.
	 */
	public void setGifisPlaying(boolean mgifisPlaying) {
		gifisPlaying = mgifisPlaying;
	}

	/**
	 * Resolves the page handler and, when the current conversation has a service type, that
	 * service's account record; the player and list add-on are stored as given.
	 */
	public ConversationAdapter(ConversationActivity content,
			OnLongClickListener listener, ActionHandlerListener actionListener,
			ListViewAddOn listViewAddOn, MediaPlayerManager mediaPlayer) {
		this.context = content;
		this.listener = listener;
		this.handler = OneboxController.getInstance().getHandlerMap().get(OneboxController.MESSAGES_PAGE_HANDLER_KEY);
		this.cal = new CalendarUtil(RalroVikDroid.getContext());
		Conversation conv = OneboxController.getInstance().getConversation();
		if (conv != null) {
			if (conv.getServiceType() != null) {
				userImAccountInfo = ThirdServiceUserAccountDbHelper
						.getInstance(RalroVikDroid.getContext())
						.getThirdAccountInfoByType(conv.getServiceType());
			}
		}
		this.listViewAddOn = listViewAddOn;
		this.mediaPlayer = mediaPlayer;
		// One Toast is built here and reused by each missing-storage warning through setText.
		this.toast = Toast.makeText(RalroVikDroid.getContext(), "", Toast.LENGTH_SHORT);
	}

	/**
	 * Drops the adapter's references to animation threads and play counters; the threads' own
	 * running flags are not changed here.
	 */
	public void clearExpression() {
		gifPlayThreads.clear();
		playTimes.clear();
	}

	@Override
	public int getCount() {
		return getAdapterData().size();
	}

	@Override
	public Message getItem(int position) {
		return getAdapterData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are inflated once and their holder kept in the view tag; the holder field is reassigned
	 * on every call, so helpers later in the same call write to this row. Content is bound before
	 * listeners because addListener needs the attachment child holders that loadViewData returns.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.onebox_message_bubble_item, null);
			holder = new ConvItemViewModel();
			initView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ConvItemViewModel) convertView.getTag();
		}

		final Message msg = getItem(position);
		GifPlayRunnable thread = gifPlayThreads.get(convertView);
		if (thread != null) {
			thread.setRunning(false);
			thread.setTextView(null);
			// Putting null rather than removing keeps the key; the next bind of this view finds
			// null and skips the stop.
			gifPlayThreads.put(convertView, null);
		}
		List<MutiViewHold> childHold = loadViewData(convertView, holder, msg,
				position);

		addListener(holder, convertView, msg, position, childHold);

		return convertView;
	}

	/**
	 * In delete mode every clickable part toggles the row's checkbox; otherwise head images open
	 * profiles, attachments get LayoutOnclickListener, and text bubbles get the shared long-click
	 * listener. Listeners are set or cleared on every bind because the views are recycled across
	 * messages.
	 */
	private void addListener(final ConvItemViewModel holderView,
			final View convertView, final Message message, final int position,
			List<MutiViewHold> childHolds) {
		if (hasDelete) {
			deleteStatusListener(holderView, message, convertView, childHolds);
		} else {
			// The right head is the local user's side: in an IM chat it opens the profile screen
			// for the linked social account, but only when SNSManager reports that account as
			// bound; any other chat, or no current conversation, opens settings. All of these use
			// request code 5.
			holderView.getRightHeadImage().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Conversation conv = OneboxController.getInstance()
									.getConversation();
							if (conv != null) {
							if(conv.getChatType() == ConversationDbHelper.CHAT_TYPE_IM){
								// The two service types checked here open SnsProfileActivity with
								// the network name and IM type; every other IM service goes to
								// IMProfileActivity keyed by the service type string.
								if (conv.getServiceType().equals("facebook.im")) {
									boolean flag = SNSManager.getInstence().checkIsBingSNS("facebook");
									if(flag){
										Intent intent = new Intent(context,
												SnsProfileActivity.class);
										intent.putExtra("sns_type", "facebook");
										intent.putExtra("is_im_profile", "facebook.im");
										context.startActivityForResult(intent, 5);
									}
									
									
								} else if (conv.getServiceType().equals("odnoklassniki.im")) {
									boolean flag = SNSManager.getInstence().checkIsBingSNS("odnoklassniki");
									if(flag){
										Intent intent = new Intent(context,
												SnsProfileActivity.class);
										intent.putExtra("sns_type",
												"odnoklassniki");
										intent.putExtra("is_im_profile", "odnoklassniki.im");
										context.startActivityForResult(intent, 5);
									}
								} else {
									boolean flag = SNSManager.getInstence().checkIsBingSNS(conv.getServiceType());
									if(flag){
										Intent intent = new Intent(context,
												IMProfileActivity.class);
										intent.putExtra("sns_type", conv.getServiceType());
										context.startActivityForResult(intent, 5);
									}
								}
							}else{
									Intent intent = new Intent(
		                            context, SettingsActivity.class);
							        intent.putExtra("ConversationPageTag", true);
							        context.startActivityForResult(intent, 5);
								}
							}else{
								Intent intent = new Intent(
	                            context, SettingsActivity.class);
						        intent.putExtra("ConversationPageTag", true);
						        context.startActivityForResult(intent, 5);
							}

						}
					});

			// The left head is the other party; what opens depends on the conversation's chat
			// type.
			holderView.getHeadImage().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Conversation conv = OneboxController.getInstance()
									.getConversation();
							if (conv != null) {
								boolean isExist = false;
								switch (conv.getChatType()) {
								// Chat type 2 resolves the contact by phone number; -1 means no
								// match, so the add-contact dialog is offered with the sender as
								// its data. A match is first written back into the conversation
								// table and the main list refreshed before the profile opens.
								case 2:
									long contactId = ContactUtil.getInstance()
											.getContactIdByPhoneNumber(
													conv.getNumber());
									if (contactId == -1) {
										showAddDialog(message.getMsgUser())
												.create().show();
									} else {
										OneboxController
												.getInstance()
												.addContactUpdateConTableData(
														Long.toString(contactId));
										OneboxController.getInstance()
												.updateOneboxMainData();
										intent = new Intent(
												context,
												ContactInfoProfileActivity.class);
										intent.putExtra(
												"fromChatList",
												true);
										intent.putExtra(
												"peopleId",
												contactId);
										context.startActivity(intent);
									}
									break;
								case 1:

									// Chat type 1 opens a friend profile only if the jid is still
									// a stored friend, choosing the profile screen by service
									// type.
									isExist = ThirdServiceFriendDbHelper
											.getInstance(
													RalroVikDroid.getContext())
											.hasExistFriend(conv.getJid());
									if (isExist) {

										intent.putExtra(
												"fromChat",
												true);
										if ("facebook.im".equals(conv
												.getServiceType())) {
											intent.setClass(context,
													SNSFriendProfileActivity.class);
											intent.putExtra(
													"sns_type",
													"facebook");
											intent.putExtra(
													"user_id",
													conv.getJid());
											intent.putExtra(
													"is_im_profile",
													"facebook.im");
										} else if ("odnoklassniki.im"
												.equals(conv.getServiceType())) {
											intent.setClass(context,
													SNSFriendProfileActivity.class);
											intent.putExtra(
													"sns_type",
													"odnoklassniki");
											intent.putExtra(
													"user_id",
													conv.getJid());
											intent.putExtra(
													"is_im_profile",
													"odnoklassniki.im");
										} else if (SNSManager.IM_SET
												.contains(conv.getServiceType())) {
											intent.setClass(context,
													IMFriendProfileActivity.class);
											intent.putExtra(
													"im_type",
													conv.getServiceType());
											intent.putExtra(
													"jid",
													conv.getJid());
										}
										context.startActivity(intent);
									}
									break;
								case 3:
								case 4:
									// Chat types 3 and 4 use the stored contact id; -1 makes the
									// click do nothing. A contact id that no longer exists in the
									// contact database is unlinked from the conversation, the main
									// list refreshed, and the add dialog shown.
									if (conv.getContactId() != -1) {
										isExist = ContactDbHelper
												.getInstance(
														RalroVikDroid
																.getContext())
												.isExistContactById(
														conv.getContactId());
										if (isExist) {
											intent.putExtra(
													"fromChat",
													true);
											intent.putExtra(
													"peopleId",
													conv.getContactId());

											intent.setClass(context,
													ContactInfoProfileActivity.class);
											context.startActivityForResult(
													intent, 15);
										} else {
											OneboxController
													.getInstance()
													.deleteContactUpdateConTableData(
															Long.toString(conv
																	.getContactId()));
											OneboxController.getInstance()
													.updateOneboxMainData();
											showAddDialog(message.getMsgUser())
													.create().show();
										}
									}
									break;
								default:
									break;
								}
							}

						}
					});

			// childHolds is null for text rows and vCard rows, so only attachment rows reach this
			// block. Each child view gets the row position as its id and its attachment as its tag
			// before the shared long-click listener is attached. The loop reads mmsInfos by child
			// index, so it relies on the attachment list being at least as long as the child list.
			if (childHolds != null) {
				int size = childHolds.size();
				List<MmsImageInfo> mmsInfos = message.toMmsImageInfo();

				if (mmsInfos != null) {
					for (int i = 0; i < size; i++) {
						MmsImageInfo mmsInfo = mmsInfos.get(i);
						String snsType = mmsInfo.getSnsType();
						// Audio and other runnable file types use the voice layout: audio gets
						// play and long-click handling, the rest have all child listeners cleared.
						// Images, video, text and non-runnable files are handled on the picture
						// view and its caption.
						if (!"image".equals(snsType) && !"video".equals(snsType)
								&& !"text".equals(snsType)
								&& FileUtil.isRunType(snsType)) {
							if ("audio".equals(snsType)) {
								childHolds.get(i).vmsLayout.setId(position);
								childHolds.get(i).vmsLayout.setTag(mmsInfo);
								childHolds.get(i).vmsLayout
										.setOnLongClickListener(listener);
								childHolds
										.get(i)
										.vmsLayout
										.setOnClickListener(
												new LayoutOnclickListener(
														message, position,
														mmsInfo));
								childHolds.get(i).contextTxt
										.setOnClickListener(null);
								childHolds.get(i)
										.contextTxt
										.setOnLongClickListener(null);
							} else {
								clearChildViewOnclick(childHolds.get(i));
							}
						} else {
							childHolds.get(i).mmsImg.setId(position);
							childHolds.get(i).mmsImg.setTag(mmsInfo);
							childHolds.get(i).mmsImg
									.setOnLongClickListener(listener);
							childHolds
									.get(i)
									.mmsImg
									.setOnClickListener(
											new LayoutOnclickListener(message,
													position, mmsInfo));
							childHolds.get(i).contextTxt
									.setOnClickListener(null);
							childHolds.get(i).contextTxt.setId(position);
							childHolds.get(i).contextTxt.setTag(mmsInfo);
							childHolds.get(i).contextTxt
									.setOnLongClickListener(listener);
						}
					}
					holderView.getGlobalLayout().setOnClickListener(null);
				} else {

					// With no attachment list, a loaded message with exactly one child gets a text
					// listener carrying no attachment info; any other case, such as the download
					// placeholder, has its child listeners cleared.
					if (message.getLoadAtraFlag() == 0 && size == 1) {
						childHolds.get(0).contextTxt.setId(position);
						childHolds.get(0).contextTxt.setTag(null);
						childHolds.get(0).contextTxt
								.setOnLongClickListener(listener);
						childHolds
								.get(0)
								.contextTxt
								.setOnClickListener(
										new LayoutOnclickListener(message,
												position, null));
						holderView.getGlobalLayout().setOnClickListener(null);
					} else {
						for (int i = 0; i < size; i++) {
							clearChildViewOnclick(childHolds.get(i));
						}
						holderView.getGlobalLayout().setOnClickListener(null);
					}
				}
			}

			// vCard rows (type 12) get their layout listeners here, since showVcardData returns no
			// child holders; the side follows sendOrReceive. Without an attachment list both
			// listeners on that side are removed so a recycled layout keeps none from an earlier
			// message.
			if (message.getType() == 12) {
				List<MmsImageInfo> mmsInfos = message.toMmsImageInfo();
				if (mmsInfos != null) {
					int size = mmsInfos.size();
					for (int i = 0; i < size; i++) {
						MmsImageInfo mmsInfo = mmsInfos.get(i);
						if ("vcf".equals(mmsInfo.getSnsType())) {
							switch (message.getSendOrReceive()) {
							case 1:
								holderView.getRightVcardLayout().setId(position);
								holderView.getRightVcardLayout().setTag(mmsInfo);
								holderView.getRightVcardLayout()
										.setOnLongClickListener(listener);
								holderView
										.getRightVcardLayout()
										.setOnClickListener(
												new LayoutOnclickListener(
														message, position,
														mmsInfo));
								break;
							case 2:
								holderView.getLeftVcardLayout().setId(position);
								holderView.getLeftVcardLayout().setTag(mmsInfo);
								holderView.getLeftVcardLayout()
										.setOnLongClickListener(listener);
								holderView
										.getLeftVcardLayout()
										.setOnClickListener(
												new LayoutOnclickListener(
														message, position,
														mmsInfo));
								break;
							}
						}
					}
				} else {
					switch (message.getSendOrReceive()) {
					case 1:
						holderView.getRightVcardLayout()
								.setOnLongClickListener(null);
						holderView.getRightVcardLayout()
								.setOnClickListener(null);
						break;
					case 2:
						holderView.getLeftVcardLayout().setOnLongClickListener(
								null);
						holderView.getLeftVcardLayout().setOnClickListener(null);
						break;
					}
				}
			} else if (message.getType() == 13) {
				switch (message.getSendOrReceive()) {
				case 1:
					holderView.getRightDynamicText().setId(position);
					holderView.getRightDynamicText().setOnLongClickListener(
							listener);
					break;
				case 2:
					holderView.getLeftDynamicText().setId(position);
					holderView.getLeftDynamicText().setOnLongClickListener(
							listener);
					break;
				}
			}

			// The main text bubble of the row's side always gets the long-click listener, with the
			// row position as its id.
			switch (message.getSendOrReceive()) {
			case 1:
				holderView.getRightContextTxt().setId(position);
				holderView.getRightContextTxt().setOnLongClickListener(listener);
				break;
			case 2:
				holderView.getLeftContextTxt().setId(position);
				holderView.getLeftContextTxt().setOnLongClickListener(listener);
				break;
			}
		}
	}

	/**
	 * Clears every click and long-click on one attachment child so a recycled child does not act
	 * on an earlier message.
	 */
	private void clearChildViewOnclick(MutiViewHold child) {
		if (child != null) {
			child.mmsImg.setOnLongClickListener(null);
			child.mmsImg.setOnClickListener(null);
			child.vmsLayout.setOnClickListener(null);
			child.vmsLayout.setOnLongClickListener(null);
			child.contextTxt.setOnClickListener(null);
			child.contextTxt.setOnLongClickListener(null);
		}
	}

	/**
	 * Pauses rather than releasing the player, then refreshes rows so bubbles reflect the new
	 * audio state.
	 */
	private void stopVoice() {
		LogUtil.e(TAG, "----播放完成----");
		mediaPlayer.pause();
		notifyDataSetChanged();
	}

	/**
	 * A null path is ignored without refreshing.
	 */
	private void playVoice(String filePath) {
		if (filePath != null) {
			LogUtil.e(TAG, "----开始播放----");
			mediaPlayer.playByPath(filePath);
			notifyDataSetChanged();
		}
	}

	/**
	 * Click handler for attachment, location and vCard content; it keeps the message and the
	 * attachment it was built for and dispatches on message type 3 or 4, 6, and 12. Types 3 and 4
	 * with no attachment do nothing.
	 */
	private class LayoutOnclickListener implements OnClickListener {
		private Message message;

		private MmsImageInfo mmsInfo;

		private ImageView onclickImage;

		private boolean isCurrentView;

		@Override
		public void onClick(View view) {

			if (this.message.getType() == 3
					|| this.message.getType() == 4) {

				if (mmsInfo != null) {
					if ("image".equals(mmsInfo.getSnsType())) {
						Intent i = new Intent(context, SnsZoomControl.class);
						i.putExtra("photoString", mmsInfo.toActivity());
						context.startActivity(i);
					} else if ("audio".equals(mmsInfo.getSnsType())) {
						// Audio, video and text all require mounted external storage; otherwise
						// they show the no-SD-card toast and stop.
						String path = Environment
								.getExternalStorageState();
						if (!path.equals(Environment.MEDIA_MOUNTED) && toast != null) {
							toast.setText(RalroVikDroid
									.getContext().getString(R.string.sns_no_sd_card));
							toast.show();
						} else {
							String audioPath = mmsInfo.getFileName();
							// A file name with no dot is taken as an encrypted file and replaced
							// with the path AESUitl.decryptFile returns.
							if (audioPath != null && !audioPath.contains(".")) {
								audioPath = AESUitl.decryptFile(
										AESUitl.key, audioPath);
							}

							// When a different clip (other user id or file name) was last clicked
							// and is still playing, it is toggled to stopped first; the path
							// passed there is unused because only the stop branch runs. The
							// clicked clip then becomes prePlayMmsInfo and is toggled, so clicking
							// the same clip twice plays it and then stops it.
							if (prePlayMmsInfo != null) {
								if (!prePlayMmsInfo.getUserId().equals(
										mmsInfo.getUserId())
										|| !prePlayMmsInfo.getFileName().equals(
												mmsInfo.getFileName())) {
									LogUtil.i(TAG,
											"click another audio.......");
									// 22: playing, 23: stopped
									if (22 == prePlayMmsInfo
											.getAudioState()) {
										LogUtil.i(
												TAG,
												"set the last to stop id=="
														+ prePlayMmsInfo.getFileName());
										this.actionVoice(audioPath,
												prePlayMmsInfo);
									}
									prePlayMmsInfo = mmsInfo;
								}
							} else {
								prePlayMmsInfo = mmsInfo;
							}
							LogUtil.i(TAG, "play a audio id=="
									+ prePlayMmsInfo.getFileName());
							this.actionVoice(audioPath,
									prePlayMmsInfo);

							// The completion listener is reinstalled after each click and marks
							// whichever clip is prePlayMmsInfo at completion time as stopped.
							mediaPlayer
									.getMediaPlayer()
									.setOnCompletionListener(
											new MediaPlayer.OnCompletionListener() {

												@Override
												public void onCompletion(
														MediaPlayer mp) {
													prePlayMmsInfo
															.setAudioState(23);
													stopVoice();
													LogUtil.i(
															TAG,
															"onCompletion stop : "
																	+ prePlayMmsInfo.getFileName());
												}
											});
						}
					} else if ("video".equals(mmsInfo.getSnsType())) {
						String path = Environment
								.getExternalStorageState();
						if (!path.equals(Environment.MEDIA_MOUNTED) && toast != null) {
							toast.setText(RalroVikDroid
									.getContext().getString(R.string.sns_no_sd_card));
							toast.show();
						} else {
							// Video is handed to any viewer for its MIME type; if starting that
							// throws, the same intent is retried with the wildcard type, and a
							// failure there is not caught.
							String path2 = mmsInfo.getFileName();
							if (path2 != null && !path2.contains(".")) {
								path2 = AESUitl.decryptFile(AESUitl.key, path2);
							}
							LogUtil.i(TAG, "视频:" + mmsInfo.getFileName());
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							File f = new File(path2);
							String type = FileUtil.getMIMEType(f);
							intent.setDataAndType(Uri.fromFile(f), type);
							try {
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								intent.setDataAndType(Uri.fromFile(f), "*/*");
								context.startActivity(intent);
							}
						}
					} else if ("text".equals(mmsInfo.getSnsType())) {

						String path = Environment
								.getExternalStorageState();
						if (!path.equals(Environment.MEDIA_MOUNTED) && toast != null) {
							toast.setText(RalroVikDroid
									.getContext().getString(R.string.sns_no_sd_card));
							toast.show();
						} else {
							// Text attachments open as text/plain without decryption, with the
							// same wildcard retry.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							String path2 = mmsInfo.getFileName();
							File f = new File(path2);
							intent.setDataAndType(android.net.Uri.fromFile(f),
									"text/plain");
							try {
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								intent.setDataAndType(Uri.fromFile(f), "*/*");
								context.startActivity(intent);
							}
						}
					} else {

						// Remaining types open only when FileUtil.isRunType is false; here the
						// name is always passed through decryptFile, with or without a dot.
						// Runnable types do nothing on click.
						if (!FileUtil.isRunType(mmsInfo.getSnsType())) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							String path2 = mmsInfo.getFileName();
							path2 = AESUitl.decryptFile(AESUitl.key, path2);
							File f = new File(path2);
							String fileType = FileUtil.getMIMEType(f);
							intent.setDataAndType(android.net.Uri.fromFile(f),
									fileType);
							try {
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								intent.setDataAndType(Uri.fromFile(f), "*/*");
								context.startActivity(intent);
							}
						}
					}
				}

			} else if (this.message.getType() == 6) {

				// The only constructor sets isCurrentView true, so the clicked view itself is used
				// and must be an ImageView.
				if (isCurrentView) {
					onclickImage = (ImageView) view;
				}
				if (onclickImage != null) {
					String hasMapInfo = (String) onclickImage.getTag(MAP_KEY);
					LogUtil.i(TAG, "SHOW_LOCAL_TYPE " + hasMapInfo);
					// Only a preview that has finished loading carries MAPINFO, so clicks on a
					// placeholder image do nothing.
					if (!StringUtil.isNullOrEmpty(hasMapInfo)
							&& MAPINFO.equals(hasMapInfo)) {
						String msg = message.getMsg();
						double lo = 0.0;
						double la = 0.0;
						String desc = null;
						// location text is "longitude;latitude[;description]"
						if (!StringUtil.isNullOrEmpty(msg)) {
							// Example: "30.5;50.4;Park" gives lo 30.5, la 50.4 and desc "Park";
							// any other field count leaves both coordinates at 0.0. The URL helper
							// takes latitude first. A non-numeric field makes parseDouble throw.
							String[] msgAry = msg.split(";");
							if (msgAry.length == 2) {
								lo = Double.parseDouble(msgAry[0]);
								la = Double.parseDouble(msgAry[1]);
							} else if (msgAry.length == 3) {
								lo = Double.parseDouble(msgAry[0]);
								la = Double.parseDouble(msgAry[1]);
								desc = msgAry[2];
							}
						}
						String showUri = SnsStatusUtils.getToGoogleMapUrlByLoLa(
								la, lo, desc);
						if (!StringUtil.isNullOrEmpty(showUri)) {
							Uri uri = Uri.parse(showUri);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							it.addFlags(0);
							// The explicit map component is tried first; if that activity is
							// missing, an implicit view intent for the same URI is started
							// instead.
							it.setClassName("com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							try {
								context.startActivity(it);
							} catch (ActivityNotFoundException e) {
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(i);
								e.printStackTrace();
							}
						}
					}
				}

			} else if (this.message.getType() == 12) {

				String vcfFileName = null;
				ContactBean contact = null;
				if (mmsInfo != null) {
					if ("vcf".equals(mmsInfo.getSnsType())) {
						// attaPath holds several paths joined by ';'; only entries containing '/'
						// are examined and the first .vcf match wins. A last segment with a dot is
						// matched on its own suffix; one without a dot is Base64-decoded only to
						// test the suffix, and on a match the whole entry is decrypted and that
						// path used.
						String files = message.getAttaPath();
						String[] fileArray = files.split(";");
						for (int i = 0; i < fileArray.length; i++) {

							if (fileArray[i].contains("/")) {
								int endIndex = fileArray[i].lastIndexOf("/") + 1;
								String destStr = fileArray[i]
										.substring(endIndex);
								if (!destStr.contains(".")) {
									// encrypted attachments carry a Base64-encoded file name
									String decodedStr = new String(Base64Util.decode(destStr));
									String decodedFileName = fileArray[i].substring(0, endIndex) + decodedStr;
									if (decodedFileName.endsWith(".vcf")) {
										String key = AESUitl.decryptFile(
												AESUitl.key, fileArray[i]);
										vcfFileName = key;
										break;
									}
								} else {
									String key = fileArray[i];
									if (key.endsWith(".vcf")) {
										vcfFileName = key;
										break;
									}
								}
							}
						}

						// The file is read as text and parsed; a parse exception is printed and
						// leaves contact null, so nothing opens.
						if (vcfFileName != null) {
							String vcard = FileUtil.fileToStr(vcfFileName);
							if (vcard != null) {
								try {
									VCardProcessor vcp = new VCardProcessor();
									contact = vcp.parseVcard(vcard);
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (contact != null) {
									Intent i = new Intent(context,
											ContactInfoActivity.class);
									i.putExtra(
											"contactInfo",
											contact);
									context.startActivity(i);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * pos is not stored; isCurrentView is set true here for every instance.
		 */
		LayoutOnclickListener(Message message, int pos, MmsImageInfo mmsInfo) {
			this.message = message;
			this.isCurrentView = true;
			this.mmsInfo = mmsInfo;
		}

		/**
		 * Toggles one clip: a stopped clip (23) becomes playing and starts the file, any other
		 * state becomes stopped and pauses the player.
		 */
		private void actionVoice(String filePath, MmsImageInfo playInfo) {
			if (23 == playInfo.getAudioState()) {
				playInfo.setAudioState(22);
				playVoice(filePath);
			} else {
				playInfo.setAudioState(23);
				stopVoice();
			}
		}
	}

	/**
	 * Tapping an animated emoji resets its play count to 0; the refresh rebinds the row, and since
	 * the count is then below 3 a new animation thread starts if the list is not flinging.
	 */
	class GifOnClickListener implements OnClickListener {
		private Message message;

		GifOnClickListener(Message message) {
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			message.setPlayTime(0);
			notifyDataSetChanged();
		}

	}

	/**
	 * Created in the constructor.
	 */
	private Toast toast;

	/**
	 * The builder is returned unshown; callers create and show it. The first item opens the
	 * new-contact form prefilled with data (request 15), the second opens contact selection for
	 * sending a vCard (REQUEST_VCARD); either way the dialog is then cancelled.
	 */
	public AlertDialog.Builder showAddDialog(final String data) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.add_contact);
		String[] items = new String[] {
				RalroVikDroid.getContext().getString(
						R.string.friend_option_creat),
				RalroVikDroid.getContext().getString(R.string.cab_choose_exist) };
		alert.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					final Intent intent = new Intent(context,
							AddContactActivity.class);
					intent.putExtra("data", data);
					context.startActivityForResult(intent, 15);

				} else if (1 == which) {
					Intent intent = new Intent();
					intent.putExtra("isSendVcardIntent",
							true);
					intent.setClass(context, ContactTabActivity.class);
					context.startActivityForResult(intent, ConversationActivity.REQUEST_VCARD);
				}
				dialog.cancel();

			}
		});
		return alert;
	}

	/**
	 * Looks up each child view of a freshly inflated row once and stores it in the holder, which
	 * getView then keeps in the row's tag.
	 */
	private void initView(ConvItemViewModel holderView, View view) {
		holderView.setGlobalLayout((LinearLayout) view
				.findViewById(R.id.onebox_message_bubble_item_bg));
		holderView.setLeftMsgLayout((LinearLayout) view
				.findViewById(R.id.onebox_message_bubble_item_left_msg));
		holderView.setHeadImage((ImageView) view
				.findViewById(R.id.onebox_message_bubble_item_left_pic));
		holderView.setLeftDelBut((CheckBox) view
				.findViewById(R.id.onebox_message_bubble_item_left_edit_btn));

		holderView.setLeftMutiLayout((MmsMutiPicLayout) view
				.findViewById(R.id.onebox_message_outer_left));

		holderView.setLeftContextTxt((TextView) view
				.findViewById(R.id.onebox_message_bubble_item_left_context));
		holderView.setLeftAttachmentLayout((LinearLayout) view
				.findViewById(R.id.onebox_message_left_layout));

		holderView.setLeftVcardLayout((LinearLayout) view
				.findViewById(R.id.left_vcard_view_lay));
		holderView.setLeftVcardImg((ImageView) view
				.findViewById(R.id.left_vcard_head_imgview));
		holderView.setLeftVcardNameTxt((TextView) view
				.findViewById(R.id.left_vcard_name_text));
		holderView.setLeftSmsTxt((TextView) view
				.findViewById(R.id.left_vcard_sms_content));
		/**
		 * 右边显示
		 */
		holderView.setRightMsgLayout((RelativeLayout) view
				.findViewById(R.id.onebox_message_bubble_item_right_msg));
		holderView.setRightHeadImage((ImageView) view
				.findViewById(R.id.onebox_message_bubble_item_right_pic));
		holderView.setRightDelBut((CheckBox) view
				.findViewById(R.id.onebox_message_bubble_item_right_edit_btn));
		holderView.setRightMutiLayout((MmsMutiPicLayout) view
				.findViewById(R.id.onebox_message_outer_right));
		holderView.setRightContextTxt((TextView) view
				.findViewById(R.id.onebox_message_bubble_item_right_context));
		holderView.setRightAttachmentLayout((LinearLayout) view
				.findViewById(R.id.onebox_message_right_layout));

		holderView.setRightVcardLayout((LinearLayout) view
				.findViewById(R.id.right_vcard_view_lay));
		holderView.setRightVcardImg((ImageView) view
				.findViewById(R.id.right_vcard_head_imgview));
		holderView.setRightVcardNameTxt((TextView) view
				.findViewById(R.id.right_vcard_name_text));

		holderView.setShowTimeLay((LinearLayout) view
				.findViewById(R.id.im_chat_word_item_lay));
		holderView.setTimeTxt((TextView) view
				.findViewById(R.id.onebox_message_bubble_time));
		holderView.setTimingTxtView((TextView) view
				.findViewById(R.id.onebox_msg_timing_show_time));

		holderView.setSendStatusImg((ImageView) view
				.findViewById(R.id.msg_status_img));
		holderView.setSendStatusBar((ProgressBar) view
				.findViewById(R.id.msg_status_bar));

		holderView.setLeftMsgServiceTypeImg((ImageView) view
				.findViewById(R.id.left_msg_service_type_img));
		holderView.setRightMsgServiceTypeImg((ImageView) view
				.findViewById(R.id.right_msg_service_type_img));

		holderView.setTimeLineImageView((ImageView) view
				.findViewById(R.id.onebox_chat_time_line));
		holderView.setBottomLineImageView((ImageView) view
				.findViewById(R.id.onebox_chat_bottom_line));
		holderView.setLeftDynamicText((TextView) view
				.findViewById(R.id.dynamic_left));
		holderView.setRightDynamicText((TextView) view
				.findViewById(R.id.dynamic_right));
	}

	/**
	 * Must run before rows are bound for head images to appear, since loadViewData only draws
	 * non-null infos. The other party's image comes from the current conversation, or an empty
	 * info when there is none.
	 */
	public void setHeadImage() {
		
		if(OneboxController.getInstance().getConversation() != null){
			otherImageInfo = OneboxController.getInstance().getConversation()
					.toHeadImageInfo();
		}else{
			otherImageInfo = new HeadImageInfo();
		}

		Conversation conv = OneboxController.getInstance().getConversation();
		if (conv != null) {
			// For IM chats the linked account for the service decides the local user's image. With
			// no account, only facebook.im falls back to the user id AASManager holds; other
			// services get null and no right head. With an account its IM id is used, mapping
			// facebook.im to the plain network name. Both use a 45 dp square decorator.
			if (conv.getChatType() == ConversationDbHelper.CHAT_TYPE_IM) {
				if (conv.getServiceType() != null) {
					userImAccountInfo = ThirdServiceUserAccountDbHelper
							.getInstance(RalroVikDroid.getContext())
							.queryImAccountByType(conv.getServiceType());
				}

				String serviceType = conv.getServiceType();
				if (userImAccountInfo == null
						|| StringUtil.isNullOrEmpty(userImAccountInfo
								.getImAccount())) {
					if (serviceType.equals("facebook.im")) {
						String userId = AASManager.getInstence()
								.getFacebookUserId();
						userImageInfo = new HeadImageInfo(userId, "facebook");
						int photoSize = ImageUtil.dip2px(RalroVikDroid.getContext(),45);
						userImageInfo.setDecorator(new ImageDecorator(photoSize, photoSize,
								5));

					} else {
						userImageInfo = null;
					}
				} else {
					String account = userImAccountInfo.getImAccount();

					if (serviceType.equals("facebook.im")) {
						serviceType = "facebook";
					}
					userImageInfo = new HeadImageInfo(account, serviceType);
					int photoSize = ImageUtil.dip2px(RalroVikDroid.getContext(),
							45);
					userImageInfo.setDecorator(new ImageDecorator(photoSize,
							photoSize, 5));
				}
			} else {
				// Non-IM chats, and the case of no conversation, show the app user's own profile
				// image under the "ums" type.
				showMyProfile(holder, "ums");
			}
		} else {
			showMyProfile(holder, "ums");
		}
	}

	/**
	 * Builds the local user's head from the account id AASManager holds, with the same 45 dp
	 * decorator as above.
	 */
	private void showMyProfile(ConvItemViewModel holderView, String imType) {
		userImageInfo = new HeadImageInfo(AASManager.getInstence()
				.getUserInfo().getUserid(), imType);
		int photoSize = ImageUtil.dip2px(RalroVikDroid.getContext(), 45);
		userImageInfo.setDecorator(new ImageDecorator(photoSize, photoSize, 5));
	}

	/**
	 * A Thread that plays the first animated emoji of a text: it builds a fresh span off the UI
	 * thread, posts it to the text view, then steps frames every 400 ms and posts invalidations.
	 * When it ends it restores the message's static face builder.
	 */
	class GifPlayRunnable extends Thread {

		private TextView textView;
		private volatile boolean isRunning;
		private int mFrame = 0;
		private String text;
		private SpannableStringBuilder stringBuilder;
		private Message message;
		private int playCount;

		public void setTextView(TextView textView) {
			this.textView = textView;
		}

		public void setRunning(boolean isRunningValue) {
			this.isRunning = isRunningValue;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setMessage(Message message) {
			this.message = message;
			this.stringBuilder = message.getFaceBuilder();
		}

		public void setPlayCount(int playCount) {
			this.playCount = playCount;
		}

		/**
		 * Each completed cycle increments playCount and stores it on the message, so a rebound row
		 * resumes the count instead of restarting. Example: a 4-frame animation starting from
		 * count 1 runs two cycles of about 1.6 s each and stops when the count reaches 3. The loop
		 * also ends when the static flag or this thread's flag goes false, the list starts
		 * flinging, or no drawable was found.
		 */
		@Override
		public void run() {
			final SpannableStringBuilder builder = new SpannableStringBuilder();
			List<AnimationDrawable> animationDrawables = EmojiUtil
					.convertDynamicToSpan(text, builder,
							RalroVikDroid.getContext());
			AnimationDrawable animationDrawable = null;
			if (animationDrawables != null && animationDrawables.size() > 0) {
				animationDrawable = animationDrawables.get(0);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// getView nulls textView when the row is recycled, so posts from a stale
						// thread are skipped.
						if (textView != null) {
							textView.setText(builder);
						}
					}
				});
			}
			int frameCount = 0;

			while (gifisPlaying && isRunning && !listViewAddOn.isSlipping()
					&& animationDrawable != null) {
				if (frameCount == 0) {
					frameCount = animationDrawable.getNumberOfFrames();
				}
				animationDrawable.selectDrawable(mFrame);
				if (textView != null) {
					textView.postInvalidate();
				}

				// mFrame wraps to 0 at the end of each cycle; frameCount is read once, on the
				// first pass.
				if (mFrame < frameCount - 1) {
					mFrame++;
				} else {
					mFrame = 0;
					playCount++;
					message.setPlayTime(playCount);
					if (playCount >= 3) {
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					}
				}
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (textView != null) {
						textView.setText(stringBuilder);
					}
				}
			});

		}

	}

	/**
	 * Dispatches on message type: 3, 4, 6 and 12 go through the attachment path and return child
	 * holders; 0, 1, 2 and 13 go through the text path and return null; other types bind no
	 * content. Status, delete-mode lines, head images and the time header are then applied to
	 * every row.
	 */
	private List<MutiViewHold> loadViewData(View convertView,
			final ConvItemViewModel holderView, final Message message,
			final int position) {
		List<MutiViewHold> childHold = null;
		int type = message.getType();
		switch (type) {

		case 3:
		case 4:
		case 6:
		case 12:
			childHold = showMmsData(holderView, message, position);
			break;
		case 0:
		case 1:
		case 2:
		case 13:
			showImOrSmsData(convertView, holderView, message);
			break;
		}

		showMessageStatus(holderView, message, true, childHold);
		/**
		 * delete buts
		 */
		if (hasDelete) {
			holderView.getTimeLineImageView().setVisibility(View.VISIBLE);
			holderView.getBottomLineImageView().setVisibility(View.VISIBLE);
		} else {
			holderView.getTimeLineImageView().setVisibility(View.GONE);
			holderView.getBottomLineImageView().setVisibility(View.GONE);

		}
		/**
		 * contact head img
		 */
		if (otherImageInfo != null) {
			// The other party's image load passes the fling state to the loader; the local user's
			// load does not.
			ImageLoader.getInstance().displayImage(holderView.getHeadImage(),
					otherImageInfo, listViewAddOn.isSlipping());
		}

		if (userImageInfo != null) {
			ImageLoader.getInstance().displayImage(
					holderView.getRightHeadImage(), userImageInfo);
		}

		showTimeLine(holderView, position);
		return childHold;
	}

	/**
	 * Shows a time header above the first row, and above any row more than FIVE_MIN after the
	 * previous one by service date. Example: previous 10:00:00, this 10:06:00 gives 360000 ms >
	 * 300000, so it is shown; exactly five minutes apart is hidden. A missing date on either row
	 * hides it, and an empty list changes nothing.
	 */
	private void showTimeLine(final ConvItemViewModel holderView, int position) {
		if (!getAdapterData().isEmpty()) {
			Date endDate = getAdapterData().get(position).getServiceDate();
			if (endDate != null) {
				if (position == 0) {
					holderView.getShowTimeLay().setVisibility(View.VISIBLE);
					holderView.getTimeTxt().setVisibility(View.VISIBLE);

					holderView.getTimeTxt().setText(
							SnsStatusUtils.dateChangeStr(endDate, RalroVikDroid.getContext()));
				} else {
					long startT = 0;

					long endT = endDate.getTime();
					Date startDate = getAdapterData().get(position - 1)
							.getServiceDate();
					if (startDate != null) {
						startT = startDate.getTime();
						if (endT - startT > FIVE_MIN) {
							holderView.getShowTimeLay().setVisibility(
									View.VISIBLE);
							holderView.getTimeTxt().setVisibility(View.VISIBLE);
							holderView.getTimeTxt().setText(
									SnsStatusUtils.dateChangeStr(endDate, RalroVikDroid.getContext()));
						} else {
							holderView.getShowTimeLay()
									.setVisibility(View.GONE);
							holderView.getTimeTxt().setVisibility(View.GONE);
						}
					} else {
						holderView.getShowTimeLay().setVisibility(View.GONE);
						holderView.getTimeTxt().setVisibility(View.GONE);
					}
				}
			} else {
				holderView.getShowTimeLay().setVisibility(View.GONE);
				holderView.getTimeTxt().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills a received message's bubble. A message without an id shows empty text. Animated emoji
	 * (type 13) put the face builder into the dynamic view and start a thread only while the list
	 * is not flinging and the play count is below 3, registering it under the row so getView can
	 * stop it. Otherwise the face builder is preferred over the raw text.
	 */
	private void setViewText(Message message, final View convertView,
			final SpannableStringBuilder builder, TextView txtView,
			String text, int type, String serviceType, String messageid,
			final TextView dynamicTextView) {
		txtView.setVisibility(View.VISIBLE);
		if (!StringUtil.isNullOrEmpty(messageid)) {
			if (message.getType() == 13) {
				dynamicTextView.setText(builder);

				dynamicTextView.setOnClickListener(new GifOnClickListener(
						message));
				if (!listViewAddOn.isSlipping()) {
					int time = message.getPlayTime();
					if (time < 3) {
						GifPlayRunnable playThread = new GifPlayRunnable();
						playThread.setMessage(message);
						playThread.setTextView(dynamicTextView);
						playThread.setRunning(true);
						playThread.setText(text);
						playThread.setPlayCount(time);
						// Setting the static flag true re-enables animation after
						// setGifisPlaying(false) stopped it.
						gifisPlaying = true;
						playThread.start();
						gifPlayThreads.put(convertView, playThread);
					}
				}
			} else if (!StringUtil.isNullOrEmpty(text)) {
				if (builder != null) {
					txtView.setText(builder);
				} else {
					txtView.setText(text);
				}
			} else {
				txtView.setText("");
			}
		} else {
			txtView.setText("");
		}

		if (!hasDelete) {
			// web urls, e-mail addresses and phone numbers
			RalrovikLinkify.addLinks(txtView, 7);
		}
	}

	/**
	 * Text rows: the side follows sendOrReceive, and for type 13 the dynamic view replaces the
	 * attachment layout. Bodies with getThan2kb() == 5 are read from the file at getMsgPath
	 * instead of getMsg. Sent bubbles go through setSendTextStatus, received ones through
	 * setViewText.
	 */
	private void showImOrSmsData(View convertView,
			ConvItemViewModel holderView, final Message message) {
		switch (message.getSendOrReceive()) {
		case 1:
			holderView.getLeftMsgLayout().setVisibility(View.GONE);
			holderView.getRightMsgLayout().setVisibility(View.VISIBLE);
			holderView.getRightMutiLayout().setVisibility(View.GONE);
			holderView.getRightAttachmentLayout().setVisibility(View.VISIBLE);

			if (message.getType() == 13) {
				holderView.getRightDynamicText().setVisibility(View.VISIBLE);
				holderView.getRightAttachmentLayout().setVisibility(View.GONE);
			} else {
				holderView.getRightDynamicText().setVisibility(View.GONE);
				holderView.getRightAttachmentLayout()
						.setVisibility(View.VISIBLE);
			}
			holderView.getRightVcardLayout().setVisibility(View.GONE);

			if (hasDelete) {
				holderView.getRightDelBut().setVisibility(View.VISIBLE);
			} else {
				holderView.getRightDelBut().setVisibility(View.GONE);
			}

			if (message.getThan2kb() == 5) {
				String text = FileUtil.fileToStr(message.getMsgPath());
				setSendTextStatus(message, convertView,
						message.getFaceBuilder(), message.getStatus(), text,
						holderView.getRightContextTxt(), message.getType(),
						message.getServiceType(), message.getMessageId(),
						holderView.getRightDynamicText());
			} else {
				setSendTextStatus(message, convertView,
						message.getFaceBuilder(), message.getStatus(),
						message.getMsg(), holderView.getRightContextTxt(),
						message.getType(), message.getServiceType(),
						message.getMessageId(), holderView.getRightDynamicText());

			}

			setMsgServiceType(holderView.getRightMsgServiceTypeImg(), message);

			break;
		case 2:
			holderView.getLeftMsgLayout().setVisibility(View.VISIBLE);
			holderView.getRightMsgLayout().setVisibility(View.GONE);

			if (message.getType() == 13) {
				holderView.getLeftDynamicText().setVisibility(View.VISIBLE);
				holderView.getLeftAttachmentLayout().setVisibility(View.GONE);
			} else {
				holderView.getLeftDynamicText().setVisibility(View.GONE);
				holderView.getLeftAttachmentLayout().setVisibility(View.VISIBLE);
			}

			holderView.getLeftMutiLayout().setVisibility(View.GONE);
			holderView.getLeftVcardLayout().setVisibility(View.GONE);

			if (hasDelete) {
				holderView.getLeftDelBut().setVisibility(View.VISIBLE);
			} else {
				holderView.getLeftDelBut().setVisibility(View.GONE);
			}

			if (message.getThan2kb() == 5) {
				String text = FileUtil.fileToStr(message.getMsgPath());
				setViewText(message, convertView, message.getFaceBuilder(),
						holderView.getLeftContextTxt(), text,
						message.getType(), message.getServiceType(),
						message.getMessageId(), holderView.getLeftDynamicText());
			} else {
				setViewText(message, convertView, message.getFaceBuilder(),
						holderView.getLeftContextTxt(), message.getMsg(),
						message.getType(), message.getServiceType(),
						message.getMessageId(), holderView.getLeftDynamicText());

			}

			setMsgServiceType(holderView.getLeftMsgServiceTypeImg(), message);
			break;

		}
	}

	/**
	 * Maps the message's service type string to a small badge; an empty or unrecognised type hides
	 * the badge.
	 */
	private void setMsgServiceType(ImageView imgView, Message message) {
		if (message != null && !StringUtil.isNullOrEmpty(message.getServiceType())) {
			imgView.setVisibility(View.VISIBLE);
			if (message.getServiceType().equals("googletalk")) {
				imgView.setImageResource(R.drawable.ico_gtalk);
			} else if (message.getServiceType().equals("vkontakte.im")) {
				imgView.setImageResource(R.drawable.common_b);
			} else if (message.getServiceType().equals("facebook.im")) {
				imgView.setImageResource(R.drawable.common_facebook);
			} else if (message.getServiceType().equals("odnoklassniki.im")) {
				imgView.setImageResource(R.drawable.common_od);
			} else if (message.getServiceType().equals("mail.ru.im")) {
				imgView.setImageResource(R.drawable.common_agent);
			} else if (message.getServiceType().equals("multifon.im")) {
				imgView.setImageResource(R.drawable.ico_multifon26);
			} else if (message.getServiceType().equals("icq.im")) {
				imgView.setImageResource(R.drawable.icq_26);
			} else {
				imgView.setVisibility(View.GONE);
			}

		} else {
			imgView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sent-side counterpart of setViewText, with the same rules for empty ids, type 13 animation
	 * and the face builder taking precedence over raw text.
	 */
	private void setSendTextStatus(Message message, final View convertView,
			final SpannableStringBuilder builder, int status, String msg,
			TextView txtView, int type, String serviceType, String messageid, final TextView dynamicTextView) {

		txtView.setVisibility(View.VISIBLE);

		if (!StringUtil.isNullOrEmpty(messageid)) {
			if (message.getType() == 13) {
				dynamicTextView.setText(builder);
				dynamicTextView.setOnClickListener(new GifOnClickListener(
						message));
				if (!listViewAddOn.isSlipping()) {
					int time = message.getPlayTime();
					if (time < 3) {
						GifPlayRunnable playThread = new GifPlayRunnable();
						playThread.setMessage(message);
						playThread.setTextView(dynamicTextView);
						playThread.setRunning(true);
						playThread.setText(msg);
						playThread.setPlayCount(time);
						gifisPlaying = true;
						playThread.start();
						gifPlayThreads.put(convertView, playThread);
					}
				}
			} else if (!StringUtil.isNullOrEmpty(msg)) {
				if (builder != null) {
					txtView.setText(builder);
				} else {
					txtView.setText(msg);
				}

			} else {
				txtView.setText("");
			}
		} else {
			txtView.setText("");
		}

		// Links are left off in delete mode, where taps on the text toggle the row's checkbox
		// instead.
		if (!hasDelete) {
			RalrovikLinkify.addLinks(txtView, 7);
		}
	}

	/**
	 * Returns msg plus a trailing space with only the original characters italic; "hi" becomes "hi
	 * " with italics over positions 0 to 2.
	 */
	private SpannableString getMsgItalicSpan(String msg) {
		SpannableString ss = new SpannableString(
				new StringBuilder(String.valueOf(msg)).append(" ").toString());
		ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, msg.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * Returns the child holders the attachment layout creates. Loaded messages (flag 0) lay out
	 * their attachment list, or zero items when it is null, while vCards go to showVcardData and
	 * get null. Any other flag shows one placeholder download item named NUKNOW_STRING and keyed
	 * by the message id.
	 */
	private List<MutiViewHold> addMmsInfos(Message msg, boolean isLeft,
			MmsMutiPicLayout layout, int position, ConvItemViewModel holderView) {
		List<MutiViewHold> list;
		List<MmsImageInfo> mmsInfos = msg.toMmsImageInfo();
		SpannableStringBuilder builder = msg.getFaceBuilder();


		if (msg.getLoadAtraFlag() == 0) {
			if (12 == msg.getType()) {
				list = showVcardData(holderView, msg, position);
			} else {
				int size = 0;
				if (mmsInfos != null) {
					size = mmsInfos.size();
				}
				list = layout
						.setMutiPicSize(size, mmsInfos, listViewAddOn, isLeft, msg, hasDelete, 
								prePlayMmsInfo, builder);
			}
		} else {
			// attachment not loaded yet: show a single download item
			List<MmsImageInfo> downloadInfos = new ArrayList<MmsImageInfo>();
			MmsImageInfo downloadInfo = new MmsImageInfo(NUKNOW_STRING,
					msg.getMessageId(), "download");
			downloadInfos.add(downloadInfo);
			list = layout.setMutiPicSize(1, downloadInfos,
					listViewAddOn, isLeft, msg, hasDelete,
					 prePlayMmsInfo, builder);
		}
		return list;
	}

	/**
	 * Image-loader callback for attachment thumbnails; a successful bitmap also tags the view with
	 * MAPINFO, which is what enables the location click, while a failed load shows the info's
	 * default resource without tagging.
	 */
	public static class MmsImageCallBack implements IImageCallBack {

		@Override
		public void showImage(Object widget, Bitmap bitmap) {
			if (bitmap != null) {
				ImageView imageView = (ImageView) widget;
				imageView.setImageBitmap(bitmap);
				imageView.setTag(MAP_KEY, MAPINFO);
			}
		}

		@Override
		public void showDefaultImage(Object widget, IImageInfo imageInfo) {
			ImageView imageView = (ImageView) widget;
			imageView.setImageResource(imageInfo.getDefaultResourceID());
		}

	}

	/**
	 * Attachment rows: shows the multi-item layout on the message's side, hides the other content
	 * views there, and returns what addMmsInfos builds; a sendOrReceive other than 1 or 2 binds
	 * nothing and returns null.
	 */
	private List<MutiViewHold> showMmsData(final ConvItemViewModel holderView,
			final Message message, int position) {
		List<MutiViewHold> childHolders = null;
		switch (message.getSendOrReceive()) {
		case 1:
			holderView.getLeftMsgLayout().setVisibility(View.GONE);
			holderView.getRightMsgLayout().setVisibility(View.VISIBLE);
			holderView.getRightMutiLayout().setVisibility(View.VISIBLE);
			holderView.getRightAttachmentLayout().setVisibility(View.GONE);
			holderView.getRightVcardLayout().setVisibility(View.GONE);

			holderView.getRightDynamicText().setVisibility(View.GONE);

			if (hasDelete) {
				holderView.getRightDelBut().setVisibility(View.VISIBLE);
			} else {
				holderView.getRightDelBut().setVisibility(View.GONE);
			}
			childHolders = addMmsInfos(message, false,
					holderView.getRightMutiLayout(), position, holderView);
			break;
		case 2:
			holderView.getLeftMsgLayout().setVisibility(View.VISIBLE);
			holderView.getRightMsgLayout().setVisibility(View.GONE);
			holderView.getLeftAttachmentLayout().setVisibility(View.GONE);
			holderView.getLeftMutiLayout().setVisibility(View.VISIBLE);
			holderView.getLeftVcardLayout().setVisibility(View.GONE);

			holderView.getLeftDynamicText().setVisibility(View.GONE);

			if (hasDelete) {
				holderView.getLeftDelBut().setVisibility(View.VISIBLE);
			} else {
				holderView.getLeftDelBut().setVisibility(View.GONE);
			}
			childHolders = addMmsInfos(message, true,
					holderView.getLeftMutiLayout(), position, holderView);
			break;
		}
		return childHolders;
	}

	/**
	 * vCard rows: shows the vCard layout on the message's side with its name cut to 20 characters
	 * plus "...", so a 25-character name shows its first 20. Received cards also show getDuration
	 * text when present. The contact image loads through a vcf info built from the message path.
	 * Always returns null.
	 */
	private List<MutiViewHold> showVcardData(
			final ConvItemViewModel holderView, Message message, int position) {
		List<MutiViewHold> childHolders = null;
		switch (message.getSendOrReceive()) {
		case 1:
			holderView.getLeftMsgLayout().setVisibility(View.GONE);
			holderView.getRightMsgLayout().setVisibility(View.VISIBLE);
			holderView.getRightMutiLayout().setVisibility(View.GONE);
			holderView.getRightAttachmentLayout().setVisibility(View.GONE);
			holderView.getRightVcardLayout().setVisibility(View.VISIBLE);

			holderView.getRightDynamicText().setVisibility(View.GONE);

			if (hasDelete) {
				holderView.getRightDelBut().setVisibility(View.VISIBLE);
			} else {
				holderView.getRightDelBut().setVisibility(View.GONE);
			}
			String sendname = message.getMsg();
			if (!(TextUtils.isEmpty(sendname))) {
				if (sendname.length() > 20) {
					sendname = sendname.substring(0, 20) + "...";
				}
			}
			holderView.getRightVcardNameTxt().setText(sendname);
			MmsImageInfo rightMmsInfo = new MmsImageInfo(message.getMsgPath(),
					message.getMessageId(), "vcf");
			rightMmsInfo.setCallback(new ImageViewCallBack());
			ImageLoader.getInstance().displayImage(
					holderView.getRightVcardImg(), rightMmsInfo,
					listViewAddOn.isSlipping());
			break;
		case 2:
			holderView.getLeftMsgLayout().setVisibility(View.VISIBLE);
			holderView.getRightMsgLayout().setVisibility(View.GONE);
			holderView.getLeftAttachmentLayout().setVisibility(View.GONE);
			holderView.getLeftMutiLayout().setVisibility(View.GONE);
			holderView.getLeftVcardLayout().setVisibility(View.VISIBLE);

			holderView.getLeftDynamicText().setVisibility(View.GONE);

			if (hasDelete) {
				holderView.getLeftDelBut().setVisibility(View.VISIBLE);
			} else {
				holderView.getLeftDelBut().setVisibility(View.GONE);
			}
			String name = message.getMsg();
			if (!(TextUtils.isEmpty(name))) {
				if (name.length() > 20) {
					name = name.substring(0, 20) + "...";
				}
			}
			holderView.getLeftVcardNameTxt().setText(name);

			if (!StringUtil.isNullOrEmpty(message.getDuration())) {
				holderView.getLeftSmsTxt().setVisibility(View.VISIBLE);
				holderView.getLeftSmsTxt().setText(message.getDuration());
			} else {
				holderView.getLeftSmsTxt().setVisibility(View.GONE);
			}
			MmsImageInfo leftMmsInfo = new MmsImageInfo(message.getMsgPath(),
					message.getMessageId(), "vcf");
			leftMmsInfo.setCallback(new ImageViewCallBack());
			ImageLoader.getInstance().displayImage(
					holderView.getLeftVcardImg(), leftMmsInfo,
					listViewAddOn.isSlipping());
			break;
		}
		return childHolders;
	}

	/**
	 * Resets the timing text, progress bar and status icon first, since recycled rows keep them,
	 * then picks an icon and bubble background by status. Box type 4 shows the timing icon in
	 * place of the sent mark or progress bar for statuses 1, 8 and 7. Sent and read marks are
	 * skipped in delete mode, in group chats and for message type 1.
	 */
	private void showMessageStatus(final ConvItemViewModel holderView,
			Message message, boolean isShowStatus, List<MutiViewHold> childHold) {

		holderView.getTimingTxtView().setVisibility(View.GONE);
		holderView.getSendStatusBar().setVisibility(View.GONE);
		holderView.getSendStatusImg().setVisibility(View.GONE);

		int status = message.getStatus();
		LogUtil.v("conv", "message==" + message.getMsg() + "status==="
				+ message.getStatus());
		// box type 4 marks a timed (scheduled) message
		switch (status) {

		case 1:
		case 8:
			if (message.getBoxType() == 4) {
				holderView.getSendStatusImg().setVisibility(View.VISIBLE);
				holderView.getSendStatusImg().setBackgroundResource(
						R.drawable.onebox_mailbox_timing);
			} else {

				if (!(hasDelete) && !(context.isGroup())
						&& (message.getType() != 1)) {
					holder.getSendStatusImg().setVisibility(View.VISIBLE);
					holder.getSendStatusImg().setBackgroundResource(
							R.drawable.mix_message_status_sent);
				}
			}
			break;
		case 2:
			if (message.getBoxType() == 4) {
				holderView.getSendStatusImg().setVisibility(View.VISIBLE);
				holderView.getSendStatusImg().setBackgroundResource(
						R.drawable.onebox_mailbox_timing);
			}
			// Statuses 2, 3, 7 outside box type 4, and 13 outside delete mode and group chats,
			// paint the unread-style background.
			setHolderBackgroundDrawable(holderView,
					R.drawable.chat_my_words_unread_bg, childHold);
			break;
		case 3:
			holderView.getSendStatusImg().setVisibility(View.VISIBLE);
			holderView.getSendStatusImg().setBackgroundResource(
					R.drawable.send_fail);
			setHolderBackgroundDrawable(holderView,
					R.drawable.chat_my_words_unread_bg, childHold);
			break;

		case 7:
			if (message.getBoxType() == 4) {
				holderView.getSendStatusImg().setVisibility(View.VISIBLE);
				holderView.getSendStatusImg().setBackgroundResource(
						R.drawable.onebox_mailbox_timing);
			} else {
				holderView.getSendStatusBar().setVisibility(View.VISIBLE);
				setHolderBackgroundDrawable(holderView,
						R.drawable.chat_my_words_unread_bg, childHold);
			}
			break;

		case 11:
			if (!(hasDelete) && !(context.isGroup())
					&& (message.getType() != 1)) {
				holder.getSendStatusImg().setVisibility(View.VISIBLE);
				holder.getSendStatusImg().setBackgroundResource(
						R.drawable.mix_message_status_read);
			}
			break;

		case 13:
			if (!(hasDelete) && !(context.isGroup())) {
				holderView.getSendStatusImg().setVisibility(View.VISIBLE);
				holderView.getSendStatusImg().setBackgroundResource(
						R.drawable.send_phone);
				setHolderBackgroundDrawable(holderView,
						R.drawable.chat_my_words_unread_bg, childHold);
			}
			break;

		default:
			break;
		}

		// The scheduled time (kept in UTC) is shown for box type 4 whatever the status.
		if (message.getBoxType() == 4) {
			holderView.getTimingTxtView().setVisibility(View.VISIBLE);
			// The timing string is converted from UTC to local time, parsed to epoch milliseconds
			// by the calendar helper, then formatted for display.
			long timingLong = cal.parseStrToLong(TimeZoneUtil.utcToLocalTime(message.getTiming()));
			String showTime = SnsStatusUtils.dateChangeStr(new Date(timingLong));
			holderView.getTimingTxtView().setText(showTime);
		}
	}

	private boolean isPureMessage(int type) {
		return type != 1;
	}

	/**
	 * Entering delete mode empties both selection lists; setDeleteMsgList(null) does nothing
	 * itself, since it ignores null. Leaving delete mode keeps the selections.
	 */
	public void setDelete(boolean isDelete) {
		if (isDelete) {
			setDeleteMsgList(null);
			deleteMsgIdList.clear();
			getDeleteMsgList().clear();
		}
		hasDelete = isDelete;
	}

	public boolean isDelete() {
		return hasDelete;
	}

	/**
	 * Compares the local-time strings of this row and the previous one. For position 0 the start
	 * is 0, so any time more than five minutes after the epoch returns true. An empty list returns
	 * false.
	 */
	public boolean needShowTimeline(int position) {
		boolean needShowTimeLine = false;
		long startT = 0;
		if (!getAdapterData().isEmpty()) {

			if (position - 1 >= 0) {

				startT = cal.parseStrToLong(getAdapterData().get(position - 1)
						.getLocalTime());
			}
			long endT = cal.parseStrToLong(getAdapterData().get(position)
					.getLocalTime());
			if ((endT - startT) > FIVE_MIN) {
				needShowTimeLine = true;
			}

			LogUtil.i(TAG, "needShowTimeLine:" + needShowTimeLine);
		}

		return needShowTimeLine;
	}

	/**
	 * Lazily creates the list under the adapter's monitor, so getCount never sees null.
	 */
	public synchronized List<Message> getAdapterData() {
		if (messagesList == null) {
			this.messagesList = new ArrayList<Message>();
		}
		return messagesList;
	}

	/**
	 * Double-checked lazy creation, locked on the class object rather than the instance.
	 */
	public List<Message> getAdapterSendingData() {
		if (sendingMessagesList == null) {
			synchronized (ConversationAdapter.class) {
				if (sendingMessagesList == null) {
					this.sendingMessagesList = new ArrayList<Message>();
				}
			}
		}
		return sendingMessagesList;
	}

	public synchronized List<Message> getDeleteMsgList() {
		if (deleteMsgList == null) {
			deleteMsgList = new ArrayList<Message>();
		}
		return deleteMsgList;
	}

	/**
	 * Replaces the delete list's contents with the given messages and appends their ids to
	 * deleteMsgIdList without clearing it first. Null leaves both lists unchanged.
	 */
	public synchronized void setDeleteMsgList(List<Message> deleteMsgList) {
		if (deleteMsgList != null) {
			getDeleteMsgList().clear();
			getDeleteMsgList().addAll(deleteMsgList);
			for (int i = 0; i < deleteMsgList.size(); i++) {
				deleteMsgIdList.add(deleteMsgList.get(i).getMessageId());
			}
		}
	}

	/**
	 * Overridden only to call through to the base class.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Delete mode: both checkboxes keep the selection lists in step and post the new count, and
	 * every other clickable part toggles the checkbox of the message's side, left for received and
	 * right otherwise. The checkbox state is set from the delete list last, after the listeners
	 * are attached, so a change of state fires the listener, whose contains checks keep the lists
	 * free of duplicates.
	 */
	private void deleteStatusListener(final ConvItemViewModel holderView,
			final Message message, final View convertView,
			List<MutiViewHold> childHolds) {

		holderView.getLeftDelBut().setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// List.contains and remove compare messages with equals; ids are
							// removed by value, so the first matching id goes.
							if (!getDeleteMsgList().contains(message)) {
								getDeleteMsgList().add(message);
								ConversationAdapter.this.deleteMsgIdList
										.add(message.getMessageId());
							}
						} else {
							if (getDeleteMsgList().contains(message)) {
								getDeleteMsgList().remove(message);
								ConversationAdapter.this.deleteMsgIdList
										.remove(message.getMessageId());
							}
						}
						// what = 3 carries the selection size under "deleteCount"; with no handler
						// the count is not posted.
						if (handler != null) {
							android.os.Message msg = new android.os.Message();
							msg.what = 3;
							msg.getData()
									.putInt(
											"deleteCount",
											getDeleteMsgList().size());
							handler.sendMessage(msg);
						}
					}
				});

		holderView.getRightDelBut().setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							if (!getDeleteMsgList().contains(message)) {
								getDeleteMsgList().add(message);
								ConversationAdapter.this.deleteMsgIdList
										.add(message.getMessageId());
							}
						} else {
							if (getDeleteMsgList().contains(message)) {
								getDeleteMsgList().remove(message);
								ConversationAdapter.this.deleteMsgIdList
										.remove(message.getMessageId());
							}
						}
						if (handler != null) {
							android.os.Message msg = new android.os.Message();
							msg.what = 3;
							msg.getData()
									.putInt(
											"deleteCount",
											getDeleteMsgList().size());
							handler.sendMessage(msg);
						}
					}
				});

		holderView.getHeadImage().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (message.getSendOrReceive() == 2) {
					holderView.getLeftDelBut().setChecked(
							!holderView.getLeftDelBut().isChecked());
				} else {
					holderView.getRightDelBut().setChecked(
							!holderView.getRightDelBut().isChecked());
				}

			}
		});

		holderView.getRightHeadImage().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (message.getSendOrReceive() == 2) {
					holderView.getLeftDelBut().setChecked(
							!holderView.getLeftDelBut().isChecked());
				} else {
					holderView.getRightDelBut().setChecked(
							!holderView.getRightDelBut().isChecked());
				}

			}
		});

		holderView.getLeftContextTxt().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						if (message.getSendOrReceive() == 2) {
							holderView.getLeftDelBut().setChecked(
									!holderView.getLeftDelBut().isChecked());
						} else {
							holderView.getRightDelBut().setChecked(
									!holderView.getRightDelBut().isChecked());
						}
					}

				});
		holderView.getRightContextTxt().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						if (message.getSendOrReceive() == 2) {
							holderView.getLeftDelBut().setChecked(
									!holderView.getLeftDelBut().isChecked());
						} else {
							holderView.getRightDelBut().setChecked(
									!holderView.getRightDelBut().isChecked());
						}
					}

				});

		holderView.getLeftVcardLayout().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						if (message.getSendOrReceive() == 2) {
							holderView.getLeftDelBut().setChecked(
									!holderView.getLeftDelBut().isChecked());
						} else {
							holderView.getRightDelBut().setChecked(
									!holderView.getRightDelBut().isChecked());
						}
					}

				});

		holderView.getRightVcardLayout().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						if (message.getSendOrReceive() == 2) {
							holderView.getLeftDelBut().setChecked(
									!holderView.getLeftDelBut().isChecked());
						} else {
							holderView.getRightDelBut().setChecked(
									!holderView.getRightDelBut().isChecked());
						}
					}

				});

		if (childHolds != null) {
			int size = childHolds.size();
			for (int i = 0; i < size; i++) {

				childHolds.get(i).mmsImg.setOnClickListener(
						new OnClickListener() {
							public void onClick(View v) {
								if (message.getSendOrReceive() == 2) {
									holderView
											.getLeftDelBut()
											.setChecked(
													!holderView
															.getLeftDelBut()
															.isChecked());
								} else {
									holderView
											.getRightDelBut()
											.setChecked(
													!holderView
															.getRightDelBut()
															.isChecked());
								}
							}

						});
				childHolds.get(i).contextTxt
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if (message.getSendOrReceive() == 2) {
									holderView
											.getLeftDelBut()
											.setChecked(
													!holderView
															.getLeftDelBut()
															.isChecked());
								} else {
									holderView
											.getRightDelBut()
											.setChecked(
													!holderView
															.getRightDelBut()
															.isChecked());
								}
							}

						});

				childHolds.get(i).vmsLayout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (message.getSendOrReceive() == 2) {
									holderView
											.getLeftDelBut()
											.setChecked(
													!holderView
															.getLeftDelBut()
															.isChecked());
								} else {
									holderView
											.getRightDelBut()
											.setChecked(
													!holderView
															.getRightDelBut()
															.isChecked());
								}
							}
						});
			}

		}
		// Tapping anywhere on the row toggles the checkbox as well.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (message.getSendOrReceive() == 2) {
					holderView.getLeftDelBut().setChecked(
							!holderView.getLeftDelBut().isChecked());
				} else {
					holderView.getRightDelBut().setChecked(
							!holderView.getRightDelBut().isChecked());
				}

			}
		});

		if (message.getSendOrReceive() == 2) {
			if (getDeleteMsgList().contains(message)) {
				holderView.getLeftDelBut().setChecked(true);
			} else {
				holderView.getLeftDelBut().setChecked(false);
			}
		} else {
			if (getDeleteMsgList().contains(message)) {
				holderView.getRightDelBut().setChecked(true);
			} else {
				holderView.getRightDelBut().setChecked(false);
			}
		}
	}

	/**
	 * Marks the last clicked clip stopped and pauses the player; does nothing if no clip has been
	 * clicked.
	 */
	public void resetMedia() {

		if (prePlayMmsInfo != null) {
			prePlayMmsInfo.setAudioState(23);

			stopVoice();
			LogUtil.i(TAG, "resetMedia stop : " + prePlayMmsInfo.getFileName());
		}

	}

	/**
	 * Paints resid on the first visible right-side content view, checked in order: text attachment
	 * layout, vCard layout, then each child background of the multi-item layout; left-side views
	 * are never painted.
	 */
	private void setHolderBackgroundDrawable(ConvItemViewModel holderValue,
			int resid, List<MutiViewHold> childHold) {

		if (holderValue.getRightAttachmentLayout().getVisibility() == View.VISIBLE) {

			holderValue.getRightAttachmentLayout().setBackgroundResource(resid);

		} else if (holderValue.getRightVcardLayout().getVisibility() == View.VISIBLE) {

			holderValue.getRightVcardLayout().setBackgroundResource(resid);
		} else if (holderValue.getRightMutiLayout().getVisibility() == View.VISIBLE
				&& childHold != null) {

			int size = childHold.size();
			for (int i = 0; i < size; i++) {
				View v = childHold.get(i).layoutBg;
				if (v != null) {
					childHold.get(i).layoutBg.setBackgroundResource(resid);
				}
			}
		}

	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public List<String> getDeleteMsgIdList() {
		return deleteMsgIdList;
	}

	/**
	 * Replaces the list object, so the checkbox listeners and setDeleteMsgList write into the new
	 * one from then on.
	 */
	public void setDeleteMsgIdList(List<String> deleteMsgIdList) {
		this.deleteMsgIdList = deleteMsgIdList;
	}

	public ConversationActivity getContext() {
		return context;
	}

	/**
	 * Affects dialogs, activity starts and UI-thread posts made after the change.
	 */
	public void setContext(ConversationActivity context) {
		this.context = context;
	}

}
