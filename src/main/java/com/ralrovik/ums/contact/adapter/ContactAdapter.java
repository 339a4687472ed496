/*
 * Shows the contact list from a database cursor, with an A–Z (or Cyrillic) header above the first
 * row of each letter group, and makes the list a SectionIndexer so a QuickAlphaBar can jump
 * between groups. startAllQuery runs the contact query and the first-position lookup on a
 * background thread, then on the main thread stores the title-to-position map, rebuilds the
 * section array and swaps in the new cursor. bindView reads that same map to decide which rows
 * carry a header, and the section methods read both the map and the array. Each row opens the
 * contact's details when tapped, and its head image opens a quick-action popup for chat or email.
 */
package com.ralrovik.ums.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.IHeadImageHolder;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.ui.ContactInfoActivity;
import com.ralrovik.ums.contact.view.ActionItem;
import com.ralrovik.ums.contact.view.QuickAction;
import com.ralrovik.ums.contact.view.QuickAlphaBar;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import java.util.List;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.packet.Presence;

/**
 * Group titles come from getTitle and index into mAzMap, so the letters shown on rows must match
 * the keys written by getFirstPos for headers and alpha-bar jumps to line up.
 */
public class ContactAdapter extends CursorAdapter implements SectionIndexer {
	public static final String OTHER_FLAG = "#";
	private static final String TAG = "ContactAdapter";
	private ListViewAddOn listViewAddOn;
	private Context mContext;
	/**
	 * Maps each group title to the cursor position of its first row, in the order getFirstPos
	 * inserted them; replaced as a whole on the main thread, never edited in place.
	 */
	private LinkedHashMap<String, Integer> mAzMap = new LinkedHashMap<String, Integer>();
	/**
	 * Section keys for the alpha bar, copied from mAzMap's keys. Starts empty so section lookups
	 * before the first query give -1 or 0 instead of failing.
	 */
	private String[] mSection = new String[0];

