/*
 * Builds rows for event messages, mostly friend requests from IM services, each showing a
 * formatted server time and a sentence. getView recycles rows through ViewHolder. For any sender
 * other than the administrator address, the sentence is composed from the sender, string resources
 * and the service name from OneboxController; for the administrator the message text is shown as
 * is. setShowTime converts the stored server time for display.
 */
package com.ralrovik.ums.onebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.DateFormatUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class UmsEventAdapter extends BaseAdapter {
  private Context context = null;
  private ArrayList<Message> listData = null;

  public UmsEventAdapter(Context context, ArrayList<Message> listData) {
    this.context = context;
    this.listData = listData;
  }

  @Override
  public int getCount() {
    // listData must be non-null, as getCount and getItem read it directly.
    return listData.size();
  }

  @Override
  public Message getItem(int position) {
    return listData.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder = null;

    if (null == convertView) {
      convertView = LayoutInflater.from(context).inflate(R.layout.onebox_main_ums_email_list_item, null);
      holder = new ViewHolder();

      init(holder, convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    Message addThirdFriend = getItem(position);

    // Name and title views are hidden and the time row shown on every bind, so recycled rows
    // always end in the same layout.
    holder.lineLayout.setVisibility(View.VISIBLE);
    holder.timeTxtView.setText(setShowTime(addThirdFriend.getServerTime()));

    holder.nameTxt.setVisibility(View.GONE);
    holder.titleTxt.setVisibility(View.GONE);
    // An empty sender also takes the friend-request branch, with the sender shown as an empty
    // string.
    if (StringUtil.isNullOrEmpty(addThirdFriend.getMsgUser()) || !addThirdFriend.getMsgUser().trim().equals("Administrator@operator.example")) {
      // In this branch the message text holds the service type, passed to OneboxController for its
      // display name.
      String serviceType = addThirdFriend.getMsg();
      String from = addThirdFriend.getMsgUser();
      String tempStr = "";
      if (StringUtil.isNullOrEmpty(from)) {
        from = "";
      }
      if (!StringUtil.isNullOrEmpty(serviceType)) {
        String imType =OneboxController.getInstance().getIMTypeStrByType(serviceType);
        if (from.contains("@")) {
          String newStr = from.substring(0, from.lastIndexOf("@"));
          if (newStr.contains("\\40")) {
            newStr = newStr.replace("\\40", "@");
          }
          tempStr = newStr + " " + RalroVikDroid.getContext().getString(R.string.want_to_be_your) + " " + imType + " " + RalroVikDroid.getContext().getString(R.string.friend);
        } else {
          tempStr = from + " " + RalroVikDroid.getContext().getString(R.string.want_to_be_your) + " " +imType  + " "
              + RalroVikDroid.getContext().getString(R.string.friend);
        }
      } else {
        // Without a service type the sentence omits the service name.
        tempStr = from + " " + RalroVikDroid.getContext().getString(R.string.want_to_be_your) + " " + RalroVikDroid.getContext().getString(R.string.friend);
      }
      holder.contextTxt.setText(tempStr);
    } else {
      holder.contextTxt.setText(addThirdFriend.getMsg());
    }
    return convertView;
  }

  private String setShowTime(String time) {
    String showTime = "";
    // The stored time is parsed as GMT, then reformatted with TimeZoneUtil's format service and
    // passed to dateChangeStr; an unparseable value leaves the empty string.
    DateFormat dFormat = DateFormatUtil.getyyyyMMddHHmmssDateFormat();
    dFormat.setTimeZone(TimeZoneUtil.gmt0TimeZone);
    try {
      Date date = dFormat.parse(time);

      long tLong = date.getTime();

      String timeStr = TimeZoneUtil.getFormatService().format(new Date(tLong));
      showTime = SnsStatusUtils.dateChangeStr(timeStr, true, RalroVikDroid.getContext());
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return showTime;
  }

  private void init(ViewHolder holder, View view) {

    holder.nameTxt = (TextView) view.findViewById(R.id.ums_email_list_item_name);
    holder.titleTxt = (TextView) view.findViewById(R.id.ums_email_list_item_title);
    holder.contextTxt = (TextView) view.findViewById(R.id.ums_email_list_item_txt);

    holder.lineLayout = (LinearLayout) view.findViewById(R.id.onebox_main_ums_email_time_lay);
    holder.timeTxtView = (TextView) holder.lineLayout.findViewById(R.id.onebox_main_ums_email_time_txt);

  }

  /**
   * Maps a service key to its display string; an empty key or one not listed returns "".
   */
  private String getIMTypeStrByType(String imType) {
    if (!StringUtil.isNullOrEmpty(imType)) {
      if (imType.equals("googletalk")) {
        return RalroVikDroid.getContext().getResources().getString(R.string.google_talk);
      }
      if (imType.equals("vkontakte.im")) {
        return RalroVikDroid.getContext().getResources().getString(R.string.vkon);
      }
      if (imType.equals("odnoklassniki.im")) {
        return RalroVikDroid.getContext().getResources().getString(R.string.odnoklass_sns);
      }
      if (imType.equals("mail.ru.im")) {
        return RalroVikDroid.getContext().getResources().getString(R.string.mail_agent);
      }
      if (imType.equals("facebook.im")) {
        return RalroVikDroid.getContext().getResources().getString(R.string.face_book);
      }
      if (imType.equals("multifon.im")) {
        return RalroVikDroid.getContext().getResources().getString(R.string.chat_multifon);
      }
      if (imType.equals("icq.im")) {
        return RalroVikDroid.getContext().getResources().getString(R.string.icq_chat);
      }
    }
    return "";
  }

  /**
   * Static holder of the row's child views, filled once in init and reused on recycled rows.
   */
  private static class ViewHolder {
    private TextView nameTxt;
    private TextView titleTxt;
    private TextView contextTxt;
    private LinearLayout lineLayout;
    private TextView timeTxtView;
  }

}
