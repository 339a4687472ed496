/*
 * Lists third-party friends for SnsChooseFriendActivity, reusing rows through ViewHolder and
 * loading head images through ImageLoader. A row click depends on offSearch and the activity's
 * isAtTwitterFriend flag: it opens the friend's profile, returns the friend's screen name, or
 * opens a direct message screen. The constructor stores the given list itself, and setContactList
 * or addContactList show on screen only after notifyDataSetChanged.
 */
package com.ralrovik.ums.sns.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.contact.ui.SNSFriendProfileActivity;
import com.ralrovik.ums.sns.ui.SnsChooseFriendActivity;
import com.ralrovik.ums.sns.ui.SnsDMIMActivity;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.DiretMsg;

import java.util.List;

public class SnsChooseFriendAdapter extends SnsBaseAdapter {
	private static final String TAG = "SnsChooseFriendAdapter";
	private List<ThirdServiceFriend> contactList;
	private SnsChooseFriendActivity activity;
	private LayoutInflater mInflater;
	private ListViewAddOn listViewAddOn;
	private boolean offSearch;
	
	public SnsChooseFriendAdapter(Context context, List<ThirdServiceFriend> contactList,
			ListViewAddOn listViewAddOn, boolean offSearch) {
		// The context must be a SnsChooseFriendActivity or this cast throws ClassCastException;
		// the click handler uses its flag and its result and finish methods.
		this.activity = (SnsChooseFriendActivity) context;
		this.contactList = contactList;
		this.listViewAddOn = listViewAddOn;
		mInflater = LayoutInflater.from(context);
		this.offSearch = offSearch;
	}

	@Override
	public int getCount() {
		return contactList != null ? contactList.size() : 0;
	}

	@Override
	public ThirdServiceFriend getItem(int position) {
		return contactList != null ? contactList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<ThirdServiceFriend> getContactList() {
		return contactList;
	}

	public void setContactList(List<ThirdServiceFriend> contactList) {
		this.contactList = contactList;
	}

	/**
	 * Appends in place to the current list and returns whether anything was added; a null or empty
	 * argument changes nothing.
	 */
	public boolean addContactList(List<ThirdServiceFriend> contactInfoList) {
		boolean added = false;
		if (contactInfoList != null && contactInfoList.size() > 0) {
			contactList.addAll(contactInfoList);
			added = true;
		}
		return added;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// For a position outside the list no row is built, and convertView is returned as passed
		// in, which can be null.
		final ThirdServiceFriend feedsBean = getFeedByPos(position);
		if (feedsBean != null) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.twitter_follow_list_item, null);
				viewHolder.headImgview = (ImageView) convertView.findViewById(R.id.twitter_follow_head);
				viewHolder.statusImgview = (ImageView)convertView.findViewById(R.id.twitter_follow_status);
				viewHolder.nicknameTxt = (TextView) convertView.findViewById(R.id.twitter_nickname_txt);
				viewHolder.signatureTxt = (TextView) convertView.findViewById(R.id.twitter_signature_txt);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// main contact head icon
			if (!StringUtil.isNullOrEmpty(feedsBean.getThirdFriendId())) {
				ImageLoader.getInstance().displayImage(viewHolder.headImgview, feedsBean.toHeadImageInfo(),
						listViewAddOn.isSlipping());
			} else {
				viewHolder.headImgview.setImageResource(R.drawable.rcs_default_contact_icon);
			}
			// Empty strings are set on purpose, because a recycled row would otherwise keep the
			// previous friend's text.
			if (!StringUtil.isNullOrEmpty(feedsBean.getDisplayName()))
				viewHolder.nicknameTxt.setText(feedsBean.getDisplayName());
			else
				viewHolder.nicknameTxt.setText("");
			
			if (!StringUtil.isNullOrEmpty(feedsBean.getSignature())) {
				viewHolder.signatureTxt.setText(feedsBean.getSignature());
			}
			else
				viewHolder.signatureTxt.setText("");
			
			// A new listener is attached on every call, so a recycled row acts on the friend shown
			// now and not on the one it was built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// offSearch counts only when the activity is not picking a Twitter friend. In
					// picking mode, the friend's first name goes back as screen_name with
					// RESULT_CANCELED.
					if (offSearch && !activity.isAtTwitterFriend) {
						Intent intent = new Intent();
						intent.putExtra("sns_type", feedsBean.getServiceType());
						intent.putExtra("user_id",
								feedsBean.getThirdFriendId());
						intent.setClass(activity, SNSFriendProfileActivity.class);
						activity.startActivity(intent);
					}else if (activity.isAtTwitterFriend) {
						if( feedsBean.getThirdFriendId() != null )
						{
							Intent i = new Intent();
							i.putExtra("screen_name", feedsBean.getFirstname());
							activity.setResult(Activity.RESULT_CANCELED, i);
							activity.finish();
						}	
					} else {
						//direct im friend
						if( feedsBean.getThirdFriendId() != null )
						{
							// Both the picking branch and the direct message branch do nothing
							// when the friend has no third-party id.
							DiretMsg otherMsg = new DiretMsg();
							otherMsg.setUserId(feedsBean.getThirdFriendId());
							otherMsg.setDisplayName(feedsBean.getDisplayName());
							
							
	            	        Intent i=new Intent();
	            	        i.putExtra("sns_dm", otherMsg);
	            			i.putExtra("isFromSnsChooseFriend", true);
	            			i.setClass(activity, SnsDMIMActivity.class);
	            			activity.startActivity(i);
	            			// The chooser closes after starting the direct message screen.
	            			activity.finish();	
						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * item holder
	 */
	private static class ViewHolder {
		public ImageView headImgview;
		public ImageView statusImgview;
		public TextView nicknameTxt;
		public TextView signatureTxt;
	}

	/**
	 * Returns null for a missing list or an out-of-range position.
	 */
	public ThirdServiceFriend getFeedByPos(int pos) {
		return contactList != null && pos >= 0 && pos < getCount() ? contactList
				.get(pos) : null;
	}
}
