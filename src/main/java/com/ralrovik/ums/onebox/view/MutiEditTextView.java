/*
 * Shows a wrapping row of recipient chips (EmailItemView children) followed by one EditText as the
 * last child, and turns typed phone numbers or email addresses into ReceiverInfo recipients. Text
 * is submitted on Enter or focus loss through a delayed EDIT_MSG on mHandler, looked up in the
 * contact and conversation databases, and inserted just before the EditText by addLastItem. The
 * child views, emailInfoList and deleteList stay index-aligned, and each ReceiverInfo stores its
 * own index, which refreshView renumbers after a removal. Pressing delete with the cursor at the
 * start first marks the last chip and a second press removes it. Every chip starts a worker thread
 * that checks its number locally or through XmppManager and posts the result back to mHandler,
 * which recolors the chip and sends hint codes to conversationHandler. Adds and removals go to
 * observers through MutiEditObservable, and setToast and setConversationHandler must be called
 * before the paths that use those fields run.
 */
package com.ralrovik.ums.onebox.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.AddContactActivity;
import com.ralrovik.ums.contact.ui.ContactInfoProfileActivity;
import com.ralrovik.ums.contact.ui.ContactTabActivity;
import com.ralrovik.ums.contact.ui.IMFriendProfileActivity;
import com.ralrovik.ums.contact.ui.SNSFriendProfileActivity;
import com.ralrovik.ums.more.setting.utils.ContactUtil;
import com.ralrovik.ums.onebox.model.ReceiverInfo;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MutiEditTextView extends ViewGroup implements Observer {

    public static final String KEY_INFO = "info";

    private static final String TAG = MutiEditTextView.class.getSimpleName();
    /**
     * 32dp converted to pixels once, at class load, with the application context. It is the
     * EditText height and the unit for the heights reported to MeasureHeight: one unit for a
     * single row, two units otherwise.
     */
    public static final int ITEMVIEWHEIGHT = ImageUtil.dip2px(RalroVikDroid.getContext(), 32);
    /**
     * What codes for mHandler: EDIT_MSG carries the typed text as obj, EDIT_DEL_MSG clears the
     * marked chip, and the two UPDATE codes carry the ReceiverInfo whose number check finished.
     */
    private static final int EDIT_MSG = 10;
    private static final int EDIT_DEL_MSG = 11;
    private static final int UPDATE_ITEM_VIEW = 6333;
    private static final int UPDATE_ITEM_VIEW_FAILED = 6343;


    private EditText mEditText;
    private Button addReceiverBtn;
    /**
     * Index i of emailInfoList and deleteList describes child view i. The EditText, when present,
     * comes after all chips, so it has no entry in either list.
     */
    protected List<ReceiverInfo> emailInfoList;
    /**
     * True at index i when chip i is marked by a first delete press or tap, so that the next press
     * or tap removes it.
     */
    protected ArrayList<Boolean> deleteList;

    protected int mTextSize;
    protected int mTextColor;
    private String mEditHint;
    private int mTypeStrId;
    private boolean isJudgeEmail;
    /**
     * Passed to XmppManager.requestIsUmsUser and read back in ActionCallBack, where an entry with
     * value 1 keyed by a standardized number counts as a positive answer. One map is shared by all
     * checks, so entries from earlier numbers stay in it.
     */
    private Map<String, Integer> mapFlag = new Hashtable<String, Integer>();

    private MeasureHeight newMeasureHeight;
    /**
     * Height class last reported through MeasureHeight. It starts as NONE, so the first
     * updateViewGroupHeight call always reports.
     */
    private HigherType higherType = HigherType.NONE;

    private Toast toast;

    private View.OnClickListener mListener;

    /**
     * Set when the EditText gains focus and cleared when Enter submits, so that losing focus right
     * after Enter does not submit the same text a second time.
     */
    private boolean editSendMessage;
    /**
     * Set to true at the end of every key event and reset to false by beforeTextChanged. A delete
     * release therefore sees true only when the key press removed no character, which is the case
     * where the last chip gets highlighted.
     */
    private boolean editTextIsNull = false;
    /**
     * Index of the chip currently marked for deletion, or -1 when none is marked.
     */
    private int lastPosition = -1;
    private MutiEditObservable mutiEditObservable;
    private boolean isNumber = false;
    private int afterSelectIndex = -1;
    /**
     * Receives only message codes 6056, 6099, 7092 and 8088 from this view. 8088 carries a service
     * type string as obj.
     */
    private Handler conversationHandler;
    private MatchListView mMatchView;

    /**
     * Created with the no-argument Handler constructor, so it runs on the thread that built the
     * view. Worker threads post their results here, so chip backgrounds are only changed on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Two modes chosen by isNumber. Number mode always ends at the break below and
                // never tries the email branch.
                case EDIT_MSG:
                    String contextStr = (String) msg.obj;
                    if (isNumber) {
                        // Empty text skips every check and adds nothing. Non-empty text must have
                        // 10 to 19 characters: "+79161234567" (12 characters) passes, while
                        // "12345" shows the length toast and keeps the text.
                        if (!StringUtil.isNullOrEmpty(contextStr) && (contextStr.length() < 10 || contextStr.length() >= 20)) {
                            LogUtil.i("asmith", "handleMessage");
                            toast.setText(R.string.standar_number_length_error);
                            toast.show();
                            break;
                        }
                        // When CountryCodeUtil rejects the number, nothing is added and no toast
                        // is shown.
                        if (numberJudg(contextStr)) {

                            // Duplicates are found here by exact string match. handleEditMsg uses
                            // judgeHasReceiver instead, which also matches "8…" against "+7…".
                            for (int i = 0; i < emailInfoList.size(); i++) {
                                if (!StringUtil.isNullOrEmpty(emailInfoList.get(i).getEmailName())
                                        && emailInfoList.get(i).getEmailName().equals(contextStr)) {
                                    toast.setText(R.string.add_a_number_or_a_third_party_exists);
                                    toast.show();
                                    return;
                                }
                            }
                            ReceiverInfo e = new ReceiverInfo();
                            // The contact id is looked up in three steps on the standardized
                            // number: the conversation database, then ContactUtil, then
                            // ContactDbHelper.getContactIdByNum. -1 means not found at each step.
                            Long strConverCID = ConversationDbHelper.getInstance().queryContactIdByPhone(CountryCodeUtil.getStrandNumber(contextStr));
                            SimpleContactBean contact;
                            if (strConverCID != -1) {
                                contact = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getSimpleContactById(strConverCID);
                            } else {
                                Long CID = ContactUtil.getInstance().getContactIdByPhoneNumber(
                                        CountryCodeUtil.getStrandNumber(contextStr));
                                if (CID == -1) {
                                    String strCID = ContactDbHelper.getInstance(RalroVikDroid.getContext())
                                            .getContactIdByNum(CountryCodeUtil.getStrandNumber(contextStr));
                                    // A null id string maps to -1. Otherwise the string is parsed
                                    // as a long.
                                    CID = strCID != null ? Long.parseLong(strCID) : -1;
                                }
                                contact = ContactDbHelper.getInstance(RalroVikDroid.getContext())
                                        .getSimpleContactById(CID);
                            }

                            // Chat type 4 is used for a contact linked to a third-party service
                            // and 3 for any other contact. An unknown number gets type 2, and the
                            // number itself becomes its display name.
                            if (contact != null) {

                                boolean isBind = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext())
                                        .hasBindThirdServiceByContactId(contact.getPeopleId());

                                if (isBind) {
                                    e.setChatType(4);
                                    e.setDisplayName(contact.getDisplayName());
                                    e.setEmailName(contextStr);
                                    e.setmContactId(contact.getPeopleId());
                                } else {
                                    e.setChatType(3);
                                    e.setDisplayName(contact.getDisplayName());
                                    e.setEmailName(contextStr);
                                    e.setmContactId(contact.getPeopleId());
                                }
                            } else {
                                e.setChatType(2);
                                e.setEmailName(contextStr);
                                e.setDisplayName(contextStr);
                            }
                            addLastItem(e);
                        }
                        break;
                    }
                    // In email mode, the first ReceiverInfo the contact database holds for the
                    // address is used, so it carries its stored names. Otherwise a bare
                    // ReceiverInfo with only the address is added. isJudgeEmail keeps whether the
                    // last submitted text was a valid address.
                    if (StringUtil.isEmail(contextStr)) {
                        ReceiverInfo e = new ReceiverInfo();
                        e.setEmailName(contextStr);
                        ArrayList<ReceiverInfo> mEmailInfoList = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getReceiverInfoList(contextStr, 0);
                        if (mEmailInfoList != null && !mEmailInfoList.isEmpty()) {
                            addLastItem(mEmailInfoList.get(0));
                        } else {
                            addLastItem(e);
                        }
                        isJudgeEmail = true;
                        break;
                    }
                    isJudgeEmail = false;
                    break;

                // Restores the normal background of the marked chip (green when isUmsNumber, blue
                // otherwise) and clears its flag. lastPosition is left as it is, and the
                // instanceof check skips the case where that index now holds the EditText.
                case EDIT_DEL_MSG:
                    if (lastPosition != -1
                            && (getChildAt(lastPosition) instanceof EmailItemView)) {
                        Button lastBtn = ((EmailItemView) getChildAt(lastPosition))
                                .getContentView();
                        if (((EmailItemView) getChildAt(lastPosition)).isUmsNumber()) {
                            lastBtn.setBackgroundResource(R.drawable.mix_new_bg_green);
                        } else {
                            lastBtn.setBackgroundResource(R.drawable.mix_new_bg_bule);
                        }
                        deleteList.set(lastPosition, false);
                    }
                    break;
                case UPDATE_ITEM_VIEW:
                    ReceiverInfo ri = (ReceiverInfo) msg.obj;
                    updateItemView(ri);
                    updateConversationEditTextHint(true, ri);
                    break;
                // A failed check leaves the chip's color as it is and only updates the hint. The
                // case then falls through to default, which does nothing.
                case UPDATE_ITEM_VIEW_FAILED:
                    ReceiverInfo rii = (ReceiverInfo) msg.obj;
                    updateConversationEditTextHint(false, rii);
                default:
                    break;
            }
        }
    };

    /**
     * Only the two-argument constructor creates deleteList, emailInfoList and mutiEditObservable.
     * Built through this one, those fields stay null.
     */
    public MutiEditTextView(Context context) {
        super(context);
    }

    /**
     * Losing focus submits the typed text unless Enter already submitted it since focus was
     * gained. Every focus change also schedules resetDeleteState, which unmarks a marked chip.
     */
    private View.OnFocusChangeListener editTextFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (editSendMessage) {
                    sendMessage();
                }
            } else {
                editSendMessage = true;
            }
            if (addReceiverBtn != null) {
                if (!hasFocus) {
                    addReceiverBtn.setVisibility(View.VISIBLE);
                } else {
                    addReceiverBtn.setVisibility(View.VISIBLE);
                }
            }
            if (mMatchView != null) {
                mMatchView.match(null);
            }
            resetDeleteState();
        }
    };

    private OnClickListener editTextClickListener = new OnClickListener() {
        public void onClick(View v) {
            mEditText.requestFocus();
        }
    };

    private TextWatcher editTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            editTextIsNull = false;
        }

        // Any text change schedules resetDeleteState, so typing cancels a pending delete mark
        // after 150 ms.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resetDeleteState();
        }
    };

    /**
     * Handles only key releases. Enter submits the text, and delete runs the two-step
     * mark-then-remove logic for the last chip. Returning false lets the EditText process every
     * key itself.
     */
    private OnKeyListener editTextKeyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_ENTER == keyCode) {
                editSendMessage = false;
                sendMessage();
            }
            if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_DEL == keyCode) {
                // With no chips left, a delete release only sends 6056 to conversationHandler.
                if (emailInfoList.isEmpty()) {
                    conversationHandler.sendEmptyMessage(6056);
                }
                LogUtil.v("jdoe", "emailInfoList size==" + emailInfoList.size());
                if (emailInfoList != null && !emailInfoList.isEmpty()) {
                    // The last chip sits at index size-1 because the EditText follows all chips.
                    Button currentBtn = ((EmailItemView) getChildAt(emailInfoList.size() - 1)).getContentView();
                    ReceiverInfo info = (ReceiverInfo) currentBtn.getTag();
                    int position = info.getmPos();
                    int selectStartIndex = mEditText.getSelectionStart();
                    afterSelectIndex = selectStartIndex;
                    // Second step: when the last chip is already marked and the cursor is at the
                    // start, the chip is removed. deleteList is shortened first, then the view,
                    // and emailInfoList last.
                    if (deleteList.get(position) && selectStartIndex == 0) {
                        deleteList.remove(position);
                        lastPosition = -1;
                        if (position < 0) {
                            return false;
                        }
                        removeViewAt(position);
                        // Position 0 means no chip remains. Position 1 leaves exactly one chip,
                        // and the hint follows that chip: 8088 with its service type if it has
                        // one, otherwise 6099 or 6056 depending on isUmsNumber.
                        if (position == 0) {
                            conversationHandler.sendEmptyMessage(6056);
                        }
                        if (position == 1) {
                            if (TextUtils.isEmpty(((EmailItemView) getChildAt(0)).getServiceType())) {
                                if (((EmailItemView) getChildAt(0)).isUmsNumber()) {
                                    LogUtil.v("jdoe", "ums update edithint");
                                    conversationHandler.sendEmptyMessage(6099);
                                } else {
                                    LogUtil.v("jdoe", "ralrovik update edithint");
                                    conversationHandler.sendEmptyMessage(6056);
                                }
                            } else {
                                LogUtil.v("jdoe", "update im friend");
                                sendImEditTextHintHandler(((EmailItemView) getChildAt(0)).getServiceType());
                            }
                        }
                        // refreshView renumbers the remaining chips before observers run.
                        // Observers receive the removed ReceiverInfo while emailInfoList still
                        // holds it, and it is dropped only afterwards.
                        refreshView();
                        mutiEditObservable.setAction(MutiEditObservable.Action.remove);
                        mutiEditObservable.setIds(getId());
                        mutiEditObservable.processAction(emailInfoList.get(position));

                        emailInfoList.remove(position);
                    } else {
                        LogUtil.e(TAG, "afterSelectIndex:" + afterSelectIndex);
                        // afterSelectIndex was just set to selectStartIndex, so the second and
                        // third conditions both reduce to the cursor being at index 0. For
                        // example, empty text with the cursor at 0 passes, while "ab" with the
                        // cursor at 2 does not.
                        if (mEditText == null
                                || (StringUtil.isNullOrEmpty(mEditText.getText().toString()) && afterSelectIndex == 0)
                                || (afterSelectIndex != -1
                                && selectStartIndex == 0 && afterSelectIndex == 0)) {
                            // Only one chip is marked at a time, so the previously marked chip is
                            // restored before the last one is marked.
                            if (lastPosition != -1
                                    && (getChildAt(lastPosition) instanceof EmailItemView)) {
                                Button lastBtn = ((EmailItemView) getChildAt(lastPosition))
                                        .getContentView();
                                if (((EmailItemView) (getChildAt(lastPosition))).isUmsNumber()) {
                                    lastBtn.setBackgroundResource(R.drawable.mix_new_bg_green);
                                } else {
                                    lastBtn.setBackgroundResource(R.drawable.mix_new_bg_bule);
                                }
                                deleteList.set(lastPosition, false);
                            }
                            // The pressed background is applied only when editTextIsNull shows
                            // that this press removed no character. The mark in deleteList is set
                            // in both cases.
                            if (((EmailItemView) getChildAt(emailInfoList.size() - 1)).isUmsNumber()) {
                                if (editTextIsNull) {
                                    currentBtn.setBackgroundResource(R.drawable.mix_new_bg_green_pre);
                                }
                            } else {
                                if (editTextIsNull) {
                                    currentBtn.setBackgroundResource(R.drawable.mix_new_bg_bule_pre);
                                }
                            }
                            deleteList.set(position, true);
                            lastPosition = position;
                        }
                    }
                    afterSelectIndex = mEditText.getSelectionStart();
                }
            }
            // Runs for every key event, key presses included. That is what lets the next text
            // change set the flag to false between a key press and its release.
            editTextIsNull = true;
            return false;
        }
    };

    /**
     * Reads text size (styleable index 1, default 14 px), text color (index 0, default 0) and hint
     * (index 2) from mutiEditText. The id given to the observable here is set again before each
     * notification.
     */
    public MutiEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.mutiEditText);
        mTextSize = typedArray.getDimensionPixelSize(1, 14);
        mTextColor = typedArray.getColor(0, 0);
        mEditHint = typedArray.getString(2);
        typedArray.recycle();

        deleteList = new ArrayList<Boolean>();
        emailInfoList = new ArrayList<ReceiverInfo>();
        mutiEditObservable = new MutiEditObservable();
        mutiEditObservable.setIds(getId());
    }

    /**
     * A null handler is only logged and is still stored. Later calls that send hint codes then
     * fail.
     */
    public void setConversationHandler(Handler conversationHandler) {
        if(conversationHandler ==null) {
            LogUtil.v("jdoe","conversationHandler is null");
        }
        this.conversationHandler = conversationHandler;
    }

    public EditText getmEditText() {
        return mEditText;
    }

    public void setmEditText(EditText mEditText) {
        this.mEditText = mEditText;
    }

    public void setNewMeasureHeight(MeasureHeight newMeasureHeight) {
        this.newMeasureHeight = newMeasureHeight;
    }

    /**
     * Empty on purpose: children are positioned by getParentHeight, which runs during onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * The width is kept from super.onMeasure, which getParentHeight needs to decide where rows
     * wrap. The height becomes the bottom of the laid-out content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentHeight = getParentHeight();
        setMeasuredDimension(getMeasuredWidth(), parentHeight);
    }

    /**
     * Rebuilds everything from emailInfos with positions 0..n-1 and then appends the EditText. The
     * EditText is created on the first call only and is cleared each time.
     */
    public void setData(List<ReceiverInfo> emailInfos) {
        removeAllViews();
        deleteList.clear();
        emailInfoList.clear();

        if (emailInfos != null && !emailInfos.isEmpty()) {
            int size = emailInfos.size();
            for (int i = 0; i < size; i++) {
                addEmailItemView(i, emailInfos.get(i));
            }
        }
        addEditText(mEditHint);
    }

    /**
     * Same rebuild without the EditText, so typing and delete handling are not available. The
     * height is updated here because addEditText, which normally does it, is not called.
     */
    public void setDataNoEditText(List<ReceiverInfo> emailInfos) {
        removeAllViews();
        deleteList.clear();
        emailInfoList.clear();

        if (emailInfos != null && !emailInfos.isEmpty()) {
            int size = emailInfos.size();
            for (int i = 0; i < size; i++) {
                addEmailItemView(i, emailInfos.get(i));
            }
        }
        updateViewGroupHeight();
    }

    /**
     * Returns the internal list itself, so changes made through it bypass deleteList and the child
     * views.
     */
    public List<ReceiverInfo> getData() {
        return emailInfoList;
    }

    public void setListObserver(Observer listObserver) {
        if (listObserver != null) {
            mutiEditObservable.addObserver(listObserver);
        }
    }

    public void setAddReceiverBtn(Button addReceiverBtn) {
        this.addReceiverBtn = addReceiverBtn;
    }

    public boolean isJudgeEmail() {
        return isJudgeEmail;
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setBtnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setType(int strId) {
        mTypeStrId = strId;
    }

    /**
     * The chip label is the first non-empty value among: display name, email name, the contact's
     * main email (only when the contact id is above 0), and the third-party friend's display name
     * found by jid. If none applies, no text is set.
     */
    protected void addEmailItemView(int position, final ReceiverInfo emailInfo) {
        EmailItemView itemView = new EmailItemView(getContext());
        itemView.setMutiObserver(this);
        itemView.getContentView().setPadding(15, 0, 15, 0);
        String displayName = emailInfo.getDisplayName();
        if (!StringUtil.isNullOrEmpty(displayName)) {
            itemView.setEmailItemViewText(emailInfo.getDisplayName());
        } else {
            if (!StringUtil.isNullOrEmpty(emailInfo.getEmailName())) {
                itemView.setEmailItemViewText(emailInfo.getEmailName());
            } else {
                if (emailInfo.getmContactId() > 0) {
                    ContactBean bean = ContactDbHelper.getInstance(null).getContactById(emailInfo.getmContactId());
                    if (bean != null && !StringUtil.isNullOrEmpty(bean.getEmailMain())) {
                        itemView.setEmailItemViewText(bean.getEmailMain());
                    } else if (!StringUtil.isNullOrEmpty(emailInfo.getJid())) {
                        String disName = ThirdServiceFriendDbHelper.getInstance(null).queryDisplayNameByFriendId(emailInfo.getJid());
                        itemView.setEmailItemViewText(disName);
                    }
                }
            }
        }
        // A positive type set through setType overrides the recipient's own type.
        if (mTypeStrId > 0)
            emailInfo.setmType(mTypeStrId);
        if (mListener != null) {
            itemView.getContentView().setOnClickListener(mListener);
        }
        // For clickable recipients this listener replaces mListener. With no contact and no group,
        // a tap offers to add the contact. With a contact, it opens the contact profile. With a
        // known group id, it opens the matching friend profile.
        if (emailInfo.isNeedClickable()) {
            itemView.getContentView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (-1 == emailInfo.getmContactId() && TextUtils.isEmpty(emailInfo.getGroupId())) {
                        showAddDialog(emailInfo.getDisplayName());
                        Log.v("jdoe", "弹出对话框");
                    } else {
                        Intent intent = new Intent();
                        if (-1 != emailInfo.getmContactId()) {
                            intent.setClass(getContext(), ContactInfoProfileActivity.class);
                            intent.putExtra("peopleId", emailInfo.getmContactId());
                            Log.v("jdoe", "跳转到联系人详情");
                        } else if (!TextUtils.isEmpty(emailInfo.getGroupId())) {
                            if ("facebook.im".equals(emailInfo.getGroupId())) {
                                intent.setClass(getContext(), SNSFriendProfileActivity.class);
                                intent.putExtra("sns_type", "facebook");
                                // Facebook needs the jid converted to a user id, while
                                // odnoklassniki passes the jid unchanged.
                                String facebookUserid = SnsStatusUtils.convertFBJidToUserId(emailInfo.getJid());
                                intent.putExtra("user_id",
                                        facebookUserid);
                                intent.putExtra("is_im_profile", "facebook.im");
                            } else if ("odnoklassniki.im".equals(emailInfo.getGroupId())) {
                                intent.setClass(getContext(), SNSFriendProfileActivity.class);
                                intent.putExtra("sns_type", "odnoklassniki");
                                intent.putExtra("user_id",
                                        emailInfo.getJid());
                                intent.putExtra("is_im_profile", "odnoklassniki.im");
                            } else if (SNSManager.IM_SET.contains(emailInfo.getGroupId())) {
                                // An IM friend that is not in the local database opens nothing.
                                boolean isExist = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).hasExistFriend(emailInfo.getJid());
                                if (!isExist) {
                                    return;
                                }
                                intent.setClass(getContext(), IMFriendProfileActivity.class);
                                intent.putExtra("im_type", emailInfo.getGroupId());
                                intent.putExtra("jid", emailInfo.getJid());
                            }
                            Log.v("jdoe", "跳转到第三方");
                        }
                        getContext().startActivity(intent);
                    }
                }
            });
        }

        // Chips use a fixed size of 15, while mTextSize applies only to the EditText.
        itemView.setContentTextSize(15);
        itemView.setContentTextColor(mTextColor);
        itemView.setServiceType(emailInfo.getServiceType());
        // One worker thread is started for each chip added. Its result comes back through mHandler
        // as UPDATE_ITEM_VIEW or UPDATE_ITEM_VIEW_FAILED.
        new Thread() {
            public void run() {
                startJudgeNumberIsUms(emailInfo);
            }
        }.start();
        // The index is stored in the recipient, and the recipient is set as the tag of both the
        // item and its button, so that update, refreshView and updateItemView can find it.
        emailInfo.setmPos(position);
        itemView.setTag(emailInfo);
        itemView.getContentView().setTag(emailInfo);
        addView(itemView, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // Inserting at position keeps both lists aligned with the views only when position equals
        // the current chip count, as setData and addLastItem supply.
        deleteList.add(position, false);
        emailInfoList.add(position, emailInfo);
        // When the first chip added has a service type, conversationHandler gets 8088 with that
        // type.
        if(emailInfoList.size() ==1 && !TextUtils.isEmpty(emailInfo.getServiceType())) {
            sendImEditTextHintHandler(emailInfo.getServiceType());
        }
    }

    /**
     * Removes the EditText (the last child), inserts the chip at its index and re-appends the
     * cleared EditText. With 2 chips and the EditText, childCount is 3: index 2 is removed, the
     * chip goes to index 2, and the EditText moves to index 3. Nothing happens when the view has
     * no children.
     */
    private void addLastItem(ReceiverInfo emailInfo) {
        int childCount = getChildCount();
        if (childCount > 0) {
            removeViewAt(childCount - 1);
            addEmailItemView(childCount - 1, emailInfo);
            addEditText(mEditHint);
            mutiEditObservable.setAction(MutiEditObservable.Action.add);
            mutiEditObservable.setIds(getId());
            mutiEditObservable.processAction(emailInfo);
        }
    }

    /**
     * The EditText and its four listeners are created once. Later calls only clear its text and
     * add it again, so the hint passed then is ignored.
     */
    private void addEditText(String content) {
        if (mEditText == null) {
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, ITEMVIEWHEIGHT);
            lp.gravity = Gravity.TOP;
            mEditText = new EditText(getContext());
            mEditText.setLayoutParams(lp);
            mEditText.setPadding(10, 5, 0, 8);
            mEditText.setTextColor(Color.BLACK);
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            mEditText.setSingleLine(true);
            mEditText.setBackgroundDrawable(null);
            // A minimum width of 300 px makes getParentHeight move the EditText to a new row when
            // less room is left after the chips.
            mEditText.setMinWidth(300);
            mEditText.setOnKeyListener(editTextKeyListener);
            mEditText.setOnFocusChangeListener(editTextFocusListener);
            mEditText.setOnClickListener(editTextClickListener);
            mEditText.addTextChangedListener(editTextWatcher);
            mEditText.setHint(content);
        }
        mEditText.setText("");
        addView(mEditText);
        updateViewGroupHeight();
    }

    /**
     * Takes the same debounced path as Enter and focus loss.
     */
    public void sendMsgBtnEvent() {
        sendMessage();
    }

    // Compares num1 with num2 as given, or after normalizing num2 to the "+7" prefix.
    private boolean judgeHasReceiver(String num1, String num2) {
        String noCodeNumber;
        if (num2.startsWith("+7")) {
            noCodeNumber = num2.substring(num2.indexOf("+7") + 2);
        } else if (num2.startsWith("8")) {
            noCodeNumber = num2.substring(num2.indexOf("8") + 1);
        } else {
            noCodeNumber = num2;
        }
        return num1.equals(num2) || num1.equals("+7" + noCodeNumber);
    }

    private boolean numberJudg(String number) {
        return CountryCodeUtil.numberJudge(number);

    }

    /**
     * Compares by exact string and shows the duplicate toast as a side effect when a match is
     * found.
     */
    public boolean numberIsExist(String number) {
        for (int i = 0; i < emailInfoList.size(); i++) {
            if (!StringUtil.isNullOrEmpty(emailInfoList.get(i).getEmailName())
                    && emailInfoList.get(i).getEmailName().equals(number)) {
                toast.setText(R.string.add_a_number_or_a_third_party_exists);
                toast.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronous form of the EDIT_MSG handling. It returns true only when it showed a toast (bad
     * length or duplicate), and false in every other case, including a rejected number or empty
     * text. Unlike the handler, it sets editSendMessage, and in email mode it does not look the
     * address up in the contact database.
     */
    public boolean handleEditMsg(String contextStr) {
        if (isNumber) {
            if (!StringUtil.isNullOrEmpty(contextStr)) {
                if (contextStr.length() < 10 || contextStr.length() >= 20) {
                    toast.setText(R.string.standar_number_length_error);
                    toast.show();
                    return true;
                }
                if (numberJudg(contextStr)) {
                    // Re-arms submission on focus loss, which an earlier Enter may have cleared.
                    editSendMessage = true;
                    for (int i = 0; i < emailInfoList.size(); i++) {
                        if (!StringUtil.isNullOrEmpty(emailInfoList.get(i).getEmailName())
                                && judgeHasReceiver(emailInfoList.get(i).getEmailName(), contextStr)) {
                            toast.setText(R.string.add_a_number_or_a_third_party_exists);
                            toast.show();
                            return true;
                        }
                    }
                    ReceiverInfo e = new ReceiverInfo();
                    Long strConverCID = ConversationDbHelper.getInstance().queryContactIdByPhone(CountryCodeUtil.getStrandNumber(contextStr));
                    SimpleContactBean contact;
                    if (strConverCID != -1) {
                        contact = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getSimpleContactById(strConverCID);
                    } else {
                        Long CID = ContactUtil.getInstance().getContactIdByPhoneNumber(
                                CountryCodeUtil.getStrandNumber(contextStr));
                        if (CID == -1) {
                            String strCID = ContactDbHelper.getInstance(RalroVikDroid.getContext())
                                    .getContactIdByNum(CountryCodeUtil.getStrandNumber(contextStr));
                            CID = strCID != null ? Long.parseLong(strCID) : -1;
                        }
                        contact = ContactDbHelper.getInstance(RalroVikDroid.getContext())
                                .getSimpleContactById(CID);
                    }

                    if (contact != null) {
                        boolean isBind = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext())
                                .hasBindThirdServiceByContactId(contact.getPeopleId());
                        if (isBind) {
                            e.setChatType(4);
                            e.setDisplayName(contact.getDisplayName());
                            e.setEmailName(contextStr);
                            e.setmContactId(contact.getPeopleId());
                        } else {
                            e.setChatType(3);
                            e.setDisplayName(contact.getDisplayName());
                            e.setEmailName(contextStr);
                            e.setmContactId(contact.getPeopleId());
                        }
                    } else {
                        e.setChatType(2);
                        e.setEmailName(contextStr);
                        e.setDisplayName(contextStr);
                    }
                    addLastItem(e);
                }
            }
        } else {
            if (StringUtil.isEmail(contextStr)) {
                ReceiverInfo e = new ReceiverInfo();
                e.setEmailName(contextStr);
                addLastItem(e);
                isJudgeEmail = true;
            } else {
                isJudgeEmail = false;
            }
        }
        return false;
    }

    /**
     * Drops any pending submit and queues the current text 30 ms later. When Enter and focus loss
     * arrive close together, only the text from the later call is handled.
     */
    private synchronized void sendMessage() {
        mHandler.removeMessages(EDIT_MSG);
        Message msg = mHandler.obtainMessage(EDIT_MSG);
        msg.obj = mEditText.getText().toString();
        mHandler.sendMessageDelayed(msg, 30);
    }

    /**
     * Repeated calls within 150 ms collapse into one reset.
     */
    private synchronized void resetDeleteState() {
        mHandler.removeMessages(EDIT_DEL_MSG);
        Message msg = mHandler.obtainMessage(EDIT_DEL_MSG);
        mHandler.sendMessageDelayed(msg, 150);
    }

    // Lays the children out in wrapping rows and returns the total height needed.
    protected int getParentHeight() {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int startLeft = paddingLeft;
        int startTop = paddingTop;
        int endBottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(0, 0);
            int measuredWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();
            int endRight = startLeft + measuredWidth;
            endBottom = startTop + measuredHeight;
            child.layout(startLeft, startTop, endRight, endBottom);
            if (endRight + paddingRight >= getMeasuredWidth()) {
                startLeft = paddingLeft;
                startTop = endBottom + measuredHeight / 10;
                endRight = startLeft + measuredWidth;
                endBottom = startTop + measuredHeight;
                child.layout(startLeft, startTop, endRight, endBottom);
            }
            startLeft += measuredWidth;
        }
        return endBottom + paddingBottom;
    }

    /**
     * Renumbers every child except the last one, which must be the EditText, so that each stored
     * index again equals its view index after a removal.
     */
    private void refreshView() {
        for (int i = 0; i < getChildCount() - 1; i++) {
            Button child = ((EmailItemView) getChildAt(i)).getContentView();
            ReceiverInfo info = (ReceiverInfo) child.getTag();
            info.setmPos(i);
        }
        updateViewGroupHeight();
        postInvalidate();
    }

    /**
     * Called with the chip's button when a chip reports a tap. A marked chip is removed. A chip at
     * the last child index gets marked, and a tap on any other chip only unmarks the chip marked
     * before. When the EditText is present, the last child index is the EditText's, so chips are
     * marked by tap only in a view without it.
     */
    @Override
    public void update(Observable observable, Object data) {

        Button currentBtn = (Button) data;
        ReceiverInfo info = (ReceiverInfo) currentBtn.getTag();
        int position = info.getmPos();
        if (deleteList.get(position)) {
            deleteList.remove(position);
            lastPosition = -1;
            if (position >= 0) {
                removeViewAt(position);
                refreshView();
                mutiEditObservable.setAction(MutiEditObservable.Action.remove);
                mutiEditObservable.setIds(getId());
                mutiEditObservable.processAction(emailInfoList.get(position));
                emailInfoList.remove(position);
            }
        } else if (position == getChildCount() - 1) {
            currentBtn.setBackgroundResource(R.drawable.mix_new_bg_bule_pre);
            deleteList.set(position, true);
            lastPosition = position;
        } else {
            if (lastPosition != -1
                    && (getChildAt(lastPosition) instanceof EmailItemView)) {
                ((EmailItemView) getChildAt(lastPosition)).getContentView()
                        .setBackgroundResource(((EmailItemView) getChildAt(lastPosition)).isUmsNumber()
                                ? R.drawable.mix_new_bg_green : R.drawable.mix_new_bg_bule);
                deleteList.set(lastPosition, false);
            }
        }
    }

    public boolean isNumber() {
        return isNumber;
    }

    public void setNumber(boolean isNumber) {
        this.isNumber = isNumber;
    }

    public Toast getToast() {
        return toast;
    }

    public void setToast(Toast toast) {
        this.toast = toast;
    }

    public MutiEditObservable getMutiEditObservable() {
        return mutiEditObservable;
    }

    public void setMatchListView(MatchListView lv) {
        mMatchView = lv;
    }

    /**
     * NONE exists only as the starting value, so the first update always counts as a change.
     */
    private enum HigherType {
        UPPER, NONE, NORMAL;
    }

    /**
     * Receives the pixel height computed in updateViewGroupHeight.
     */
    public interface MeasureHeight {
        void newMeasureHeight(int newHeight);

    }

    /**
     * Only the first child whose tag equals the recipient is turned green and flagged, with its
     * padding set again after the background change.
     */
    public void updateItemView(ReceiverInfo receiverInfo) {
        LogUtil.v("jdoe", "start updateItemView");
        for (int i = 0; i < getChildCount(); i++) {
            if(receiverInfo.equals(getChildAt(i).getTag())) {
                ((EmailItemView) getChildAt(i)).getContentView().setBackgroundResource(R.drawable.mix_new_bg_green);
                ((EmailItemView) getChildAt(i)).getContentView().setPadding(15, 0, 15, 0);
                ((EmailItemView) getChildAt(i)).setUmsNumber(true);
                break;
            }
        }
    }

    /**
     * Runs on a worker thread. The standardized number is tried as is, then without its "+7"
     * prefix, or with "+7" added if it had none. For "+79161234567", the second try is
     * "9161234567". A local hit posts success. With no hit, an unknown contact (id -1) is checked
     * on the server, while a known contact or an empty number posts failure at once.
     */
    public void startJudgeNumberIsUms(ReceiverInfo ri) {
        String strandNumber = CountryCodeUtil.getStrandNumber(ri.getEmailName());
        if (!TextUtils.isEmpty(strandNumber)) {
            String umsId = ContactDbHelper.getInstance(null).getUserIdByPhone(strandNumber);
            if(StringUtil.isNullOrEmpty(umsId)){
                if(strandNumber.startsWith("+7")) {
                    umsId = ContactDbHelper.getInstance(null).getUserIdByPhone(strandNumber.substring(2));
                }
                if(StringUtil.isNullOrEmpty(umsId)) {
                    if(!strandNumber.startsWith("+7")) {
                        umsId = ContactDbHelper.getInstance(null).getUserIdByPhone("+7"+strandNumber);
                    }
                }
            }
            if(!StringUtil.isNullOrEmpty(umsId)) {
                LogUtil.v("jdoe", "本地查询到"+ri.getDisplayName()+"  "+ri.getEmailName()+"为ums号码");
                Message mes = new Message();
                mes.obj = ri;
                mes.what = UPDATE_ITEM_VIEW;
                mHandler.sendMessage(mes);
            } else {
                if(ri.getmContactId() == -1) {
                    LogUtil.v("jdoe","本地查询不到开始去服务器查询号码");
                    List<String> userList = new ArrayList<String>();
                    userList.add(strandNumber);
                    ActionHandlerListener callBack = new ActionCallBack(ri);
                    XmppManager.getInstance().requestIsUmsUser(callBack, userList, mapFlag);
                } else {
                    Log.v("jdoe","这种情况就是最特殊的 是联系人 但是umsid在本地又查不到 所以肯定是非ums用户 ");
                    Message mes = new Message();
                    mes.obj = ri;
                    mes.what = UPDATE_ITEM_VIEW_FAILED;
                    mHandler.sendMessage(mes);
                }
            }
        } else {
            Message mes = new Message();
            mes.obj = ri;
            mes.what = UPDATE_ITEM_VIEW_FAILED;
            mHandler.sendMessage(mes);
        }
    }

    /**
     * With exactly one recipient and no service type, it sends 6099 on success and 6056 on
     * failure. With more than one recipient it sends 7092 either way. With one typed recipient, or
     * none, it sends nothing.
     */
    private void updateConversationEditTextHint(boolean flag, ReceiverInfo ri) {
        if(emailInfoList != null && emailInfoList.size() == 1) {
            if (TextUtils.isEmpty(ri.getServiceType())) {
                if (flag) {
                    conversationHandler.sendEmptyMessage(6099);
                } else {
                    conversationHandler.sendEmptyMessage(6056);
                }
            }
        } else if(emailInfoList != null && emailInfoList.size() > 1) {
            conversationHandler.sendEmptyMessage(7092);
        }
    }

    private void sendImEditTextHintHandler(String serviceType) {
        LogUtil.v("jdoe","修改serviceTye");
        Message mes = new Message();
        mes.what = 8088;
        mes.obj = serviceType;
        conversationHandler.sendMessage(mes);
    }





    /**
     * More than one child counts as UPPER, otherwise NORMAL, and only a change of class is
     * reported. A height of 0 or less becomes two or one ITEMVIEWHEIGHT. An explicit height is
     * dropped when the class did not change.
     */
    public void updateViewGroupHeight(int height) {
        final int childCount = getChildCount();
        HigherType higherTypeValue = HigherType.NORMAL;
        if (childCount > 1) {
            higherTypeValue = HigherType.UPPER;
        }
        if (higherType == higherTypeValue) {
            return;
        }
        higherType = higherTypeValue;
        if (higherType == HigherType.UPPER) {
            if (height <= 0) {
                height = ITEMVIEWHEIGHT * 2;
            }
        } else {
            if (height <= 0) {
                height = ITEMVIEWHEIGHT;
            }
        }
        if (newMeasureHeight != null) {
            newMeasureHeight.newMeasureHeight(height);
        }
    }

    private void updateViewGroupHeight() {
        updateViewGroupHeight(0);
    }

    /**
     * The context must be a ConversationActivity, because results come back through its
     * startActivityForResult. The first item opens AddContactActivity with data under request code
     * 15, and the second opens ContactTabActivity under REQUEST_VCARD.
     */
    public void showAddDialog(final String data) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.add_contact);
        alert.setItems(new String[]{RalroVikDroid.getContext().getString(R.string.friend_option_creat), RalroVikDroid.getContext().getString(R.string.cab_choose_exist)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(getContext(), AddContactActivity.class);
                            intent.putExtra("data", data);
                            ((ConversationActivity) (getContext())).startActivityForResult(intent, 15);
                        } else if (1 == which) {
                            Intent intent = new Intent();
                            intent.putExtra("isSendVcardIntent", true);
                            intent.setClass(getContext(), ContactTabActivity.class);
                            ((ConversationActivity) (getContext())).startActivityForResult(intent, ConversationActivity.REQUEST_VCARD);
                        }
                        dialog.cancel();
                    }
                });
        alert.show();
    }


    /**
     * Holds one recipient for one server check. On success it looks in the shared mapFlag for an
     * entry with value 1 whose key is that recipient's standardized number. It posts
     * UPDATE_ITEM_VIEW when one is found and UPDATE_ITEM_VIEW_FAILED otherwise. On failure, only a
     * server exception posts UPDATE_ITEM_VIEW_FAILED, and other errors leave the chip and hint
     * unchanged.
     */
    class ActionCallBack implements ActionHandlerListener {

        private ReceiverInfo rInfo;

        public ActionCallBack(ReceiverInfo rInfo) {
            this.rInfo = rInfo;
        }

        @Override
        public void actionSuccess(ActionTypes action, String msg) {
            switch (action) {
                case IM_GET_IS_UMS_USER: {
                    Iterator<Map.Entry<String, Integer>> iter = mapFlag.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, Integer> entry = iter.next();
                        if (entry.getValue().intValue() == 1
                                && entry.getKey().equals(CountryCodeUtil.getStrandNumber(rInfo.getEmailName()))) {
                            LogUtil.v("jdoe", "服务器查询到这个号码是ums号码");
                            Message mes = new Message();
                            mes.obj = rInfo;
                            mes.what = UPDATE_ITEM_VIEW;
                            mHandler.sendMessage(mes);
                            return;
                        }
                    }
                    LogUtil.v("jdoe", "服务器查询到这个号码不是ums号码");
                    Message mes = new Message();
                    mes.obj = rInfo;
                    mes.what = UPDATE_ITEM_VIEW_FAILED;
                    mHandler.sendMessage(mes);
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
            switch (action) {
                case IM_GET_IS_UMS_USER:
                    LogUtil.v("jdoe", "action failure");
                    if (ErrorTypes.ERROR_SERVER_EXCEPTION.equals(errorType)) {
                        Message mes = new Message();
                        mes.obj = rInfo;
                        mes.what = UPDATE_ITEM_VIEW_FAILED;
                        mHandler.sendMessage(mes);
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
