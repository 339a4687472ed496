/*
 * Shows a CommentList in reverse, so the last comment in the list appears in the top row. Rows are
 * reused through ViewHolder, and head images come from ImageLoader using the adapter's snsType. A
 * shadow appears on the top row while hasNotMore is true. setCommentList, addCommentList and
 * sendComment do not refresh the list; only setHasMore calls notifyDataSetChanged.
 */
package com.ralrovik.ums.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.IHeadImageHolder;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.sns.model.Comment;
import com.ralrovik.ums.utils.transport.sns.model.CommentList;

public class SnsCommentAdapter extends SnsBaseAdapter {
	/**
	 * Starts true, so the top-row shadow is visible until setHasMore(false) is called.
	 */
	private boolean hasNotMore = true;
	private CommentList snsContactList;
	private ListViewAddOn listViewAddOn;
	private Context context;
	private String snsType;
	public SnsCommentAdapter(Context context, ListViewAddOn listViewAddOn,
			CommentList snsContactList) {
		this.context = context;
		this.listViewAddOn = listViewAddOn;
		this.snsContactList = snsContactList;
	}

	public void setHasMore(boolean bHasNotMore) {
		// Redraws only when the flag actually changes.
		if (bHasNotMore != hasNotMore) {
			hasNotMore = bHasNotMore;
			notifyDataSetChanged();
		}
	}

	/** get comment list data */
	public CommentList getCommentlList() {
		return snsContactList;
	}

	/** set comment list data */
	public void setCommentList(CommentList feedsList, String snsTypeString) {
		// snsType must be set here before head images can load; while it is null, every row clears
		// its picture.
		this.snsContactList = feedsList;
		snsType=snsTypeString;
	}

	/** add more comments at last */
	public void addCommentList(CommentList commentList) {
		if (snsContactList != null)
		{
			// Appended comments go to the end of the list, which the reverse order shows at the
			// top.
			snsContactList.getComments().addAll(commentList.getComments());
		}
	}

	/** add a new comment at first */
	public void sendComment(Comment comment) {
		if (snsContactList != null) {
			// Inserting at index 0 puts the new comment in the bottom row, because rows are
			// reversed.
			snsContactList.getComments().add(0, comment);
		}
	}

	@Override
	public int getCount() {
		return snsContactList != null && snsContactList.getComments() != null ? snsContactList
				.getComments().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an out-of-range position; getCount already covers a null list or a null
		// comment list.
		return position >= 0 && position < getCount() ? snsContactList
				.getComments().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sns_comment_list_item, null);
			viewHolder.mainHeadImgView = (ImageView) convertView
					.findViewById(R.id.contact_head);
			viewHolder.nameTxt = (TextView) convertView
					.findViewById(R.id.contact_name);
			viewHolder.signTxt = (TextView) convertView
					.findViewById(R.id.contact_signature);
			viewHolder.timeTxt = (TextView) convertView
					.findViewById(R.id.contact_talk_time);
			viewHolder.shadow = (ImageView) convertView
					.findViewById(R.id.sns_comment_shadow); // 添加阴影

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// comments are shown in reverse order
		final Comment commentBean = (Comment) getItem(getCount() - position - 1);
		if (commentBean != null) {
			// Only the top row may show the shadow; other recycled rows hide it again.
			if (position == 0 && hasNotMore) {
				viewHolder.shadow.setVisibility(View.VISIBLE);
			} else {
				viewHolder.shadow.setVisibility(View.GONE);
			}

			// main contact head icon
			if (commentBean.getFrom() != null && snsType != null && !StringUtil.isNullOrEmpty(commentBean.getFrom().getUserId())) {
				// A picture loads only when the author, snsType and a non-empty user id are all
				// present; the info carries the id, the sns type and the photo url.
				HeadImageInfo imageInfo = new HeadImageInfo();
				imageInfo.setUserId(commentBean.getFrom().getUserId());
				imageInfo.setSnsType(snsType);
				imageInfo.setUrl(commentBean.getFrom().getPhotos());
				ImageLoader.getInstance().displayImage(
						viewHolder.mainHeadImgView, imageInfo,
						listViewAddOn.isSlipping());
			}
			else {
				// a null info drops a pending load of the previous author's picture
				ImageLoader.getInstance().displayImage(viewHolder.mainHeadImgView, null, false);
				// Clearing the drawable stops a recycled row from showing the previous author's
				// picture.
				viewHolder.mainHeadImgView.setImageDrawable(null);
			}

			// sns contact info
			if (commentBean.getFrom() != null && !StringUtil.isNullOrEmpty(commentBean.getFrom().getDisplayName())) {
				viewHolder.nameTxt.setText(commentBean.getFrom().getDisplayName());
			}
			else
				viewHolder.nameTxt.setText("");
			if (!StringUtil.isNullOrEmpty(commentBean.getMessage())) {
				viewHolder.signTxt.setText(commentBean.getMessage());
			}
			else
				viewHolder.signTxt.setText("");
			
			if (!StringUtil.isNullOrEmpty(commentBean.getCreatedtime())) {
				// SnsStatusUtils turns the created time into display text, which is then trimmed.
				viewHolder.timeTxt.setText(SnsStatusUtils.dateChangeStr(commentBean.getCreatedtime(), false, context).trim());
			}
			else
				viewHolder.timeTxt.setText("");
		}
		return convertView;
	}
	
	/**
	 * item holder
	 */
	private static class ViewHolder implements IHeadImageHolder {
		ImageView mainHeadImgView;
		TextView nameTxt;
		TextView signTxt;
		TextView timeTxt;
		ImageView snsView;
		ImageView shadow;

		@Override
		public ImageView getHeadImage() {
			// Exposes the head image view through IHeadImageHolder.
			return mainHeadImgView;
		}
	}
}
