/*
 * Shows the device's contacts in a searchable list grouped by first letter, for the user to pick
 * from. onCreate reads the "page" extra into flagPage, binds views and listeners, shows a spinner
 * and starts a worker thread. That thread loads, sorts and groups contacts into contactList, and
 * doneHandler then builds the adapter and alphabet bar on the main thread. Each edit of the search
 * box filters contactList into dataFriendList, regroups it with the same A-to-Z logic and swaps it
 * into the adapter. On SET_EMAIL_DATA, success closes the screen with result code 10011 and
 * failure shows a toast.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.view.QuickAlphabeticBar;
import com.ralrovik.ums.more.setting.adapter.ChooseContactAdapter;
import com.ralrovik.ums.more.setting.utils.ContactBeanComparator;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.ImageOnScrollListener;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * show contact, choose a person to set the information
 * 
 * 
 */
public class ChooseContactActivity extends BaseActivity implements ActionHandlerListener,TextWatcher, View.OnClickListener {

	private static final String TAG = "ChooseContactActivity";
	private TextView titleTxt;

	/** select list view */
	private ListView contactListView;
	private QuickAlphabeticBar alpha;
	/** search view */
	private EditText searchContentEdt;
	private Button cancelBtn;
	private View foregroundView;// overlay shown while the search box is focused and empty
	/** stored the lists can choose and show */
	private List<ContactBean> dataFriendList;
	/** list adapter */
	private ChooseContactAdapter adapter;
	private LinearLayout titleBackground;
	/**
	 * One instance is shared by the list's scroll listener and the adapter created in setAdapter,
	 * so both work on the same state.
	 */
	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	private ImageButton clearContentImgbtn;
	private ProgressDialog progressDialog;
	/**
	 * Read after the loader thread starts, but the adapter that receives it is only built from
	 * doneHandler on the main thread, which cannot run before onCreate returns.
	 */
	private int checkType;

	/**
	 * Written on the worker thread by initContactList and read on the main thread after
	 * doneHandler fires. It stays null if the first load finds nothing. For a page code outside
	 * those handled, newList is null, so the sort throws, the exception is caught, and getAtoZList
	 * returns null.
	 */
	private List<ContactBean> contactList;
	
	private RelativeLayout contactNoMatch;
	/**
	 * Page code from the "page" extra, defaulting to 0. It selects the data source (phone numbers
	 * or email), the adapter's mail flag, and whether the no-match layout may appear.
	 */
	private int flagPage;

	/**
	 * Static, so it needs only a Context and no instance of this activity.
	 */
	public static void showToast(Context context){
		Toast.makeText(context, R.string.reach_the_max_numbers, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.choose_contact_chackbox);
        flagPage = getIntent().getIntExtra("page", 0);
		init();
		addListener();
		setImage();
		showProgressDialog(getResources().getString(R.string.sns_innter_loading));
		refreshContactList();
		LogUtil.d("log", "  is Main thread Running ++++++++++++++++++");
		checkType = getIntent().getIntExtra("ChoiceType", 0);
		titleTxt.setText(R.string.choose_contact_text);
	}

	private void init() {
		
		titleTxt = (TextView) this.findViewById(R.id.title_txt);
		titleTxt.requestFocus();
		
		titleBackground = (LinearLayout) this.findViewById(R.id.choose_contact_chackbox_title_bg);
		contactListView = (ListView) this.findViewById(R.id.choose_contact_chackbox_listView);
		alpha = (QuickAlphabeticBar) this.findViewById(R.id.choose_contact_fast_scroller);

		searchContentEdt = (EditText) this.findViewById(R.id.choose_contact_search_content_txt);
		clearContentImgbtn = (ImageButton) this.findViewById(R.id.choose_contact_clear_content_imgbtn);
		// Stays hidden until onTextChanged sees non-empty search text.
		clearContentImgbtn.setVisibility(View.GONE);
		cancelBtn = (Button) this.findViewById(R.id.cancelBtn);

		// Created here so getListData can clear it without a null check.
		dataFriendList = new ArrayList<ContactBean>();

		contactNoMatch = (RelativeLayout) this.findViewById(R.id.contact_no_match_layout);
		
		searchContentEdt.setHint(R.string.search_input_msg_tip_number);
		foregroundView = this.findViewById(R.id.foreground);
		foregroundView.setOnClickListener(this);

	}
	
