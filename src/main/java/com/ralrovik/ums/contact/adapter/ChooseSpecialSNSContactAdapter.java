/*
 * List adapter for picking a single friend of one social or IM service, with a radio button on
 * each row. getView fills each row with the name, signature, service logo and head image, then
 * wires both the row tap and the radio tap to the same selection routine. The selection is kept in
 * each friend's selected flag and also in the static selectedFriend, which is shared by every
 * instance and read or reset through the static accessors. A tap clears the flag across
 * allFriendList and the shown friendList, marks the tapped item, and calls notifyDataSetChanged so
 * the rows redraw their radio state.
 */
package com.ralrovik.ums.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.util.List;

public class ChooseSpecialSNSContactAdapter extends BaseAdapter
{
	// 头像的大小
	private static final int PHOTO_DIGREE = 5;
	/**
	 * Head image size in dp; the constructor converts it to pixels so the decorated image matches
	 * the screen density.
	 */
	private static final int PHOTO_WIDTH = 45;
	/**
	 * Static, so it is shared by all instances and outlives any one adapter; it changes only
	 * through setSelectedFriend or a tap.
	 */
	private static ThirdServiceFriend selectedFriend;
	
	private List<ThirdServiceFriend> friendList;
	/**
	 * Full list, which may hold more items than the shown friendList; it is used only to clear the
	 * selection flags of hidden items, and it stays null until setFriendList is called.
	 */
	private List<ThirdServiceFriend> allFriendList;
	private String snsType;
	private Context mContext;
	private ListViewAddOn listViewAddOn;
	private ImageDecorator decorator;
	
	public ChooseSpecialSNSContactAdapter(Context context, List<ThirdServiceFriend> friendList, String snsType, ListViewAddOn listViewAddOn)
	{
		this.friendList = friendList;
		this.mContext = context;
		this.snsType = snsType;
		this.listViewAddOn = listViewAddOn;
		
		int photoWidth = ImageUtil.dip2px(context,PHOTO_WIDTH);
		decorator = new ImageDecorator(photoWidth, photoWidth, PHOTO_DIGREE);
	}
	
	public static void setSelectedFriend(ThirdServiceFriend thirdServiceFriend)
	{
		selectedFriend = thirdServiceFriend;
	}
	
	public static ThirdServiceFriend getSelectedFriend()
	{
		return selectedFriend;
	}
	
	/**
	 * Replaces the shown list, the service type and the full list together; it does not call
	 * notifyDataSetChanged itself.
	 */
	public void setFriendList(List<ThirdServiceFriend> dataList, String type, List<ThirdServiceFriend> allDataList)
	{
		this.friendList = dataList;
		this.snsType = type;
		this.allFriendList = allDataList;
	}
	
	public int getCount()
	{
		if(friendList == null || friendList.size() <= 0)
		{
			return 0;
		}
		return friendList.size();
	}

