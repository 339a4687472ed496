/*
 * Fills the side menu's list view from a list of MenuItemInfo rows. Every row uses one layout that
 * holds both a header part and a menu-entry part, and getView shows one part and hides the other
 * depending on whether the row has a menu title. A ViewHolder kept in the view's tag saves the
 * findViewById lookups when a view is reused. isEnabled applies the same title test as getView, so
 * headers stay unclickable. After createMenuList swaps the list, the caller must call
 * notifyDataSetChanged for the view to redraw.
 */
package com.ralrovik.ums.mix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.model.MenuItemInfo;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.util.ArrayList;

/**
 * The side menu of MixGroupActivity. A row with a menu title is a group header; any other row
 * opens a screen and shows its unread count. The conversations' count is read when the row is
 * drawn, so notifyDataSetChanged is enough to update it; the others come with the list.
 */
public class MixAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference as given. A null list gives a count of zero, and getItem then returns null
	 * for every position.
	 */
	private ArrayList<MenuItemInfo> mixDataList;

	public MixAdapter(Context context, ArrayList<MenuItemInfo> folderList) {
		this.context = context;
		this.mixDataList = folderList;
	}

	@Override
	public int getCount() {
		return mixDataList == null ? 0 : mixDataList.size();
	}

	@Override
	public MenuItemInfo getItem(int position) {
		// Out-of-range positions give null instead of throwing. getView uses the result without a
		// null check, so it must only be asked for positions below getCount.
		if (mixDataList != null && position >= 0 && position < mixDataList.size()) {
			return mixDataList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		MenuItemInfo mixMsg = getItem(position);
		// A recycled view keeps the visibility of its previous row, so each branch below sets the
		// visibility of both the header part and the entry part.
		if (convertView == null) {
			convertView = LinearLayout.inflate(this.context, R.layout.mix_group_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mixGroupLayout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
			viewHolder.mixGroupName = (TextView) convertView.findViewById(R.id.title_text);
			viewHolder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.onebox_outbox_layout);
			viewHolder.mixMenuImg = (ImageView) convertView.findViewById(R.id.onebox_mailbox_outbox_left_img);
			viewHolder.mixServiceName = (TextView) convertView.findViewById(R.id.onebox_mailbox_outbox_left_txt);
			viewHolder.unreadCount = (TextView) convertView.findViewById(R.id.onebox_mailbox_outbox_right_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (!StringUtil.isNullOrEmpty(mixMsg.getMenuTitle())) {
			viewHolder.mixGroupLayout.setVisibility(View.VISIBLE);
			viewHolder.mixGroupName.setText(mixMsg.getMenuTitle());
			viewHolder.menuLayout.setVisibility(View.GONE);
		} else {
			viewHolder.mixGroupLayout.setVisibility(View.GONE);
			viewHolder.menuLayout.setVisibility(View.VISIBLE);
			// An e-mail row shows the icon of its domain, as the service screens do.
			Integer domainImg = StringUtil.isNullOrEmpty(mixMsg.getEmailDomain()) ? null
					: SNSManager.SNS_DRAWABLE_MAP.get(mixMsg.getEmailDomain());
			// The domain icon takes precedence over the row's own icon. An snsImg of -1 means no
			// icon, and the image view is then hidden so that a recycled view does not keep an old
			// icon.
			if (domainImg != null) {
				viewHolder.mixMenuImg.setVisibility(View.VISIBLE);
				viewHolder.mixMenuImg.setImageResource(domainImg);
			} else if (mixMsg.getSnsImg() != -1) {
				viewHolder.mixMenuImg.setVisibility(View.VISIBLE);
				viewHolder.mixMenuImg.setImageResource(mixMsg.getSnsImg());
			} else {
				viewHolder.mixMenuImg.setVisibility(View.GONE);
			}
			viewHolder.mixServiceName.setText(mixMsg.getEmailAddr());
			// Conversation rows sum the unread counts of all conversations each time they are
			// drawn. Other rows use the count stored in the item.
			int count = "conversation".equals(mixMsg.getMenuType()) ? MixHelper.getConversationUnreadCount()
					: mixMsg.getUnreadCount();
			if (count > 0) {
				viewHolder.unreadCount.setVisibility(View.VISIBLE);
				viewHolder.unreadCount.setText(String.valueOf(count));
			} else {
				viewHolder.unreadCount.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are not clickable.
		MenuItemInfo item = getItem(position);
		return item != null && StringUtil.isNullOrEmpty(item.getMenuTitle());
	}

	/**
	 * A null list becomes empty. This does not call notifyDataSetChanged.
	 */
	public void createMenuList(ArrayList<MenuItemInfo> mixDataList) {
		if (mixDataList == null) {
			this.mixDataList = new ArrayList<MenuItemInfo>();
		} else {
			this.mixDataList = mixDataList;
		}
	}

	/**
	 * Holds the views of one inflated row, found once and stored in the row's tag.
	 */
	private static class ViewHolder {
		RelativeLayout mixGroupLayout;
		TextView mixGroupName;
		RelativeLayout menuLayout;
		ImageView mixMenuImg;
		TextView mixServiceName;
		TextView unreadCount;
	}
}