	private void setImage() {
		titleBackground.setBackgroundResource(R.drawable.relaxation_rcs_title);
	}

	/**
	 * Runs on the worker thread started by refreshContactList. Sorting with ContactBeanComparator
	 * comes before getAtoZList because getContacts adds a header whenever a contact's group
	 * differs from the previous contact's. Unsorted input would repeat headers for the same
	 * letter.
	 */
	protected synchronized void initContactList() {
		List<ContactBean> newList = null;
		if (flagPage == 10002 || flagPage == 10013 || flagPage == 10015 || flagPage == 10014 || flagPage == 10000 || flagPage == 10001) {
			newList = PimInfo.getContactsByPhoneNumber(RalroVikDroid.getContext());
			if(newList!=null){
				LogUtil.d("log", "new contactList.size:" + newList.size());
			}else{
	         	newList = new ArrayList<ContactBean>();
	         } 
			
			// An empty load returns early and leaves contactList unchanged; showListView then
			// hides the alphabet bar.
			if(newList.size() < 1) {
				return;
			}
		} else if (flagPage == 10011){
			newList = PimInfo.getContactsByEmail(RalroVikDroid.getContext());
			if(newList!=null){
				LogUtil.d("log", "new contactList.size:" + newList.size());
			}else{
	         	newList = new ArrayList<ContactBean>();
	         } 
			
			if(newList.size() < 1) {
				return;
			}
		}
		
		// If sorting throws, the exception is logged and the list is grouped in its current order.
		try {
			ContactBeanComparator orderCompare =new ContactBeanComparator();
			Collections.sort(newList, orderCompare);
		} catch (Exception e) {
			LogUtil.e(TAG,e.getMessage());
		}

		contactList = getAtoZList(newList);
	}
	
