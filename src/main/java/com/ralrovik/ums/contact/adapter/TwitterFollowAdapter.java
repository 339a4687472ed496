/*
 * Supplies ListView rows for a list of ThirdServiceFriend entries. Each row shows a decorated head
 * image, a nickname and a signature, and tapping the row opens SNSFriendProfileActivity for that
 * friend. The constructor builds one ImageDecorator that every row shares. getView reuses inflated
 * rows through a ViewHolder kept as the view tag. On each bind it passes the ListViewAddOn
 * slipping flag to ImageLoader along with the image info.
 */
package com.ralrovik.ums.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.contact.ui.SNSFriendProfileActivity;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;

import java.util.List;

public class TwitterFollowAdapter extends BaseAdapter {
	private Context context;
	private List<ThirdServiceFriend> friendList;
	private ImageDecorator decorator;
	private ListViewAddOn listViewAddOn;
	
	public TwitterFollowAdapter(Context context, List<ThirdServiceFriend> friendList, ListViewAddOn listViewAddOn) {
		this.context = context;
		this.friendList = friendList;
		this.listViewAddOn = listViewAddOn;
		
		// 45 dip is converted to pixels for the screen density and used as both decorator width
		// and height; the 5 is passed unchanged.
		int width = ImageUtil.dip2px(context, 45);
		decorator = new ImageDecorator(width , width, 5);
	}
	
	/**
	 * Only the list reference is swapped and no change notification is sent, so the caller has to
	 * call notifyDataSetChanged for the ListView to redraw.
	 */
	public void setContactList(List<ThirdServiceFriend> dataList) {
		friendList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		return friendList != null ? friendList.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return friendList != null ? friendList.get(position) : null;
	}
	
	@Override
	public long getItemId(int id) {
		return id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// This relies on getCount returning 0 while friendList is null, so no row is requested
		// then.
		final ThirdServiceFriend friend = friendList.get(position);
		// With no recycled row, inflate one and cache its child views in a ViewHolder tag, so
		// later rebinds skip the findViewById lookups.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.twitter_follow_list_item, null);
			viewHolder.headImgview = (ImageView) convertView.findViewById(R.id.twitter_follow_head);
			viewHolder.statusImgview = (ImageView) convertView.findViewById(R.id.twitter_follow_status);
			viewHolder.nicknameTxt = (TextView) convertView.findViewById(R.id.twitter_nickname_txt);
			viewHolder.signatureTxt = (TextView) convertView.findViewById(R.id.twitter_signature_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(friend != null) {
			HeadImageInfo info = friend.toHeadImageInfo();
			info.setDecorator(decorator);
			ImageLoader.getInstance().displayImage(viewHolder.headImgview, info, listViewAddOn.isSlipping());
			// title
			if(!StringUtil.isNullOrEmpty(friend.getDisplayName())) {
				viewHolder.nicknameTxt.setText(friend.getDisplayName());
			} else {
				// An empty string is set rather than skipping the call, because a recycled row
				// would otherwise keep the previous friend's nickname.
				viewHolder.nicknameTxt.setText("");
			}
			// signature
			if(!StringUtil.isNullOrEmpty(friend.getSignature())) {
				viewHolder.signatureTxt.setText(friend.getSignature());
			} else {
				// The signature is cleared for the same reason, since the recycled row may still
				// hold stale text.
				viewHolder.signatureTxt.setText("");
			}
		}
		
		// A new listener is attached on every bind, so a click always uses the friend the row
		// shows now rather than the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("sns_type", friend.getServiceType());
				intent.putExtra("user_id", friend.getThirdFriendId());
				intent.putExtra("od_user_id", friend.getOdUserId());
				intent.setClass(context, SNSFriendProfileActivity.class);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView headImgview;
		public ImageView statusImgview;
		public TextView nicknameTxt;
		public TextView signatureTxt;
	}
}
