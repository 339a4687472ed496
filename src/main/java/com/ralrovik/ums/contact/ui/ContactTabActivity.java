/*
 * Hosts the contact list as an ActivityGroup. Each page is an OrderContactActivity started through
 * the LocalActivityManager under a tag, ALL_TAG or OTHER_TAG, and the page's window decor view is
 * swapped into the container. After each launch, if the hosted page implements GetContactHandler,
 * its Handler is stored under the tag so other code can fetch it with getChildHandler. Activity
 * results are passed to that page too. onCreate hides the tab buttons and opens the all-contacts
 * page with the incoming intent. finish clears the stored handlers and destroys the hosted pages.
 */
package com.ralrovik.ums.contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivityGroup;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.concurrent.ConcurrentHashMap;

public class ContactTabActivity extends BaseActivityGroup implements
        ActionHandlerListener,
        View.OnClickListener
{
	private static final String TAG = "ContactTabActivity";
    
	private Button allBtn;
	private Button umsBtn;
	private LinearLayout container;
	private TextView titleTextView;
    private final int white = Color.WHITE;
    /**
     * An opaque ARGB color used as the text color of the inactive all button in launchUMSContact.
     */
    private static final int GREEEN = 0xff00b168;
    public static final String CONTACT_TAG = "contact_tag";
    public static final String ALL_TAG = "all_tag";
    
    public static final String OTHER_TAG = "ums_tag";
    /**
     * Set by launchActivity; onClick compares against it so tapping the active tab does not
     * relaunch it.
     */
    private String currentTab;
    private ImageButton addContactBtn;
    private Button doneBtn;
    
    /**
     * Created lazily on the first valid putHandler call.
     */
    private ConcurrentHashMap<String, Handler> mHandlerMap;
    
    public ImageButton getAddContactBtn(){
    	return addContactBtn;
    }
    
    public Button getDoneBtn(){
    	return doneBtn;
    }
    
    public void setCurrentTab(String currentTab) {
		this.currentTab = currentTab;
	}
	
	/**
	 * Ignores an empty key or a null handler. The first handler stored under a key is kept, so
	 * relaunching the ALL_TAG page does not replace it.
	 */
	public void putHandler(String key,Handler mHandler){
		
		if(TextUtils.isEmpty(key)||mHandler==null){
			return;
		}
		
		if(mHandlerMap==null){
			mHandlerMap = new ConcurrentHashMap<String, Handler>();
		}
		
		if(mHandlerMap.containsKey(key)){
			return;
		}else{
			mHandlerMap.put(key, mHandler);
		}
	}
	
	public Handler getChildHandler(String key){
		if(mHandlerMap==null||TextUtils.isEmpty(key)){
			return null;
		}else{
			return mHandlerMap.get(key);
		}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_table);
        initView();
        setListener();
        // Passes the launching intent through so its extras reach the hosted page, with only the
        // class and CONTACT_TAG overwritten.
        launchAllContact(getIntent());        
    }

    
    private void initView()
    {

        allBtn = (Button)findViewById(R.id.contact_all_btn);
        umsBtn = (Button)findViewById(R.id.contact_ums_btn);
        addContactBtn = (ImageButton)findViewById(R.id.title_right_newbtn);
        container = (LinearLayout)findViewById(R.id.tab_container);
        doneBtn = (Button)findViewById(R.id.title_right_btn);
        titleTextView = (TextView)findViewById(R.id.title_txt);
        
        allBtn.setVisibility(View.GONE);
        umsBtn.setVisibility(View.GONE);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(getString(R.string.contact_all));
    }

    private void setListener()
    {
        allBtn.setOnClickListener(this);
        umsBtn.setOnClickListener(this);

		addContactBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);

	
    }
    
    @Override
	protected void onDestroy() {
    	
		super.onDestroy();
	}

    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.contact_all_btn:
           if (!currentTab.equals(ALL_TAG) )
            {
                launchAllContact(null);
            }
            break;
        case R.id.contact_ums_btn:
            if (!currentTab.equals(OTHER_TAG) )
            {
                launchUMSContact(null);
            }
            break;
        case R.id.title_right_newbtn:
        		Intent intent = new Intent(this,AddContactActivity.class);
	            this.startActivity(intent);
		
            break;
        case R.id.title_right_btn:

			// The done button closes the whole group with RESULT_CANCELED, which also runs the
			// cleanup in finish.
			setResult(RESULT_CANCELED);
			finish();
        	
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }
    
    public void launchAllContact(Intent intent)
    {

        if (intent == null) {
			intent = new Intent();
		}
        
        intent.setClass(this, OrderContactActivity.class).putExtra(
                CONTACT_TAG, ALL_TAG);

		launchActivity(ALL_TAG, intent);
        
    }

    public void launchUMSContact(Intent intent)
    {

    	// Only this path restyles the tab buttons; launchAllContact leaves their look unchanged.
    	allBtn.setBackgroundResource(R.drawable.contact_nav_btn_all);
        allBtn.setTextColor(GREEEN);
        umsBtn.setBackgroundResource(R.drawable.contact_nav_btn_ums_pre);
        umsBtn.setTextColor(white);

        if (intent == null) {
			intent = new Intent();
		}
        
        intent.setClass(this,
                OrderContactActivity.class).putExtra(CONTACT_TAG,
                ContactTabActivity.OTHER_TAG);

		launchActivity(OTHER_TAG, intent);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
	@Override
	protected void onResume() {
		super.onResume();

	}
    
    public void launchActivity(String tag, Intent intent) {

		setCurrentTab(tag);

		// Starts or returns the activity held under the tag and gives back its window, whose decor
		// view becomes the visible page.
		Window w = getLocalActivityManager().startActivity(tag, intent);

		View view = w.getDecorView();
		// The container holds one page at a time, so the previous page's view is detached first.
		container.removeAllViews();
		container.addView(view);
		view.requestFocus();
		view.setFocusableInTouchMode(true);
		
		// Runs after startActivity so that getCurrentActivity returns the page that was just
		// launched.
		putHandler(tag, getCurrentPageHandler());
    }
    
	private Handler getCurrentPageHandler(){
    	Activity currentAc = getLocalActivityManager().getCurrentActivity();
    	if(currentAc != null && currentAc instanceof GetContactHandler){
    		return ((GetContactHandler)currentAc).getHandler();
    	}
    	return null;
    }
    
    @Override
    public void actionSuccess(ActionTypes action, String msg) {
    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Results are passed only to a hosted page that implements GetContactHandler; otherwise
	    // nothing further happens with them.
	    Activity currentAc = getLocalActivityManager().getCurrentActivity();
	    if (currentAc != null && currentAc instanceof GetContactHandler) {
	        ((GetContactHandler)currentAc).onActivityResult(requestCode, resultCode, data);
	    }
	}
    
    /**
	 * 结束前移除所有子 activity
	 */
    @Override
    public void finish(){
    	// Stored handlers are dropped before the hosted activities are destroyed, so
    	// getChildHandler returns null from here on.
    	if(mHandlerMap!=null){
    		mHandlerMap.clear();
    	}
    		getLocalActivityManager().removeAllActivities();
	    super.finish();
    }
    
    /**
     * Hosted pages implement this to expose their Handler to the group and to receive the results
     * it passes on.
     */
    public interface GetContactHandler {
        public Handler getHandler();
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