	private void addListener() {
		contactListView.setOnScrollListener(new ImageOnScrollListener(contactListView, listViewAddOn));
		
		searchContentEdt.addTextChangedListener(this);
		cancelBtn.setOnClickListener(this);
		clearContentImgbtn.setOnClickListener(this);
		
		// Only gaining focus is handled here; cancelBtn and the overlay are hidden again in
		// onClick.
		searchContentEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					cancelBtn.setVisibility(View.VISIBLE);
					if(StringUtil.isNullOrEmpty(searchContentEdt.getText().toString())) {
						foregroundView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Builds the adapter once and afterwards only swaps its list. The mail flag is true for page
	 * codes 10011, 10014, 10000 and 10001.
	 */
	private void setAdapter(List<ContactBean> resultList) {
		
		if (adapter == null) {
			adapter = new ChooseContactAdapter(ChooseContactActivity.this, resultList, checkType, listViewAddOn, alpha);
			adapter.setAddMail(flagPage == 10011 || flagPage == 10014 || flagPage == 10000 || flagPage == 10001);
			adapter.setFlagPage(flagPage);
			adapter.notifyDataSetChanged();
			contactListView.setAdapter(adapter);
		} else {
			adapter.setContactList(resultList);
			adapter.setAddMail(flagPage == 10011 || flagPage == 10014 || flagPage == 10000 || flagPage == 10001);
			adapter.setFlagPage(flagPage);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Mutates and returns the list it is given, or returns null for null. Contacts with no
	 * display, first or family name are dropped first. Then getContacts clears the same list and
	 * refills it in grouped order.
	 */
	protected List<ContactBean> getAtoZList(List<ContactBean> newList) {
		if(newList!=null) {
			if(newList.size() > 0) {
				// Iterating backward keeps removals from shifting entries not yet visited. For [A,
				// nameless, B]: k=2 keeps B, k=1 removes the nameless entry, k=0 keeps A.
				for(int k=newList.size()-1;k>=0;k--) {
					
					if (StringUtil.isNullOrEmpty(newList.get(k).getDisplayName())
							&& StringUtil.isNullOrEmpty(newList.get(k).getFirstName())
							&& StringUtil.isNullOrEmpty(newList.get(k).getFamilyName())) {
						newList.remove(k);
					}
					
				}
 				
				LogUtil.d("log"," filter size : " + newList.size());
			}

			newList = getContacts(newList);
		}

		return newList;
	}
	
	/**
	 * Each contact goes into one of three buckets: Cyrillic letters, Latin letters or "#". The
	 * buckets share letterGroupTemp, so a header bean is inserted whenever the group changes from
	 * the previously processed contact. The buckets are then concatenated in that order.
	 */
	private List<ContactBean> getContacts(List<ContactBean> newList) {
		
		String letterGroupTemp = "";
		boolean isRussia = false;
		List<ContactBean> resultsR = new ArrayList<ContactBean>();
		List<ContactBean> results = new ArrayList<ContactBean>();
		List<ContactBean> resultsOther = new ArrayList<ContactBean>();
		
		for(int k=0;k<newList.size();k++) {
			String language = Locale.getDefault().getLanguage();
			// When the default language is neither zh nor en, Cyrillic capitals get their own
			// groups. Otherwise they fall into "#".
			if(!language.equals("zh") && !language.equals("en")) {
				isRussia = true;
			}
			ContactBean contact = newList.get(k);
			
			String sortKey = contact.getSimpleSortKey();
			String name = contact.getDisplayName();
			// Stays 0 when both sort key and display name are blank, which puts the contact under
			// "#".
			char letter = 0;
			
			// The group letter is the first character of the trimmed, uppercased sort key, or of
			// the display name if the sort key is blank.
			if(sortKey != null && sortKey.trim().length() > 0) {
				letter = sortKey.trim().toUpperCase().charAt(0);
			} else if(name != null && name.trim().length() > 0) {
				letter = name.trim().toUpperCase().charAt(0);
			}
			
			String letterGroup = "#";
			
			//判断是否是俄语的
			if(isRussia) {
				
				// Covers Cyrillic capitals U+0410 to U+042F. Characters outside that range, such
				// as U+0401, fall through to the Latin check or "#".
				if(letter >= '\u0410' && letter <= '\u042f') {
					//俄语字符
					letterGroup = String.valueOf(letter);
					// getGroupTitle is called twice: the first bean is only a null test, and the
					// second is the one stored.
					if(getGroupTitle(letterGroupTemp,letterGroup) != null) {
						resultsR.add(getGroupTitle(letterGroupTemp,letterGroup));
					}
					resultsR.add(contact);
					letterGroupTemp = letterGroup;
				} else if(letter>='A' && letter<='Z') {
					//英文字符
					letterGroup = String.valueOf(letter);
					if(getGroupTitle(letterGroupTemp,letterGroup) != null) {
						results.add(getGroupTitle(letterGroupTemp,letterGroup));
					}
					results.add(contact);
					letterGroupTemp = letterGroup;
				} else {
					//数字或其它
					letterGroup = "#";
					if(getGroupTitle(letterGroupTemp,letterGroup) != null) {
						resultsOther.add(getGroupTitle(letterGroupTemp,letterGroup));
					}
					// Only "#" contacts get a group name; letter groups set nothing here.
					contact.setGroupName("#");
					resultsOther.add(contact);
					letterGroupTemp = letterGroup;
				}
				
			} else {
				
				if(letter>='A' && letter<='Z') {
					//英文字符
					letterGroup = String.valueOf(letter);
					if(getGroupTitle(letterGroupTemp,letterGroup) != null) {
						results.add(getGroupTitle(letterGroupTemp,letterGroup));
					}
					results.add(contact);
					letterGroupTemp = letterGroup;
				} else {
					//数字或其它
					letterGroup = "#";
					if(getGroupTitle(letterGroupTemp,letterGroup) != null) {
						resultsOther.add(getGroupTitle(letterGroupTemp,letterGroup));
					}
					contact.setGroupName("#");
					resultsOther.add(contact);
					letterGroupTemp = letterGroup;
				}
				
			}
			
			// Every contact's head letter matches the header inserted for its group.
			contact.setNameHeadLetter(letterGroup);
		}
		
		// Counts header beans in "#". Every header after the first one found is removed. In the
		// 1, B, 2 case that is the header at index 2.
		int m = 0;
		int index = 0;
		if(resultsOther != null && resultsOther.size() > 1) {
			for(int p=0;p<resultsOther.size();p++) {
				if(resultsOther.get(p).getSimpleSortKey() != null 
						&& resultsOther.get(p).getSimpleSortKey().endsWith("@section")) {
					index = p;
					m++;
					if(m > 1) {
						resultsOther.remove(index);
						p--;
					}
				}
			}
		}
		
		newList.clear();
		//将结果放入
		newList.addAll(resultsR);
		newList.addAll(results);
		newList.addAll(resultsOther);
		
		return newList;
	}
	
	private ContactBean getGroupTitle(String letterGroupTemp, String letterGroup) {
		ContactBean contact = null;
		if(!letterGroup.equals(letterGroupTemp)) {
			contact = new ContactBean();
			contact.setSimpleSortKey(letterGroup + "@section");
			contact.setNameHeadLetter(letterGroup);
		}
		
		return contact;
	}

	/**
	 * CHANGE_SKIN reapplies the title background. SET_EMAIL_DATA dismisses the spinner, returns
	 * result 10011 with Email=false and isChange=true, and finishes the activity.
	 */
	@Override
	public void actionSuccess(ActionTypes action, String data) {
		switch(action) {
		case CHANGE_SKIN:
			setImage();
			break;
		case SET_EMAIL_DATA:
			LogUtil.i("log"," set success!");
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			Intent intent = new Intent();
			intent.putExtra("Email", false);
			intent.putExtra("isChange", true);
			ChooseContactActivity.this.setResult(10011, intent);
			ChooseContactActivity.this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * On SET_EMAIL_DATA failure the spinner is dismissed and a toast shown, but the activity stays
	 * open.
	 */
	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String data) {
		switch(action) {
		case SET_EMAIL_DATA:
			LogUtil.i("log"," set failure!");
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			//toast，服务器失败！
			Toast.makeText(this, R.string.refresh_info_to_server_fail, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps a showing dialog from outliving its activity's
		// window.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		super.onDestroy();
	}

   /**
    * Loading runs off the main thread. The message with what=0 returns control to doneHandler so
    * view updates happen on the main thread.
    */
   public void refreshContactList(){
       new Thread(){
           @Override
           public void run() {
               initContactList();
               Message msg = new Message();
               msg.what = 0;
               doneHandler.sendMessage(msg);
           }
       }.start();
   }
   
   /**
    * Created during field initialisation on the main thread, so the no-argument Handler binds to
    * the main looper.
    */
   private Handler doneHandler =new Handler(){
       @Override
       public void handleMessage(Message msg) {
           if(msg.what==0){
           	 showListView();
           }
       }
   };
   
   public void showListView(){
	   LogUtil.d(TAG,"showListView");
   	   setAdapter(contactList);
           
       adapter.setDataSource(contactList);
              
       if(contactList != null 
		      && contactList.size() > 0 
		      && !StringUtil.isNullOrEmpty(contactList.get(0).getSimpleSortKey())) {
			   alpha.init(ChooseContactActivity.this);
			   adapter.startInitSections(contactList);
		       alpha.setAdapter(adapter);
		       alpha.setListView(contactListView);
		       alpha.setHight(alpha.getHeight());
		       alpha.setVisibility(View.VISIBLE);
	      } else {
		      alpha.setVisibility(View.GONE);
	      }
       if(progressDialog != null && progressDialog.isShowing()) {
    	   progressDialog.dismiss();
       }
   }

	/**
	 * One dialog is reused across calls. It is cancelable, so back dismisses it while loading
	 * continues.
	 */
	public void showProgressDialog(String msg){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Runs on every edit, including setText("") calls from onClick. Empty text shows the overlay
	 * and the full list. Either way getListData refilters, and any match is regrouped via
	 * getAtoZList, which mutates dataFriendList in place before it goes to the adapter.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String searchString = searchContentEdt.getText().toString().trim();
		LogUtil.d(TAG,"search string is:" + searchString);
		
		if(StringUtil.isNullOrEmpty(searchString)) {
			clearContentImgbtn.setVisibility(View.GONE);
			foregroundView.setVisibility(View.VISIBLE);
			setAdapter(contactList);
		} else {
			clearContentImgbtn.setVisibility(View.VISIBLE);
			foregroundView.setVisibility(View.GONE);
		}
		getListData(searchString);
		if(dataFriendList!=null && dataFriendList.size()>0){
			showList();
			dataFriendList = getAtoZList(dataFriendList);
			setAdapter(dataFriendList);
		}else{
			disShowList();
		}
		
	}
	
	private void showList(){
		contactListView.setVisibility(View.VISIBLE);
		alpha.setVisibility(View.VISIBLE);
		contactNoMatch.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * INVISIBLE keeps the list's layout space. The no-match layout is never shown for page 10013.
	 */
	private void disShowList(){
		contactListView.setVisibility(View.INVISIBLE);
		alpha.setVisibility(View.INVISIBLE);
		if(flagPage != 10013){
		   contactNoMatch.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Matches on the main number without case changes, and on the sort key and display name
	 * lowercased with the default locale. For search "an", display name "Anna" becomes "anna" and
	 * matches. Empty search copies all of contactList.
	 */
	private void getListData(String searchString) {
		dataFriendList.clear();
		if(contactList!=null && contactList.size()>0){
			if(StringUtil.isNullOrEmpty(searchString)){
				dataFriendList.addAll(contactList);
			} else {
				String search = searchString.toLowerCase(Locale.getDefault());
				boolean findit = false;
				for(int i=0;i<contactList.size();i++){
					ContactBean friend = contactList.get(i);
					findit = false;
					
					if (!StringUtil.isNullOrEmpty(friend.getNumberMain())) {
						findit = findit || friend.getNumberMain().contains(search);
					}
					if (!StringUtil.isNullOrEmpty(friend.getSimpleSortKey())) {
						findit = findit || friend.getSimpleSortKey().toLowerCase(Locale.getDefault()).contains(search);
					}
					if (!StringUtil.isNullOrEmpty(friend.getDisplayName())) {
						findit = findit || friend.getDisplayName().toLowerCase(Locale.getDefault()).contains(search);
					}
					
					if(findit){
						dataFriendList.add(friend);
					}
				}
			}
		}
	}
	
	/**
	 * Uses only the first non-empty source: the work email, else the home email, else each entry
	 * in the other-email list. Each address that passes StringUtil.isEmail becomes a new bean
	 * carrying the contact's sort key and display name. Blank names become "".
	 */
	private List<ContactBean> emailAddress(ContactBean bean) {
		List<ContactBean> contacts = new ArrayList<ContactBean>();
		
		String displayName = "";
		String sortKey = "";
		
		if (!StringUtil.isNullOrEmpty(bean.getDisplayName())) {
			displayName = bean.getDisplayName();
		}
		if (!StringUtil.isNullOrEmpty(bean.getSimpleSortKey())) {
			sortKey = bean.getSimpleSortKey();
		}

		if (!StringUtil.isNullOrEmpty(bean.getEmailWork())) {
			getAllEmail(sortKey, displayName, bean.getEmailWork(), contacts);
		} else if (!StringUtil.isNullOrEmpty(bean.getEmailHome())) {
			getAllEmail(sortKey, displayName, bean.getEmailHome(), contacts);
		} else if(bean.getEmailOther() != null && bean.getEmailOther().size() > 0) {
			for (String email : bean.getEmailOther()) {
				getAllEmail(sortKey, displayName, email, contacts);
			}

		}
		
		return contacts;
	}
	
	private void getAllEmail(String sortKey, String displayName, String email, List<ContactBean> contacts) {
		if (StringUtil.isEmail(email)) {
			ContactBean contactNew = new ContactBean();
			
			contactNew.setSimpleSortKey(sortKey);
			contactNew.setDisplayName(displayName);
			contactNew.setEmailMain(email);
			
			contacts.add(contactNew);
		}
	}
	
	/**
	 * True when the main number is a leading + or digit followed by 1 to 20 digits, since matches
	 * needs the whole string. For example, "+4512" passes and "12-34" fails. Otherwise it is true
	 * if any of the mobile, home, work, work-mobile or other number lists is non-empty, and those
	 * list entries are not checked.
	 */
	private boolean filterNumber(ContactBean contact) {
		boolean isFilter = true;
		
		if (!StringUtil.isNullOrEmpty(contact.getNumberMain()) 
				&& contact.getNumberMain().matches("^[+\\d][\\d]{1,20}")) {
			isFilter = true;
		} else {
			isFilter = false;
		}
		
		if (!isFilter) {
			if (contact.getNumberMobile() != null && contact.getNumberMobile().size() > 0) {
				isFilter = true;
			} else if (contact.getNumberHome() != null && contact.getNumberHome().size() > 0) {
				isFilter = true;
			} else if (contact.getNumberWork() != null && contact.getNumberWork().size() > 0) {
				isFilter = true;
			} else if (contact.getNumberWorkMobile() != null 
					&& contact.getNumberWorkMobile().size() > 0) {
				isFilter = true;
			} else if (contact.getNumberOther() != null && contact.getNumberOther().size() > 0) {
				isFilter = true;
			}
		}
		
		return isFilter;
	}
	
	/**
	 * True when the main email passes StringUtil.isEmail. Otherwise it is true when the home or
	 * work email passes, or when the other-email list is non-empty, whose entries are not checked.
	 */
	private boolean filterEmail(ContactBean contact) {
		boolean isFilter = true;
		
		if (StringUtil.isNullOrEmpty(contact.getEmailMain())) {
			isFilter = false;
		} else {
			if (StringUtil.isEmail(contact.getEmailMain())) {
				isFilter = true;
			} else {
				isFilter = false;
			}
		}
		
		if (!isFilter) {
			
			if (contact.getEmailHome() != null && StringUtil.isEmail(contact.getEmailHome())) {
				isFilter = true;
			} else if (contact.getEmailWork() != null && StringUtil.isEmail(contact.getEmailWork())) {
				isFilter = true;
			} else if (contact.getEmailOther() != null && contact.getEmailOther().size() > 0) {
				isFilter = true;
			}
			
		}
	
		
		return isFilter;
	}
	
	/**
	 * Expands a contact into one bean per valid number, reading the home, work, work-mobile, other
	 * and three fax lists in that order. Each bean copies the sort key and display name, with
	 * blanks becoming "".
	 */
	private List<ContactBean> getAllNumber(ContactBean bean) {
		List<ContactBean> contacts = new ArrayList<ContactBean>();
		
		String displayName = "";
		String sortKey = "";
		
		if (!StringUtil.isNullOrEmpty(bean.getDisplayName())) {
			displayName = bean.getDisplayName();
		}
		if (!StringUtil.isNullOrEmpty(bean.getSimpleSortKey())) {
			sortKey = bean.getSimpleSortKey();
		}

		if (bean.getNumberHome() != null && bean.getNumberHome().size() > 0) {
			for (String number : bean.getNumberHome()) {
				addNewBean(sortKey, displayName, number, contacts);
			}
		}
		
		if (bean.getNumberWork() != null && bean.getNumberWork().size() > 0) {
			for (String number : bean.getNumberWork()) {
				addNewBean(sortKey, displayName, number, contacts);
			}
		}
		
		if (bean.getNumberWorkMobile() != null && bean.getNumberWorkMobile().size() > 0) {
			for (String number : bean.getNumberWorkMobile()) {
				addNewBean(sortKey, displayName, number, contacts);
			}
		}
		
		if (bean.getNumberOther() != null && bean.getNumberOther().size() > 0) {
			for (String number : bean.getNumberOther()) {
				addNewBean(sortKey, displayName, number, contacts);
			}
		}
		
		if (bean.getNumberFaxHome() != null && bean.getNumberFaxHome().size() > 0) {
			for (String number : bean.getNumberFaxHome()) {
				addNewBean(sortKey, displayName, number, contacts);
			}
		}
		
		if (bean.getNumberFaxWork() != null && bean.getNumberFaxWork().size() > 0) {
			for (String number : bean.getNumberFaxWork()) {
				addNewBean(sortKey, displayName, number, contacts);
			}
		}
		
		if (bean.getNumberOtherFax() != null && bean.getNumberOtherFax().size() > 0) {
			for (String number : bean.getNumberOtherFax()) {
				addNewBean(sortKey, displayName, number, contacts);
			}
		}
		
		LogUtil.d("log", displayName + " " + sortKey + " get all numbers : " + contacts.size());
		
		return contacts;
	}
	
	/**
	 * Uses the same pattern as filterNumber, so empty or malformed numbers are skipped without
	 * notice.
	 */
	private void addNewBean(String sortKey, String displayName, String number, List<ContactBean> contacts) {
		if (!StringUtil.isNullOrEmpty(number) 
				&& number.matches("^[+\\d][\\d]{1,20}")) {
			ContactBean contactNew = new ContactBean();
			
			contactNew.setDisplayName(displayName);
			contactNew.setSimpleSortKey(sortKey);
			contactNew.setNumberMain(number);
			
			contacts.add(contactNew);
		}
	}
	
	/**
	 * Builds one bean per number with no validation. numbers must not be null, since the for-each
	 * iterates it directly.
	 */
	private List<ContactBean> everyNumber(String name, List<String> numbers) {
		List<ContactBean> contactList = new ArrayList<ContactBean>();
		
		for (String number : numbers) {
			ContactBean contact =new ContactBean(); 
			contact.setNumberMain(number);
			contact.setDisplayName(name);
			
			contactList.add(contact);
		}
		return contactList;
	}
	

	
	@Override
	public void onClick(View v) {
		// setText("") fires onTextChanged, which already resets the list. The clear button is
		// hidden only when there was text to clear.
		if (v.getId() == clearContentImgbtn.getId()) {
			//clear txt
			if(!StringUtil.isNullOrEmpty(searchContentEdt.getText().toString())) {
				searchContentEdt.setText("");
				if (contactList != null && contactList.size() > 0) {
					setAdapter(contactList);
				}
				clearContentImgbtn.setVisibility(View.GONE);
			}
		} else if(v.getId() == R.id.cancelBtn || v.getId() == R.id.foreground) {
			searchContentEdt.setText("");
			searchContentEdt.clearFocus();
			cancelBtn.setVisibility(View.GONE);
			foregroundView.setVisibility(View.GONE);
			
			// Closes the soft keyboard using the search box's window token.
			InputMethodManager im = (InputMethodManager) searchContentEdt.getContext().getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(searchContentEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