	public ContactAdapter(Context context, ListViewAddOn listViewAddOn) {
		// No cursor yet, with auto-requery on; the first cursor arrives through startAllQuery's
		// changeCursor.
		super(context, null, true);
		this.listViewAddOn = listViewAddOn;
		this.mContext = context;
		// Bound to the main looper so query results posted from the worker thread touch the
		// adapter and views only on the UI thread.
		this.mHandler = new Handler(context.getMainLooper());
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		int pos = cursor.getPosition();
		SimpleContactBean bean = getBean(context, cursor);
		// getBean returns null when a row has neither display name nor main number; getItem then
		// builds a bean from the same row without that fallback.
		final SimpleContactBean contact = bean != null ? bean : (SimpleContactBean) getItem(pos);
		String headLetter = contact.getNameHeadLetter();
		char letter = StringUtil.isNullOrEmpty(headLetter) ? OTHER_FLAG.charAt(0) : headLetter.toUpperCase().charAt(0);
		String title = getTitle(letter);
		Integer intValue = mAzMap.get(title);
		// A header shows only on the row whose position equals the stored first position of its
		// group, e.g. if "B" maps to 5, row 5 shows "B" and rows 6 onward hide it.
		if (intValue != null && pos == (int) intValue) {
			holder.groupLayout.setVisibility(View.VISIBLE);
			holder.title.setText(title);
		} else
			holder.groupLayout.setVisibility(View.GONE);

		if (!StringUtil.isNullOrEmpty(contact.getDisplayName()))
			holder.name.setText(contact.getDisplayName());
		else
			holder.name.setText(contact.getNumberMain());
		HeadImageInfo info = ContactImageInfoCache.getInstance().get(contact);
		String type = info.getSnsType();
		String valueMd5 = info.getUserId();
		// Presence is shown only for a known SNS type with a user id where the type is one of the
		// IM services or "facebook"; every other contact falls back to the cached signature, then
		// the main number, then empty text.
		if (!StringUtil.isNullOrEmpty(type) && !StringUtil.isNullOrEmpty(valueMd5)
				&& (SNSManager.getInstence().getIMService().contains(type) || "facebook".equals(type))) {
			LogUtil.i("status", "gtalk status");
			// check status
			holder.status.setVisibility(View.VISIBLE);
			if ("facebook".equals(type)) {
				// Facebook ids are turned into a standard jid before the presence lookup, while
				// other services build the friend id from the type and id.
				String jid = SnsStatusUtils.convertFBuserIdToStandJid(valueMd5);
				Presence presence = XmppManager.getInstance().getFriendStatus(jid);
				// check imonline
				if (NotifyActionManager.getInstence().isIMOnline()) {
					SnsStatusUtils.setStatus(SnsStatusUtils.getStatus(presence), holder.status);
				} else {
					// While IM is offline the status icon is forced to "Leave" whatever the cached
					// presence says.
					SnsStatusUtils.setStatus("Leave", holder.status);
				}
				holder.signature.setText(info.getSignature());
			} else {
				String jid = SnsHeadPhotoManager.convertFileNameToThirdFriendId(type, valueMd5);
				Presence presence = XmppManager.getInstance().getFriendStatus(jid);
				// check imonline
				if (NotifyActionManager.getInstence().isIMOnline()) {
					SnsStatusUtils.setStatus(SnsStatusUtils.getStatus(presence), holder.status);
				} else {
					SnsStatusUtils.setStatus("Leave", holder.status);
				}
				holder.signature.setText(SnsStatusUtils.getSign(presence));
			}
		} else {
			holder.status.setVisibility(View.GONE);
			if (!StringUtil.isNullOrEmpty(info.getSignature())) {
				holder.signature.setText(info.getSignature());
			} else if (!StringUtil.isNullOrEmpty(contact.getNumberMain())) {
				holder.signature.setText(contact.getNumberMain());
			} else
				holder.signature.setText("");
		}
		if (!StringUtil.isNullOrEmpty(info.getUmsId())) {
			holder.rcsLogo.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the logo's space, so the text column stays aligned
			// between rows with and without it.
			holder.rcsLogo.setVisibility(View.INVISIBLE);
		}
		ImageLoader.getInstance().displayImage(holder.headImage, info, this.listViewAddOn.isSlipping());

		holder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A people id of 0 gets no popup. The context must be an Activity here because it
				// is cast, and the popup is built with its parent activity.
				if (contact.getPeopleId() != 0) {
					final QuickAction action = new QuickAction(v);
					buildPw(action, v, contact, ((Activity) context).getParent());
					action.setAnimStyle(1);
					action.show();
				}
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The contact may have been removed meanwhile; open it only if it still exists
				Boolean isExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(
						contact.getPeopleId());
				if (isExist) {
					Intent i = new Intent();
					// ContactInfoActivity reads the full ContactBean under "contactInfo"
					List<ContactBean> full = PimInfo.getRawContactsById(context, contact.getPeopleId());
					// When the raw-contact lookup finds nothing, the extra is put as null instead
					// of indexing into an empty list.
					i.putExtra("contactInfo", full.isEmpty() ? null : full.get(0));
					i.setClass(context, ContactInfoActivity.class);
					context.startActivity(i);
				} else {
					Toast.makeText(context, R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
					// A contact missing from the database is removed from the local contact table,
					// and its third-service friend link is cleared, before the contact-change
					// action is raised.
					ContactDbHelper.getInstance(RalroVikDroid.getContext()).deleteContactById(contact.getPeopleId());
					ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).clearContactId(
							contact.getPeopleId() + "");
					NotifyActionManager.getInstence().changeContactAction(5);
				}
			}
		});
	}

	/**
	 * Always adds the chat item; the email item is added only when the contact has a main email.
	 */
	public void buildPw(final QuickAction action, View view, final SimpleContactBean contact, final Context context) {
		ActionItem chat = new ActionItem();
		chat.setIcon(context.getResources().getDrawable(R.drawable.onebox_new_chat));
		ActionItem message = new ActionItem();
		message.setIcon(context.getResources().getDrawable(R.drawable.onebox_new_message));

		chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.dismiss();
				Intent intent = new Intent(context, ConversationActivity.class);
				intent.putExtra("groupMessage", false);
				intent.putExtra("contactId", contact.getPeopleId());

				if (ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).hasBindThirdServiceByContactId(
						contact.getPeopleId())) {
					// chatType 4 is used when the contact has a bound third-party service and 3
					// otherwise; ConversationActivity reads it together with contactId.
					intent.putExtra("chatType", 4);

				} else {
					intent.putExtra("chatType", 3);
				}

				context.startActivity(intent);
			}
		});

		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.dismiss();
				EmailConfigDbHelper.getInstance().queryAllEmail();
			}
		});
		action.addActionItem(chat);

		if (!StringUtil.isNullOrEmpty(contact.getEmailMain())) {
			action.addActionItem(message);
		}
	}

	/**
	 * Fills a fresh bean from the current cursor row. A missing display name falls back to the
	 * main number, with the sort key recomputed from it. Returns null only when both are empty.
	 */
	public SimpleContactBean getBean(Context context, Cursor cursor) {
		SimpleContactBean bean = new SimpleContactBean();
		ContactDbHelper.getInstance(context).setContactBaseFields(cursor, bean);
		if (StringUtil.isNullOrEmpty(bean.getDisplayName())) {
			String mainNumber = bean.getNumberMain();
			if (StringUtil.isNullOrEmpty(mainNumber)) {
				LogUtil.e(TAG, "dispalyname and main number is null");
				return null;
			}
			bean.setDisplayName(mainNumber);
			bean.setSimpleSortKey(PimInfo.getSimpleSortKeyByDisplay(mainNumber));
		}

		String sortKey = bean.getSimpleSortKey();// Set the head letter
		if (sortKey != null && sortKey.length() > 0) {
			// The head letter is the first character of the sort key, or "" when there is none;
			// bindView files "" under "#".
			bean.setNameHeadLetter(sortKey.substring(0, 1));
		} else {
			bean.setNameHeadLetter("");
		}
		return bean;
	}

	/**
	 * Always returns a bean, which is empty if the row is not a Cursor. Unlike getBean it applies
	 * no number fallback.
	 */
	public Object getItem(int cursor) {
		Object object = super.getItem(cursor);
		SimpleContactBean bean = new SimpleContactBean();
		if (object != null && object instanceof Cursor) {
			Cursor cursor2 = (Cursor) object;
			// get contact's info from the cursor
			ContactDbHelper.getInstance(RalroVikDroid.getContext()).setContactBaseFields(cursor2, bean);
			// Set head letter
			String sortKey = bean.getSimpleSortKey();
			if (sortKey != null && sortKey.length() > 0) {
				bean.setNameHeadLetter(sortKey.substring(0, 1));
			} else {
				bean.setNameHeadLetter("");
			}
		}
		return bean;
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns -1 for an index outside mSection or a title with no stored position.
		int startIndex = -1;
		int sectionsLen = mSection.length;
		if ((section >= 0) && (section < sectionsLen)) {
			String key = mSection[section];
			Integer index = mAzMap.get(key);
			if (index != null) {
				startIndex = index.intValue();
			}
		}
		return startIndex;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the last section whose start is at or before position. With starts A=0, B=5, C=9
		// and position 6, the loop reaches i=2, sees 9 > 6 and returns 1 (B). A position past the
		// last start returns the last index.
		int sectionIndex = 0;
		for (int i = 0; i < mSection.length; i++) {
			if (getPositionForSection(i) > position) {

				if ((sectionIndex <= position)) {
					sectionIndex = i > 0 ? i - 1 : 0;
					break;
				}
			}
			sectionIndex = i;
		}
		return sectionIndex;
	}

	@Override
	public Object[] getSections() {
		return mSection;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without a parent; the holder is stored as the tag so bindView can reach the
		// views without searching again.
		View convertView = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.headImage = (ImageView) convertView.findViewById(R.id.contact_head);
		holder.status = (ImageView) convertView.findViewById(R.id.contact_status);
		holder.name = (TextView) convertView.findViewById(R.id.contact_name);
		holder.signature = (TextView) convertView.findViewById(R.id.contact_signature);
		holder.rcsLogo = (ImageView) convertView.findViewById(R.id.rcs_image_contact);
		holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
		holder.title = (TextView) convertView.findViewById(R.id.title_text);
		convertView.setTag(holder);
		return convertView;
	}

	public void startAllQuery(final QuickAlphaBar alpha, final Handler handler, final String words) {
		// Each call takes a new generation number, so a slower earlier query finishing later can
		// tell it has been superseded.
		final int generation = mQueryGeneration.incrementAndGet();
		new Thread() {
			public void run() {
				synchronized (this) {
					final Cursor cursor = ContactDbHelper.getInstance(null).getOrderContactCursor(words);
					final LinkedHashMap<String, Integer> azMap = new LinkedHashMap<String, Integer>();
					ContactDbHelper.getInstance(mContext).getFirstPos(azMap, words);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Stale results are closed and dropped so they never overwrite the map
							// or cursor of a newer query.
							if (generation != mQueryGeneration.get()) {
								if (cursor != null) {
									cursor.close();
								}
								return;
							}
							// The map must be set before startInitSections, which reads it, and
							// before changeCursor, whose rebinding reads it for headers.
							mAzMap = azMap;
							startInitSections(alpha);
							changeCursor(cursor);
							Message msg = new Message();
							// The caller's handler gets what=1 with arg1 3 when rows exist and 4
							// when the list is empty; the alpha bar is shown or hidden to match.
							msg.what = 1;
							if (getCount() > 0) {
								alpha.setVisibility(View.VISIBLE);
								msg.arg1 = 3;
							} else {
								alpha.setVisibility(View.GONE);
								msg.arg1 = 4;
							}
							handler.sendMessage(msg);
						}
					});
				}
			};
		}.start();
	}

	private String getTitle(char letter) {

		// Bounds are inclusive, and the letter has already been upper-cased by bindView.
		int askLet = (int) letter;
		// Latin A-Z for zh/en, Cyrillic otherwise; anything else goes under "#"
		String language = Locale.getDefault().getLanguage();
		String title = null;
		if (language.equals("zh") || language.equals("en")) {
			if (askLet >= OrderContactAdapter.ENUM_EN_FIRST_CHAR && askLet <= OrderContactAdapter.ENUM_EN_LAST_CHAR) {
				title = String.valueOf(letter);
			} else {
				title = OTHER_FLAG;
			}

		} else {
			if ((askLet < OrderContactAdapter.ENUM_ERU_FIRST_CHAR) || (askLet > OrderContactAdapter.ENUM_ERU_LAST_CHAR)) {
				title = OTHER_FLAG;
			} else {
				title = String.valueOf(letter);
			}

		}
		return title;
	}

	private void startInitSections(QuickAlphaBar alpha) {
		Set<Map.Entry<String, Integer>> entrySet = mAzMap.entrySet();
		int length = mAzMap.size();
		mSection = new String[length];
		int i = 0;
		// The LinkedHashMap keeps insertion order, so section i keeps the order getFirstPos
		// produced.
		for (Map.Entry<String, Integer> entry : entrySet) {
			mSection[i] = entry.getKey();
			i++;
		}
		LogUtil.i(TAG, "mSection:" + Arrays.toString(mSection));
		String language = Locale.getDefault().getLanguage();
		// Languages other than zh and en swap the alpha-bar background before the sections are
		// set.
		if (!language.equals("zh") && !language.equals("en")) {
			alpha.setImageResource(R.drawable.russia_az_background);
		}
		alpha.setSections(mSection);
	}
	/**
	 * View holder for a contact list item.
	 */
	public static class ViewHolder implements IHeadImageHolder {
		/**
		 * Views of one row, filled once in newView and reused by bindView; the head image is also
		 * exposed through IHeadImageHolder.
		 */
		RelativeLayout groupLayout;
		TextView title;
		TextView name;
		TextView signature;
		ImageView status;
		ImageView headImage;
		ImageView rcsLogo;

		@Override
		public ImageView getHeadImage() {
			return this.headImage;
		}

	}

	private Handler mHandler;
	private final AtomicInteger mQueryGeneration = new AtomicInteger();
}
