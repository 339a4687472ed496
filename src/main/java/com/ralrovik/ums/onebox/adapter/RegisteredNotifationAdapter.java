/*
 * Shows a list of notification messages with a time header, sender number, avatar and read state
 * per row. Tapping a row opens a contact, an add-contact dialog or a conversation. getView
 * recycles rows through ViewHolder, then loadData fills the views and addListener attaches click
 * handlers bound to that position's message. Time headers depend on the previous item in
 * adapterData, so the list order decides where they appear.
 */
package com.ralrovik.ums.onebox.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.AddContactActivity;
import com.ralrovik.ums.contact.ui.ContactInfoProfileActivity;
import com.ralrovik.ums.more.setting.utils.ContactUtil;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class RegisteredNotifationAdapter extends BaseAdapter {
  
  /**
   * Gap in milliseconds, 2 × 60000 = 120000, above which consecutive messages get separate time
   * headers.
   */
  public static final long TWO_MIN = 2 * 60000;
  
  private Activity context;
  private List<Message> adapterData;
  private ListViewAddOn listViewAddOn;
  
  public RegisteredNotifationAdapter(Activity content, List<Message> listData, ListViewAddOn listViewAddOn) {
    this.context = content;
    this.adapterData = listData;
    this.listViewAddOn = listViewAddOn;
  }

  @Override
  public int getCount() {
    return adapterData == null ? 0 : adapterData.size();
  }

  @Override
  public Message getItem(int position) {
    // Assumes position is within the list; a null list yields null rather than an item.
    return adapterData == null ? null : adapterData.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder ;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.registered_notifation_item, null);
      holder = new ViewHolder();
      init(holder, convertView);
      convertView.setTag(holder);
    }else {
      holder = (ViewHolder) convertView.getTag();
    }
    
    final Message msg = getItem(position);
    
    loadData(position, holder);
    // Listeners are set again on every bind because a recycled row would otherwise keep handlers
    // for the message it showed before.
    addListener(holder,msg);
    return convertView;
  }

  private void addListener(ViewHolder holder,final Message msg) {
    holder.headView.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View v) {
        final String number = msg.getMsgUser();
        // A result of -1 means the number matches no contact, which selects the add-contact dialog
        // instead of the profile screen.
        long peopleId = ContactUtil.getInstance().getContactIdByPhoneNumber(number);
        if (peopleId != -1) {
          Intent intent = new Intent(context, ContactInfoProfileActivity.class);
          intent.putExtra("fromChatList", true);
          intent.putExtra("peopleId", peopleId);
          context.startActivity(intent);
        } else {
          AlertDialog.Builder addDialog = showAddDialog (number);
          addDialog.create().show();
        }
      }
      
    });
    
    holder.chatLayout.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        String number = msg.getMsgUser();
        if(!StringUtil.isNullOrEmpty(number)) {
          Intent intent = new Intent(context,ConversationActivity.class);
          
          // A known contact's conversation is looked up by contact id, anyone else's by raw
          // number.
          long peopleId = ContactUtil.getInstance().getContactIdByPhoneNumber(number);
          Conversation conv;
          if(peopleId != -1) {
            conv = ConversationDbHelper.getInstance().queryConversationByContactId(peopleId);
          }else {
            conv = ConversationDbHelper.getInstance().queryConversationByNumber(number);
          }
          // Queried with the id as resolved, including -1 for a number that is not a contact.
          boolean iflag = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext())
              .hasBindThirdServiceByContactId((peopleId));
          Map<String, String> imMap = null;
          if (iflag) {
            imMap = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext())
                .queryThirdFriendMapByContactId(peopleId + "");
          }
          // Without an existing conversation one is created, and its chat type comes from the
          // lookup and the binding. A contact with a bound third-party service gets
          // CHAT_TYPE_MESSAGE_AND_IM, a contact without one gets CHAT_TYPE_MESSAGE_IS_CONTACT, and
          // an unknown number gets CHAT_TYPE_MESSAGE_IS_NOT_CONTACT.
          if (conv == null) {
            int chatType = 0;
            if(peopleId != -1) {
              if(iflag) {
                chatType = ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM;
              }else {
                chatType = ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT;
              }
            }else {
              chatType = ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_NOT_CONTACT;
            }
            
            conv = OneboxController.getInstance().createConversation( chatType, number,null,null,peopleId);
          }
          
          // The IM map is set on found and created conversations alike, and stays null when no
          // service is bound.
          conv.setImServiceMap(imMap);
          intent.putExtra("ConversationObj", conv);
          context.startActivity(intent);
        }
        
      }
      
    });
    
    
  }
  
  /**
   * Returns the builder unshown so the caller creates and shows the dialog; confirming passes the
   * number as the "data" extra to AddContactActivity, and cancel only dismisses.
   */
  private AlertDialog.Builder showAddDialog (final String number) {
    AlertDialog.Builder orderDialog = new AlertDialog.Builder(context);
    orderDialog.setTitle(R.string.add_contact);
    orderDialog.setMessage(R.string.add_contact_content);
    orderDialog.setPositiveButton(context.getString(R.string.confirm),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            Intent addIntent = new Intent(context,AddContactActivity.class);
            addIntent.putExtra("data", number);
            context.startActivity(addIntent);
          }
        });
    orderDialog.setNegativeButton(context.getString(R.string.cancel),null);
    return orderDialog;
  }

  private void loadData(int position, ViewHolder holder) {
    
    // Guards binds when the list was emptied; the row's views then keep whatever they last showed.
    if(adapterData == null ||adapterData.isEmpty()){
      return;
    }
    
    final Message item = adapterData.get(position);
    holder.nameView.setText(item.getMsg());
    holder.numberView.setText(item.getMsgUser());
    setHeadImage(holder,item);
    showTimeLine(holder,position);
    // A read flag of 0 marks the message unread and picks the highlighted background.
    if(item.getReadFlg() == 0) {
      holder.noticeLayout.setBackgroundResource(R.drawable.notifation_bg_up_unread);
    }else {
      holder.noticeLayout.setBackgroundResource(R.drawable.notifation_bg_up);
    }
    
  }

  private void setHeadImage(ViewHolder holder,final Message msg) {
    HeadImageInfo headImageInfo = msg.toHeadImageInfo();
    // Passes listViewAddOn's isSlipping state to ImageLoader along with the view and image info on
    // each bind.
    ImageLoader.getInstance().displayImage(holder.headView, headImageInfo, listViewAddOn.isSlipping());
  }

  private void showTimeLine(ViewHolder holder, int position) {
    // Hidden first so a recycled row never keeps a header from its previous position; each early
    // return below leaves it hidden.
    holder.timeLayout.setVisibility(View.GONE);
    if(adapterData == null ||adapterData.isEmpty()){
      return;
    }
    Date date = adapterData.get(position).getServiceDate();
    
    if(date == null){
      return;
    }
    // The first row always gets a header when it has a date.
    if(position == 0){
      holder.timeLayout.setVisibility(View.VISIBLE);
      holder.timeTxt.setText(SnsStatusUtils.dateChangeStr(date, RalroVikDroid.getContext()));
    }else{
      long endT = date.getTime();
      Date serDate = adapterData.get(position-1).getServiceDate();
      if(serDate == null){
        return;
      }
      long startT =serDate.getTime();
      // Shown only when this item is more than two minutes later than the one above. For example,
      // 10:00:00 then 10:03:00 gives 180000 > 120000 and a header, while 10:01:30 gives 90000 and
      // none. An item earlier than its predecessor yields a negative difference and never shows a
      // header.
      if(endT-startT>TWO_MIN){
        holder.timeLayout.setVisibility(View.VISIBLE);
        holder.timeTxt.setText(SnsStatusUtils.dateChangeStr(date, RalroVikDroid.getContext()));
      }
    }
    
  }

  private void init(ViewHolder holder,View convertView) {
    holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ums_time_layout);
    holder.headView = (ImageView) convertView.findViewById(R.id.ums_head_img);  
    holder.nameView = (TextView) convertView.findViewById(R.id.ums_name);
    holder.numberView = (TextView) convertView.findViewById(R.id.ums_number);
    holder.timeTxt = (TextView) convertView.findViewById(R.id.ums_time);
    holder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.ums_chat);
    holder.noticeLayout = (RelativeLayout) convertView.findViewById(R.id.notice_msg_backgroud);
  }

  /**
   * Caches the row's child views so findViewById runs once per inflated row.
   */
  private class ViewHolder {
    private LinearLayout timeLayout;
    private ImageView headView;
    private TextView nameView;
    private TextView numberView;
    private TextView timeTxt;
    private RelativeLayout chatLayout;
    private RelativeLayout noticeLayout;
  }
}
