/*
 * Lists the configured email accounts as rows and returns the one the user taps to the calling
 * activity. onCreate runs its steps in a fixed order: it looks up the views, marks the stored
 * default email as default in the config store, loads the accounts, builds one row per account,
 * then applies the title and background images. The row whose address equals the "Email_Name"
 * extra starts with a check mark. Tapping a row moves the check, puts that address under "email"
 * in the result intent with result code 3, and finishes.
 */
package com.ralrovik.ums.onebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;
import com.ralrovik.ums.utils.db.EmailInfoDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.ArrayList;
import java.util.List;

public class SelectOutboxActivity extends BaseActivity implements OnClickListener,ActionHandlerListener{
	
	private TextView centerTextView;
	private Button leftBtn;
	private Button rightBtn;
	private LinearLayout outboxLineLayout;
	private LinearLayout selectOutboxBackground ;
	private LinearLayout titleBackgroud;
	/**
	 * Accounts the rows are built from, in query order. Each row's view id is an index into this
	 * list.
	 */
	private List<EmailAccount> emails;
	/**
	 * Gets the accounts from emails with duplicates (by equals) dropped, keeping first-occurrence
	 * order. For A, B, A it holds A, B.
	 */
	List<EmailAccount> emailsnore ;
    /**
     * Address of the row that carries the check mark. It starts from the intent extra and is
     * replaced when a row is tapped.
     */
    String emailName = null;
    /**
     * Check-mark image that is currently shown, so a tap can hide it before showing the new one.
     */
    private ImageView lastEmail= null;
	/**
	 * Result code handed to setResult together with the chosen address.
	 */
	private static final int CHOOSE_USER_NAME_OK=3;
	
