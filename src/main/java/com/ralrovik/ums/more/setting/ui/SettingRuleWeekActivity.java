/*
 * Lets the user pick days of the week for a rule and returns them as one string. onCreate reads
 * the "ruleDate" extra, and init builds the seven day names, sets up the title buttons and
 * preselects days through initData before attaching WeekAdapter. Each row's checkbox listener
 * keeps selectWeek (day names) and indexList (day positions) in step and enables Done only while
 * something is chosen. Done sorts the selection by position and returns it under "setWeek", while
 * Cancel returns an empty value with RESULT_CANCELED.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SettingRuleWeekActivity extends BaseActivity implements OnClickListener{
	/**
	 * Seven localized day names, Monday first; an entry's index is the position stored in
	 * indexList and shown as a list row.
	 */
	private String[] week;
	private Button rightBtn;
	private ListView chooseList;
	
	private static class HoldItem {
		private TextView txtView;
		private CheckBox chkBox;
	}
	
	/**
	 * Holds the same selection as indexList, as names rather than positions; every add or remove
	 * touches both lists.
	 */
	private List<String> selectWeek;
	private List<Integer> indexList;
	private String[] datas;
	private String ruleDate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_rule_date_of_week);
		
		
		// May be null; init only parses it when it is non-empty.
		ruleDate = getIntent().getStringExtra("ruleDate");
		
		init();
	}
	
	/*
	 *@see com.ralrovik.ums.base.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		stopTiming("DayOfTheWeekSetting");
	}
	
	private void initData() {
		// The "all" string preselects every day unless the "noOneSelected" extra is true, in which
		// case nothing starts selected.
		if(ruleDate.equals(getString(R.string.setting_rule_all))) {
			boolean nois = getIntent().getBooleanExtra("noOneSelected", false);
			if(!nois) {
				for (int i = 0; i < week.length; i++) {
					indexList.add(i);
					selectWeek.add(week[i]);
					datas[i] = week[i];
				}
			}
		} else {
			// Any other value is read as day names joined by ';'. Each piece equal to a day name
			// adds that day's position and name, so "Tuesday;Friday" gives indexList [1, 4].
			// Pieces that match no day are ignored.
			datas = ruleDate.split(";");
			LogUtil.d("log", "date : " + ruleDate);
			for (int j = 0; j < datas.length; j++) {
				for (int i = 0; i < week.length; i++) {
					if(datas[j].equals(week[i])) {
						LogUtil.d("log", "equal : " + week[i]);
						indexList.add(i);
						selectWeek.add(datas[j]);
					}
				}
			}
		}
	}
		
	private void init() {
		week = new String[] {
			getResources().getString(R.string.monday),
			getResources().getString(R.string.tuesday),
			getResources().getString(R.string.wendnesday),
			getResources().getString(R.string.thursday),
			getResources().getString(R.string.friday),
			getResources().getString(R.string.saturday),
			getResources().getString(R.string.sunday)
		};
		
		((TextView) this.findViewById(R.id.title_txt)).setText(R.string.week_choose_title);
		Button leftBtn = (Button) this.findViewById(R.id.title_left_btn);
        rightBtn = (Button) this.findViewById(R.id.title_right_btn);
        leftBtn.setText(R.string.cacel);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setBackgroundResource(R.drawable.button_white);
        leftBtn.setOnClickListener(this);
        rightBtn.setText(R.string.done);
        rightBtn.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        
        selectWeek = new ArrayList<String>();
        indexList = new ArrayList<Integer>();
        // Sized for the seven names the "all" branch of initData writes; the other branch replaces
        // it with the split result.
        datas = new String[7];
        // With a null or empty ruleDate nothing is preselected and every row starts unchecked.
        if(!StringUtil.isNullOrEmpty(ruleDate)) {
        	initData();
        }
        
        chooseList = (ListView) this.findViewById(R.id.setting_choose_date_lv);
        // The adapter is set after initData so that getView already sees the preselected days.
        chooseList.setAdapter(new WeekAdapter());
	}

	/*
	 *@see com.ralrovik.ums.base.BaseActivity#startGA()
	 */
	@Override
	protected void startGA() {
		GAHelper.getInstance().activityStart(this);
	}

	/*
	 *@see com.ralrovik.ums.base.BaseActivity#stopGA()
	 */
	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);
	}

	/*
	 *@see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent data = new Intent();
        switch (v.getId()) {
		case R.id.title_left_btn:
			// Cancel hands back an empty "setWeek" together with RESULT_CANCELED.
			data.putExtra("setWeek", "");
			this.setResult(Activity.RESULT_CANCELED, data);
			finish();
			break;
		case R.id.title_right_btn:
			StringBuffer buf = new StringBuffer();
			
			if(selectWeek != null && selectWeek.size() > 0) {
				// Rebuilds selectWeek in Monday-to-Sunday order, whatever order the rows were
				// tapped in.
				sortWeek();
				Iterator<String> iterator = selectWeek.iterator();
				while(iterator.hasNext()) {
					String item = iterator.next();
					buf.append(item).append(";");
				}
				// Drops the trailing ';', so Monday and Wednesday give "Monday;Wednesday;" and
				// then "Monday;Wednesday".
				String str = buf.substring(0, buf.length() - 1);
				// With all seven chosen the "all" string is sent instead, the same value initData
				// recognises when the screen opens again.
				if(selectWeek.size() == 7){
					str = getString(R.string.setting_rule_all);
				}
				LogUtil.d("log", str);
				data.putExtra("setWeek", str);
				this.setResult(Activity.RESULT_OK, data);
				finish();
			}else {
				// With nothing chosen the screen stays open and only a toast is shown.
				Toast.makeText(this, R.string.select_delect, Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 对每项的标号进行排序
	 */
	private void sortWeek() {
		// Regenerates the names from indexList after sorting it, so indexList [4, 0] becomes [0,
		// 4] and then Monday, Friday.
		selectWeek.clear();
		Collections.sort(indexList);
		Iterator<Integer> totalIndex = indexList.iterator();
		while(totalIndex.hasNext()) {
			int index = totalIndex.next();
			selectWeek.add(week[index]);
		}
	}
	
	/**
	 * One row per day. Each getView call inflates a new row and attaches new listeners;
	 * contentView is not reused.
	 */
	class WeekAdapter extends BaseAdapter {

		/*
		 *@see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return week.length;
		}

		/*
		 *@see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return week[position];
		}

		/*
		 *@see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/*
		 *@see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			View view = LayoutInflater.from(SettingRuleWeekActivity.this).inflate(R.layout.setting_choose_date_item, null);			
			final HoldItem item = new HoldItem();
			item.txtView = (TextView) view.findViewById(R.id.setting_week_of_day_txt);
			item.txtView.setText(week[position]);
			item.chkBox = (CheckBox) view.findViewById(R.id.setting_week_of_day_chk);
			
			// The starting check state comes from selectWeek. setChecked runs before the listener is
			// attached, so it does not touch the selection lists.
			if(selectWeek.contains(week[position])) {
				item.chkBox.setChecked(true);
			}
			
			// A tap anywhere on the row flips the checkbox, which fires the change listener below.
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					item.chkBox.setChecked(!item.chkBox.isChecked());
				}
			});
			
			item.chkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The contains checks keep both lists free of repeats when a day is checked
					// again or a row is rebuilt.
					if(isChecked) {
						if(!selectWeek.contains(week[position])) {
							selectWeek.add(week[position]);
							indexList.add(position);
						}
					} else {
						if(selectWeek.contains(week[position])) {
							// indexOf turns the day position into a list index, because
							// remove(int) removes by index; calling remove(position) directly
							// would drop the wrong entry.
							indexList.remove(indexList.indexOf(position));
							selectWeek.remove(week[position]);
						}
					}
					
					// Done is disabled and its text turns white when no day is selected. Before
					// any checkbox change it keeps its initial enabled state.
					if(selectWeek.size() <= 0) {
						rightBtn.setEnabled(false);
						rightBtn.setTextColor(Color.WHITE);
					} else {
						rightBtn.setEnabled(true);
						rightBtn.setTextColor(Color.BLACK);
					}
				}
			});
			
			return view;
		}

	}
}