	public Object getItem(int position)
	{
		if(friendList == null || friendList.size() <= 0)
		{
			return null;
		}
		return friendList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		final ThirdServiceFriend friend = friendList.get(position);
		
		if (convertView == null)
		{
			holder = new ViewHolder();

			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.choose_special_sns_contact_item, null);

			holder.headImgview = (ImageView) convertView.findViewById(R.id.friend_head_imgview);
			holder.statusImgview = (ImageView) convertView.findViewById(R.id.friend_status_imgview);
			holder.nicknameTxt = (TextView) convertView.findViewById(R.id.friend_nickname_txt);
			holder.signatureTxt = (TextView) convertView.findViewById(R.id.friend_signature_txt);
			holder.snsImageLogoImgview = (ImageView) convertView.findViewById(R.id.snsLogo);
			holder.snsRdoBtn = (RadioButton) convertView.findViewById(R.id.sns_radiobtn);

			// The holder is kept in the tag so a recycled row skips inflating and the findViewById
			// lookups.
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The checked state is set from the item's own flag every time, because a recycled row may
		// still show another friend's state.
		holder.snsRdoBtn.setVisibility(View.VISIBLE);
		if(friend.isSelected())
		{
			holder.snsRdoBtn.setChecked(true);
		}
		else
		{
			holder.snsRdoBtn.setChecked(false);
		}
		// For these two types the id in data1 is shown as the name, with the display name as
		// fallback. If both are empty, the nickname text stays empty.
		holder.nicknameTxt.setText("");
		if("googletalk".equals(friend.getServiceType()) || "mail.ru.im".equals(friend.getServiceType()))
		{
			if(!StringUtil.isNullOrEmpty(friend.getData1()))// 用id做为显示名
			{
				holder.nicknameTxt.setText(friend.getData1());
			} else if(!StringUtil.isNullOrEmpty(friend.getDisplayName()))
			{
				holder.nicknameTxt.setText(friend.getDisplayName());
			}
		} else
		{
			if(!StringUtil.isNullOrEmpty(friend.getDisplayName())) {
				holder.nicknameTxt.setText(friend.getDisplayName());
			}
		}
		if(!StringUtil.isNullOrEmpty(friend.getSignature()))
		{
			holder.signatureTxt.setText(friend.getSignature());
		} else
		{
			holder.signatureTxt.setText("");
		}
		
		// Two IM types use fixed logos, and every other type is looked up in SNS_DRAWABLE_MAP by
		// snsType.
		if("odnoklassniki.im".equals(snsType))
		{
			holder.snsImageLogoImgview.setImageResource(R.drawable.odim48);
		} else if("vkontakte.im".equals(snsType))
		{
			holder.snsImageLogoImgview.setImageResource(R.drawable.bim48);
		}
		else
		{
			holder.snsImageLogoImgview.setImageResource(SNSManager.SNS_DRAWABLE_MAP
					.get(snsType));
		}
		// Facebook then overrides the logo from the map; for types in IM_SET, the signature set
		// above is replaced with the status sign XmppManager reports for this friend's id.
		if(snsType.equals("facebook"))
		{
			holder.snsImageLogoImgview.setImageResource(R.drawable.ico_facebook48);
		} else if(SNSManager.IM_SET.contains(snsType))
		{
			holder.signatureTxt.setText(SnsStatusUtils.getSign(XmppManager.getInstance().getFriendStatus(friend.getThirdFriendId())));
		}
		// The status image is always hidden in this list.
		holder.statusImgview.setVisibility(View.GONE);
		// With a friend id, the image loads through ImageLoader, keyed by id and service type,
		// with the decorator applied and the list's isSlipping state passed along. Without an id,
		// the default icon is set, which also clears any image left on a recycled row.
		if(!StringUtil.isNullOrEmpty(friend.getThirdFriendId()))
		{			
	        HeadImageInfo info = new HeadImageInfo(friend.getThirdFriendId(), friend.getServiceType());
	        info.setDecorator(decorator);
	        ImageLoader.getInstance().displayImage(holder.headImgview, info, listViewAddOn.isSlipping());
		}
		else
		{
			holder.headImgview.setImageResource(R.drawable.rcs_default_contact_icon);
		}
		
		final ViewHolder finalHolder = holder;
		// A row tap runs the single-selection routine: clear all flags, mark this row, then
		// redraw.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				if(allFriendList != null)
				{
					for (int i = 0; i < allFriendList.size(); i++)
					{
						allFriendList.get(i).setSelected(false);
					}
				}
				// position is captured per row; for example, tapping row 2 of 4 leaves only item 2
				// flagged and makes it selectedFriend.
				selectedFriend = friendList.get(position);
				for (int j = 0; j < friendList.size(); j++)
				{
					if(j != position)
					{
						friendList.get(j).setSelected(false);
					} else
					{
						friendList.get(j).setSelected(true);
					}
				}
				
				notifyDataSetChanged();
			}
		});
		
		// The radio tap uses the same routine and also checks this button at once, without waiting
		// for the redraw.
		holder.snsRdoBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v)
			{
				if(allFriendList != null)
				{
					for (int i = 0; i < allFriendList.size(); i++)
					{
						allFriendList.get(i).setSelected(false);
					}				
				}
				selectedFriend = friendList.get(position);
				for (int j = 0; j < friendList.size(); j++)
				{
					if(j != position)
					{
						friendList.get(j).setSelected(false);
					} else
					{
						friendList.get(j).setSelected(true);
					}
				}
				
				notifyDataSetChanged();
				finalHolder.snsRdoBtn.setChecked(true);
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the views of one row and is stored as that row's tag.
	 */
	public class ViewHolder
	{
		public ImageView headImgview;
		public ImageView statusImgview;
		public TextView nicknameTxt;
		public TextView signatureTxt;
		public ImageView snsImageLogoImgview;
		public RadioButton snsRdoBtn;
	}
}
