/*
 * Backs a summary list of direct messages, one row per message in stored order, with no reversal.
 * Each row shows a Twitter avatar for the message's user id, the display name, the trimmed text, a
 * formatted send time and a Twitter badge. Rows are recycled through a ViewHolder kept in the
 * view's tag. The list is held by reference, and callers can replace, extend or clear it through
 * the helper methods.
 */
package com.ralrovik.ums.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.DiretMsg;

import java.util.ArrayList;
import java.util.List;

public class SnsDirectMessageAdapter extends SnsBaseAdapter {

	private static class ViewHolder {
		ImageView mainHeadImgView;
		ImageView status;
		TextView nameTxt;
		TextView timeTxt;

		ImageView snsView;
		ImageView snsPhoto;
		TextView signTxt;
		ImageView snsLine;
	}

	private Context context = null;
	private List<DiretMsg> snsDirectMessageList = null;
	private ListViewAddOn listViewAddOn;

	public SnsDirectMessageAdapter(Context context,
			List<DiretMsg> directList, ListViewAddOn listViewAddOn) {
		this.context = context;
		this.snsDirectMessageList = directList;
		this.listViewAddOn = listViewAddOn;
	}

	@Override
	public int getCount() {
		return snsDirectMessageList != null ? snsDirectMessageList.size() : 0;
	}

	/**
	 * Indexes the list directly; a null list gives null.
	 */
	@Override
	public Object getItem(int position) {
		return snsDirectMessageList != null ? snsDirectMessageList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.sns_feeds_list_item, null);

			viewHolder.mainHeadImgView = (ImageView) convertView
					.findViewById(R.id.contact_head);
			viewHolder.status = (ImageView) convertView
					.findViewById(R.id.contact_status);
			viewHolder.nameTxt = (TextView) convertView
					.findViewById(R.id.contact_name);
			viewHolder.signTxt = (TextView) convertView
					.findViewById(R.id.contact_signature);
			viewHolder.timeTxt = (TextView) convertView
					.findViewById(R.id.contact_talk_time);
			viewHolder.snsView = (ImageView) convertView
					.findViewById(R.id.rcs_image_contact);
			viewHolder.snsPhoto = (ImageView) convertView
					.findViewById(R.id.sns_photo);
			viewHolder.snsLine = (ImageView) convertView
					.findViewById(R.id.sns_shadow_line);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null result leaves a recycled row showing whatever it last held.
		DiretMsg snsDirectMessage = getDirectMessageProfile(position);
		if (snsDirectMessage != null) {
			// Unlike the detail adapter, each row builds its own avatar info from that message's
			// user id.
			if (!StringUtil.isNullOrEmpty(snsDirectMessage.getUserId())) {
				HeadImageInfo imageInfo = new HeadImageInfo(snsDirectMessage.getUserId(), "twitter");
				ImageLoader.getInstance().displayImage(
						viewHolder.mainHeadImgView, imageInfo,
						listViewAddOn.isSlipping());
			} else {
				viewHolder.mainHeadImgView
						.setImageResource(R.drawable.rcs_default_contact_icon);
			}

			if (!StringUtil.isNullOrEmpty(snsDirectMessage.getDisplayName())) {
				viewHolder.nameTxt.setText(snsDirectMessage.getDisplayName());
			} else {
				viewHolder.nameTxt.setText("");
			}

			// Empty text clears the field but leaves its visibility as it was.
			if (!StringUtil.isNullOrEmpty(snsDirectMessage.getMessage())) {
				viewHolder.signTxt.setVisibility(View.VISIBLE);
				viewHolder.signTxt.setText(snsDirectMessage.getMessage()
						.trim());
			} else {
				viewHolder.signTxt.setText("");
			}

			// Every row hides the status icon and shows the Twitter badge, whatever the message.
			viewHolder.status.setVisibility(View.GONE);
			viewHolder.snsView.setVisibility(View.VISIBLE);
			viewHolder.snsView
					.setImageResource(R.drawable.ico_twitter26);

			// The false flag gives a different format from the detail view, which passes true. The
			// result is trimmed.
			viewHolder.timeTxt.setText(SnsStatusUtils.dateChangeStr(
					snsDirectMessage.getTimeSend(), false, context).trim());
			viewHolder.snsLine.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	public List<DiretMsg> getDirectMessageAllList() {
		return snsDirectMessageList;
	}

	/**
	 * Reads size() directly, so the list must not be null. createDirectMessageAllList ensures this
	 * once it has been called.
	 */
	public DiretMsg getDirectMessageProfile(int pos) {
		if (pos >= 0 && pos < snsDirectMessageList.size()) {
			return snsDirectMessageList.get(pos);
		} else {
			return null;
		}
	}

	/**
	 * A null argument becomes an empty list; a non-null list is shared with the caller, not
	 * copied.
	 */
	public void createDirectMessageAllList(List<DiretMsg> feedsList) {
		if (null == feedsList) {
			snsDirectMessageList = new ArrayList<DiretMsg>();
		} else {
			snsDirectMessageList = feedsList;
		}
	}

	public void addDirectMessageAllList(List<DiretMsg> directList) {
		if (snsDirectMessageList != null) {
			snsDirectMessageList.addAll(directList);
		}
	}

	public void removeAllDirectMessage() {
		if (snsDirectMessageList != null) {
			snsDirectMessageList.clear();
		}
	}

}
