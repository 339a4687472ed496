/*
 * Lets the user pick a chat background from a fixed grid of four drawables and saves the pick when
 * they leave through the title back button. onCreate wires views, then loads the stored choice
 * into currentImg, then attaches GridAdapter. The adapter reads currentImg to show the tick on the
 * matching cell, and a cell tap overwrites currentImg and redraws the grid. Only the back button's
 * handler writes currentImg to SettingSharedPrefrences, so a pick made any other way of leaving is
 * not stored.
 */
package com.ralrovik.ums.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;

public class ChooseImageActivity extends BaseActivity implements OnClickListener{
	private GridView gridLay;
	/**
	 * Drawable resource ids, one per grid cell; the grid size follows this array's length.
	 */
	private int[] imgArray = {R.drawable.bg_chooseimage_01, R.drawable.bg_chooseimage_02,
		R.drawable.bg_chooseimage_03, R.drawable.bg_chooseimage_04
	};
	/**
	 * Holds a drawable resource id, not a grid index, so it can be compared directly with imgArray
	 * entries; -1 matches no cell until initData loads the saved value.
	 */
	private int currentImg = -1;
	private SettingSharedPrefrences prefrences;
	
	private Button titleBackBtn; // 标题栏返回按钮
	private TextView titleTxt; // 标题栏标题
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_choose_iamge);
		
		initView();
		initData();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		titleBackBtn = (Button)findViewById(R.id.title_left_btn);
		titleBackBtn.setVisibility(View.VISIBLE);
		titleBackBtn.setText(R.string.back);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(R.string.more_chat_background);
		gridLay = (GridView) findViewById(R.id.more_choose_image_grid);
	}
	
	private void initData() {
		prefrences = new SettingSharedPrefrences(this);
		// If the stored value equals none of the four ids, no cell shows the tick.
		currentImg = prefrences.getChatBgSource();
		// Set last because getView reads currentImg and prefrences, which must already be loaded.
		gridLay.setAdapter(new GridAdapter());
	}
	
	private void addListener() {
		titleBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The activity is only registered as the listener of titleBackBtn, so this runs solely for
		// that button and persists whatever cell is currently chosen.
		prefrences.setChatBgSource(currentImg);
		finish();
	}

	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imgArray.length;
		}
		@Override
		public Object getItem(int position) {
			return imgArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled cells through the ViewHolder tag so findViewById runs once per
			// inflated cell.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChooseImageActivity.this).inflate(R.layout.setting_choose_iamge_item, null);
				holder = new ViewHolder();
				holder.backImage = (ImageView) convertView.findViewById(R.id.more_choose_exist_img);
				holder.selectedImage = (ImageView) convertView.findViewById(R.id.more_selected_icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.backImage.setImageDrawable(getResources().getDrawable(imgArray[position]));
			// Ticks the cell whose resource id equals the chosen id and hides the tick on every
			// other cell, since a recycled cell may still show it.
			if (currentImg == imgArray[position]) {
				holder.selectedImage.setVisibility(View.VISIBLE);
			} else {
				holder.selectedImage.setVisibility(View.GONE);
			}
			
			// Rebound on every getView because a recycled view may carry a listener for a
			// different position.
			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					currentImg = imgArray[position];
					// Redraws all cells so the old tick disappears and the new one appears.
					GridAdapter.this.notifyDataSetChanged();
				}
				
			});
			return convertView;
		}
	}

	@Override
	protected void startGA()
	{
		GAHelper.getInstance().activityStart(this);
	}

	@Override
	protected void stopGA()
	{
		GAHelper.getInstance().activityStop(this);
	}

	private static class ViewHolder {
		private ImageView backImage;
		private ImageView selectedImage;
	}
	
}
