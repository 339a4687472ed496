/*
 * Shows one stored email at a time: its subject, body, sender and receiver chips, attachments and
 * time. It also lets the user page through the box, delete, mark read or unread, fetch the full
 * body, and start a reply, forward, resend or edit. onCreate finds the views, wires the listeners
 * and reads the intent extras. Without a "mail" extra, a worker thread loads the box's id list and
 * posts the chosen email to mHandler as HANDLER_INIT; otherwise the email named by "msgId" is
 * shown at once and paging is hidden. display renders the current email again after paging,
 * deletion, a refresh message or a contact change, and the fields email, index and msgIdList are
 * shared by all of these paths.
 */
package com.ralrovik.ums.onebox.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.ui.ContactInfoProfileActivity;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.BaseMessage;
import com.ralrovik.ums.onebox.model.Email;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.onebox.model.ReceiverInfo;
import com.ralrovik.ums.onebox.view.EmailDrawable;
import com.ralrovik.ums.onebox.view.MutiButtonView;
import com.ralrovik.ums.utils.CalendarUtil;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmailDetailActivity extends BaseActivity implements
        ActionHandlerListener {

    /**
     * Message codes handled by mHandler. HANDLER_REFRESH carries an email id whose content has
     * been stored anew, HANDLER_TIME_OUT carries an email id whose fetch is given up, and
     * HANDLER_INIT carries the Email loaded by the worker thread in initData.
     */
    public static final int HANDLER_REFRESH = 1;
    public static final int HANDLER_TIME_OUT = 2;
    public static final int HANDLER_INIT = 3;

    private final static String TAG = "EmailDetailActivity";

    private TextView messageTitle_txt, messageTxt_txt, messageTime_txt,
            title_txt;
    private LinearLayout imgViewLinearLayout;
    private ImageView previousBtn, nextBtn, onebox_show_email_from_spliteline,
            onebox_show_email_copy_spliteline;
    private Button mBtnBack, mBtGetContent;
    protected MutiButtonView mViewSend;
    private MutiButtonView mViewTo, mViewCC;
    private RelativeLayout onebox_show_email_from_name,
            onebox_show_email_copy_send;
    /**
     * Ids of the emails in the current box, in list order. It stays null on the notification path
     * and until the worker thread in initData fills it, which is why the paging listeners and the
     * title counter check for null first.
     */
    protected List<String> msgIdList;
    protected OneboxController controller = OneboxController.getInstance();
    /**
     * The email now on screen. Paging, deletion and HANDLER_REFRESH replace it, and the menu,
     * mark-read and get-content handlers read it.
     */
    protected Email email;
    /**
     * Position of email within msgIdList, taken from the "Index" extra. The paging listeners and
     * the delete branch of userHandle keep it within 0..size-1.
     */
    protected int index;
    /**
     * Box type parsed from the "boxType" extra, left at 0 when that extra is absent. A value of 1
     * puts the from address in the first receiver row, and 6 switches the options menu to resend,
     * edit and save.
     */
    private int mBoxType;
    private String mEmailName;
    private WebView showWebView;
    /**
     * this flag means whether the activity opened is from mainframe notify.
     */
    private boolean isMainNotify;
    private LinearLayout rightLayout;
    /**
     * One params object shared by every attachment button display creates: content-sized, with 5
     * pixels of margin above and below.
     */
    private LayoutParams lp;

    private CalendarUtil cal;

    protected ProgressDialog pDialog;
    private LayoutInflater mLayoutInflater;

    public static final String INTENT_KEY_FROM = "from";
    public static final int INTENT_ALL_BOX = 1;
    public static final int INTENT_SEND_MAIL = 2;
    public static final int INTENT_DRAFT = 3;

    /**
     * Tags understood by userHandle, also passed through the confirm dialog built by dialog().
     */
    private static final int SET_READ_UNREAD_TAG = 0;
    private static final int DELETE_MSG_TAG = 1;

    private TextView mTvMarkRead, mTvShow;

    private LinearLayout mLayoutGetContent;

    private ProgressBar mPbGetContent, mPbInit;

    // 添加时所选择的类型
    private int mType;

    /**
     * Dialog id passed to showDialog by the delete menu item and matched in onCreateDialog.
     */
    private final int DELETE_MESSAGE = 2;

    // Latest contact lookup started for each receiver view.
    private final HashMap<MutiButtonView, Object> mMatchTokens = new HashMap<MutiButtonView, Object>();

    /**
     * init view and listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order
        // cannot be swapped.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onebox_show_email);

        mLayoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Measures how long view setup and data loading take, and logs the result below.
        long start = System.currentTimeMillis();
        // init must run first because addListener and initData both use the views it looks up. On
        // the notification path, initData calls display synchronously, so every view must already
        // be found.
        init();
        addListener();
        initData();
        long end = System.currentTimeMillis();
        LogUtil.e(TAG, "onCreate:time:" + (end - start));
        // Registering the handler under this key lets controller code post HANDLER_REFRESH
        // messages to this screen; onDestroy removes it only while it is still this instance's
        // handler.
        controller.getHandlerMap().put(OneboxController.EMAIL_DETAIL_KEY,
                mHandler);
    }

    /**
     * Looks up every view the screen uses and wires the title-bar buttons. It must run before any
     * other setup step.
     */
    private void init() {
        imgViewLinearLayout = (LinearLayout) findViewById(R.id.onebox_show_email_show_img);
        title_txt = (TextView) findViewById(R.id.title_txt);
        mViewCC = (MutiButtonView) findViewById(R.id.email_copy_send_txt);
        previousBtn = (ImageView) findViewById(R.id.onebox_up_btn);
        nextBtn = (ImageView) findViewById(R.id.onebox_down_btn);
        mBtnBack = (Button) findViewById(R.id.title_left_btn);
        rightLayout = (LinearLayout) findViewById(R.id.onebox_up_down_btn_layout);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.setOnClickListener(new LeftBtnListener());
        // The down button gets PreviousBtnListener, which moves toward the end of msgIdList, and
        // the up button gets NextBtnListener, which moves toward the start.
        nextBtn.setOnClickListener(new PreviousBtnListener());
        previousBtn.setOnClickListener(new NextBtnListener());

        mViewTo = (MutiButtonView) findViewById(R.id.email_receivedBy_btn);
        mViewSend = (MutiButtonView) findViewById(R.id.sender_btn);

        messageTxt_txt = (TextView) findViewById(R.id.onebox_show_email_show_txt);
        messageTime_txt = (TextView) findViewById(R.id.onebox_attachment_date_txt);
        messageTitle_txt = (TextView) findViewById(R.id.onebox_show_email_biaoti_txt);

        onebox_show_email_copy_send = (RelativeLayout) findViewById(R.id.onebox_show_email_copy_send);
        onebox_show_email_copy_spliteline = (ImageView) findViewById(R.id.onebox_edit_email_copy_send_spliteline);
        onebox_show_email_from_name = (RelativeLayout) findViewById(R.id.onebox_show_email_from_name);
        onebox_show_email_from_spliteline = (ImageView) findViewById(R.id.onebox_show_email_from_spliteline);

        View emailCenterView = findViewById(R.id.onebox_show_email_center);
        // The centre area's background is drawn by EmailDrawable from a top image and a white body
        // image.
        emailCenterView.setBackgroundDrawable(new EmailDrawable(this,
                R.drawable.email_viewlistbg_top, R.drawable.email_bg_white));

        showWebView = (WebView) this
                .findViewById(R.id.onebox_email_show_web_view);
        // email bodies are untrusted content, so scripts in them are not run
        showWebView.getSettings().setJavaScriptEnabled(false);
        cal = new CalendarUtil(this);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 5, 0, 5);

        mTvShow = (TextView) findViewById(R.id.email_show_detail);
        mTvMarkRead = (TextView) findViewById(R.id.email_mark);

        mLayoutGetContent = (LinearLayout) findViewById(R.id.email_layout_get_content);
        mBtGetContent = (Button) findViewById(R.id.email_bt_get_content);
        mPbGetContent = (ProgressBar) findViewById(R.id.email_pb);

        mPbInit = (ProgressBar) findViewById(R.id.email_detail_pb);
    }

    /**
     * Reads the extras that say which email to show and how it was opened. With no extras it logs
     * and returns, leaving the screen empty and email null.
     */
    private void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            LogUtil.e(TAG, "initData:bundle is null.");
            return;
        }

        /**
         * if the boxType is not mail notify, we should init the email list.
         */
        this.index = bundle.getInt("Index");
        String boxType = bundle.getString("boxType");
        if (boxType != null) {
            // The box type arrives as a string; a non-numeric value makes Integer.valueOf throw
            // NumberFormatException here.
            mBoxType = Integer.valueOf(boxType);
        }
        mEmailName = bundle.getString("emailName");

        // check from where to open this activity.
        if (StringUtil.isNullOrEmpty(bundle.getString("mail"))) {
            /**
             * from all box
             */
            isMainNotify = false;
            // The progress bar stays visible until mHandler receives HANDLER_INIT and hides it.
            mPbInit.setVisibility(View.VISIBLE);
            // The id list and the email are both read off the UI thread, and the result is handed
            // back through mHandler so display runs on the UI thread.
            Thread thread = new Thread(TAG) {
                @Override
                public void run() {
                    msgIdList = controller
                            .getEmailDao()
                            .queryEmailIdListByBoxTypeAndEmailName(mBoxType,
                                    mEmailName, null);
                    // A missing list or an out-of-range index closes the screen. For example,
                    // index 3 with three ids fails, because the valid range is 0 to 2.
                    if (msgIdList == null || index < 0
                            || index >= msgIdList.size()) {
                        finish();
                        LogUtil.e(TAG, "Index:" + index + ":msgIdList"
                                + msgIdList + ":boxType:" + mBoxType
                                + ":emailName:" + mEmailName);
                        return;
                    }
                    String msgId = msgIdList.get(index);
                    Email emailvalue = controller.getEmailDao()
                            .queryEmailObjById(msgId);
                    LogUtil.i(TAG, "Index:" + index + ":MsgId:" + msgId);
                    // Obtained from mHandler, so the message is handled on the UI thread, where
                    // touching views is allowed.
                    Message msg = mHandler.obtainMessage();
                    msg.obj = emailvalue;
                    msg.what = HANDLER_INIT;
                    mHandler.sendMessage(msg);
                }
            };
            thread.start();
        } else {
            /**
             * from notification bar
             */

            isMainNotify = true;
            // Opened from the notification bar: only this one email is shown, and msgIdList stays
            // null.
            String msgId = bundle.getString("msgId");
            // read email and progress biz.
            progressMailNotifyOrFax(msgId);
        }

        // The mark-read label is hidden in both branches. Boxes other than type 1 also relabel the
        // two header texts with the from strings.
        if (mBoxType == 1) {
            mTvMarkRead.setVisibility(View.GONE);
        } else {
            mTvMarkRead.setVisibility(View.GONE);
            TextView title = (TextView) findViewById(R.id.onebox_show_email_txt);
            title.setText(R.string.onebox_edit_msg_from);

            title = (TextView) findViewById(R.id.onebox_show_email_txt2);
            title.setText(R.string.email_from);
        }
    }

    /**
     * Runs on the UI thread. HANDLER_INIT is always acted on; refresh and timeout messages are
     * acted on only once an email is shown and only when they name it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "[handleMessage]:" + msg.what);
            // HANDLER_INIT finishes the initial load. A null or non-Email result closes the screen
            // instead of showing it.
            if (msg.what == HANDLER_INIT) {
                Object o = msg.obj;
                mPbInit.setVisibility(View.GONE);
                if (o == null || !(o instanceof Email)) {
                    EmailDetailActivity.this.finish();
                    LogUtil.e(TAG, "handleMessage:init failed.");
                    return;
                }

                email = (Email) o;
                display(email);
                return;
            }

            // Refresh and timeout messages are ignored before the first email is shown or when
            // they carry no id.
            if (email == null || msg.obj == null) {
                return;
            }

            String currentMsgId = email.getEmailId();
            LogUtil.i(TAG, "[handleMessage]:current msgId:" + currentMsgId);
            if (msg.what == HANDLER_REFRESH) {
                String msgId = (String) msg.obj;
                if (msgId == null) {
                    LogUtil.e(TAG, "msgId is null.");
                    return;
                }
                LogUtil.i(TAG, "[handleMessage]:new msgId:" + msgId);
                // Only a refresh for the email on screen is applied, so a fetch that completes
                // after the user paged away changes nothing.
                if (msgId != null && msgId.equals(currentMsgId)) {
                    // Cancels the pending timeout so its failure toast is not shown after content
                    // arrived, then reloads the email from the database and displays it again.
                    mHandler.removeMessages(HANDLER_TIME_OUT);
                    mLayoutGetContent.setVisibility(View.GONE);
                    mBtGetContent.setVisibility(View.VISIBLE);
                    mPbGetContent.setVisibility(View.GONE);
                    email = controller.getEmailDao().queryEmailObjById(
                            msgId);
                    display(email);
                }
            } else if (msg.what == HANDLER_TIME_OUT) {
                String msgId = (String) msg.obj;
                // The get-content button comes back only for the email on screen, but the failure
                // toast is shown whatever id the timeout carries.
                if (msgId != null && msgId.equals(currentMsgId)) {
                    mLayoutGetContent.setVisibility(View.VISIBLE);
                    mBtGetContent.setVisibility(View.VISIBLE);
                    mPbGetContent.setVisibility(View.GONE);
                }
                Toast.makeText(EmailDetailActivity.this,
                        R.string.email_get_content_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        }

    };

    /**
     * Back button: closes this screen with no other cleanup than onDestroy.
     */
    class LeftBtnListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            EmailDetailActivity.this.finish();
        }
    }

    /**
     * Moves index one step toward the end of msgIdList. At the last entry only a toast is shown,
     * and nothing happens while msgIdList is still null.
     */
    class PreviousBtnListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (msgIdList == null) {
                return;
            }
            int size = msgIdList.size();
            if (index == size - 1) {
                Toast.makeText(EmailDetailActivity.this,
                        getString(R.string.onebox_messagedetail_last),
                        Toast.LENGTH_SHORT).show();
            } else {
                index++;
                email = controller.getEmailDao().queryEmailObjById(
                        msgIdList.get(index));

                display(email);
            }
        }
    }

    /**
     * Moves index one step toward the start of msgIdList. At index 0 only a toast is shown, and
     * nothing happens while msgIdList is null.
     */
    class NextBtnListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (msgIdList == null) {
                return;
            }
            if (index == 0) {
                Toast.makeText(EmailDetailActivity.this,
                        getString(R.string.onebox_messagedetail_first),
                        Toast.LENGTH_SHORT).show();
            } else {
                index--;
                email = controller.getEmailDao().queryEmailObjById(
                        msgIdList.get(index));
                display(email);
            }
        }
    }

    /**
     * Notification path: loads the email by id and, when found, shows it with the sender in the
     * title instead of a position counter. The paging buttons are hidden either way, and a missing
     * email leaves the screen empty.
     */
    private void progressMailNotifyOrFax(String msgId) {
        email = controller.getEmailDao().queryEmailObjById(msgId);
        if (email != null) {
            display(email);
            title_txt.setText(email.getFrom());
        }
        rightLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * 设置详情的显示状态
     * 
     * @param isCheck
     */
    private void setShowDetails(boolean isCheck) {
        // Collapsed hides the cc and receiver rows with their divider lines. Expanded shows each
        // row only when its chip view holds at least one entry, so an email without cc keeps that
        // row hidden.
        if (!isCheck) {
            mTvShow.setText(R.string.email_show_details);
            onebox_show_email_copy_send.setVisibility(View.GONE);
            onebox_show_email_copy_spliteline.setVisibility(View.GONE);
            onebox_show_email_from_name.setVisibility(View.GONE);
            onebox_show_email_from_spliteline.setVisibility(View.GONE);
        } else {
            mTvShow.setText(R.string.email_hide_details);
            if (mViewCC.getEmailInfo().size() > 0) {
                onebox_show_email_copy_send.setVisibility(View.VISIBLE);
                onebox_show_email_copy_spliteline.setVisibility(View.VISIBLE);
            }
            if (mViewTo.getEmailInfo().size() > 0) {
                onebox_show_email_from_name.setVisibility(View.VISIBLE);
                onebox_show_email_from_spliteline.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One shared listener serves all three chip views; it decides what to open from the tag of the
     * view that was clicked.
     */
    private void addListener() {
        mViewSend.setOnClickListener(mEmailListener);
        mViewCC.setOnClickListener(mEmailListener);
        mViewTo.setOnClickListener(mEmailListener);

        mTvShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current state is read back from the label. While it shows the "show details"
                // text the rows are collapsed, so a click expands them; any other text collapses
                // them.
                String str = mTvShow.getText().toString();
                String strShow = getString(R.string.email_show_details);
                setShowDetails(strShow.equals(str) ? true : false);
            }
        });

        mTvMarkRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (email == null) {
                    return;
                }
                // Marking is offered only for box types 1 and 3; clicks for other boxes are
                // ignored.
                if (email.getBoxType() == 1
                        || email.getBoxType() == 3) {
                    userHandle(SET_READ_UNREAD_TAG);
                }
            }
        });

        mBtGetContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is swapped for a spinner until a matching HANDLER_REFRESH or
                // HANDLER_TIME_OUT arrives.
                mBtGetContent.setVisibility(View.GONE);
                mPbGetContent.setVisibility(View.VISIBLE);
                controller
                        .getOneboxRequestAction()
                        .getFullEmail(EmailDetailActivity.this,
                                email.getEmailId());
                Message msg = new Message();
                msg.obj = email.getEmailId();
                msg.what = HANDLER_TIME_OUT;
                // The delay is 4 * 6 * 10 * 1000 = 240000 ms, four minutes. The message carries
                // the email id so the handler can tell whether it still concerns the email on
                // screen.
                mHandler.sendMessageDelayed(msg, 4 * 6 * 10 * 1000);
            }
        });
    }

    /**
     * Fills every part of the screen from one email and resets the get-content controls. A null
     * email only clears the attachment buttons.
     */
    protected void display(final Email emailValue) {

        // Earlier attachment buttons are cleared first, because each call adds a fresh button per
        // attachment.
        imgViewLinearLayout.removeAllViews();
        if (emailValue != null) {
            mBtGetContent.setVisibility(View.VISIBLE);
            mPbGetContent.setVisibility(View.GONE);
            LogUtil.e(TAG,
                    "dowloadFlag:" + emailValue.getDownloadFlag() + "");
            // A download flag of 1 shows the get-content bar, so the user can ask for the full
            // body.
            if (emailValue.getDownloadFlag() == 1) {
                mLayoutGetContent.setVisibility(View.VISIBLE);
            } else {
                mLayoutGetContent.setVisibility(View.GONE);
            }

            messageTxt_txt.setVisibility(View.VISIBLE);
            // Status 200 replaces the body with an underlined notice. Clicking it shows a progress
            // dialog and requests the email by id from the server.
            if(emailValue.getStatus() == 200){
                String txt = this.getResources().getString(R.string.email_more_than_100k);
                messageTxt_txt.setText(Html.fromHtml("<u>"+txt+"</u>"));
                messageTxt_txt.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        showProDialog(R.string.refresh_info_to_server);    
                        controller.getOneboxRequestAction().getEmailByMsgId(EmailDetailActivity.this, emailValue.getEmailId());
                    }
                });
            }else{
                String showTxt = "";
                // When the than-2kb flag is 1, the body is read from the file at txtPath.
                // Otherwise, text types 1 and 2 use the HTML text and any other type uses the
                // plain text.
                if(emailValue.getThan2kb() == 1){
                    showTxt = FileUtil.fileToStr(emailValue.getTxtPath());
                }else{
                    if (emailValue.getTxtType() == 1
                            || emailValue.getTxtType() == 2) {
                        showTxt = emailValue.getHtmlTxt();
                    } else {
                        showTxt = emailValue.getTxt();
                    }
                }
                // Type 0 goes into the TextView. Types 1 and 2 go into the WebView with a
                // transparent background, loaded as UTF-8 HTML with no base URL.
                if (emailValue.getTxtType() == 0) {
                    messageTxt_txt.setVisibility(View.VISIBLE);
                    showWebView.setVisibility(View.GONE);
                    messageTxt_txt.setText(showTxt);
                } else if (emailValue.getTxtType() == 1
                        || emailValue.getTxtType() == 2) {
                    messageTxt_txt.setVisibility(View.GONE);
                    showWebView.setVisibility(View.VISIBLE);
                    showWebView.setBackgroundColor(0);
                    showWebView.setBackgroundDrawable(null);
                    showWebView.getSettings().setDefaultTextEncodingName("UTF-8");
                    showWebView.loadDataWithBaseURL(null, showTxt, "text/html",
                            "UTF-8", null);
                }
            }
            messageTitle_txt.setText(emailValue.getTheme());

            LogUtil.v(TAG, "[display]:from:" + emailValue.getFrom() + ":to:"
                        + emailValue.getTo());
            // In box type 1 the from address fills the first row and the to address the second;
            // other boxes swap them. freshButton repeats this same mapping when one row is
            // refreshed.
            if (mBoxType == 1) {
                matchEmail(emailValue.getFrom(), mViewSend, R.string.email_type_from);
                matchEmail(emailValue.getTo(), mViewTo, R.string.email_type_to);
            } else {
                matchEmail(emailValue.getTo(), mViewSend, R.string.email_type_to);
                matchEmail(emailValue.getFrom(), mViewTo, R.string.email_type_from);
            }
            
            String ccEmail = emailValue.getCc();
            String bccEmail = emailValue.getBcc();

            // 根据cc和bcc判断要显示cc/bcc该怎么显示
            LogUtil.v(TAG, "[display]:cc:" + ccEmail
                    + ":bcc:" + bccEmail);
            // Example: cc A and bcc B become A><B. Empty cc with bcc B becomes B, and cc A with
            // empty bcc stays A.
            if (!StringUtil.isNullOrEmpty(ccEmail)
                    && !StringUtil.isNullOrEmpty(bccEmail)) {
                // 两个都不为空的情况下，格式为 cc><bcc
                ccEmail += ("><" + bccEmail);
            } else if (StringUtil.isNullOrEmpty(ccEmail)
                    && !StringUtil.isNullOrEmpty(bccEmail)) {
                // 当cc为空，bcc不为空的情况下，显示bcc
                ccEmail = bccEmail;
            }

            matchEmail(ccEmail, mViewCC, R.string.email_cc);

            String imgpath = emailValue.getAttaPath();
            if (!StringUtil.isNullOrEmpty(imgpath)) {
                // The attachment paths are joined by semicolons, one file path each. For example,
                // "d/a.pdf;d/b.jpg" yields two buttons labelled a.pdf and b.jpg.
                final String[] imgPathAry = imgpath.split(";");
                imgViewLinearLayout.setVisibility(View.VISIBLE);
                try {
                    for (int i = 0; i < imgPathAry.length; i++) {
                        String str = imgPathAry[i];
                        // Final so each button's click listener keeps its own file.
                        final File file = new File(str);

                        Button btn = new Button(this);

                        btn.setLayoutParams(lp);
                        btn.setBackgroundResource(R.drawable.onebox_email_attr_btn_bg);
                        imgViewLinearLayout.addView(btn);
                        btn.setText(file.getName());

                        btn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                showNewDialog(file).show();
                            }
                        });
                    }
                    imgViewLinearLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                imgViewLinearLayout.setVisibility(View.GONE);
            }
            // The counter is one-based. Index 0 among five ids shows "1/5"; without a list, the
            // title keeps what it had.
            if (msgIdList != null && !msgIdList.isEmpty()) {
                title_txt.setText((index + 1) + "/" + msgIdList.size());
            }
            // Box type 4 shows its timing field, others the server time, both converted from UTC;
            // the server time falls back to the local time when that parses to 0.
            if (emailValue.getBoxType() == 4) {
                long endTiming = getTime(emailValue.getTiming());
                messageTime_txt.setText(cal.timeFormat(endTiming));
            } else {
                long endT = getTime(emailValue.getServerTime());
                if (endT == 0) {
                    LogUtil.w(TAG,
                            "display():failed,server time:"
                                    + emailValue.getServerTime());
                    endT = getTime(emailValue.getLocalTime());
                }
                messageTime_txt.setText(cal.timeTransformShowTime(endT));
            }
            // In box types 1 and 3, an unread email that came from the server is marked read just
            // by being shown, through userHandle. Otherwise the label offers to mark it unread.
            if (emailValue.getBoxType() == 1
                    || emailValue.getBoxType() == 3) {
                if (emailValue.getReadFlag() == 0
                        && emailValue.getIsServerEmail() == 1) {
                    userHandle(SET_READ_UNREAD_TAG);
                } else {
                    mTvMarkRead.setText(R.string.email_mark_unread);
                }
            }
            // 默认隐藏
            setShowDetails(false);
        }
    }

    /**
     * Converts a UTC time string to local time with TimeZoneUtil, then parses it with
     * CalendarUtil. display treats a result of 0 as a failed parse.
     */
    private long getTime(String time) {
        String localTime = TimeZoneUtil.utcToLocalTime(time);
        return cal.parseStrToLong(localTime);
    }

    /**
     * Contact lookup runs on its own thread per call, and setData happens back on the UI thread.
     * Only the result of the latest lookup started for a view is applied to it.
     */
    private void matchEmail(final String emailValue, final MutiButtonView v,final int type) {
        // The map is given a new token, and the UI-thread callback compares tokens by identity, so
        // any earlier lookup still running for the same view finds a different object and is
        // dropped.
        final Object token = new Object();
        mMatchTokens.put(v, token);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // The address string is resolved against the contact database with the application
                // context from RalroVikDroid, not this activity, and the type value is passed
                // through unchanged.
                final ArrayList<ReceiverInfo> emailInfoList = ContactDbHelper.getInstance(RalroVikDroid.getContext())
                        .getReceiverInfoList(emailValue,type);
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (mMatchTokens.get(v) == token) {
                            v.setData(emailInfoList);
                        }
                    }
                });
            }
        }).start();
        
    }
    /**
     * 
     * show progress dialog.
     * */
    protected void showProDialog(int resId) {
        // A single ProgressDialog is reused. If it is already showing, it is dismissed and shown
        // again with the new message; the back key can cancel it.
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
        }
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getText(resId));
        pDialog.setCancelable(true);
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog.show();
    }

    /**
     * Safe to call when no dialog was ever created or it is already hidden.
     */
    private void dismissProDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * The item order fixes the meaning of which: 0 opens the file, 1 saves a copy and 2 only
     * closes the dialog.
     */
    private Dialog showNewDialog(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sns_new);

        builder.setItems(new String[] {
                getResources().getString(R.string.onebox_open_file),
                getResources().getString(R.string.onebox_save_file),
                getResources().getString(R.string.onebox_cancel_file) },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        // 打开文件
                            case 0:
                                openFile(file);
                                dialog.dismiss();
                                break;
                            // 保存到本地
                            case 1:
                                saveFileToLocal(file);
                                dialog.dismiss();
                                break;
                            // 返回
                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
        return builder.create();
    }

    /**
     * 打开文件 步骤： 1.取到相应文件的type 2.使用相应的软件打开
     * 
     * @param f
     */
    private void openFile(File f) {
        // Asks another app to show the file through ACTION_VIEW with a file Uri and a type guessed
        // from the extension. startActivity throws ActivityNotFoundException when no app accepts
        // it.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        String type = getMIMEType(f);
        intent.setDataAndType(Uri.fromFile(f), type);
        startActivity(intent);
    }

    /**
     * 根据后缀名得到文件的type
     * 
     * @param f
     * @return
     */
    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
                .toLowerCase();

        /* 依扩展名的类型决定MimeType */
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (end.equals("txt")) {
            return "text/plain";
        } else {
            type = "*";
        }
        if (!end.equals("apk")) {
            type += "/*";
        }
        return type;
    }

    /**
     * Waits 10 ms, vibrates for 100 ms and does not repeat, because the repeat index is -1. A null
     * vibrator does nothing.
     */
    public void vibratorAlert(Vibrator m_vibrator) {
        if (m_vibrator != null) {
            long[] pattern = { 10, 100 };
            m_vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * Uses the external-storage paths when storage is mounted and the app-data paths otherwise,
     * creating the base folder and its file subfolder as needed. Returns true only when both exist
     * afterwards.
     */
    public boolean createAttachPathDir() {
        String ralrovikDirStr;
        String fileDirStr;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            LogUtil.i("log", "有SD卡");
            ralrovikDirStr = "sdcard/ralrovik";
            fileDirStr = "sdcard/ralrovik/file";
        } else {
            LogUtil.i("log", "没有SD卡");
            ralrovikDirStr = "data/data/com.ralrovik.ums";
            fileDirStr = "data/data/com.ralrovik.ums/file";
        }
        File ralrovikDir = new File(ralrovikDirStr);
        File fileDir = new File(fileDirStr);
        boolean rtn1 = ralrovikDir.exists();
        boolean rtn2 = fileDir.exists();
        if (!rtn1) {
            rtn1 = ralrovikDir.mkdirs();
        }
        if (!rtn2) {
            rtn2 = fileDir.mkdirs();
        }
        if (rtn1 && rtn2) {
            return true;
        }
        return false;
    }

    /**
     * Copies an attachment into a save folder under the same file name; FileOutputStream replaces
     * any file already there. Nothing is copied unless createAttachPathDir succeeds and the save
     * folder exists or can be made.
     */
    private void saveFileToLocal(final File file) {
        /** 存储文件的目录 **/
        String saveFilePath;
        if (createAttachPathDir()) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                saveFilePath = "sdcard/ralrovik/save";
            } else {
                saveFilePath = "data/data/com.ralrovik.ums/save";
            }
            File saveDir = new File(saveFilePath);
            boolean saveDirRtn = saveDir.exists();

            if (!saveDirRtn) {
                // mkdir creates only the last level; the base folder above it was ensured by
                // createAttachPathDir.
                saveDirRtn = saveDir.mkdir();
            }
            if (saveDirRtn) {
                BufferedInputStream bis = null;
                InputStream in = null;
                FileOutputStream fos = null;
                BufferedOutputStream bos = null;
                try {
                    in = new FileInputStream(file);
                    bis = new BufferedInputStream(in);
                    File fileTemp = new File(saveFilePath + "/"
                            + file.getName());
                    fos = new FileOutputStream(fileTemp);
                    bos = new BufferedOutputStream(fos);
                    // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                    // file. An IOException is only printed, so the success toast is not shown.
                    byte[] buf = new byte[1024];
                    int size;
                    while ((size = bis.read(buf)) != -1) {
                        fos.write(buf, 0, size);
                    }
                    if (fileTemp != null) {
                        Toast.makeText(this, R.string.save_to_local_success,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Each stream is closed in its own try, so a failing close does not stop the
                    // others from being closed.
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a bitmap in a full-screen popup centred over the attachment area. The popup closes on
     * a touch outside it or on its delete button.
     */
    public void openPopuWindow(Bitmap bitmap) {
        View layout = mLayoutInflater.inflate(
                R.layout.onebox_edit_mms_img_layout_popu, null);
        ImageView imgBtn = (ImageView) layout
                .findViewById(R.id.onebox_edit_new_email_img_popu);
        Button delBtn = (Button) layout
                .findViewById(R.id.onebox_edit_new_email_del_btn_popu);

        imgBtn.setImageBitmap(bitmap);

        final PopupWindow openPopup = new PopupWindow(layout,
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        openPopup.setBackgroundDrawable(new BitmapDrawable());

        openPopup.setTouchable(true);

        openPopup.setFocusable(true);

        openPopup.setOutsideTouchable(true);
        openPopup.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {

                // Outside touches arrive as ACTION_OUTSIDE because the popup is outside-touchable.
                // They close it and are consumed, while all other events pass on.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    openPopup.dismiss();

                    return true;

                }

                return false;

            }

        });

        delBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPopup.dismiss();
            }
        });
        // update applies the touch and focus settings to the popup that is now showing.
        openPopup.showAtLocation(imgViewLinearLayout, Gravity.CENTER, 0, 0);
        openPopup.update();

    }

    public void setImage() {

    }

    /**
     * 
     * dismiss the progress dialog on destroy.
     * */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The progress dialog is dismissed so it does not stay attached to a destroyed activity.
        dismissProDialog();
        // The key is removed only while it still maps to this instance's handler, so the
        // registration of a newer detail screen survives.
        if (controller.getHandlerMap().get(OneboxController.EMAIL_DETAIL_KEY) == mHandler) {
            controller.getHandlerMap().remove(OneboxController.EMAIL_DETAIL_KEY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Failures are only logged. A get-content fetch that fails is still reported later by the
     * pending HANDLER_TIME_OUT message.
     */
    @Override
    public void actionFailure(
            final ActionHandlerListener.ActionTypes action,
            final ActionHandlerListener.ErrorTypes errorType,
            final String errorMsg) {
        LogUtil.i(TAG, "[actionFailure]Action:" + action + ":msg:"
                + errorMsg);
    }

    @Override
    public void actionSuccess(
            final ActionHandlerListener.ActionTypes action,
            final String msg) {
        LogUtil.i(TAG, "[actionSuccess]Action:" + action + ":msg:" + msg);
        // For GET_FULL_EMAIL, the pending timeout is replaced by one 2700000 ms (45 minutes) later
        // that carries msg. A HANDLER_REFRESH for the shown email cancels it sooner.
        switch (action) {
            case CHANGE_SKIN:
                setImage();
                break;
            case GET_FULL_EMAIL:
                mHandler.removeMessages(HANDLER_TIME_OUT);
                Message mes = new Message();
                mes.obj = msg;
                mes.what = HANDLER_TIME_OUT;
                mHandler.sendMessageDelayed(mes, 2700000L);
                break;
        }
    }

    /**
     * build a confirm dialog whose positive button runs userHandle with the
     * given tag.
     * */

    protected AlertDialog.Builder dialog(String title, String msg, final int tag) {

        // Returned as a builder, so onCreateDialog creates the dialog; the positive button runs
        // the action for the given tag.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(title);
        b.setMessage(msg);

        b.setPositiveButton(getString(R.string.comfirm),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        userHandle(tag);
                    }
                });
        // The negative button's listener does nothing; tapping an AlertDialog button closes the
        // dialog by itself.
        b.setNegativeButton(getString(R.string.cancel),
                new DialogInterfaceBuilder());
        return b;
    }

    /**
     * A do-nothing listener, so a cancel button needs no behaviour of its own.
     */
    static class DialogInterfaceBuilder implements
            DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * deal with user operation such as delete, mark read or unread.
     * */
    protected void userHandle(int tag) {
        // Runs a user action on the current email. Deletion moves to a neighbour or closes the
        // screen, and read state is toggled both on the server and in the database.
        switch (tag) {
            case DELETE_MSG_TAG:
                List<BaseMessage> list = new ArrayList<BaseMessage>();
                // The single email is handed to EmailListExpandActivity.delEmail along with its
                // box type.
                list.add(email);
                EmailListExpandActivity.delEmail(list, this, email.getBoxType());
                // The notification path has no list to move through, so the screen simply closes.
                if (isMainNotify) {
                    finish();
                    return;
                }

                // After removal, index points at the following email. Deleting the last of three
                // (index 2) leaves size 2, so index steps back to 1; deleting the only email
                // leaves size 0 and closes the screen.
                msgIdList.remove(index);
                int size = msgIdList.size();
                if (index == size && size > 0) {
                    // 如果当前序号为最后一个，则向前挪
                    index--;
                } else if (size == 0) {
                    // 当前邮箱已经没有邮件,直接关闭当前该页面
                    finish();
                    return;
                }
                String msgId = msgIdList.get(index);
                email = controller.getEmailDao().queryEmailObjById(
                        msgId);
                display(email);
                break;
            case SET_READ_UNREAD_TAG:
                // A read email becomes unread: the server is sent "0", the local flag and the
                // database are set to 0, and the label switches to "mark read". The other branch
                // does the reverse with "1".
                if (email.getReadFlag() == 1) {
                    mTvMarkRead.setText(R.string.email_mark_read);
                    List<String> idList = new ArrayList<String>();
                    idList.add(email.getEmailId());
                    controller.getOneboxRequestAction().setMsgStat(
                            EmailDetailActivity.this, idList, "0");
                    // 刷新数据库
                    email.setReadFlag(0);
                    controller.getEmailDao().setEmailToReadOrUnreadByMsgId(
                            email.getEmailId(), 0);

                    // The main frame's unread email count is recomputed after the database change
                    // above.
                    controller.updateMainFrameUnreadCount(MainFrameActivity.UnreadType.EMAIL_UNREAD);
                } else {
                    mTvMarkRead.setText(R.string.email_mark_unread);
                    List<String> idList = new ArrayList<String>();
                    idList.add(email.getEmailId());
                    controller.getOneboxRequestAction().setMsgStat(
                            EmailDetailActivity.this, idList, "1");
                    // 刷新数据库
                    email.setReadFlag(1);
                    controller.getEmailDao().setEmailToReadOrUnreadByMsgId(
                            email.getEmailId(), 1);

                    controller.updateMainFrameUnreadCount(MainFrameActivity.UnreadType.EMAIL_UNREAD);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DELETE_MESSAGE builds a dialog, a confirmation whose positive button runs
        // userHandle with DELETE_MSG_TAG; any other id returns null.
        Dialog dialog = null;
        switch (id) {
            case DELETE_MESSAGE:
                dialog = dialog(
                        getString(R.string.onebox_email_server_advanced_config_delete),
                        getString(R.string.message_detail_delete_message_msg),
                        DELETE_MSG_TAG).create();
                break;
            default:
                return null;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Box type 6 offers resend, edit and save; other boxes offer reply, reply all, forward and
        // new. Delete is added last with order 4, so in other boxes it sits between forward and
        // new.
        if (mBoxType == 6) {
            // 重发
            menu.add(0, 6, 1,
                    getString(R.string.onebox_show_mms_resend))
                    .setIcon(R.drawable.menu_bg_replay);
            // 编辑
            menu.add(0, 7, 2, getString(R.string.edit))
                    .setIcon(R.drawable.menu_bg_new);
            // 保存
            menu.add(0, 8, 3,
                    getString(R.string.save))
                    .setIcon(R.drawable.menu_bg_save);
        } else {
            // 回复
            menu.add(
                    0,
                    1,
                    1,
                    getString(R.string.sns_replay))
                    .setIcon(R.drawable.menu_bg_replay);
            // 全部回复
            menu.add(0, 2, 2,
                    getString(R.string.email_reply_all))
                    .setIcon(R.drawable.menu_bg_replayall);
            // 转发
            menu.add(0, 3, 3,
                    getString(R.string.onebox_show_mms_shift))
                    .setIcon(R.drawable.menu_bg_forward);
            // 新建
            menu.add(0, 5, 5, getString(R.string.onebox_show_mms_new))
                    .setIcon(R.drawable.menu_bg_new);
        }

        // 删除
        menu.add(0, 4, 4, getString(R.string.delete))
                .setIcon(R.drawable.menu_bg_delete);
        return true;
    }

    /**
     * Item ids match those added in onCreateOptionsMenu. Every action that opens the editor or
     * resends first requires at least one configured email account, and true is returned for every
     * item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 4:
                showDialog(DELETE_MESSAGE);
                break;
            case 1: {
                // Without a configured account, a toast explains why nothing is composed.
                List<EmailAccount> emailList = EmailConfigDbHelper.getInstance()
                        .queryAllEmail();
                if (emailList == null || emailList.isEmpty()) {
                    Toast.makeText(EmailDetailActivity.this,
                            R.string.send_email_by_fail_info,
                            Toast.LENGTH_LONG).show();
                    break;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The editor is told the mode and the id of the current email to reply to.
                bundle.putInt("newEmailType", NewEmailActivity.TYPE_REPLY);
                bundle.putString("emailId", email.getEmailId());
                intent.setClass(EmailDetailActivity.this,
                        NewEmailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case 2: {
                // 全部回复
                // 如果没有新建的邮箱，直接提示不可用
                List<EmailAccount> emailList = EmailConfigDbHelper.getInstance()
                        .queryAllEmail();
                if (emailList == null || emailList.isEmpty()) {
                    Toast.makeText(EmailDetailActivity.this,
                            R.string.send_email_by_fail_info,
                            Toast.LENGTH_LONG).show();
                    break;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("newEmailType", NewEmailActivity.TYPE_REPLY_ALL);
                bundle.putString("emailId", email.getEmailId());
                intent.setClass(EmailDetailActivity.this,
                        NewEmailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case 3: {
                // 如果没有新建的邮箱，直接提示不可用
                List<EmailAccount> emailList = EmailConfigDbHelper.getInstance()
                        .queryAllEmail();
                if (emailList == null || emailList.isEmpty()) {
                    Toast.makeText(EmailDetailActivity.this,
                            R.string.send_email_by_fail_info,
                            Toast.LENGTH_LONG).show();
                    break;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(EmailDetailActivity.this,
                        NewEmailActivity.class);
                // Forward mode with the current email's id, so the editor can take its content.
                bundle.putInt("newEmailType", NewEmailActivity.TYPE_FORWARD);
                bundle.putString("emailId", email.getEmailId());

                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case 5: {
                // 如果没有新建的邮箱，直接提示不可用
                List<EmailAccount> emailList = EmailConfigDbHelper.getInstance()
                        .queryAllEmail();
                if (emailList == null || emailList.isEmpty()) {
                    Toast.makeText(EmailDetailActivity.this,
                            R.string.send_email_by_fail_info,
                            Toast.LENGTH_LONG).show();
                    break;
                }

                Intent intent = new Intent(EmailDetailActivity.this,
                        NewEmailActivity.class);
                Bundle bundle = new Bundle();
                // A blank message is started with an empty "usr" extra and no source email.
                bundle.putString("usr", "");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case 6: {
                // 如果没有新建的邮箱，直接提示不可用
                List<EmailAccount> emailList = EmailConfigDbHelper.getInstance()
                        .queryAllEmail();
                if (emailList == null || emailList.isEmpty()) {
                    Toast.makeText(EmailDetailActivity.this,
                            R.string.send_email_by_fail_info,
                            Toast.LENGTH_LONG).show();
                } else {
                    // 重发
                    EmailListExpandActivity.reSend(email);
                }
                // 重发页面要关闭
                finish();
                break;
            }
            case 7: {
                // 如果没有新建的邮箱，直接提示不可用
                List<EmailAccount> emailList = EmailConfigDbHelper.getInstance()
                        .queryAllEmail();
                if (emailList == null || emailList.isEmpty()) {
                    Toast.makeText(EmailDetailActivity.this,
                            R.string.send_email_by_fail_info,
                            Toast.LENGTH_LONG).show();
                    break;
                }
                // 编辑
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(EmailDetailActivity.this,
                        NewEmailActivity.class);
                // Edit mode opens the current email in the editor, and this screen then closes.
                bundle.putInt("newEmailType", NewEmailActivity.TYPE_EDIT);
                bundle.putString("emailId", email.getEmailId());
                intent.putExtras(bundle);
                startActivity(intent);
                // 编辑新邮件页面要关闭
                finish();
                break;
            }
            case 8:
                // 保存草稿
                EmailListExpandActivity.saveDraft(email.getEmailId());
                // 保存完了 要关闭本页面
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An add-contact result carries the row type in "title", so only that row is matched
        // again. A return from request 1 without that result refreshes the row stored in mType,
        // which is then reset.
        if (resultCode == EmailAddContactActivity.RESULT_CODE && data != null) {
            int title = data.getIntExtra("title", 0);
            freshButton(title);
        } else if (requestCode == 1) {
            freshButton(mType);
            mType = 0;
        }
    }

    /**
     * A chip view tagged with a ReceiverInfo opens that contact's profile when the address already
     * belongs to a contact, or the add-contact screen otherwise. Both are started with request
     * code 1.
     */
    private View.OnClickListener mEmailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object != null && object instanceof ReceiverInfo) {
                long contactId;
                ReceiverInfo info = (ReceiverInfo) object;
                LogUtil.i(TAG, "info:"+info.getDisplayName() + ":" + info.getEmailName());
                contactId = info.getmContactId();
                Intent intent;
                // A positive contact id means an existing contact. Its row type is remembered in
                // mType, so onActivityResult can refresh that row after the profile closes.
                if (contactId > 0) {
                    // 打开联系人详情
                    intent = new Intent(EmailDetailActivity.this, ContactInfoProfileActivity.class);
                    intent.putExtra("peopleId", contactId);
                    mType = info.getmType();
                } else {
                    // 新建到联系人
                    intent = new Intent(EmailDetailActivity.this, EmailAddContactActivity.class);
                    intent.putExtra("display_name", info.getDisplayName());
                    intent.putExtra("email_addr", info.getEmailName());
                    intent.putExtra("title", info.getmType());
                }
                startActivityForResult(intent, 1);
            }
        }
    };

    /**
     * Runs matchEmail again for the single row whose type matches, using the same box-type mapping
     * as display. Here cc and bcc are joined with a comma, so cc A and bcc B give A,B.
     */
    private void freshButton(int type) {
        if (type == R.string.email_type_from) {
            if (mBoxType == 1) {
                matchEmail(email.getFrom(), mViewSend, R.string.email_type_from);
            } else {
                matchEmail(email.getFrom(), mViewTo, R.string.email_type_from);
            }
        } else if (type == R.string.email_cc) {
            String ccEmail = email.getCc();
            String bccEmail = email.getBcc();
            if (!StringUtil.isNullOrEmpty(bccEmail)) {
                if (StringUtil.isNullOrEmpty(ccEmail)) {
                    ccEmail = bccEmail;
                } else {
                    ccEmail += ("," + bccEmail);
                }
            }
            matchEmail(ccEmail, mViewCC, R.string.email_cc);
        } else if (type == R.string.email_type_to) {
            if (mBoxType == 1) {
                matchEmail(email.getTo(), mViewTo, R.string.email_type_to);
            } else {
                matchEmail(email.getTo(), mViewSend, R.string.email_type_to);
            }
        }
    }
}
