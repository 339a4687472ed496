/*
 * Lists three fixed mail providers for selection, each row showing a label and a left icon. The
 * rows' right-hand image views are exposed through getImageList, ordered so that each index
 * matches the position its row was last bound to.
 */
package com.ralrovik.ums.onebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectOutboxAdapter extends BaseAdapter {
  private Context context = null;
  private ArrayList<String> alist = null;
  private int[] intAry;
  private List<ImageView> imageViewList;

  public SelectOutboxAdapter(Context context, List<String> strlist) {
    this.context = context;
    alist = new ArrayList<String>();
    imageViewList = new ArrayList<ImageView>();
    // One icon per label; intAry and alist must keep the same length because getView indexes both
    // by position.
    intAry = new int[] { R.drawable.home_tab_dial_selected, R.drawable.home_tab_dial_selected, R.drawable.home_tab_dial_selected };
    alist.add("Gmail");
    alist.add("Yahoomail");
    alist.add("Hotmail");
  }

  @Override
  public int getCount() {
    return alist.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Every row is filled in for its position. imageViewList gains one entry per inflation and is
    // kept so that the entry at a bound position belongs to that row.
    if (null == convertView) {
      RelativeLayout ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.onebox_select_outbox_item, null);
      TextView txt = (TextView) ll.findViewById(R.id.onebox_email_config_item_txt);
      ImageView leftImg = (ImageView) ll.findViewById(R.id.onebox_email_config_item_left_img);
      ImageView rightImg = (ImageView) ll.findViewById(R.id.onebox_email_config_item_right_img);
      imageViewList.add(rightImg);
      convertView = ll;
    }
    TextView txt = (TextView) convertView.findViewById(R.id.onebox_email_config_item_txt);
    ImageView leftImg = (ImageView) convertView.findViewById(R.id.onebox_email_config_item_left_img);
    ImageView rightImg = (ImageView) convertView.findViewById(R.id.onebox_email_config_item_right_img);
    leftImg.setImageResource(intAry[position]);
    txt.setText(alist.get(position));
    // A row inflated for position 2 and recycled for position 0 sits at index 2, so entries 2 and
    // 0 swap and index 0 now holds this row's image view. The size check skips the swap when fewer
    // than position + 1 views have been inflated.
    int oldIndex = imageViewList.indexOf(rightImg);
    if (oldIndex >= 0 && oldIndex != position && position < imageViewList.size()) {
      Collections.swap(imageViewList, oldIndex, position);
    }
    return convertView;
  }

  /**
   * Returns the adapter's own list, so callers see later swaps and additions, and any change they
   * make affects this adapter.
   */
  public List<ImageView> getImageList() {
    return imageViewList;
  }
}
