package com.ralrovik.ums.onebox.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.IHeadImageHolder;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.ui.AddContactActivity;
import com.ralrovik.ums.contact.ui.ContactInfoProfileActivity;
import com.ralrovik.ums.contact.ui.ContactTabActivity;
import com.ralrovik.ums.contact.ui.IMFriendProfileActivity;
import com.ralrovik.ums.contact.ui.SNSFriendProfileActivity;
import com.ralrovik.ums.more.setting.utils.ContactUtil;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.onebox.ui.OneboxActivity;
import com.ralrovik.ums.onebox.ui.RegisteredNotifationActivity;
import com.ralrovik.ums.onebox.ui.UmsEventActivity;
import com.ralrovik.ums.onebox.utils.EmojiUtil;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.MessageDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jivesoftware.smack.packet.Presence;

public class OneboxAdapter extends BaseAdapter {
	public final static String CHAR_40 = "\\40";
	public final static String CHAR = "@";
	public static final String TAG = "OneboxAdapter";
	private Activity context;
	private List<Conversation> adapterData;
	private boolean hasPause;
	private String savePhoneNumber = "";
	private ListViewAddOn listViewAddOn;

	public OneboxAdapter(Activity content, ListViewAddOn listViewAddOn) {
		this.context = content;
		this.listViewAddOn = listViewAddOn;
	}

	@Override
	public int getCount() {
		return getAdapterData() == null ? 0 : getAdapterData().size();
	}

	@Override
	public Object getItem(int position) {
		return getAdapterData() == null ? null : getAdapterData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.onebox_main_showlist, null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		reductionControlConfig(holder, convertView);
		loadViewData(getAdapterData().get(position), holder, convertView);
		addListener(holder, convertView,getAdapterData().get(position));
		return convertView;
	}

	private void addListener(ViewHolder holder, View convertView,
			final Conversation conversation) {
		holder.headImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickHeadListener(conversation, context);		
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickItemListener(conversation, context);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
	}

