/*
 * Lists friends from third-party services, with a nickname, a signature, a service logo, a
 * presence icon and a head image in each row. The friend's service-type string selects the logo.
 * For facebook and the IM services it also selects presence from XmppManager, which is shown only
 * while NotifyActionManager reports IM online. For googletalk and the .im services, the signature
 * comes from XmppManager as well. setFriendList swaps the data, and the caller must then call
 * notifyDataSetChanged to redraw.
 */
package com.ralrovik.ums.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import java.util.List;

public class ThirdPartFriendAdapter extends BaseAdapter {
	private Context context;
	private List<ThirdServiceFriend> friendList;
	private ListViewAddOn listViewAddOn;

	public ThirdPartFriendAdapter(Context context, List<ThirdServiceFriend> friendList, ListViewAddOn listViewAddOn) {
		this.context = context;
		this.friendList = friendList;
		this.listViewAddOn = listViewAddOn;
	}

	public void setFriendList(List<ThirdServiceFriend> friendList) {
		// Only replaces the reference; the list is not refreshed until notifyDataSetChanged is
		// called.
		this.friendList = friendList;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is not asked for any row.
		if(friendList != null && friendList.size() > 0){
			return friendList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list instead of touching it.
		if(friendList != null && friendList.size()>0){
			return friendList.get(position);
		}else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ThirdServiceFriend friend = friendList.get(position);
		// The row is inflated only when no recycled view is given, and the holder is kept in the
		// view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_special_sns_contact_item, null);
			viewHolder.headImgview = (ImageView) convertView.findViewById(R.id.friend_head_imgview);
			viewHolder.statusImgview = (ImageView) convertView.findViewById(R.id.friend_status_imgview);
			viewHolder.nicknameTxt = (TextView) convertView.findViewById(R.id.friend_nickname_txt);
			viewHolder.signatureTxt = (TextView) convertView.findViewById(R.id.friend_signature_txt);
			viewHolder.snsImageLogoImgview = (ImageView) convertView.findViewById(R.id.snsLogo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both texts are cleared first, because the branches below set them only when data is
		// present.
		viewHolder.signatureTxt.setText("");
		viewHolder.nicknameTxt.setText("");
		// For googletalk and mail.ru.im, data1 is preferred as the nickname and the display name
		// is the fallback; every other service uses only the display name.
		if("googletalk".equals(friend.getServiceType()) || "mail.ru.im".equals(friend.getServiceType())) {
			if(!StringUtil.isNullOrEmpty(friend.getData1())){
				viewHolder.nicknameTxt.setText(friend.getData1());
			}else{
				if(!StringUtil.isNullOrEmpty(friend.getDisplayName())){
					viewHolder.nicknameTxt.setText(friend.getDisplayName());
				}
			}

		}else {
			if(!StringUtil.isNullOrEmpty(friend.getDisplayName())){
				viewHolder.nicknameTxt.setText(friend.getDisplayName());
			}
		}
		if(!StringUtil.isNullOrEmpty(friend.getSignature())){
			viewHolder.signatureTxt.setText(friend.getSignature());
		}
		// Each branch sets the logo and the status icon's visibility. twitter, odnoklassniki and
		// vkontakte always hide the status icon. facebook and the IM types show it and then hide
		// it again when IM is offline.
		String serviceType = friend.getServiceType();
		if("facebook".equals(serviceType)){
			viewHolder.snsImageLogoImgview.setImageResource(R.drawable.ico_facebook48);
			viewHolder.statusImgview.setVisibility(View.VISIBLE);
			if(NotifyActionManager.getInstence().isIMOnline()){
				// The Facebook user id is first converted to a standard JID for the presence
				// lookup; the other IM branches pass the third-party friend id directly.
				SnsStatusUtils.setNewStatus(SnsStatusUtils.getStatus(XmppManager.getInstance().getFriendStatus(SnsStatusUtils.convertFBuserIdToStandJid(friend.getThirdFriendId()))), viewHolder.statusImgview);
			}else{
				viewHolder.statusImgview.setVisibility(View.GONE);
			}
		}else if("twitter".equals(serviceType)){
			viewHolder.snsImageLogoImgview.setImageResource(R.drawable.ico_twitter48);
			viewHolder.statusImgview.setVisibility(View.GONE);
		}else if("odnoklassniki".equals(serviceType)){
			viewHolder.snsImageLogoImgview.setImageResource(R.drawable.ico_od48);
			viewHolder.statusImgview.setVisibility(View.GONE);
		}else if("vkontakte".equals(serviceType)){
			viewHolder.snsImageLogoImgview.setImageResource(R.drawable.ico_b48);
			viewHolder.statusImgview.setVisibility(View.GONE);
		} else if("googletalk".equals(serviceType)){
			viewHolder.statusImgview.setVisibility(View.VISIBLE);
			viewHolder.snsImageLogoImgview.setImageResource(R.drawable.ico_talk48);
			if(NotifyActionManager.getInstence().isIMOnline()){
				SnsStatusUtils.setNewStatus(SnsStatusUtils.getStatus(XmppManager.getInstance().getFriendStatus(friend.getThirdFriendId())), viewHolder.statusImgview);
			}else{
				viewHolder.statusImgview.setVisibility(View.GONE);
			}
			// This overwrites the signature set above from the friend record with the sign taken
			// from the XMPP presence. The same is done in every .im branch.
			viewHolder.signatureTxt.setText(SnsStatusUtils.getSign(XmppManager.getInstance().getFriendStatus(friend.getThirdFriendId())));
		} else if ("odnoklassniki.im".equals(serviceType)) {
			viewHolder.statusImgview.setVisibility(View.VISIBLE);
			viewHolder.snsImageLogoImgview.setImageResource(R.drawable.odim48);
			if(NotifyActionManager.getInstence().isIMOnline()){
				SnsStatusUtils.setNewStatus(SnsStatusUtils.getStatus(XmppManager.getInstance().getFriendStatus(friend.getThirdFriendId())), viewHolder.statusImgview);
			}else{
				viewHolder.statusImgview.setVisibility(View.GONE);
			}
			viewHolder.signatureTxt.setText(SnsStatusUtils.getSign(XmppManager.getInstance().getFriendStatus(friend.getThirdFriendId())));
		} else if ("vkontakte.im".equals(serviceType)) {
			viewHolder.statusImgview.setVisibility(View.VISIBLE);
			viewHolder.snsImageLogoImgview.setImageResource(R.drawable.bim48);
			if(NotifyActionManager.getInstence().isIMOnline()){
				SnsStatusUtils.setNewStatus(SnsStatusUtils.getStatus(XmppManager.getInstance().getFriendStatus(friend.getThirdFriendId())), viewHolder.statusImgview);
			}else{
				viewHolder.statusImgview.setVisibility(View.GONE);
			}
			viewHolder.signatureTxt.setText(SnsStatusUtils.getSign(XmppManager.getInstance().getFriendStatus(friend.getThirdFriendId())));
		} else if ("mail.ru.im".equals(serviceType)) {
			viewHolder.statusImgview.setVisibility(View.VISIBLE);
			viewHolder.snsImageLogoImgview.setImageResource(R.drawable.add_services_ico_mail64);
			if(NotifyActionManager.getInstence().isIMOnline()){
				SnsStatusUtils.setNewStatus(SnsStatusUtils.getStatus(XmppManager.getInstance().getFriendStatus(friend.getThirdFriendId())), viewHolder.statusImgview);
			}else{
				viewHolder.statusImgview.setVisibility(View.GONE);
			}
			viewHolder.signatureTxt.setText(SnsStatusUtils.getSign(XmppManager.getInstance().getFriendStatus(friend.getThirdFriendId())));
		} else if ("multifon.im".equals(serviceType)) {
			viewHolder.statusImgview.setVisibility(View.VISIBLE);
			viewHolder.snsImageLogoImgview.setImageResource(R.drawable.ico_multifon48);
			if(NotifyActionManager.getInstence().isIMOnline()){
				SnsStatusUtils.setNewStatus(SnsStatusUtils.getStatus(XmppManager.getInstance().getFriendStatus(friend.getThirdFriendId())), viewHolder.statusImgview);
			}else{
				viewHolder.statusImgview.setVisibility(View.GONE);
			}
			viewHolder.signatureTxt.setText(SnsStatusUtils.getSign(XmppManager.getInstance().getFriendStatus(friend.getThirdFriendId())));
		} else if ("icq.im".equals(serviceType)) {
			viewHolder.statusImgview.setVisibility(View.VISIBLE);
			viewHolder.snsImageLogoImgview.setImageResource(R.drawable.ico_icq48);
			if(NotifyActionManager.getInstence().isIMOnline()){
				SnsStatusUtils.setNewStatus(SnsStatusUtils.getStatus(XmppManager.getInstance().getFriendStatus(friend.getThirdFriendId())), viewHolder.statusImgview);
			}else{
				viewHolder.statusImgview.setVisibility(View.GONE);
			}
			viewHolder.signatureTxt.setText(SnsStatusUtils.getSign(XmppManager.getInstance().getFriendStatus(friend.getThirdFriendId())));
		}
		// The head image is loaded for every row whatever the service, together with the list's
		// isSlipping() state.
		ImageLoader.getInstance().displayImage(viewHolder.headImgview, friend.toHeadImageInfo(), listViewAddOn.isSlipping());
		return convertView;
	}
	/**
	 * Holds the five views found in each row's layout so a recycled row can be filled without
	 * searching for them again.
	 */
	public class ViewHolder{
		public ImageView headImgview;
		public ImageView statusImgview;
		public TextView nicknameTxt;
		public TextView signatureTxt;
		public ImageView snsImageLogoImgview;
	}

}
