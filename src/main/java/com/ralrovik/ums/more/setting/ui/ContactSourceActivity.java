/*
 * Lets the user pick which contact sources feed the app's contacts: a SIM entry, offered only when
 * the SIM is ready, plus each account from ContactMergeLogic, shown as checkable rows through
 * ContactSourceAdapter. Each ticked row is encoded as "label^type", or
 * "LocalPhoneBook^LocalPhoneBook" for the phone book, and rows are joined with commas; this key is
 * kept across recreation under "SelectType". When opened with the "fromLogin" extra, Next stores
 * the key and starts a worker thread that loads SIM contacts and finds duplicates; messgeHandler
 * then offers a merge dialog or opens the main frame. Otherwise Done applies the change on a
 * worker thread and finishes on MSG_LOADDATED.
 */
package com.ralrovik.ums.more.setting.ui;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.ContactMergeLogic;
import com.ralrovik.ums.contact.model.DuplicatedContactSet;
import com.ralrovik.ums.contact.model.HandMergeBean;
import com.ralrovik.ums.contact.model.MergeContactBean;
import com.ralrovik.ums.contact.ui.MergeContactActivity;
import com.ralrovik.ums.more.setting.adapter.ContactSourceAdapter;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.AddContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactSourceActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Read from the intent in onCreate before initView; it hides Cancel, turns Done into Next,
	 * swallows the first Back press and sets the first-login flag in onResume.
	 */
	private boolean fromLoginActivity = false;
	private Handler messgeHandler;
	public static final int HANDLE_MSG_LOADDATED = 0;
	public static final int MSG_LOADDATED = 1;
	private ListView mergeListView;
	private Button backBtn, skipBtn;
	private TextView titleTxt;
	private ContactSourceAdapter adapter;
	private AlertDialog dialog;
	private DuplicatedContactSet duplicatedSet;
	/**
	 * Comma-joined key restored from saved state; when non-empty, initData uses it instead of the
	 * list stored in AASManager, so ticks survive recreation.
	 */
	private String selfSelList = null;
	
	public static void launcher(Context activity) {
		Intent i = new Intent();
    	i.setClass(activity, ContactSourceActivity.class);
		activity.startActivity(i);
	}
	
	public ContactSourceActivity(){
		// A no-argument Handler binds to the Looper of the thread that constructs the activity,
		// which lets the worker threads in loadData and changeContactSource hand results back for
		// UI work.
		messgeHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ContactSourceActivity.HANDLE_MSG_LOADDATED:
					ContactSourceActivity.this.dismissBaseProgDialog();
					duplicatedSet = (DuplicatedContactSet)msg.obj;
					// A null or empty auto-merge list skips the dialog and goes straight to the
					// main frame.
					if (duplicatedSet.getAutoMergeList() != null && duplicatedSet.getAutoMergeList().size() > 0) {
						mergeContactDialog().show();
						AASManager.getInstence().hasDuplicatedContacts = true;
					}else {
						
	            		//启动service start 
						Intent receiverservice = new Intent(ContactSourceActivity.this,IMService.class);
						startService(receiverservice);
						//启动service end
						
						Intent startIntent = new Intent(ContactSourceActivity.this,MainFrameActivity.class);
						// When the launching intent carries isFromConversationActivity, that same
						// intent is retargeted so its extras reach MainFrameActivity.
						if (ContactSourceActivity.this.getIntent() != null &&
								ContactSourceActivity.this.getIntent().getBooleanExtra("isFromConversationActivity", false)) {
							startIntent = ContactSourceActivity.this.getIntent();
							startIntent.setClass(ContactSourceActivity.this,MainFrameActivity.class);
						}
						startActivity(startIntent);
						finish();
					}
					break;
				// Sent once changeContactsSource has finished; nothing else is started.
				case ContactSourceActivity.MSG_LOADDATED:
					ContactSourceActivity.this.dismissBaseProgDialog();
					finish();
					break;
				default:
					break;
				}
			}
		};
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.source_contact_frame);
		// The saved key must be restored before initData reads selfSelList.
		if (savedInstanceState != null) {
			if (savedInstanceState.getSerializable("SelectType") != null)
				selfSelList = (String)savedInstanceState.getSerializable("SelectType");
		}
		fromLoginActivity = getIntent().getBooleanExtra("fromLogin", false);
		initView();
		initData();
		addListener();
	}

	private void addListener() {
		this.backBtn.setOnClickListener(this);
		this.skipBtn.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// getTypeKey returns "" rather than null when nothing is ticked or there is no adapter.
		if (getTypeKey() != null)
			outState.putSerializable("SelectType", getTypeKey());
		super.onSaveInstanceState(outState);
	}
	
	private void initData() {
		List<Account> accounts = ContactMergeLogic.getInstance().getAllAccounts();
		List<MergeContactBean> listData = new ArrayList<MergeContactBean>();
		// The SIM row is added first, so it is row 0 whenever the SIM is ready.
		if(isCanUseSim()){
			MergeContactBean simBean = new MergeContactBean("usm_sim", null, getString(R.string.sim_type), null);
			listData.add(simBean);
		}
		for (int i = 0;i<accounts.size();i++) {
			// Phone-book accounts show a localized label, but their key is fixed to
			// "LocalPhoneBook^LocalPhoneBook", so the label language never affects matching; other
			// accounts show their account name.
			if (accounts.get(i).type.equals("LocalPhoneBook")) {
				MergeContactBean bean = new MergeContactBean(accounts.get(i).type, null, getString(R.string.phone), null);
				listData.add(bean);
			}
			else {
				MergeContactBean bean = new MergeContactBean(accounts.get(i).type, null, accounts.get(i).name, null);
				listData.add(bean);
			}
		}
		List<String> selectedList = null;
		if (!StringUtil.isNullOrEmpty(selfSelList)) {
			selectedList = new ArrayList<String>();
			String[] typeList = selfSelList.split(",");
			for (String tmp : typeList)
				selectedList.add(tmp);
		}else {
			selectedList = AASManager.getInstence().getAccountList();
		}
		HashMap<Integer, Boolean> autoSelectMap = new HashMap<Integer, Boolean>();
		// Ticks are keyed by row index. Example: a stored list ["Work^exchange"] ticks only the
		// row labelled "Work" with type "exchange"; all other rows map to false.
		for (int i = 0,size = listData.size();i < size;i++) {
			MergeContactBean mergeBean = listData.get(i);
			if (selectedList.size() > 0) {
				String typeNameAll = null;
				if (mergeBean.getContactId().equals("LocalPhoneBook")) {
					typeNameAll = mergeBean.getContactId()+"^"+mergeBean.getContactId();
				}else {
					typeNameAll = mergeBean.getDisplayName()+"^"+mergeBean.getContactId();
				}
				if (selectedList.contains(typeNameAll))
					autoSelectMap.put(i, true);
				else 
					autoSelectMap.put(i, false);
			}else {
				// With no stored selection, the login flow pre-ticks every source except the one
				// type excluded here (compared in lower case); outside login nothing is
				// pre-ticked.
				if (fromLoginActivity&&!mergeBean.getContactId().toLowerCase().equals("com.whatsapp")) {
					autoSelectMap.put(i, true);
				}else {
					autoSelectMap.put(i, false);
				}
			}
		}
		setAdapter(listData , autoSelectMap);
	}

	private void initView() {
		mergeListView = (ListView)findViewById(R.id.friend_contacts_listview);
		this.backBtn = (Button) findViewById(R.id.title_left_btn);
		this.backBtn.setVisibility(View.VISIBLE);
		this.backBtn.setText(R.string.cancel);
		backBtn.setBackgroundResource(R.drawable.button_white);
		this.skipBtn = (Button) findViewById(R.id.title_right_btn);
		this.skipBtn.setVisibility(View.VISIBLE);
		this.skipBtn.setText(R.string.done);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(R.string.Setting_SelectData);
		if (fromLoginActivity) {
			backBtn.setVisibility(View.INVISIBLE);
			skipBtn.setText(R.string.next);
		}
		toast = Toast.makeText(RalroVikDroid.getContext(), "", Toast.LENGTH_SHORT);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			if (fromLoginActivity)
				firstSelctData(getTypeKey());
			else
				changeContactSource();
			break;
		}
	}
	
	/**
	 * Walks the adapter's selection map and appends ",label^type" for each ticked row, then drops
	 * the leading comma. Example: rows with "A^x" and "B^y" ticked give ",A^x,B^y" then "A^x,B^y".
	 * Order follows HashMap iteration, not row order.
	 */
	private String getTypeKey() {
		if (adapter == null) {
			return "";
		}
		String key = "";
		Iterator<Map.Entry<Integer, Boolean>> iterator ;
		iterator = adapter.getAutoSelectMap().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iterator.next();
			if (entry.getValue()) {
				MergeContactBean bean = adapter.getItem(entry.getKey());
				if (bean != null) {
					if (bean.getContactId().equals("LocalPhoneBook")) {
						key += ","+"LocalPhoneBook^LocalPhoneBook";
					}else {
						key += ","+bean.getDisplayName()+"^"+bean.getContactId();
					}
				}
			}
		}
		if (key.startsWith(",")) {
			key = key.substring(1);
		}
		return key;
	}
	
	/**
	 * Same encoding as getTypeKey, returned as a list for changeContactsSource; null when no
	 * adapter exists.
	 */
	private List<String> getTypeKeyList() {
		if (adapter == null) {
			return null;
		}
		List<String> accountTypeList = new ArrayList<String>();
		Iterator<Map.Entry<Integer, Boolean>> iterator ;
		iterator = adapter.getAutoSelectMap().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iterator.next();
			if (entry.getValue()) {
				MergeContactBean bean = adapter.getItem(entry.getKey());
				if (bean != null) {
					if (bean.getContactId().equals("LocalPhoneBook")) {
						accountTypeList.add("LocalPhoneBook^LocalPhoneBook");
					}else {
						accountTypeList.add(bean.getDisplayName()+"^"+bean.getContactId());
					}
				}
			}
		}
		return accountTypeList;
	}
	
	/**
	 * The key is saved to the login database and AASManager before loadData, because the worker
	 * thread reads it back through getAccountList; compareContact is called right after the thread
	 * starts, without waiting for it.
	 */
	private void firstSelctData(String accountkey) {
		LoginDBHelper.getInstance(RalroVikDroid.getContext()).updateAccoutType(AASManager.getInstence().getUserInfo().getUserid(), accountkey);
		AASManager.getInstence().setAccountList(accountkey);
		loadData();
		SyncContactManager.getInstence().compareContact(ActionHandlerListener.ActionTypes.LOCAL_ANALYSIS, null, SyncContactManager.ALERT_CODE_NOSYNC);
	}
	
	private void loadData() {
		// The progress dialog cannot be cancelled and is dismissed only by messgeHandler.
		showBaseProgDialog().setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> typeList = AASManager.getInstence().getAccountList();
				List<ContactBean> simList = null;
				// SIM contacts are loaded only when an entry's type part (after the last "^") equals
				// "usm_sim" ignoring case, and then added through AddContacts before the duplicate search.
				for (String s : typeList) {
					if (s.substring(s.lastIndexOf('^') + 1).compareToIgnoreCase("usm_sim") == 0) {
						simList = ContactMergeLogic.getInstance().loadSimContacts();
						break;
					}
				}
				if (simList != null) {
					for(ContactBean contact:simList)
						AddContacts.getInstence().addContact(contact);
				}
				// The manual merge list is fetched only when automatic duplicates exist; otherwise
				// it stays unset and the handler goes straight to the main frame.
				DuplicatedContactSet contactSet = new DuplicatedContactSet();
				List<List<ContactBean>> autoList = ContactMergeLogic.getInstance().getDuplicatedContact();
				if (autoList != null && autoList.size() > 0) {
					List<HandMergeBean> manualList = ContactMergeLogic.getInstance().getManualDuplicatedContact();
					contactSet.setManualMergeList(manualList);
				}
				contactSet.setAutoMergeList(autoList);
				callMessage(HANDLE_MSG_LOADDATED, contactSet);
			}
		}).start();
	}
	
	/**
	 * Posts the result to messgeHandler so that view and activity work runs on the handler's
	 * thread.
	 */
	private void callMessage(int type,Object msg) {
		Message message = new Message();
		message.what = type;
		message.obj = msg;
		messgeHandler.sendMessage(message);
	}
	
	/**
	 * The first call creates the adapter with the selection map; later calls only swap the row
	 * data and keep the adapter's existing selection map, ignoring selectedMap.
	 */
	private void setAdapter(List<MergeContactBean> listData,HashMap<Integer, Boolean> selectedMap) {
		if (listData == null) {
			return;
		}
		if (adapter == null) {
			adapter = new ContactSourceAdapter(listData,ContactSourceActivity.this,selectedMap);
			mergeListView.setAdapter(adapter);
		} else {
			adapter.removeAllDataCollection();
			adapter.putDataCollection(listData);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * @description 判断Android中SIM卡是否存在
	 * @return true:存在，false:不存在
	 */
	public boolean isCanUseSim() {
		// Only SIM_STATE_READY counts as usable; any exception while querying leaves the result
		// false.
		boolean isCanUse = false;
		try {
			TelephonyManager mgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			isCanUse = TelephonyManager.SIM_STATE_READY == mgr.getSimState();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return isCanUse;
	}

	private void changeContactSource() {
		showBaseProgDialog().setCancelable(false);
		// The selection is read on the UI thread before the worker starts, so the thread never
		// touches the adapter.
		final List<String> accounts = getTypeKeyList();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ContactMergeLogic.getInstance().changeContactsSource(accounts,fromLoginActivity);
				callMessage(MSG_LOADDATED, null);
			}
		}).start();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// During login only the first Back press (repeat count 0) is consumed, keeping the user on
		// this screen; held repeats and every other key reach the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (fromLoginActivity == true)) {
		    return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with onResume, which raises firstLoginSetResouce in the login flow; destroying the
		// screen always clears it.
		if (adapter != null)
			adapter.clearResource();
		AASManager.getInstence().firstLoginSetResouce = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (fromLoginActivity)
			AASManager.getInstence().firstLoginSetResouce = true;
	}

	/**
	 * Confirm opens MergeContactActivity and finishes only if either merge list is non-empty;
	 * otherwise the dialog closes and this screen stays open. Cancel repeats the handler's
	 * no-duplicate path: start IMService, open MainFrameActivity (reusing the conversation intent
	 * when flagged) and finish.
	 */
	public Dialog mergeContactDialog() {
        dialog = new AlertDialog.Builder(this).setTitle(R.string.Setting_MergeContact)
            .setMessage(R.string.merge_contacts_alert)
            .setPositiveButton(R.string.comfirm,  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	if ((duplicatedSet.getAutoMergeList() != null && duplicatedSet.getAutoMergeList().size() > 0) || 
                			(duplicatedSet.getManualMergeList() != null && duplicatedSet.getManualMergeList().size() > 0)) {
                		if (ContactSourceActivity.this.getIntent() != null &&
    							ContactSourceActivity.this.getIntent().getBooleanExtra("isFromConversationActivity", false)) {
    						MergeContactActivity.launcherAutoMerge(ContactSourceActivity.this, duplicatedSet,fromLoginActivity, ContactSourceActivity.this.getIntent());
    					}else {
    						MergeContactActivity.launcherAutoMerge(ContactSourceActivity.this, duplicatedSet,fromLoginActivity);
    					}
                		finish();
					}
                }
            })
            .setNegativeButton(R.string.exit_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	
                	//启动service start 
					Intent receiverservice = new Intent(ContactSourceActivity.this,IMService.class);
					startService(receiverservice);
					//启动service end
					
					Intent startIntent = new Intent(ContactSourceActivity.this,MainFrameActivity.class);
					if (ContactSourceActivity.this.getIntent() != null &&
							ContactSourceActivity.this.getIntent().getBooleanExtra("isFromConversationActivity", false)) {
						startIntent = ContactSourceActivity.this.getIntent();
						startIntent.setClass(ContactSourceActivity.this,MainFrameActivity.class);
					}

                	startActivity(startIntent);
                	finish();
                }
            })
            .create();
        return dialog;
	}
	
}
