/*
 * Lists each stored email account as a row with a radio button and returns the address that is
 * chosen. onCreate runs init, which sets up the title buttons, containers and lists, and then
 * initData, which queries all accounts and calls createItem for each one. radioList and layoutList
 * are filled in step with emails, so index i refers to the same account in all three, and
 * currentIndex records the selection. Tapping a radio or a row updates currentIndex, and Save
 * returns that account's address under "EmailAddress".
 */
package com.ralrovik.ums.more.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SettingSendEmailActivity extends BaseActivity implements OnClickListener {
	private List<RadioButton> radioList;
	private List<RelativeLayout> layoutList;
	private List<EmailAccount> emails;
	/**
	 * Starts at 0 to match createItem checking the first radio.
	 */
	private int currentIndex = 0;
	private ScrollView scroll;
	private LinearLayout containerLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setting_send_email_by);
		
		init();
		initData();
	}
	
	/*
	 *@see com.ralrovik.ums.base.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void init() {
		((TextView) this.findViewById(R.id.title_txt)).setText(R.string.send_email_by);

		Button cancel = (Button) this.findViewById(R.id.title_left_btn);
		cancel.setText(R.string.back);
		cancel.setVisibility(View.VISIBLE);

		Button save = (Button) this.findViewById(R.id.title_right_btn);
		save.setBackgroundResource(R.drawable.save_button_selector);
		save.setText(R.string.save);
		save.setVisibility(View.VISIBLE);

		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		
		scroll = (ScrollView) this.findViewById(R.id.setting_choose_email_scroll);
		containerLayout = (LinearLayout) this.findViewById(R.id.setting_choose_email_layout);
		
		radioList = new ArrayList<RadioButton>();
		layoutList = new ArrayList<RelativeLayout>();
	}
	
	private void initData() {
		EmailConfigDbHelper helper = EmailConfigDbHelper.getInstance();
		
		emails = helper.queryAllEmail();
		// With no accounts no rows are added, and Save then finishes without setting a result.
		if(emails.size() > 0) {
			Iterator<EmailAccount> iterator = emails.iterator();
			while(iterator.hasNext()) {
				EmailAccount email = iterator.next();
				createItem(email);
			}
		}
	}
	
	private void createItem(EmailAccount email) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.setting_choose_email_item, null);
		
		TextView emailTxt = (TextView) layout.findViewById(R.id.user_email_txt);
		final RadioButton radio = (RadioButton) layout.findViewById(R.id.choose_email_radio);
		emailTxt.setText(email.getEmailAddress());
		
		RelativeLayout relative = (RelativeLayout) layout.findViewById(R.id.setting_email_choose_bg);
		relative.setOnClickListener(this);
		
		// Once the container already holds more than one child, scrolls toward the bottom of the
		// last one before the new row is added.
		if(containerLayout.getChildCount() > 1) {
			int bottom = containerLayout.getChildAt(containerLayout.getChildCount() - 1).getBottom();
			scroll.smoothScrollTo(scroll.getWidth(), bottom - scroll.getHeight());
		}
		
		radioList.add(radio);
		
		// Only the first row starts checked, agreeing with currentIndex 0.
		if(radioList.size() == 1) {
			radio.setChecked(true);
		}
		
		containerLayout.addView(layout);
		// Added in the same order as radioList so both lists line up with emails by index.
		layoutList.add(relative);
		
		radio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The radios sit in separate layouts and are not grouped, so exclusivity is kept
				// by hand: all are cleared, then this one is checked.
				Iterator<RadioButton> iterator = radioList.iterator();
				while(iterator.hasNext()) {
					RadioButton button = iterator.next();
					button.setChecked(false);
				}
				
				currentIndex = radioList.indexOf(radio);
				
				radio.setChecked(true);
			}
		});
	}

	/*
	 *@see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			if(emails.size() > 0) {
				Intent data =new Intent();
				// Returns the account at currentIndex, the last radio or row the user selected.
				data.putExtra("EmailAddress", emails.get(currentIndex).getEmailAddress());
				setResult(RESULT_OK, data);
			}
			finish();
			break;
		case R.id.setting_email_choose_bg:
			// Finds the tapped row by its pressed state. The loop bound is the container's child
			// count and is used as an index into layoutList, so the container must hold only the
			// rows added by createItem.
			for(int i = 0; i < containerLayout.getChildCount(); i++){
				if(layoutList.get(i).isPressed()) {
					currentIndex = i;
					radioList.get(i).setChecked(true);
				} else {
					radioList.get(i).setChecked(false);
				}
			}
			break;
		default:
			break;
		}
	}
}
