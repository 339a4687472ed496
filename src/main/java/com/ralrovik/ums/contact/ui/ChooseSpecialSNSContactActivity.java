/*
 * Lets the user pick one not-yet-linked friend from a social or chat service and link that friend
 * to the contact passed in, with the service chosen by the "snsType" extra and the contact by the
 * "contactId" extra. onCreate finds the views, attaches listeners, sets the title and starts a
 * background thread that reads the friend list from the database, then posts REFRESH_VIEW to
 * mHandler. The handler shows either the full list or the result of the current search. Typing in
 * the search box filters friendList on the UI thread through showLocalResult. The chosen friend is
 * kept as static state in ChooseSpecialSNSContactAdapter; the link button starts a thread that
 * posts LINK_SUCC or LINK_FAIL back to mHandler, and the static selection is reset on back and in
 * onDestroy.
 */
package com.ralrovik.ums.contact.ui;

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
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.adapter.ChooseSpecialSNSContactAdapter;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.ImageOnScrollListener;
import com.ralrovik.ums.utils.image.ListViewAddOn;

import java.util.ArrayList;
import java.util.List;

public class ChooseSpecialSNSContactActivity extends BaseActivity
implements View.OnClickListener, TextWatcher{
	private static final String TAG = ChooseSpecialSNSContactActivity.class.getCanonicalName();
	
	private LinearLayout chooseSpecialSNSContactTitle;
	private Button titleBackBtn;
	private Button titleLinkBtn;
	private TextView titleTxt;
	private ListView contactBeansView;
	private String snsType;
	
	private EditText searchContentEdt;
	private ChooseSpecialSNSContactAdapter adapter;
	private ImageButton searchClear;
	/**
	 * Overlay shown while the search box has focus and is empty; clicking it clears and closes the
	 * search the same way cancelBtn does.
	 */
	private View foregroundView;
	private Button cancelBtn;
	
	//好友列表，在后台线程中加载
	private List<ThirdServiceFriend> friendList ;
	
	/**
	 * Reused buffer for filter results, cleared and refilled on every search before it is handed
	 * to the adapter.
	 */
	private List<ThirdServiceFriend> searchFriendList;
	
	/**
	 * Message codes for mHandler: REFRESH_VIEW after the friend list loads, LINK_SUCC and
	 * LINK_FAIL after a link attempt.
	 */
	private static final int REFRESH_VIEW = 1;

	private static final int LINK_SUCC = 2;
	
	private static final int LINK_FAIL = 3;
	
	//联系人Id
	private String contactId;
	
	//ListView滑动监听器容器
	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_special_sns_contact);
		// A null snsType leaves the title from initLayout and makes loadFriendList skip the query,
		// so no list is ever shown.
		snsType = getIntent().getStringExtra("snsType");
		contactId = getIntent().getStringExtra("contactId");
		// initLayout must run before setListeners, which attaches to views it finds, and
		// initDataBySnsType runs last because it starts the load whose handler touches those
		// views.
		initLayout();
		setListeners();
		initDataBySnsType();
	}
	
	protected void initLayout() {
		chooseSpecialSNSContactTitle = (LinearLayout) findViewById(R.id.choose_special_sns_contact_title);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		// Shows the raw type string at first; initDataBySnsType replaces it with a localized name
		// only for the types it knows.
		titleTxt.setText(getIntent().getStringExtra("snsType"));
		titleBackBtn = (Button) findViewById(R.id.title_left_btn);
		titleBackBtn.setVisibility(View.VISIBLE);
		titleBackBtn.setText(R.string.back);
		titleBackBtn.setOnClickListener(this);

		titleLinkBtn = (Button) findViewById(R.id.title_right_btn);
		titleLinkBtn.setVisibility(View.VISIBLE);
		titleLinkBtn.setText(R.string.link);
		titleLinkBtn.setOnClickListener(this);
		
		contactBeansView = (ListView) findViewById(R.id.choose_special_sns_contact_list);
		searchContentEdt = (EditText)findViewById(R.id.choose_contact_search_content_txt);
		searchClear = (ImageButton)findViewById(R.id.choose_contact_clear_content_imgbtn);
		searchClear.setVisibility(View.GONE);
		foregroundView = findViewById(R.id.foreground);
		foregroundView.setOnClickListener(this);
		searchFriendList = new ArrayList<ThirdServiceFriend>();
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		
		// Only gaining focus is handled here: the cancel button appears, and the overlay appears
		// only when the box is empty. Hiding both happens in onClick.
		searchContentEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {	
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					cancelBtn.setVisibility(View.VISIBLE);
					if(StringUtil.isNullOrEmpty(searchContentEdt.getText().toString())){
						foregroundView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	private void setListeners(){
		contactBeansView.setOnScrollListener(new ImageOnScrollListener(contactBeansView, listViewAddOn));
		searchContentEdt.addTextChangedListener(this);
		searchClear.setOnClickListener(this);
	}
	
	private void initDataBySnsType(){
		if("facebook".equals(snsType)){
			titleTxt.setText(R.string.face_book);
		}else if("twitter".equals(snsType)){
			titleTxt.setText(R.string.twitter);
		}else if("mail.ru.im".equals(snsType)){
			titleTxt.setText(R.string.sns_mail_ru);
		}else if("googletalk".equals(snsType)){
			titleTxt.setText(R.string.google_talk);
		}else if("icq.im".equals(snsType)){
			titleTxt.setText(R.string.icq_chat);
		} else if ("odnoklassniki.im".equals(snsType)) {
		    titleTxt.setText(R.string.odnoklass_chat);
		} else if ("vkontakte.im".equals(snsType)) {
            titleTxt.setText(R.string.vkontakte_chat);
		} else if ("odnoklassniki".equals(snsType)) {
		    titleTxt.setText(R.string.odnoklass_sns);
		}
		 else if ("vkontakte".equals(snsType)) {
		    titleTxt.setText(R.string.vkontakte_sns);
		} else if ("multifon.im".equals(snsType)) {
            titleTxt.setText(R.string.multifon_chat);
        }
		loadFriendList();
	}
	
	private void loadFriendList(){
		// The query runs off the UI thread. friendList is written here and read on the UI thread
		// only after REFRESH_VIEW arrives, apart from the null-guarded read in showLocalResult.
		new Thread(new Runnable() {
			public void run() {
				if(snsType!=null){
					// Twitter uses its own query, called with false, while every other type is
					// passed to the generic query by its type string.
					if (snsType.equals("twitter")) {
						friendList = ThirdServiceFriendDbHelper.getInstance(
										ChooseSpecialSNSContactActivity.this)
								.queryOrderedTwitterFriendOfUnLinkContactbyServiceType(false);
					} else {
						friendList = ThirdServiceFriendDbHelper.getInstance(ChooseSpecialSNSContactActivity.this)
								.queryOrderedFriendOfUnLinkContactbyServiceType(snsType);
					}
					mHandler.sendEmptyMessage(REFRESH_VIEW);
				}
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
	    // Clears the static selection so the next screen of this kind starts with no friend
	    // chosen.
	    ChooseSpecialSNSContactAdapter.setSelectedFriend(null);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			ChooseSpecialSNSContactAdapter.setSelectedFriend(null);
		    finish();
			break;
		case R.id.choose_contact_clear_content_imgbtn:
			// Setting empty text fires onTextChanged, which restores the full list and shows the
			// overlay again.
			searchContentEdt.setText("");
			break;
	    case R.id.foreground:
	    case R.id.cancelBtn:
	    	
	    	// The text must be cleared before the overlay is hidden. Clearing fires onTextChanged,
	    	// which makes the overlay visible, so the later GONE call wins.
	    	searchContentEdt.setText("");
	    	searchContentEdt.clearFocus();
	    	cancelBtn.setVisibility(View.GONE);
	    	foregroundView.setVisibility(View.GONE);
	    	// Hides the soft keyboard that the focused search box opened.
	    	InputMethodManager im= (InputMethodManager)searchContentEdt.getContext().getSystemService(INPUT_METHOD_SERVICE);
	        im.hideSoftInputFromWindow(searchContentEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    	
	    	break;
		case R.id.title_right_btn:
			// Linking needs a selected friend with a non-empty third-party id; otherwise a toast
			// is shown and nothing else happens.
			if (ChooseSpecialSNSContactAdapter.getSelectedFriend() == null || StringUtil.isNullOrEmpty(ChooseSpecialSNSContactAdapter.getSelectedFriend().getThirdFriendId())) {
				Toast.makeText(this, R.string.not_select_tip, Toast.LENGTH_SHORT).show();
			} else {
			    // Disabled so a second tap cannot start a parallel link; both handler branches
			    // enable it again.
			    titleLinkBtn.setEnabled(false);
				new Thread(new Runnable() {
	                
	                public void run() {
	                    ThirdServiceFriend thirdServiceFriend = ChooseSpecialSNSContactAdapter.getSelectedFriend();
	                    String friendId = thirdServiceFriend.getThirdFriendId();
	                    String photoUrl = thirdServiceFriend.getPhotoUrl();
	                    String signature = thirdServiceFriend.getSignature();
	                    // A blocking call on this worker thread. Its boolean result is turned into
	                    // a message so all UI work runs on the handler.
	                    boolean linkResult = ThirdPartFriendActivity.linkThirdPartFriend(signature, friendId, snsType, photoUrl, contactId, ChooseSpecialSNSContactActivity.this);
	                    
	                    if (linkResult) {
	                        mHandler.sendEmptyMessage(LINK_SUCC);
	                    } else {
	                        mHandler.sendEmptyMessage(LINK_FAIL);
	                    }
	                }
	            }).start();
				
			}
            break;
		}
	}
	
	private void refreshUI(){
		setAdapter(friendList);
	}
	
	/**
	 * The first call creates the adapter with the given list. Later calls give it both the list to
	 * show and the full friendList. For example, while searching, searchFriendList is shown and
	 * friendList stays complete.
	 */
	private void setAdapter(List<ThirdServiceFriend> list){
		if(adapter==null){
		    adapter = new ChooseSpecialSNSContactAdapter(this, list, snsType, listViewAddOn);
			contactBeansView.setAdapter(adapter);
		}else{
			adapter.setFriendList(list, snsType, friendList);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the EditText itself and trims it, so text made only of spaces counts as empty and
		// shows the full list.
		String searchString = searchContentEdt.getText().toString().trim();
		
		LogUtil.d(TAG, "search string is:" + searchString);
		
		if (StringUtil.isNullOrEmpty(searchString))
        {
            searchClear.setVisibility(View.GONE);
            foregroundView.setVisibility(View.VISIBLE);

            setAdapter(friendList);

            LogUtil.i(TAG, "reset search list.......");
        }
        else
        {
            searchClear.setVisibility(View.VISIBLE);
            foregroundView.setVisibility(View.GONE);
            showLocalResult(searchString);
        }
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * Matches case-insensitively by upper-casing both sides and testing for a substring. For
	 * example, the key "ann" becomes "ANN", and the name "Joanna" becomes "JOANNA" and matches.
	 * Null friends and null fields are skipped, and a list that is still loading gives an empty
	 * result.
	 */
	private void showLocalResult(String searchKey)
    {
		if (searchFriendList==null) {
			searchFriendList = new ArrayList<ThirdServiceFriend>();
		}
		searchFriendList.clear();
		String key = searchKey.toUpperCase();
		// the friend list may still be loading in the background
		int size = friendList == null ? 0 : friendList.size();
		for (int i = 0; i < size; i++) {
			boolean isKey = false;
			ThirdServiceFriend tempFriend = friendList.get(i);
			if(tempFriend!=null){
				// For these two types a friend matches when either getData1 or the display name
				// contains the key; for other types only the display name is checked.
				if("googletalk".equals(snsType)||"mail.ru.im".equals(snsType)){
					String date1 = tempFriend.getData1();
					if (date1 != null) {
						isKey = date1.toUpperCase().contains(key);
					}
					String name = tempFriend.getDisplayName();
					if (name != null) {
						isKey = isKey | name.toUpperCase().contains(key);
					}
				}else{
					String name = tempFriend.getDisplayName();
					if (name != null) {
						isKey = name.toUpperCase().contains(key);
					}
				}
				
				if (isKey) {
					searchFriendList.add(tempFriend);
				}
			}
			
		}
		setAdapter(searchFriendList);
    }
	
	private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case REFRESH_VIEW:
                // The load may finish after the user has started typing, so the current filter is
                // applied again to the freshly loaded list.
                String searchString = searchContentEdt.getText().toString().trim();
                if (StringUtil.isNullOrEmpty(searchString)) {
                    refreshUI();
                } else {
                    showLocalResult(searchString);
                }
                break;
            case LINK_SUCC:
                
                Intent intent = new Intent();
                // The caller receives RESULT_OK with a "link_ok" flag; failures keep the screen
                // open so the user can retry.
                intent.putExtra("link_ok", true);
                titleLinkBtn.setEnabled(true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case LINK_FAIL:
                titleLinkBtn.setEnabled(true);
                Toast.makeText(ChooseSpecialSNSContactActivity.this, 
                        R.string.link_fail, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };
}