    /**
     * Domain strings compared exactly, case-sensitive, with an account's domain. In setAdapter
     * only the ralrovik, gmail and mail.ru values pick a row icon; for other domains the icon is
     * left unset.
     */
    public static final String RALROVIK_DOMAIN="ralrovik.com";
	public static final String GMAIL_DOMAIN = "gmail.com";
    public static final String BK_DOMAIN = "bk.ru";
    public static final String INBOX_DOMAIN = "inbox.ru";
    public static final String AUTORAMBLER_RU = "autorambler.ru";
    public static final String MYRAMBLER_RU = "myrambler.ru";
    public static final String LENTA_RU = "lenta.ru";
    public static final String RAMBLER_RU = "rambler.ru";
    public static final String R0_RU = "r0.ru";
    public static final String YANDEX_RU = "yandex.ru";
    public static final String RO_RU = "ro.ru";
    public static final String LIST_RU_DOMAIN = "list.ru";
    public static final String MAIL_RU_DOMAIN = "mail.ru";

	
   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onebox_select_outbox);
		// init must run first because every later step uses its views. getUpdataData must run
		// before setAdapter, which loops over emails and would otherwise meet a null list.
		init();
		initData();
		addListener();
		getUpdataData();
		setAdapter();
		setImage();
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}



	private void init(){
		centerTextView = (TextView) findViewById(R.id.title_txt);
		String centerStr = getResources().getString(R.string.onebox_select_outbox);
		centerTextView.setText(centerStr);
		
		outboxLineLayout = (LinearLayout) findViewById(R.id.select_outbox_linearlayout);
		selectOutboxBackground = (LinearLayout) findViewById(R.id.onebox_select_outbox_linearlayout_bg);
		titleBackgroud = (LinearLayout) findViewById(R.id.title_linearlayout_bg);
		leftBtn = (Button) findViewById(R.id.title_left_btn);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn = (Button) findViewById(R.id.title_right_btn);
	}
	
	private void initData(){
		String emailId = EmailInfoDbHelper.getInstance().queryDefaultEmail();
		// The default is written to the config store only when an id was found; null or empty
		// leaves it unchanged.
		if(!StringUtil.isNullOrEmpty(emailId)){
			EmailConfigDbHelper.getInstance().modifyDefaultEmail(emailId, true);
		}
	}
	
	private void addListener(){
		leftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getUpdataData(){
		emails = EmailConfigDbHelper.getInstance().queryAllEmail();
		emailsnore= new ArrayList<EmailAccount>();
		// contains scans the list each time, so the cost grows with the square of the account
		// count.
		for (EmailAccount emailaccount : emails) {
			if (!emailsnore.contains(emailaccount))
		
		    emailsnore.add(emailaccount);
		}
		// With no accounts the list container is hidden, and setAdapter adds no rows.
		if(emails.isEmpty()){
			outboxLineLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
		
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
		
	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		// Only a skin change is handled; it reapplies the images. All other actions are ignored.
		switch (action) {
		case CHANGE_SKIN:
			{
				setImage();
	
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the same four drawables on every call, so calling it again only resets them.
	 */
	public void setImage(){
		titleBackgroud.setBackgroundResource(R.drawable.relaxation_rcs_title);
		rightBtn.setBackgroundResource(R.drawable.relaxation_title_right_button);
		leftBtn.setBackgroundResource(R.drawable.relaxation_title_left_button);
		selectOutboxBackground.setBackgroundResource(R.drawable.relaxation_rcs_setting_bg);
	}
	
	private void setAdapter() {
		// Clears earlier rows so that a rebuild does not duplicate them.
		outboxLineLayout.removeAllViews();
		// Without extras emailName stays null and no row starts checked.
		if(getIntent().getExtras()!=null){
			emailName = getIntent().getExtras().getString("Email_Name");
		}
		for(int i = 0; i < emails.size(); i++){
			
			View convertView = LayoutInflater.from(this).inflate(R.layout.onebox_select_outbox_item, null);
			// A single account gets a fully rounded row, and the container height is forced to 60
			// pixels.
			if(emails.size() == 1 ){
				LayoutParams laParams = (LayoutParams) outboxLineLayout.getLayoutParams();
				laParams.height = 60;
				outboxLineLayout.setLayoutParams(laParams);
				convertView.setBackgroundResource(R.drawable.list_item_bg_all);
			}else if(i == 0){
				convertView.setBackgroundResource(R.drawable.list_item_bg_top);
			}else if(i == emails.size() - 1){
				ImageView spliteLine = new ImageView(this);
    			spliteLine.setBackgroundResource(R.drawable.rcs_spliteline);
    			outboxLineLayout.addView(spliteLine);
    			convertView.setBackgroundResource(R.drawable.list_item_bg_bottom);
			}else{
				convertView.setBackgroundResource(R.drawable.list_item_corner_bg_xml);
				ImageView spliteLine = new ImageView(this);
    			spliteLine.setBackgroundResource(R.drawable.rcs_spliteline);
    			outboxLineLayout.addView(spliteLine);
			}

			ImageView leftImageView = (ImageView) convertView.findViewById(R.id.onebox_email_config_item_left_img);
			ImageView rightImageView = (ImageView) convertView.findViewById(R.id.onebox_email_config_item_right_img);
			TextView emailNameTxt = (TextView) convertView.findViewById(R.id.onebox_email_config_item_txt);
			EmailAccount email = emails.get(i);
			emailNameTxt.setText(email.getEmailAddress());
			if(email.getEmailDomain().equals(RALROVIK_DOMAIN)){
				leftImageView.setBackgroundResource(R.drawable.onebox_ralrovik);
			}else if (email.getEmailDomain().equals(GMAIL_DOMAIN)) {
				leftImageView.setBackgroundResource(R.drawable.onebox_gmail_icon);
			}else if (email.getEmailDomain().equals(MAIL_RU_DOMAIN)) {
				leftImageView.setBackgroundResource(R.drawable.service_mail_ru_logo);
			}
 
			
			// Compares full addresses, so the check mark appears on each row whose address equals
			// the extra.
			if(emailName != null && emailName.equals(email.getEmailAddress())){
				rightImageView.setVisibility(View.VISIBLE);
				lastEmail = rightImageView;
			}else{
				rightImageView.setVisibility(View.INVISIBLE);
			}
			// the view id holds the index into emails
			convertView.setId(i);
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hides the previous check so that only the tapped row shows one.
					if(lastEmail != null){
						lastEmail.setVisibility(View.INVISIBLE);
					}
					ImageView rightImageView=(ImageView) v.findViewById(R.id.onebox_email_config_item_right_img);
					rightImageView.setVisibility(View.VISIBLE);
					lastEmail = rightImageView;
					TextView emailNameTxt = (TextView) v.findViewById(R.id.onebox_email_config_item_txt);
					emailName = emailNameTxt.getText().toString();
					Intent intent = new Intent();
					// The address comes from emails via the row id rather than from the row text,
					// though both come from the same account.
					intent.putExtra("email",emails.get(v.getId()).getEmailAddress());
					LogUtil.i("log", "Email:" + emails.get(v.getId()).getEmailAddress());
					setResult(CHOOSE_USER_NAME_OK, intent);
					finish();
				}
			});
			outboxLineLayout.addView(convertView);
		}
	

	}
	
}