	public void clickHeadListener(Conversation conversation,Context mContext){
		Intent intent;
		switch (conversation.getChatType()) {
		case 1:
			boolean isExist = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).hasExistFriend(conversation.getJid());
			if(isExist ){
				intent = new Intent();
				intent.putExtra("fromChatList", true);
				if ("facebook.im".equals(conversation
						.getServiceType())) {
					intent.setClass(mContext, SNSFriendProfileActivity.class);
					intent.putExtra("sns_type",
							"facebook");
					intent.putExtra("user_id", conversation.getJid());
					intent.putExtra("is_im_profile", "facebook.im");
				} else if ("odnoklassniki.im"
						.equals(conversation.getServiceType())) {
					intent.setClass(mContext, SNSFriendProfileActivity.class);
					intent.putExtra("sns_type",
							"odnoklassniki");
					intent.putExtra("user_id", conversation.getJid());
					intent.putExtra("is_im_profile",
							"odnoklassniki.im");
				} else if (SNSManager.IM_SET.contains(conversation
						.getServiceType())){
					intent.setClass(mContext, IMFriendProfileActivity.class);
					intent.putExtra("im_type", conversation.getServiceType());
					intent.putExtra("jid", conversation.getJid());
				}
				mContext.startActivity(intent);
			}
			break;

		case 2:
			String number = conversation.getNumber();
			if (StringUtil.isNullOrEmpty(number)) {
				return;
			}

			long contactId = ContactUtil.getInstance()
					.getContactIdByPhoneNumber(number);
			if (contactId != -1) {
				OneboxController.getInstance().addContactUpdateConTableData(
						Long.toString(contactId));
				OneboxController.getInstance().updateOneboxMainData();

				intent = new Intent(mContext, ContactInfoProfileActivity.class);
				intent.putExtra("fromChatList", true);
				intent.putExtra("peopleId", contactId);
				mContext.startActivity(intent);
			} else {
				showAddDialog(conversation).create().show();
			}
			break;

		case 3:
		case 4:
			if (conversation.getContactId() != -1) {
				boolean ret = ContactDbHelper.getInstance(
						RalroVikDroid.getContext()).isExistContactById(
						conversation.getContactId());
				if (ret) {
					intent = new Intent(mContext,
							ContactInfoProfileActivity.class);
					intent.putExtra("fromChatList", true);
					intent.putExtra("peopleId", conversation.getContactId());
					mContext.startActivity(intent);
				} else {
					OneboxController.getInstance()
							.deleteContactUpdateConTableData(
									Long.toString(conversation.getContactId()));
					OneboxController.getInstance().updateOneboxMainData();

					showAddDialog(conversation).create().show();
				}
			}
			break;
		}
	}

	public void clickItemListener(Conversation conversation,Context mContext){
		Intent intent = new Intent();
		switch (conversation.getMessage().getType()) {			
		case -2:{
			intent.setClass(mContext, UmsEventActivity.class);
			if (null != conversation) {
				intent.putExtra("ConversationObj", conversation);
			}
			break;
		}
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 12:
		case 13:
			if (null != conversation) {
				intent.setClass(mContext, ConversationActivity.class);
				intent.putExtra("ConversationObj", conversation);
				intent.putExtra("is_first_to_message", true);
				intent.putExtra("NeedRefreshUnReadCount", true);
			}
			break;
		case 7: 
			intent.setClass(mContext, RegisteredNotifationActivity.class);		
			break;
		default:
			intent = null;
			break;
		}
		if (null != intent) {
			mContext.startActivity(intent);
		}
	}
	
	private void reductionControlConfig(ViewHolder holder, View convertView) {
		holder.nameTxt.setText(" ");
		holder.infoTxt.setText("");
		holder.infoTxt.setVisibility(View.VISIBLE);
		holder.timeTxt.setText("");
		holder.headImage.setImageResource(R.drawable.rcs_default_contact_icon);
		holder.infoImageView.setVisibility(View.GONE);
		holder.timeTxt.setVisibility(View.VISIBLE);
		holder.statusImageView.setVisibility(View.GONE);
		holder.sendFailView.setVisibility(View.GONE);
	}

	private void loadViewData(final Conversation conversation, ViewHolder holder, View convertView) {
		if(conversation != null) {
			Message msg = conversation.getMessage();

			holder.timeTxt.setText(SnsStatusUtils.dateChangeStr(msg.getServiceDate(),
					RalroVikDroid.getContext()));
			holder.unReadTxt.setBackgroundResource(R.drawable.message_indicator);

			int msgType = msg.getType();
			if (7 == msgType) {
				holder.nameTxt.setSingleLine(false);
				holder.nameTxt.setMaxLines(2);

				RelativeLayout.LayoutParams numberParam = (RelativeLayout.LayoutParams) holder.nameTxt.getLayoutParams();
				numberParam.addRule(RelativeLayout.CENTER_VERTICAL);
			} else {
				holder.nameTxt.setSingleLine(true);

				RelativeLayout.LayoutParams numberParam = (RelativeLayout.LayoutParams) holder.nameTxt.getLayoutParams();
				numberParam.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			}

			String displayname = conversation.getDisplayName();
			if(!StringUtil.isNullOrEmpty(displayname)) {
				holder.nameTxt.setText(displayname);
			}else if(!StringUtil.isNullOrEmpty(conversation.getNumber())) {
				holder.nameTxt.setText(conversation.getNumber());
			}else if(conversation.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM
					&&conversation.getContactId() > 0){
				ContactBean bean = ContactDbHelper.getInstance(null).getContactById(conversation.getContactId());
				if(bean != null && !StringUtil.isNullOrEmpty(bean.getEmailMain())) {
					holder.nameTxt.setText(bean.getEmailMain());
				}else{
					List<Message> msgList  = MessageDbHelper.getInstance().queryImUserBySession(conversation.getSessionId());
					if(msgList != null && msgList.size() > 0 && !StringUtil.isNullOrEmpty(msgList.get(0).getMsgUser())){
						String disName = ThirdServiceFriendDbHelper.getInstance(null).queryDisplayNameByFriendId(msgList.get(0).getMsgUser());
						holder.nameTxt.setText(disName);
					}
				}
			}
			switch (msgType) {			
			case -2:
				holder.headImage.setImageResource(R.drawable.ico_mgf64);
				break;
			case -1:
				holder.headImage.setImageResource(R.drawable.onebox_mail_main_bg);
				break;
			case 1:
			case 2:
			case 3:
			case 6:
			case 12:
			case 13:
				setHeadImage(holder,conversation);
				break;
			case 7:
				holder.headImage.setImageResource(R.drawable.notifation_touxiang);
				break;
			default:
				break;
			}

			if(7 == msgType) {
				holder.infoTxt.setVisibility(View.GONE);
			} else if (-2 == msgType) {
				Message addThirdFriend = conversation.getMessage();
				if(!StringUtil.isNullOrEmpty(addThirdFriend.getMsgUser()) && addThirdFriend.getMsgUser().trim().equals("Administrator@ralrovik.com")){
					holder.infoTxt.setText(addThirdFriend.getMsg());
				}else{
					String sericeType = addThirdFriend.getMsg();
					String  from = addThirdFriend.getMsgUser();
					if(StringUtil.isNullOrEmpty(from)){
						from = "";
					}
					String msgstr;
					if(!StringUtil.isNullOrEmpty(sericeType)){
						OneboxController controller = OneboxController.getInstance();
						if(from.contains(CHAR)) {
							String displayFrom = from.substring(0,from.lastIndexOf(CHAR));
							if(displayFrom.contains(CHAR_40)){
								displayFrom = displayFrom.replace(CHAR_40, CHAR);
							}
							msgstr = displayFrom +" "+RalroVikDroid.getContext().getString(R.string.want_to_be_your)+" "+controller.getIMTypeStrByType(sericeType) +" "+ RalroVikDroid.getContext().getString(R.string.friend);	
						} else {
							msgstr = from +" "+RalroVikDroid.getContext().getString(R.string.want_to_be_your)+" "+controller.getIMTypeStrByType(sericeType) +" "+ RalroVikDroid.getContext().getString(R.string.friend);	
						}
					}else{
						msgstr = from +" "+RalroVikDroid.getContext().getString(R.string.want_to_be_your) +" "+ RalroVikDroid.getContext().getString(R.string.friend);	
					}					
					holder.infoTxt.setText(msgstr);
				}
			} else {
				int type = conversation.getMessage().getType();
				if (2 == type || 3 == type || 4 == type) {
					String lastMessage = conversation.getMessage().getMsg();
					if(lastMessage != null && lastMessage.length() > 65){
						lastMessage = lastMessage.substring(0, 65);
					}
					SpannableStringBuilder ssb = EmojiUtil.convertEmojiToSpan(lastMessage, RalroVikDroid.getContext(), true);
					holder.infoTxt.setText(ssb);
				}else if(12 == type){
					String nodeInfo = "";
					if(msg.getSendOrReceive() == 2){
						// incoming vcard: show where it came from
						if(!StringUtil.isNullOrEmpty(conversation.getDisplayName())) {
							nodeInfo = String.format(context.getString(R.string.share_vcard_from_tip), conversation.getDisplayName() );
						}else if(!StringUtil.isNullOrEmpty(conversation.getNumber())){
							nodeInfo = String.format(context.getString(R.string.share_vcard_from_tip), conversation.getNumber() );
						}else{
							Log.e("OneBoxAdapter", "conversation have no displayname");
						}
					}else{
						nodeInfo = context.getString(R.string.share_vcard_to_tip);
					}
					holder.infoTxt.setText(nodeInfo);
				}else if(13 == type){
					String  showStr = context.getString(R.string.sticker);
					holder.infoTxt.setText(showStr);
				} else {
					holder.infoTxt.setText(conversation.getMessage().getMsg());
				}

				showThreadStatus(conversation, holder);
				loadMsgImgInfo(conversation, holder);
			}

			if(conversation.getChatType()== ConversationDbHelper.CHAT_TYPE_MESSAGE_GROUP){
				holder.headImage.setImageResource(R.drawable.mix_group);   // group chats don't show an unread count
				holder.unReadTxt.setVisibility(View.GONE);
			}else{
				showUnReadTxt(conversation, holder.unReadTxt);
			}     
			
			// show send fail sign
			if(conversation.getMessage().getStatus() == 3){
				holder.sendFailView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void loadMsgImgInfo(Conversation conversation, ViewHolder holder) {
		Message message = conversation.getMessage();
		if(message != null) {
			String lastMMSType = "";
			if(message.getMmsType() != null && message.getMmsType().size() > 0) {
				ArrayList<String> mmsTypeList = (ArrayList<String>)message.getMmsType();
				try {
					lastMMSType = mmsTypeList.get(mmsTypeList.size() -1 );
				}catch(Exception e){
					LogUtil.e(TAG, "lastMMSType = " + lastMMSType);
					e.printStackTrace();
				}
				LogUtil.i(TAG, "lastMMSType = " + lastMMSType);
			}

			String serviceType = message.getServiceType();
			if(!StringUtil.isNullOrEmpty(serviceType)) {
				holder.infoImageView.setVisibility(View.VISIBLE);
				if("googletalk".equals(serviceType)) {
					holder.infoImageView.setImageResource(R.drawable.ico_talk18);
				}else if("vkontakte.im".equals(serviceType)) {
					holder.infoImageView.setImageResource(R.drawable.ico_bim18);
				}else if("facebook.im".equals(serviceType)) {
					holder.infoImageView.setImageResource(R.drawable.ico_facebook_chat18);
				}else if("odnoklassniki.im".equals(serviceType)) {
					holder.infoImageView.setImageResource(R.drawable.ico_odim18);
				}else if("mail.ru.im".equals(serviceType)) {
					holder.infoImageView.setImageResource(R.drawable.ico_18);
				}else if("multifon.im".equals(serviceType)) {
					holder.infoImageView.setImageResource(R.drawable.ico_multifon18);
				}else if("icq.im".equals(serviceType)) {
					holder.infoImageView.setImageResource(R.drawable.icq_18);
				}
			}else if(message.getType() == 3) {
				holder.infoImageView.setVisibility(View.VISIBLE);
				if("image".equals(lastMMSType)){
					holder.infoImageView.setImageResource(R.drawable.conv_image);
				}else if("video".equals(lastMMSType)){
					holder.infoImageView.setImageResource(R.drawable.conv_video);
				}else if("audio".equals(lastMMSType)){
					holder.infoImageView.setImageResource(R.drawable.conv_audio);
				}else{
					holder.infoImageView.setImageResource(R.drawable.sns_photo);
				}
			}else if(message.getType() == 12) {
				holder.infoImageView.setVisibility(View.VISIBLE);
				holder.infoImageView.setImageResource(R.drawable.contact_vcard_default_icon);
			} else if (message.getType() == 6) {
				holder.infoImageView.setVisibility(View.VISIBLE);
				holder.infoImageView.setImageResource(R.drawable.mix_ico_list_location); 
			}
		}
	}

	private void showThreadStatus(final Conversation conversation, ViewHolder holder){
		int type = conversation.getChatType();

		if(type == 1) {
			if ("facebook.im".equals(conversation.getServiceType())) {
				showImStateByJid(SnsStatusUtils.convertFBuserIdToStandJid(conversation.getJid()), holder);
			} else {
				showImStateByJid(conversation.getJid(), holder);
			}
		}else if(type == 4) {
			setMsgAndImStatus(conversation, holder);
		}
	}

	private void setMsgAndImStatus(Conversation conversation, ViewHolder holder) {
		Map<String, String> map = conversation.getImServiceMap();
		if(map !=null){
			Set<Map.Entry<String, String>> set = map.entrySet();
			Iterator<Map.Entry<String, String>> itr = set.iterator();
			while(itr.hasNext()) {
				Map.Entry<String, String> entry = itr.next();
				String status =  showImStateByJid(entry.getValue(), holder);
				// stop at the first service whose friend is not away
				if(status != null && !status.equals("Leave")){
					break;
				}
			}        
		}
	}
	
	private String showImStateByJid(String jid, ViewHolder holder){
		String picFriendSatus ="";
		if(NotifyActionManager.getInstence().isIMOnline()){
			Presence status = XmppManager.getInstance().getFriendStatus(jid);
			
			picFriendSatus = SnsStatusUtils.getStatus(status);
			if(picFriendSatus.equals("Leave")){
				holder.statusImageView.setVisibility(View.GONE);
			}else{
				holder.statusImageView.setVisibility(View.VISIBLE);
				holder.statusImageView.setImageResource(R.drawable.status_online_middle);
			}
		}
		return picFriendSatus;
	}
	
	private void setHeadImage(ViewHolder viewHolder, final Conversation conversation) {
		HeadImageInfo imageInfo = conversation.toHeadImageInfo();
		ImageLoader.getInstance().displayImage(viewHolder.headImage, imageInfo, listViewAddOn.isSlipping());			
	}

	private void showUnReadTxt(Conversation conv, TextView txtView) {
		int count = conv.getUnReadCount();
		txtView.setTextSize(12);

		if (count > 0) { 
			String str = Integer.toString(count);
			if (count > 99) {
				str = "99+";
				txtView.setTextSize(12);
			}   
			txtView.setVisibility(View.VISIBLE);
			txtView.setText(str);
		}else{
			txtView.setVisibility(View.GONE);
		}
	}
	
	private void initView(ViewHolder holder, View view) {
		holder.nameTxt = (TextView) view.findViewById(R.id.onebox_name);
		holder.infoTxt = (TextView) view.findViewById(R.id.onebox_info);
		holder.timeTxt = (TextView) view.findViewById(R.id.onebox_time);

		holder.headImage = (ImageView) view.findViewById(R.id.headImag);

		holder.infoImageView = (ImageView)view.findViewById(R.id.onebox_info_img);
		holder.unReadTxt = (TextView) view.findViewById(R.id.onebox_main_count);
		holder.statusImageView = (ImageView) view.findViewById(R.id.thread_service_status);
		holder.sendFailView = (ImageView) view.findViewById(R.id.onebox_send_fail_img);
	}

	public synchronized void setAdapterData(List<Conversation> convList) {
		if (null == adapterData) {
			adapterData = new ArrayList<Conversation>();
		}

		adapterData.clear();// 清除数据
		if (null != convList && convList.size() > 0) {
			adapterData.addAll(convList);
		}
	}

	public synchronized List<Conversation> getAdapterData() {
		return adapterData;
	}

	/*nested class for the view holder*/
	private static class ViewHolder implements IHeadImageHolder{
		TextView nameTxt;

		TextView infoTxt;

		TextView timeTxt;

		ImageView headImage;

		ImageView infoImageView;

		TextView unReadTxt;

		ImageView statusImageView;
		
		ImageView sendFailView;
		@Override
		public ImageView getHeadImage() {
			return headImage;
		}


	}

		public boolean isPause() {
			return hasPause;
		}
		
		public void setPause(boolean hasPause) {
			this.hasPause = hasPause;
		}

		private AlertDialog.Builder showAddDialog(final Conversation model) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context.getParent());
			alert.setTitle(R.string.add_contact);
			String[] type = {RalroVikDroid.getContext().getString(R.string.friend_option_creat), RalroVikDroid.getContext().getString(R.string.cab_choose_exist)};

			alert.setItems(type, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						Intent intent = new Intent(context,
								AddContactActivity.class);
						intent.putExtra("data", model.getNumber());
						context.startActivity(intent);
					}else if (1 == which) {
						savePhoneNumber = model.getNumber();
						Intent intent = new Intent();
						intent.putExtra("isSendVcardIntent", true);
						intent.putExtra("isFromMixBySelect", true);
						intent.putExtra("MainMixNum", model.getNumber());
						intent.setClass(context, ContactTabActivity.class);	
						context.startActivityForResult(intent, 22); 
					}
					dialog.cancel();
				}
			});
			return alert;
		}


		// clear the inbox search data
		public void clearSearchData() {
			if(adapterData != null) {
				adapterData.clear();
				adapterData = null;
				LogUtil.i("sns", "onebox clearSearchData");
			}
		}

		@Override
		public void notifyDataSetChanged() {
			LogUtil.d(TAG, "notifyDataSetChanged()");
			if(context != null && ((OneboxActivity)context).hasNewTask) {
				LogUtil.d(TAG, "notifyDataSetChanged() >>> hasNewTask:true");
				((OneboxActivity) context).loadDataFromDB(false);
			}
			super.notifyDataSetChanged();
		}

		public String getSavePhoneNumer() {
			return savePhoneNumber;
		}

}
