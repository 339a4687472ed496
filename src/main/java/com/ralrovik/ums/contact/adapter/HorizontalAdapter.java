/*
 * Shows a horizontal row of contact head images and tracks which one is selected. Each bound image
 * gets its row position as a tag, so the shared click listener can read back which item was tapped
 * and store it as selectedIndex. The listener then refreshes the list, which redraws every row so
 * only the selected one shows its marker, and asks the hosting activity to redraw its head area.
 * Image loading is told whether the list is scrolling through the ListViewAddOn given at
 * construction.
 */
package com.ralrovik.ums.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.CommonBaseAdapter;
import com.ralrovik.ums.contact.ui.MergeDetailActivity;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;

import java.util.List;

public class HorizontalAdapter extends CommonBaseAdapter<HeadImageInfo> {

	private static final String TAG = "HorizontalAdapter";

	/**
	 * Position of the selected item; it starts at 0, so the first image is selected before any
	 * tap.
	 */
	private int selectedIndex = 0;

	/**
	 * One listener instance is shared by every row; it tells rows apart by the position tag set in
	 * bindDataToView.
	 */
	private SelectOnChangeListener onclick = new SelectOnChangeListener();

	private ListViewAddOn listViewAddOn;

	public HorizontalAdapter(List<HeadImageInfo> listData, Context context,
			ListViewAddOn listViewAddOn) {
		super(listData, context);
		this.listViewAddOn = listViewAddOn;
	}

	@Override
	protected View newConvertView(ViewGroup parent, BaseViewHolder viewHolder) {

		View v = LayoutInflater.from(context).inflate(
				R.layout.horizontal_head_image, null);

		if (viewHolder == null) {
			viewHolder = new ViewHolder();
		}

		ViewHolder holder = (ViewHolder) viewHolder;

		holder.headImageView = (ImageView) v
				.findViewById(R.id.merge_contact_image);
		holder.selectImg = (ImageView) v.findViewById(R.id.merge_selected);

		v.setTag(viewHolder);

		return v;
	}

	@Override
	protected void bindDataToView(HeadImageInfo data,
			BaseViewHolder viewHolder, int position) {

		super.bindDataToView(data, viewHolder, position);

		ViewHolder holder = (ViewHolder) viewHolder;

		ImageLoader.getInstance().displayImage(holder.headImageView, data,
				listViewAddOn.isSlipping());

		// The tag must be the Integer position, because SelectOnChangeListener casts it back to
		// find the tapped item.
		holder.headImageView.setTag(position);

		if (selectedIndex == position) {
			holder.selectImg.setVisibility(View.VISIBLE);
		} else {
			holder.selectImg.setVisibility(View.GONE);
		}

		LogUtil.i(TAG,
				"child view count : "
						+ (parent != null ? ((AbsListView) parent)
								.getChildCount() : 0));

	}

	@Override
	protected void addListener(BaseViewHolder viewHolder, int position) {
		super.addListener(viewHolder, position);
		ViewHolder holder = (ViewHolder) viewHolder;
		holder.headImageView.setOnClickListener(onclick);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns the item at selectedIndex, which is the first item until a tap changes it.
	 */
	public HeadImageInfo getSelectedInfo() {
		return getItem(selectedIndex);
	}

	private class ViewHolder implements BaseViewHolder {
		ImageView headImageView;
		ImageView selectImg;
	}

	private class SelectOnChangeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();

			if (position != selectedIndex) {
				selectedIndex = position;
			}
			// The list is refreshed even when the already selected image is tapped again.
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The context is cast to MergeDetailActivity, so this adapter must be created with that
		// activity as its context.
		if (context != null) {
			((MergeDetailActivity) context).headInvalidate();
		}
	}
}
