/*
 * Lets the user view and edit a phone-number blacklist and switch the blacklist service on or off.
 * Startup first queries the service status; if it is active, SettingBlackManager fetches the
 * server blacklist, and the matching entries are then read from BlacklistDbHelper into contacts
 * and drawn as a column of editable rows. Edits build up in tempCons (saved entries plus
 * additions) and delTempCons (removed saved entries) until Done, when additions and deletions
 * become BlackListItem lists sent in one request. Server replies arrive through actionSuccess and
 * actionFailure, and several are routed through blackHandle, which also clears isRequesting and
 * the progress dialog.
 */
package com.ralrovik.ums.more.blackmanag.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.blackmanag.logic.SettingBlackManager;
import com.ralrovik.ums.more.blackmanag.model.BlackListItem;
import com.ralrovik.ums.more.emailconf.model.WhiteBean;
import com.ralrovik.ums.more.setting.logic.MessageStatusManager;
import com.ralrovik.ums.more.setting.ui.ChooseContactActivity;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.BlacklistDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener and as the ActionHandlerListener passed to each manager call, so
 * server replies come back through actionSuccess and actionFailure.
 */
public class SettingBlacklistActivity extends BaseActivity implements
        OnClickListener, ActionHandlerListener{

    private static final String TAG = "SettingBlacklistActivity";
    private static final int TEN = 10;
    /**
     * Server error codes compared with errorMsg in actionFailure for SET_BLACKLIST to pick a
     * specific toast.
     */
    public static final String OUT_OF_MAX_VALUE = "203024103";
    public static final String EXIST_CODE = "203001019";

    /** handler message: load the blacklist from the local db */
    private static final int QUERY_DATA = 1;
    /**
     * Shares the value 1 with QUERY_DATA but is a page marker stored in currentPage, not a handler
     * message code.
     */
    private static final int ADD_PAGE = 1;
    /**
     * Handler message codes reporting the outcome of a service toggle, or, for the failure code,
     * of an unrecognised save error.
     */
    private static final int MODIFY_INFO_SUCESS = 2;
    private static final int MODIFY_BLACKLIST_FAILURE = 3;
    /** blacklist type*/
    public static final int GET_BLACKLIST_FROM_DB = 0;
    /**
     * Selects the db query used by getData and getSetBlacklistModel: FROM_DB reads every stored
     * blacklist row, while FROM_MANAGER reads only rows for the numbers mSettingBlackManager
     * fetched, so it needs getDataFromServer to have set that field.
     */
    public static final int GET_BLACKLIST_FROM_MANAGER = 1;
    /** position of the focused row (1-based) */
    private int index;
    /** cancel button */
    private Button leftButton;
    /** done button*/
    private Button rightButton;
    private TextView title;
    /** blacklist check box */
    private CheckBox blackCheck;
    /**
     * Reassigned for every row createItem builds, so after a rebuild it refers to the trailing add
     * row.
     */
    private EditText edit;
    private LinearLayout addLayout;
    private TextView blackTxt;
    /**receive blacklist from manager*/
    private List<WhiteBean> contacts;
    /**edited record list*/
    private List<WhiteBean> tempCons;
    /**blacklist manager*/
    private SettingBlackManager settingBlackManage;
    private BlacklistDbHelper db;
    private RelativeLayout blackLayout;
    private LinearLayout hintLayout;
    /** whether the blacklist service is active */
    private boolean isMessageBlacklist;
    /**
     * True while a service on/off request is outstanding; the handler uses it to either adopt or
     * roll back the checkbox state.
     */
    private boolean currentStatus;
    /**
     * Set when a toggle request starts and cleared by every callback and handler message;
     * isAvailable refuses new actions while it is true.
     */
    private boolean isRequesting = false;
    private SettingBlackManager mSettingBlackManager;
    /** current page num */
    private int currentPage = 0;
    /**
     * Holds the latest watcher text, or after a rebuild the trimmed text of the last entry row.
     */
    private String tempString = "";
    /** delete record list*/
    private List<WhiteBean> delTempCons = new ArrayList<WhiteBean>();
    /**
     * Only read in the GET_BLACKLIST callbacks; it starts true, which sends fetch results through
     * blackHandle.
     */
    private boolean isShowToast = true;

    /**
     * Starts at GET_BLACKLIST_FROM_DB (0) until a QUERY_DATA message switches it.
     */
    private int mGetBlacklistType;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.setting_new_blacklist);
        // initial layout views
        initView();
        // initial data
        this.initData();
        // set listener
        this.setListener();
    }

    /**
     * initial layout views
     */
    private void initView()
    {
        leftButton = (Button) this.findViewById(R.id.title_left_btn);
        leftButton.setText(R.string.cacel);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setBackgroundResource(R.drawable.button_white);

        rightButton = (Button) this.findViewById(R.id.title_right_btn);
        rightButton.setText(R.string.done);
        rightButton.setVisibility(View.VISIBLE);

        title = (TextView) this.findViewById(R.id.title_txt);
        title.setText(R.string.black_list_text_tip);

        blackCheck = (CheckBox) this
                .findViewById(R.id.setting_blacklist_on_chk);
        addLayout = (LinearLayout) this.findViewById(R.id.add_email_white_lay);

        blackTxt = (TextView) this.findViewById(R.id.setting_black_txt);
        blackLayout = (RelativeLayout) this
                .findViewById(R.id.setting_blacklist_linear);

        hintLayout = (LinearLayout) this
                .findViewById(R.id.setting_add_email_white_lay);
        settingBlackManage = new SettingBlackManager();
        // Created once here and afterwards only cleared and refilled, so references to it stay
        // valid.
        contacts = new ArrayList<WhiteBean>();
    }

    /**
     * load the blacklist from the local db
     */
    private void getData()
    {

        // Rebuilds contacts from the local db and then redraws; it runs on a worker thread through
        // newThread, but directly on the calling thread from blackHandle and the GET_BLACKLIST
        // callback.
        db = BlacklistDbHelper.getInstance();
        List<ContactBean> tempList = null;
        if(mGetBlacklistType == GET_BLACKLIST_FROM_DB)
        {
            tempList = db.getAllBlacklistInfo();
        }
        else if(mGetBlacklistType == GET_BLACKLIST_FROM_MANAGER)
        {
            tempList = db.getBlacklistInfo(mSettingBlackManager.getBlacklist());
        }

        // Cleared even when the query returns null, so a failed read shows an empty list.
        contacts.clear();
        if (tempList != null) {

            for (ContactBean contact : tempList) {
                WhiteBean black = new WhiteBean();
                black.setContent(contact.getNumberMain());
                black.setName(contact.getDisplayName());
                contacts.add(black);
            }
            tempList.clear();
        }
        // Views may only be touched on the UI thread, so drawing and closing the progress dialog
        // are posted, whichever thread ran the query.
        runOnUiThread(new Runnable() {
            public void run() {
                showBlackData(contacts);
                dismissProbar();
            }
        });
    }

    /**
     * initial data
     */
    private void initData()
    {

        // Only the status query starts here; the blacklist itself loads after actionSuccess
        // reports QUERY_MSG_SERVICE_STATUS with the service active.
        showProbar(this);
        MessageStatusManager sManager = new MessageStatusManager();
        sManager.queryMsgStatus(this);
    }


    /**
     * receive data from server
     */
    private void getDataFromServer()
    {
        showProbar(this);
        // Kept in a field because getData later asks this manager for its fetched numbers when
        // mGetBlacklistType is GET_BLACKLIST_FROM_MANAGER; the reply arrives as GET_BLACKLIST.
        mSettingBlackManager = new SettingBlackManager();
        mSettingBlackManager.queryBlackService(this);
    }

    /**
     * receive data from Local
     */
    private void getDataFromDB()
    {
        showProbar(this);
        // Moves the db query off the UI thread; getData posts its result back.
        newThread();
    }
    /** query blacklist db data with the new thread*/
    private void newThread(){
            new Thread(new Runnable(){
            public void run() {
                getData();
            }
            }).start();
    }

    /**
     * Lets network callbacks hand UI work to blackHandle; arg goes into arg1, which handleMessage
     * does not read.
     */
    private void sendMessage(int code, int arg) {
        Message msg = new Message();
        msg.what = code;
        msg.arg1 = arg;
        blackHandle.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler blackHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the current request by clearing the busy flag and the progress
            // dialog before dispatching.
            isRequesting = false;
            dismissProbar();
            switch (msg.what) {
                case QUERY_DATA:
                    // Reached after the server list is fetched or after that fetch fails; either
                    // way local rows are filtered by the manager's list.
                    mGetBlacklistType = GET_BLACKLIST_FROM_MANAGER;
                    getDataFromDB();
                    break;
                case MODIFY_INFO_SUCESS:
                    // A successful change drops the pending additions.
                    if(tempCons != null
                            && tempCons.size() > 0)
                    {
                        tempCons.clear();
                    }
                    // sendRequest sets currentPage to ADD_PAGE, so a successful status change
                    // after a save has been sent closes the activity.
                    if (currentPage == ADD_PAGE) {
                        finish();
                    }
                    // A pending toggle succeeded: the checkbox state becomes the confirmed state
                    // and the rows are redrawn to show or hide the editor.
                    if(currentStatus){
                        currentStatus =false;
                        isMessageBlacklist = blackCheck.isChecked();
                        showBlackData(contacts);
                    }
                    // Reloads from every stored row, synchronously on the UI thread.
                    mGetBlacklistType = GET_BLACKLIST_FROM_DB;
                     getData();
                    break;
                case MODIFY_BLACKLIST_FAILURE:
                    // Rolls the checkbox back to the confirmed state; changeListener then sees
                    // isChecked equal to isMessageBlacklist and sends nothing.
                    if (currentStatus) {
                        currentStatus = false;
                        blackCheck.setChecked(isMessageBlacklist);
                    }
                    showToast(R.string.refresh_info_to_server_fail);
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shared by every row; it relies on index, set by the focus listener, to know which entry the
     * edited text belongs to.
     */
    private TextWatcher watcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            tempString = String.valueOf(s);
            // Typing into the trailing add row, whose 1-based index equals the row count, appends
            // a pending entry and rebuilds all rows. Example: with two entry rows plus the add
            // row, index 3 is the add row.
            if (!"".equals(tempString) && index == addLayout.getChildCount()) {
                insertNewLine(tempString);
            } else if(tempCons != null){
                try{
                    // Clearing a row's text removes that pending entry; index - 1 converts the row
                    // position to a 0-based list position.
                    if ("".equals(tempString)) {
                        tempCons.remove(index - 1);
                        showBlackData(tempCons);
                    } else {
                        WhiteBean contact = new WhiteBean();
                        contact.setContent(tempString);
                        contact.setName(tempString);
                        // Any other edit replaces the entry in place, with both content and name
                        // taking the typed text.
                        tempCons.set(index - 1, contact);
                    }
                }catch(IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Discards and recreates all rows from beans, then shows the editor only when the checkbox is
     * on; when it is off, the left button becomes Back and Done is hidden.
     */
    private void showBlackData(List<WhiteBean> beans) {
        if (addLayout.getChildCount() > 0) {
            addLayout.removeAllViews();
        }
        if (blackCheck.isChecked()) {
            setEnable();
            leftButton.setText(R.string.cacel);
            leftButton.setBackgroundResource(R.drawable.button_white);
            rightButton.setVisibility(View.VISIBLE);
            blackTxt.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.VISIBLE);
            createItem(beans);
        } else {
            leftButton.setText(R.string.back);
            leftButton.setBackgroundResource(R.drawable.back_button_selector);
            rightButton.setVisibility(View.INVISIBLE);
            hintLayout.setVisibility(View.GONE);
            blackTxt.setVisibility(View.GONE);
        }
    }

    /**
     * enable the right button when there are pending additions or deletions, otherwise disable it
     */
    private void setEnable() {
        // tempCons holds the saved entries plus additions, so being longer than contacts means
        // something new is pending. Example: contacts 2 and tempCons 3 enables Done.
        if (tempCons != null && tempCons.size() > contacts.size()) {
            rightButton.setEnabled(true);
            rightButton.setBackgroundResource(R.drawable.button_white);
        } else {
            rightButton.setEnabled(false);
            rightButton
                    .setBackgroundResource(R.drawable.conversations_ico_listno);
        }
        // Pending deletions also enable Done, overriding the disabled state set above.
        if(delTempCons != null
                && delTempCons.size() > 0){
            rightButton.setEnabled(true);
            rightButton.setBackgroundResource(R.drawable.button_white);
        }
    }

    /**
     * Builds one row per entry plus a trailing empty add row, so length 2 inflates 3 rows, each
     * wired to the shared watcher and listeners.
     */
    private void createItem(List<WhiteBean> blackList) {
        int length = blackList.size();
        EditText currentEdit = null;
        for (int i = 0; i <= length; i++) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                    .inflate(R.layout.setting_blacklist_add_item_lay, null);
            layout.setVisibility(View.VISIBLE);
            ImageView img = (ImageView) layout
                    .findViewById(R.id.more_blacklist_add_btn);
            img.setVisibility(View.VISIBLE);
            edit = (EditText) layout
                    .findViewById(R.id.more_blacklist_add_emailaddress);
            edit.setVisibility(View.VISIBLE);
            if (blackList.size() != 0 && i != blackList.size()) {
                edit.setText(blackList.get(i).getContent());
            }
            // Entry rows get a remove icon and the last row an add icon; the focusability set here
            // is overwritten by setEditBg.
            if (length != 0 && i != length) {
                edit.setFocusable(true);
                img.setImageResource(R.drawable.contact_remove);
                img.setVisibility(View.VISIBLE);
            } else {
                edit.setFocusable(true);
                img.setImageResource(R.drawable.newchat_add_contact);
                img.setVisibility(View.VISIBLE);
            }
            setEditBg(length, i, edit);
            imgOnlickListener(img, blackList);
            editOnfocuseListener(edit);
            // Attached only after setText above, so filling a row is not counted as an edit.
            edit.addTextChangedListener(watcher);
            addLayout.addView(layout);
            // Remembers the last entry row so focus and cursor can return to it, because the
            // rebuild removed the view being typed in.
            if (i == blackList.size() - 1) {
                tempString = edit.getText().toString().trim();
                currentEdit = edit;
            }
        }
        // Skipped when there are no entries, leaving currentEdit null, or when the last entry is
        // blank.
        if(currentEdit != null
                && !"".equals(tempString)){
            currentEdit.requestFocus();
            currentEdit.setSelection(tempString.length());
        }
    }

    private void editOnfocuseListener(EditText editText) {
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Stores a 1-based position so the add row's index equals getChildCount, which
                    // the watcher checks.
                    index = addLayout.indexOfChild((View) v.getParent()) + 1;
                    LogUtil.d("tag", "showfocuse :" + index);
                }

            }
        });
    }

    private void imgOnlickListener(ImageView img, final List<WhiteBean> list) {
        img.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Here index is 0-based, so the add row sits at getChildCount() - 1.
                index = addLayout.indexOfChild((View) v.getParent());
                if (index == addLayout.getChildCount() - 1) {
                    addBlacklistContacts();
                    // Converts to the 1-based form used by the focus listener and the watcher.
                    index = index + 1;
                    GAHelper.getInstance().sendEvent("Message Management", "Add", "Blacklist", null);
                } else {
                    // Any other row is an entry, so the click removes it.
                    deleteBlackListContacts();
                    GAHelper.getInstance().sendEvent("Message Management", "Remove", "Blacklist", null);
                }
            }
        });
    }

    /**
     * Removes the row at the 0-based index, then restyles the new first row: the single-row
     * background if only the add row is left, otherwise the top background.
     */
    private void removeLay() {
        addLayout.removeViewAt(index);
        if (addLayout.getChildCount() == 1) {
            addLayout.getChildAt(0)
                    .findViewById(R.id.more_blacklist_add_emailaddress)
                    .setBackgroundResource(R.drawable.rcs_edit_bg);
        } else {
            addLayout.getChildAt(0)
                    .findViewById(R.id.more_blacklist_add_emailaddress)
                    .setBackgroundResource(R.drawable.rcs_edit_top);
        }
        addLayout
                .getChildAt(0)
                .findViewById(R.id.more_blacklist_add_emailaddress)
                .setPadding(
                10,
                0,
                10,
                0);
        // Refreshes Done, since a deletion may now be pending.
        setEnable();
    }

    private void deleteBlackListContacts() {
        // Reads the number from the clicked row; rows are matched to entries by text, not by
        // position.
        EditText editText = (EditText) addLayout.getChildAt(index).findViewById(
                R.id.more_blacklist_add_emailaddress);
        String delNum = editText.getText().toString();

        // Searches from the end and stops at the first match, so among duplicate numbers only one
        // is removed. A saved entry moves to delTempCons so that the save can send its deletion.
        for(int i = contacts.size()-1; i >= 0 ; i--){
            if(contacts.get(i).getContent().equals(delNum))
            {
                if(delTempCons == null)
                {
                    delTempCons = new ArrayList<WhiteBean>();
                }
                delTempCons.add(contacts.get(i));
                contacts.remove(i);
                break;
            }
        }

        // The same number is also dropped from the working list; a pending addition that was never
        // saved disappears only here.
        if(tempCons != null)
        {
            for(int i = tempCons.size()-1; i >= 0 ; i--)
            {
                if(tempCons.get(i).getContent().equals(delNum))
                {
                    tempCons.remove(i);
                    break;
                }
            }
        }

        removeLay();
    }


    @SuppressWarnings("unused")
    private List<BlackListItem> getDelModel(WhiteBean number) {
        LogUtil.d(TAG, " currrent delete contact " +number.getContent());
        List<BlackListItem> items = new ArrayList<BlackListItem>();
        BlackListItem item = new BlackListItem();
        item.setName(number.getContent());
        item.setNameFlag("1");
        item.setNameType("1");
        if(!items.contains(item)){
            items.add(item);
        }
        return items;
    }

    /**
     * Checked before server actions: refuses with a toast while the XmppManager network is down or
     * while a toggle request is still running.
     */
    private boolean isAvailable(){
        boolean flag = false;
        if (!XmppManager.getInstance().isNetworkConnected()) {
            Toast.makeText(this, R.string.refresh_info_to_server_fail,
                    Toast.LENGTH_SHORT).show();
        } else if (isRequesting) {
            Toast.makeText(this, R.string.requesting, Toast.LENGTH_SHORT)
                    .show();
        } else {
            flag = true;
        }

        return flag;
    }

    @Override
    protected void startGA() {
        GAHelper.getInstance().activityStart(this);
    }

    @Override
    protected void stopGA() {
        GAHelper.getInstance().activityStop(this);
    }
    /**
     * add blacklist by picking up from contact
     */
    private void addBlacklistContacts() {
        // The extras tell ChooseContactActivity how to pick; the chosen number comes back through
        // onActivityResult.
        final Intent intent = new Intent(this, ChooseContactActivity.class);
        intent.putExtra("ChoiceType", 0);
        intent.putExtra("page", Constant.BLACK_LIST_PAGE);
        startActivityForResult(intent,
                Constant.BLACK_LIST_PAGE);
    }
    /**
     * insert a new line of blacklist
     *
     * @param number
     */
    private void insertNewLine( String number) {
        // Builds the working list from the saved entries when it is missing or empty, so saved
        // entries are not lost when the first addition appears.
        if (tempCons == null || tempCons.size() == 0) {
            tempCons = new ArrayList<WhiteBean>();
            tempCons.addAll(contacts);
        }
        WhiteBean contact = new WhiteBean();
        contact.setContent(number);
        contact.setName(number);
        tempCons.add(contact);
        showBlackData(tempCons);
    }
    private void setEditBg(int length, int i, EditText edit) {
        // Rows within the saved entries are read-only; only pending additions and the add row
        // accept typing.
        if (i >= contacts.size()) {
            edit.setFocusable(true);
        } else {
            edit.setFocusable(false);
        }
        // Only the add row alone gets the single-row style; otherwise the first row is top, the
        // add row (i == length) is foot and the rest are middle. Example for length 2: top,
        // middle, foot.
        if (length == 0) {
            edit.setBackgroundResource(R.drawable.rcs_edit_bg);
        } else if (i == 0) {
            edit.setBackgroundResource(R.drawable.rcs_edit_top);
        } else if (i == length) {
            edit.setBackgroundResource(R.drawable.rcs_edit_foot);
        } else {
            edit.setBackgroundResource(R.drawable.rcs_edit_middle);
        }

        // Padding is reapplied because setBackgroundResource replaces it with the drawable's own
        // padding.
        edit.setPadding(10, 0, 10, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an Intent there is no number to add.
        if (data == null) {
            return;
        }
        // Dispatch is on resultCode, so the picker has to return BLACK_LIST_PAGE as its result
        // code.
        switch (resultCode) {
            case Constant.BLACK_LIST_PAGE:
                String currentNum = data.getExtras().getString("numbers");
                if (!StringUtil.isNullOrEmpty(currentNum)) {
                    addNewBlacklist(currentNum);
                }
                break;
        }

    }

    /**
     * add a new number to blacklist
     *
     * @param currentNum
     */
    private void addNewBlacklist(String currentNum) {
        // Strips a leading "8" or "+7" only for comparison; the stored entry keeps the number as
        // picked.
        String tempNum;
        if (currentNum.startsWith("8")) {
            tempNum = currentNum.substring(("8").length());
        } else if (currentNum.startsWith("+7")) {
            tempNum = currentNum.substring(("+7").length());
        }else{
            tempNum = currentNum;
        }
        tempNum = tempNum.trim();
        if (tempCons == null) {
            tempCons = new ArrayList<WhiteBean>();
            tempCons.addAll(contacts);
        }

        // It is a duplicate if any entry equals the stripped number or the stripped number with
        // either prefix. Example: picking "+7123" gives "123", which matches an existing "8123".
        for (WhiteBean balckbean : tempCons) {
            if (tempNum.equals(balckbean.getContent()) ||
                    balckbean.getContent().equals("8"+tempNum) ||
                    balckbean.getContent().equals("+7"+tempNum)) {
                showToast(R.string.number_exist_error);
                return;
            }
        }
        WhiteBean bean = new WhiteBean();
        bean.setContent(currentNum);
        bean.setName(currentNum);
        // Appended as a pending addition; the redraw also refreshes Done.
        tempCons.add(bean);
        showBlackData(tempCons);
    }

    /**
     * send the blacklist additions and deletions to the server
     */
    private void sendRequest(List<BlackListItem> delItems, List<BlackListItem> modifyItems) {
        // Does nothing when isAvailable refuses, and the pending lists stay in place so the save
        // can be retried.
        if (isAvailable()) {
            // Recorded so that a later MODIFY_INFO_SUCESS closes the activity.
            currentPage = ADD_PAGE;
            // The reply arrives as SET_BLACKLIST.
            new SettingBlackManager().blackService(this, delItems, modifyItems);
            showProbar(this);
        }
    }

    private void showToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * put black list model
     *
     * @param whiteBeans
     * @return List <BlackListItem>
     */
    private List<BlackListItem> getSetBlacklistModel(List<WhiteBean> whiteBeans) {
        // Returns only the additions, meaning entries of whiteBeans whose content matches no saved
        // entry, as encoded BlackListItems.
        List<BlackListItem> items = new ArrayList<BlackListItem>();
        List<WhiteBean> newBean = new ArrayList<WhiteBean>();
        newBean.addAll(whiteBeans);
        if(delTempCons != null)
        {
            // Entries that are being deleted are excluded, matched by WhiteBean.equals.
            newBean.removeAll(delTempCons);
        }
        if (contacts != null)
        {
            // Each match removes the entry from both lists; i-- keeps i on the same position
            // because contacts shrank, and break moves on to the next saved entry. Example:
            // contacts [A, B] and newBean [A, B, C] leave newBean [C] and contacts empty.
            for (int i = 0; i < contacts.size(); i++)
            {
                WhiteBean old = contacts.get(i);
                for (int j = 0; j < newBean.size();) {
                    WhiteBean bean = newBean.get(j);
                    if (old.getContent().equals(bean.getContent())) {
                        newBean.remove(j);
                        contacts.remove(i);
                        j--;
                        i--;
                        break;
                    }
                    j++;
                }
            }

            // The matching loop used up contacts, so it is reloaded here with the same query
            // getData uses, on the calling thread.
            db = BlacklistDbHelper.getInstance();
            List<ContactBean> tempList = null;
            if(mGetBlacklistType == GET_BLACKLIST_FROM_DB)
            {
                tempList = db.getAllBlacklistInfo();
            }
            else if(mGetBlacklistType == GET_BLACKLIST_FROM_MANAGER)
            {
                tempList = db.getBlacklistInfo(mSettingBlackManager.getBlacklist());
            }

            contacts.clear();
            if (tempList != null)
            {
                for (ContactBean contact : tempList) {
                    WhiteBean black = new WhiteBean();
                    black.setContent(contact.getNumberMain());
                    black.setName(contact.getDisplayName());
                    contacts.add(black);
                }
                tempList.clear();
            }
        }

        // Blank entries are skipped; each number is trimmed and encoded with
        // StringUtil.encodeString.
        for (int i = 0; i < newBean.size(); i++) {
            String currentNum = newBean.get(i).getContent().trim();
            if (!StringUtil.isNullOrEmpty(currentNum)) {
                LogUtil.d(TAG, "current black : " +currentNum);
                BlackListItem item = new BlackListItem();
                item.setName(StringUtil.encodeString(currentNum));
                item.setNameFlag("1");
                item.setNameType("1");
                items.add(item);
            }
        }
        LogUtil.d(TAG, "  saved items size : " + items.size());
        return items;
    }

    /**
     * set click listener
     */
    private void setListener()
    {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        blackCheck.setOnCheckedChangeListener(changeListener);
        blackLayout.setOnClickListener(this);
    }

    /**
     * on click listener
     */
    public void onClick(View v)
    {
        if (v == leftButton) {
            finish();
        } else if (v == rightButton)
        {
            saveNewBlcklist();
        } else if (v == blackLayout)
        {
            // Tapping the row toggles the checkbox, which in turn fires changeListener.
            if (isAvailable()) {
                blackCheck.setChecked(!blackCheck.isChecked());
            }

        }
    }

    /**
     * save blacklist
     */
    private void saveNewBlcklist()
    {
        // Runs only when additions or deletions are pending; otherwise it just hides the keyboard.
        if (!(tempCons == null || tempCons.size() <= 0)
                || !(delTempCons == null || delTempCons.size() <= 0))
        {

            if (tempCons != null) {
                for (WhiteBean contact : tempCons) {
                    if (!StringUtil.isNullOrEmpty(contact.getContent())) {
                        // The save stops at the first entry that is the user's own number, so
                        // nothing is sent.
                        if(CountryCodeUtil.isOwnNumber(contact.getContent())){
                            showToast(R.string.cannot_add_your_mobile_phone_number_to_the_blacklist);
                            return;
                        }
                        // Cleaned in place. tempCons was filled from contacts with addAll, which
                        // copies references, so cleaned saved entries are the same objects that
                        // contacts holds.
                        contact.setContent(CountryCodeUtil.cleanInvaildChar(contact.getContent()));
                    }
                }
            }

            List<BlackListItem> beans = new ArrayList<BlackListItem>();
            if (tempCons != null && !tempCons.isEmpty()) {
                beans = getSetBlacklistModel(tempCons);
            }

            List<BlackListItem> delBeans = new ArrayList<BlackListItem>();
            if(delTempCons != null
                    && !delTempCons.isEmpty())
            {
               delBeans = getDelBlacklistModel(delTempCons);
            }

            // Nothing to send, for example when tempCons holds only saved or blank entries and
            // nothing is deleted, so this returns without hiding the keyboard.
            if (beans.isEmpty() && delBeans.isEmpty())
            {
                return;
            } else if (beans != null && beans.size() > 5) {
                showToast(getString(R.string.overtop_add_blacklist_max_value));
                return;
            }

            sendRequest(delBeans, beans);

        }
        hideSoft();
    }

    private List<BlackListItem> getDelBlacklistModel(List<WhiteBean> beans) {
        List<BlackListItem> delItems = new ArrayList<BlackListItem>();
        for(WhiteBean bean : beans)
        {
            BlackListItem delItem = new BlackListItem();
            // Deletions are sent with encoded numbers and the same "1" flag and type as additions.
            delItem.setName(StringUtil.encodeString(bean.getContent()));
            delItem.setNameFlag("1");
            delItem.setNameType("1");
            delItems.add(delItem);
        }

        return delItems;
    }

    /**
     * Without a focused view there is no window token to close the keyboard from.
     */
    private void hideSoft() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(focus
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Returns true for null or for numbers that CountryCodeUtil.spNumberJudge accepts.
     */
    private boolean checkNum(String number) {
        boolean isRight = false;
        if (number == null
                || CountryCodeUtil.spNumberJudge(number)) {
            isRight = true;
        }
        return isRight;
    }

    /** blacklist check changed listener */
    private OnCheckedChangeListener changeListener = new OnCheckedChangeListener()
    {

        // Fires for user taps and for programmatic setChecked calls alike; comparing with
        // isMessageBlacklist makes the sync and rollback calls elsewhere send nothing.
        public void onCheckedChanged(CompoundButton view, boolean isChecked)
        {
            if (isAvailable()) {
                // Only a real change from the confirmed state sends a request, and its result
                // comes back as MODIFY_FIREWALL_SERVICE_STATUS.
                if (isChecked != isMessageBlacklist) {
                    isRequesting = true;
                    currentStatus = true;
                    showProbar(SettingBlacklistActivity.this);
                    MessageStatusManager messageStatusManager = new MessageStatusManager();
                    messageStatusManager.modifyMsgStatus(SettingBlacklistActivity.this,
                            isChecked ? "1" : "0", Constant.FIREWALL_SERVICE);
                } else {
                    // Both this branch and the one below undo the tap, either because nothing
                    // changed or because isAvailable refused.
                    blackCheck.setChecked(isMessageBlacklist);
                }
            } else {
                blackCheck.setChecked(isMessageBlacklist);
            }
        }
    };



    // ##################################################################################
    // ---------------------- interface for net communication ------------------------
    // ##################################################################################

    @Override
    public void actionSuccess(ActionTypes action, String msg) {
        // Any reply ends the busy state before dispatching.
        isRequesting = false;
        switch (action) {
            case QUERY_MSG_SERVICE_STATUS:
                SettingSharedPrefrences prefrence = new SettingSharedPrefrences(
                        RalroVikDroid.getContext());

                // Assigned before setChecked so that changeListener sees no change and sends no
                // request.
                isMessageBlacklist = prefrence.isBlackActive();
                blackCheck.setChecked(isMessageBlacklist);
                // Same layout switch as showBlackData; when active, the server list is fetched and
                // the progress dialog stays up until it loads.
                if (isMessageBlacklist) {
                    setEnable();
                    leftButton.setText(R.string.cacel);
                    leftButton.setBackgroundResource(R.drawable.button_white);
                    rightButton.setVisibility(View.VISIBLE);
                    blackTxt.setVisibility(View.VISIBLE);
                    hintLayout.setVisibility(View.VISIBLE);
                    getDataFromServer();
                } else {
                    dismissProbar();
                    leftButton.setText(R.string.back);
                    leftButton
                            .setBackgroundResource(R.drawable.back_button_selector);
                    rightButton.setVisibility(View.INVISIBLE);
                    hintLayout.setVisibility(View.GONE);
                    blackTxt.setVisibility(View.GONE);
                }

                break;
            case MODIFY_FIREWALL_SERVICE_STATUS:
                sendMessage(MODIFY_INFO_SUCESS, 1);
                break;
            case GET_BLACKLIST:
                // With isShowToast true the result goes through blackHandle, which loads local
                // rows for the fetched numbers; otherwise getData runs directly with the current
                // mGetBlacklistType.
                if(isShowToast)
                {
                    sendMessage(QUERY_DATA, 0);
                }else
                {
                     getData();
                }
                break;
            case SET_BLACKLIST:
                // A non-empty msg is treated as partial failure and shown decoded after the tip
                // text.
                if (!StringUtil.isNullOrEmpty(msg)) {
                    dismissProbar();
                    Toast.makeText(
                            SettingBlacklistActivity.this,
                            getResources().getString(
                                    R.string.add_black_list_part_fail_tips)
                                    + StringUtil.decodeString(msg),
                            Toast.LENGTH_SHORT).show();
                } else {
                    dismissProbar();
                    Toast.makeText(SettingBlacklistActivity.this,
                            getResources().getString(R.string.refresh_info_to_server_succ),
                            Toast.LENGTH_SHORT).show();
                }
                // In both cases the list is fetched again and pending additions and deletions are
                // dropped, so later edits start again from the saved entries.
                getDataFromServer();
                tempCons = null;
                delTempCons = null;
                break;
            default:
                break;
        }
    }
    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType,
                              String errorMsg) {
        isRequesting = false;
        switch (action) {
            case QUERY_MSG_SERVICE_STATUS:
                dismissProbar();
                Toast.makeText(this, R.string.refresh_info_to_server_fail,
                        Toast.LENGTH_SHORT).show();
                break;
            case MODIFY_FIREWALL_SERVICE_STATUS:
                sendMessage(MODIFY_BLACKLIST_FAILURE, 1);
                break;
            case GET_BLACKLIST:
                // Even after a failed fetch, QUERY_DATA still loads the local rows.
                if(isShowToast)
                {
                    showToast(R.string.refresh_info_to_server_fail);
                    sendMessage(QUERY_DATA, 1);
                }
                break;
            case SET_BLACKLIST:
                // Known server codes get a specific toast and keep the pending edits; any other
                // failure goes to MODIFY_BLACKLIST_FAILURE.
                if(errorMsg != null
                        && errorMsg.equals(EXIST_CODE))
                {
                    dismissProbar();
                    showToast(R.string.number_exist_error);
                }else if(errorMsg != null
                        && errorMsg.equals(OUT_OF_MAX_VALUE))
                {
                    dismissProbar();
                    showToast(R.string.number_out_of_max_value);
                }else if (errorMsg != null && errorMsg.equals("203020015")) {
                    dismissProbar();
                    showToast(R.string.nofund_oper_blacklist);
                }else
                {
                    sendMessage(MODIFY_BLACKLIST_FAILURE, 1);
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onDestroy()
    {
        // Closes the progress dialog before the window goes away.
        dismissProbar();
        super.onDestroy();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        stopTiming("MessageBlacklist");
    }
}
