/*
 * Renders a list of messages as email rows inflated from one layout, using a view holder to cache
 * each row's child views. For every row, getView styles the text bold or normal by the read flag.
 * It picks the sender for box type 1 and otherwise the recipient, and shows contact names for that
 * address when the contact database has any. It adds a fax or attachment icon and formats the
 * time, falling back from server time to local time when parsing yields 0. A selection mode set by
 * setShowCheckBox swaps the right-hand icon for a checkbox bound to each email's checked flag, and
 * setSelectStatus sets that flag on every email.
 */
package com.ralrovik.ums.onebox.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.model.BaseMessage;
import com.ralrovik.ums.onebox.model.Email;
import com.ralrovik.ums.utils.CalendarUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;

import java.util.List;

/**
 * 邮件列表展示 adapter
 * 
 */
public class EmailListExpandAdapter extends BaseAdapter {
	private static final String TAG = "EmailListExpandAdapter";
	/**
	 * Kept by reference, so the caller's later changes to the list appear once the adapter is told
	 * its data changed.
	 */
	private List<BaseMessage> emailList;
	private Context context;
	private int mBoxType;
	private CalendarUtil cal;
	private boolean showCheckBox;
	private boolean refreshPageFlag;

	public EmailListExpandAdapter(Context context, List<BaseMessage> emailList,
			int boxType, String emailName) {
		this.context = context;
		this.emailList = emailList;
		this.mBoxType = boxType;
		// One CalendarUtil is shared by all rows to parse time strings and format the displayed
		// time.
		cal = new CalendarUtil(context);
	}

	public int getCount() {
		// A null list counts as empty, so the list view shows no rows rather than failing.
		return emailList == null ? 0 : emailList.size();
	}

