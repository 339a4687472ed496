/*
 * Shows a flat list of menu entries where any entry with a title is a non-clickable group header
 * and every other entry is a clickable row. A row shows an icon chosen by email domain or SNS
 * image, an address, an optional merge flag and an optional arrow. The list can be replaced,
 * filtered by address, cleared or updated in place. None of these changes notify the list view, so
 * callers must call notifyDataSetChanged afterwards.
 */
package com.ralrovik.ums.contact.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.model.MenuItemInfo;
import com.ralrovik.ums.utils.StringUtil;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {
	private static final String TAG = "ContactListAdapter";
	private Context context;
	private ArrayList<MenuItemInfo> contactDataList;

	public ContactListAdapter(Context context, ArrayList<MenuItemInfo> folderList) {
		this.context = context;
		// The list is held by reference, so later changes by the caller show up here too.
		this.contactDataList = folderList;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (this.contactDataList != null) {
			count = this.contactDataList.size();
		}
		return count;
	}

	@Override
	public MenuItemInfo getItem(int position) {
		MenuItemInfo item = null;
		// Out-of-range positions or a null list give null instead of throwing.
		if (contactDataList != null && position >= 0 && position < this.contactDataList.size()) {
			item = this.contactDataList.get(position);

		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		MenuItemInfo mixMsg = getItem(position);
		// A null item skips all binding and returns convertView unchanged.
		if (mixMsg != null) {
			if (convertView == null) {
				convertView = LinearLayout.inflate(this.context, R.layout.contact_group_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mixGroupLayout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
				viewHolder.mixGroupName = (TextView) convertView.findViewById(R.id.title_text);
				viewHolder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.onebox_outbox_layout);
				viewHolder.mixMenuImg = (ImageView) convertView.findViewById(R.id.onebox_mailbox_outbox_left_img);
				viewHolder.mixServiceName = (TextView) convertView.findViewById(R.id.onebox_mailbox_outbox_left_txt);
				viewHolder.contactMergeFlag = (ImageView) convertView.findViewById(R.id.contact_merge_contacts_falg_img);
				viewHolder.rightArrow = (ImageView) convertView.findViewById(R.id.onebox_mailbox_outbox_right_img);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			// Header and menu layouts are toggled both ways on every bind because recycled views
			// may keep either state.
			if (!StringUtil.isNullOrEmpty(mixMsg.getMenuTitle())) {
				viewHolder.mixGroupLayout.setVisibility(View.VISIBLE);
				viewHolder.mixGroupName.setText(mixMsg.getMenuTitle());
				viewHolder.menuLayout.setVisibility(View.GONE);
			} else {
				viewHolder.mixGroupLayout.setVisibility(View.GONE);

				viewHolder.menuLayout.setVisibility(View.VISIBLE);
				// The email domain takes priority over the SNS image; an unknown domain hides the
				// icon, and -1 means no SNS image.
				if (!StringUtil.isNullOrEmpty(mixMsg.getEmailDomain())) {
					viewHolder.mixMenuImg.setVisibility(View.VISIBLE);
					if ("ralrovik.com".equals(mixMsg.getEmailDomain()))
						viewHolder.mixMenuImg.setImageResource(R.drawable.ico_mark26);
					else if ("gmail.com".equals(mixMsg.getEmailDomain()))
						viewHolder.mixMenuImg.setImageResource(R.drawable.ico_gmail26);
					else if ("mail.ru".equals(mixMsg.getEmailDomain())
							|| "list.ru".equals(mixMsg.getEmailDomain())
							|| "inbox.ru".equals(mixMsg.getEmailDomain())
							|| "bk.ru".equals(mixMsg.getEmailDomain()))
						viewHolder.mixMenuImg.setImageResource(R.drawable.profile_mail_ru_48);
					else if ("rambler.ru".equals(mixMsg.getEmailDomain())
							|| "myrambler.ru".equals(mixMsg.getEmailDomain())
							|| "autorambler.ru".equals(mixMsg.getEmailDomain())
							|| "lenta.ru".equals(mixMsg.getEmailDomain())
							|| "r0.ru".equals(mixMsg.getEmailDomain())
							|| "ro.ru".equals(mixMsg.getEmailDomain()))
						viewHolder.mixMenuImg.setImageResource(R.drawable.rambler_ru);
					else if ("yandex.ru".equals(mixMsg.getEmailDomain()))
						viewHolder.mixMenuImg.setImageResource(R.drawable.yandex_ru);
					else
						viewHolder.mixMenuImg.setVisibility(View.GONE);
				} else if (mixMsg.getSnsImg() != -1) {
					viewHolder.mixMenuImg.setVisibility(View.VISIBLE);
					viewHolder.mixMenuImg.setImageResource(mixMsg.getSnsImg());
				} else
					viewHolder.mixMenuImg.setVisibility(View.GONE);
				if (!StringUtil.isNullOrEmpty(mixMsg.getEmailAddr())) {
					viewHolder.mixServiceName.setVisibility(View.VISIBLE);
					viewHolder.mixServiceName.setText(mixMsg.getEmailAddr());
				} else
					viewHolder.mixServiceName.setVisibility(View.GONE);

				// The merge flag needs both an image on the item and the global duplicate-contacts
				// flag.
				if (mixMsg.getMergeContactsImg() != -1 && AASManager.getInstence().hasDuplicatedContacts) {
					viewHolder.contactMergeFlag.setVisibility(View.VISIBLE);
					viewHolder.contactMergeFlag.setImageResource(mixMsg.getMergeContactsImg());
				} else
					viewHolder.contactMergeFlag.setVisibility(View.GONE);
				if (mixMsg.isHideRightArrow()) {
					viewHolder.rightArrow.setVisibility(View.GONE);
				} else
					viewHolder.rightArrow.setVisibility(View.VISIBLE);

			}
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only rows without a title can be clicked, so headers ignore taps.
		return StringUtil.isNullOrEmpty(getItem(position).getMenuTitle());

	}

	public void createMenuList(ArrayList<MenuItemInfo> mixDataList) {
		// Null becomes an empty list so getCount returns 0 and later changes still work.
		if (mixDataList == null) {
			this.contactDataList = new ArrayList<MenuItemInfo>();
		} else {
			this.contactDataList = mixDataList;
		}
	}

	/**
	 * delete the feeds data
	 * 
	 * @param updatekey
	 */
	public void deleteFeeds(String updatekey) {
		Log.d("sns_ad", "delete---label=" + updatekey);
		int count = this.getCount();
		// Walks backwards so removing an entry does not shift indices still to be checked; every
		// entry with a matching address is removed.
		for (int i = count - 1; i >= 0; i--) {
			MenuItemInfo feedBean = this.getItem(i);
			if (feedBean.getEmailAddr() != null && feedBean.getEmailAddr().equals(updatekey)) {
				this.contactDataList.remove(i);
			}
		}
	}

	/**
	 * remove all data from list.
	 */
	public void removeAllFeeds() {
		if (this.contactDataList != null) {
			this.contactDataList.clear();
			Log.d("sns", "removeAllFeeds ALL DATA----------------");
		}
	}

	/**
	 * update feeds list on the condition ,when the feed vo is exsit.
	 */
	public void updateFeeds(MenuItemInfo mixMsg) {
		if (this.contactDataList != null) {
			String updateKey = mixMsg.getEmailAddr();
			int count = this.getCount();
			// Only the first entry with the same address is replaced; if none matches, the list
			// stays unchanged.
			for (int i = 0; i < count; i++) {
				String key = this.contactDataList.get(i).getEmailAddr();
				if (updateKey.equals(key)) {
					this.contactDataList.set(i, mixMsg);
					Log.d("sns", "updateVO---label1=" + mixMsg.getEmailAddr());
					break;
				}
			}
		}
	}

	private static class ViewHolder {
		RelativeLayout mixGroupLayout;
		TextView mixGroupName;
		RelativeLayout menuLayout;
		ImageView mixMenuImg;
		TextView mixServiceName;
		ImageView contactMergeFlag;
		ImageView rightArrow;
	}

}
