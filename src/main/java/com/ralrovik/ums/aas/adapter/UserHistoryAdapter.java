/*
 * A list adapter for user history rows. Each row is inflated from user_history_item, and its three
 * views are cached in a HistoryItem holder stored as the row's tag. Clicks go back to the hosting
 * Context, which must implement SetUserInfoToView. A row click passes the row position to
 * chooseUserInfo, and a click on the row's image opens a confirmation dialog.
 */
package com.ralrovik.ums.aas.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.LogUtil;

public class UserHistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	/**
	 * Holds the holder for the row being bound; getView reassigns it on every call, so it only
	 * stays valid during that call.
	 */
	private HistoryItem historyItem = null;

	private SetUserInfoToView setUserInfoImpl;
	private int selectedUserId = -1;

	public UserHistoryAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast throws ClassCastException at construction if the Context does not implement
		// SetUserInfoToView, so only such a host can build this adapter.
		setUserInfoImpl = (SetUserInfoToView) context;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row to reuse, so a new one is inflated and
		// gets its holder as tag. Otherwise the tag set here is read back, which is why it is
		// always a HistoryItem.
		if (convertView == null) {
			LogUtil.d("Tag", "tag" + position);
			historyItem = new HistoryItem();
			convertView = inflater.inflate(R.layout.user_history_item, null);
			historyItem.itemTxt = (TextView) convertView
					.findViewById(R.id.aas_user_history_item_phone_txt);
			historyItem.selectedItemImg = (ImageView) convertView
					.findViewById(R.id.aas_user_hisotry_item_seleced_img);
			historyItem.itemImg = (ImageView) convertView
					.findViewById(R.id.aas_user_history_item_img);
			convertView.setTag(historyItem);
		} else {
			historyItem = (HistoryItem) convertView.getTag();
		}
		// Background and both listeners are reset on every bind, not only at inflation, because a
		// recycled row still carries listeners that captured its previous position.
		convertView.setBackgroundColor(Color.WHITE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUserInfoImpl.chooseUserInfo(position);
			}
		});

		historyItem.itemImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.delete_history);
				builder.setMessage(R.string.delete_tip);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.setNegativeButton(R.string.cacel, null);
				builder.create().show();
			}
		});

		return convertView;
	}

	class HistoryItem {
		private ImageView itemImg;
		private TextView itemTxt;
		private ImageView selectedItemImg;
	}

	public interface SetUserInfoToView {

		public int setSelectAccoutPos(int pos);

		public void clearUserInfo();

		public void chooseUserInfo(int position);

		public void dismissHistoryDialog();
	}

}