	public Email getItem(int position) {
		// Returns null for an out-of-range position or for an entry that is not an Email.
		if (emailList == null || position < 0 || position >= emailList.size()) {
			return null;
		}
		BaseMessage bm = emailList.get(position);
		if (!(bm instanceof Email)) {
			return null;
		}
		return (Email) bm;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Email email = getItem(position);
		ChildViewHolder holder;
		if (convertView == null) {
			// New rows are inflated without a parent, and their holder is filled once by init and
			// stored as the tag; recycled rows get the holder back from the tag.
			convertView = LinearLayout.inflate(context,
					R.layout.onebox_inbox_item, null);
			holder = new ChildViewHolder();
			init(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		String theme = email.getTheme();
		String content = email.getTxt();
		int read = email.getReadFlag();
		//邮件是否已读处理
		if (read == 0) {
			setEmailIsReadOrNot(holder, false);
		} else {
			setEmailIsReadOrNot(holder, true);
		}
		String emailShowName;
		//收件箱展示发件人，发件箱展示收件人
		if (email.getBoxType() == 1) {
			emailShowName = email.getFrom();
		} else {
			emailShowName = email.getTo();
		}
		//邮件传真类邮件处理
		if (email.getMsgType() == 5) {
			holder.theme.setText(R.string.email_fax_sub);
			holder.name.setText(emailShowName);
			holder.content.setVisibility(View.GONE);
			holder.emailAttr.setVisibility(View.VISIBLE);
			holder.emailAttr
					.setBackgroundResource(R.drawable.email_ico_printer);
		} else {
			//展示名称处理，通讯录要显示通讯录姓名，否则展示邮箱账号
			List<String> conts = ContactDbHelper.getInstance(
					RalroVikDroid.getContext()).getNameByEmail(emailShowName);
			// Several matching contact names are joined with commas, so ["A","B"] gives "A,B". A
			// null or empty result leaves the buffer empty, and the raw address is shown instead.
			StringBuffer sbName = new StringBuffer();
			if (conts != null) {
				int length = conts.size();
				for (int i = 0; i < length; i++) {
					sbName.append(conts.get(i));
					if (i != length - 1) {
						sbName.append(",");
					}
				}
			}
			if (sbName.length() > 0) {
				holder.name.setText(sbName.toString());
			} else {
				holder.name.setText(emailShowName);
			}
			holder.content.setVisibility(View.VISIBLE);
			holder.theme.setText(theme);
			holder.content.setText(content);
			//展示邮件是否有附件
			String attrPath = email.getAttaPath();
			// A null or empty attachment path hides the icon, and it must be hidden explicitly
			// because a recycled row may still show it.
			if (!StringUtil.isNullOrEmpty(attrPath)) {
				holder.emailAttr
						.setBackgroundResource(R.drawable.email_ico_attachment);
				holder.emailAttr.setVisibility(View.VISIBLE);
			} else {
				holder.emailAttr.setVisibility(View.GONE);
			}

		}
		// A result of 0 is treated as a failed parse of the server time. The local time is then
		// tried through the same UTC-to-local conversion.
		long tLong = getTime(email.getServerTime());
		//服务器时间格式日期不对处理
		if (tLong == 0) {
			LogUtil.w(TAG, "display():failed,server time:"
					+ email.getServerTime());
			tLong = getTime(email.getLocalTime());
		}
		holder.time.setText(cal.listViewShowTime(tLong));
		//是否展示checkbox
		if (showCheckBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
			//布局禁止该组件但是不隐藏
			holder.rightView.setVisibility(View.INVISIBLE);
			holder.checkBox.setChecked(email.isChecked());
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.rightView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Converts the UTC string to local time and then parses it; the value 0 is what getView reads
	 * as failure.
	 */
	private long getTime(String time) {
		String localTime = TimeZoneUtil.utcToLocalTime(time);
		return cal.parseStrToLong(localTime);
	}

	/**
	 * View ids come from the onebox_inbox_item layout, and this must run before the holder is
	 * used.
	 */
	private void init(ChildViewHolder holder, View convertView) {
		holder.checkBox = (CheckBox) convertView
				.findViewById(R.id.messagemove_selected_chk);
		holder.name = (TextView) convertView
				.findViewById(R.id.onebox_contact_name);
		holder.theme = (TextView) convertView
				.findViewById(R.id.onebox_message_title);
		holder.content = (TextView) convertView
				.findViewById(R.id.onebox_message_content);
		holder.time = (TextView) convertView
				.findViewById(R.id.onebox_contact_time);
		holder.itemBg = (LinearLayout) convertView
				.findViewById(R.id.inbox_listitem_bg);
		holder.rightView = (ImageView) convertView
				.findViewById(R.id.onebox_contact_annex);
		holder.emailAttr = (ImageView) convertView
				.findViewById(R.id.onebox_email_attr_img);
	}

	/**
	 * Both branches set all four views, so a recycled row never keeps the previous email's bold or
	 * normal style or its background.
	 */
	public void setEmailIsReadOrNot(ChildViewHolder holder, boolean isRead) {
		if (isRead) {
			holder.name.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			holder.theme.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			holder.content
					.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			holder.itemBg
					.setBackgroundResource(R.drawable.email_list_bg_selector);
		} else {
			holder.name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			holder.theme.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			holder.content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			holder.itemBg
					.setBackgroundResource(R.drawable.email_list_read_bg_selector);
		}
	}

	public static class ChildViewHolder {
		public CheckBox checkBox;
		TextView name;
		TextView theme;
		TextView content;
		TextView time;
		ImageView rightView;
		public LinearLayout itemBg;
		ImageView emailAttr;
		ImageView oneboxBlank;
	}

	/**
	 * Returns the same list the adapter renders, not a copy.
	 */
	public List<BaseMessage> getEmailList() {
		return emailList;
	}

	/**
	 * 返回是否展示checkBox
	 */
	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	/**
	 * 获取是否刷新控件的标志位
	 */
	public boolean isRefreshPageFlag() {
		return refreshPageFlag;
	}

	/**
	 * 设置是否刷新控件
	 */
	public void setRefreshPageFlag(boolean refreshPageFlag) {
		this.refreshPageFlag = refreshPageFlag;
	}

	/**
	 * 全选或反选所有checkbox
	 */
	public void setSelectStatus(boolean selectStatus) {
		// Only the checked flags change; visible checkboxes show the new state after the views are
		// redrawn, because getView reads isChecked.
		if (null == emailList || emailList.isEmpty()) {
			return;
		}
		for (int i = 0; i < emailList.size(); i++) {
			((Email) emailList.get(i)).setChecked(selectStatus);
		}
	}

	/**
	 * 设置是否展示checkbox
	 */
	public void setShowCheckBox(boolean showCheckBox) {
		// Takes effect on the next getView call for each row.
		this.showCheckBox = showCheckBox;
	}

}
