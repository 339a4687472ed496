/*
 * Shows one email account's mailbox folders with per-folder message counts, and opens the matching
 * list or compose screen when a row or button is tapped. Counts are read from the local email
 * store on a worker thread in refreshEmailLayout and then written to the badges on the UI thread.
 * That refresh runs on every resume, when a message with what 1 reaches the handler registered in
 * the controller's shared handler map, and when a timer fetch reports success. The refresh menu
 * item asks the controller's request action to fetch messages and pull mail for the configured
 * address IDs. A hidden view can copy the app database into private storage; the copies' paths are
 * kept in a list and deleted when the activity is destroyed, and both steps lock on the activity.
 */
package com.ralrovik.ums.onebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.mix.BaseMixActivity;
import com.ralrovik.ums.onebox.logic.OneboxConfigXML;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.logic.dao.impl.EmailDaoImpl;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own click listener for every folder row and title button, and passes itself to the
 * request-action calls in getServerData.
 */
public class MailBoxDetailActivity extends BaseMixActivity implements ActionHandlerListener, OnClickListener {

    private ImageView setEmailImage;
    private ImageView newMsgImage;
    private Button titleLeftButton;
    private Button rightBtn;
    private RelativeLayout oneboxInboxes;
    private RelativeLayout oneboxDraft;
    private RelativeLayout oneboxOutbox;
    private RelativeLayout oneboxSendMail;
    private RelativeLayout oneboxTrash;
    private TextView titleTextView;
    private TextView mTvInboxUnreadNum;
    private TextView mTvDraftNum;
    private TextView mTvSentNum;
    private TextView mTvOutBoxNum;
    private TextView mTvTrashNum;
    /**
     * Singleton that supplies the email DAO, the request action and the shared handler map used
     * below.
     */
    protected OneboxController controller = OneboxController.getInstance();
    private Handler mailBoxHandler;
    /**
     * Account address from the launching intent. It titles the screen, filters every count query
     * and is forwarded to each folder list; getStringExtra gives null when the extra is absent.
     */
    private String emailAccount;
    /**
     * True hides the bottom edit bar; false shows a back button in the title instead.
     */
    private boolean isFromMain = false;

    public static final String TAG = "MailBoxActivity";
    /**
     * Extra keys read by EmailListExpandActivity: the box type is one of the numeric codes chosen
     * in onClick, and the email name is the account address.
     */
    public static final String TAG_BOX_TYPE = "boxType";
    public static final String TAG_EMAIL_NAME = "emailName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, so these two calls
        // cannot swap places.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mailbox_detail_v);
        super.onCreate(savedInstanceState);

        // getExtras() must return a bundle here, so the launching intent has to carry at least one
        // extra; a missing isFromMain key reads as false.
        isFromMain = this.getIntent().getExtras().getBoolean("isFromMain");
        emailAccount = getIntent().getStringExtra(TAG_EMAIL_NAME);
        // initView reads isFromMain and emailAccount, so both are set first; setListener needs the
        // views that initView finds.
        initView();
        initHandler();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are reloaded whenever the screen comes back to the foreground, for example after
        // a folder list or the composer closes.
        initData();
    }

    private void initView() {
        oneboxInboxes = (RelativeLayout) findViewById(R.id.onebox_inboxes_layout);
        oneboxDraft = (RelativeLayout) findViewById(R.id.onebox_draft_layout);
        oneboxOutbox = (RelativeLayout) findViewById(R.id.onebox_outbox_layout);
        oneboxSendMail = (RelativeLayout) findViewById(R.id.onebox_sendmail_layout);
        oneboxTrash = (RelativeLayout) findViewById(R.id.onebox_trash_layout);

        mTvInboxUnreadNum = (TextView) findViewById(R.id.unread_inboxes_textview);
        mTvDraftNum = (TextView) findViewById(R.id.tv_email_draft_num);
        mTvSentNum = (TextView) findViewById(R.id.tv_email_sent_num);
        mTvTrashNum = (TextView) findViewById(R.id.tv_email_trash_num);
        mTvOutBoxNum = (TextView) findViewById(R.id.tv_outbox_num);

        titleTextView = (TextView) findViewById(R.id.title_txt);
        titleTextView.setText(emailAccount);

        // Launched from elsewhere: the back button is shown and tapping it finishes this screen
        // through onClick.
        if (!isFromMain) {
            titleLeftButton = (Button) findViewById(R.id.title_left_btn);
            titleLeftButton.setVisibility(View.VISIBLE);
            titleLeftButton.setOnClickListener(this);
        } else {
            findViewById(R.id.onebox_edit_msg_bottom).setVisibility(View.GONE);
        }

        // The right title button is reused as a compose button: it gets the new-button background
        // and empty text.
        rightBtn = (Button) findViewById(R.id.title_right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.common_new_btn_selector);
        rightBtn.setText("");
        rightBtn.setOnClickListener(this);

        newMsgImage = (ImageView) findViewById(R.id.onebox_new_msg_img_btn);
        setEmailImage = (ImageView) findViewById(R.id.onebox_settin_msg_img_btn);

        // Hidden debug view: copies the local database for matching accounts
        View v = findViewById(R.id.email_db_view);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy starts only when the signed-in account contains the given substring;
                // otherwise the tap does nothing.
                String account = AASManager.getInstence().getUserInfo().getUserAccount();
                if (account != null && account.contains("065")) {
                    transDb();
                }
            }
        });
    }

    private void initHandler() {
        // Built with no looper argument, so it binds to the looper of the thread running onCreate,
        // the main thread, and messages are handled on the UI thread.
        mailBoxHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        initData();
                        break;
                    default:
                        break;
                }

                // Returning false lets the Handler also run its own handleMessage, which a plain
                // Handler leaves empty.
                return false;
            }
        });
        // Other code holding the controller can post what 1 to this handler to refresh the counts;
        // onDestroy removes the entry.
        controller.getHandlerMap().put(OneboxController.MAIL_BOX_PAGE_HANDLER_KEY, mailBoxHandler);

    }

    private void initData() {
        refreshEmailLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is caught: it returns false without calling the superclass,
        // while repeats and all other keys take the normal path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setListener() {
        oneboxInboxes.setOnClickListener(this);

        oneboxDraft.setOnClickListener(this);

        oneboxOutbox.setOnClickListener(this);

        oneboxSendMail.setOnClickListener(this);

        oneboxTrash.setOnClickListener(this);

        newMsgImage.setOnClickListener(this);

        setEmailImage.setOnClickListener(this);
    }

    private void refreshEmailLayout() {
        // Each call starts a new thread, so refreshes can overlap; all of them write the same five
        // badges, and the last to post wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EmailDaoImpl dao = controller.getEmailDao();
                long time = System.currentTimeMillis();

                // box types: 1 inbox, 2 sent, 3 trash, 5 draft, 6 outbox
                HashMap<Integer, Integer> map = dao.queryBoxNum(emailAccount);
                final int inboxUnreadCount = dao.queryUnreadCountByBoxTypeAndEmailName(1, emailAccount);
                // The map must hold keys 6, 5, 2 and 3, since each value is unboxed straight into
                // an int.
                final int mOutboxCount = map.get(6);
                final int draftCount = map.get(5);
                final int sentCount = map.get(2);
                final int trashCount = map.get(3);

                long time1 = System.currentTimeMillis();
                LogUtil.v(TAG, "[refreshEmailLayout]:quer db time:" + (time1 - time));

                // Views may only be touched on the UI thread, so the counts are handed over
                // through final locals.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBoxNum(mTvInboxUnreadNum, inboxUnreadCount);
                        setBoxNum(mTvDraftNum, draftCount);
                        setBoxNum(mTvOutBoxNum, mOutboxCount);
                        setBoxNum(mTvSentNum, sentCount);
                        setBoxNum(mTvTrashNum, trashCount);
                    }
                });

            }
        }).start();
    }

    /**
     * Zero hides the badge with INVISIBLE, which keeps its layout space. Any other count is shown
     * capped at 99: 150 shows as 99 and 42 as 42.
     */
    private void setBoxNum(TextView tvBox, int count) {
        if (count == 0) {
            tvBox.setVisibility(View.INVISIBLE);
        } else {
            tvBox.setText(String.valueOf(count > 99 ? 99 : count));
            tvBox.setVisibility(View.VISIBLE);
            tvBox.invalidate();
        }
    }

    /**
     * Opens the inbox list for the given account; when its address is null or empty, the list
     * starts with no email name extra.
     */
    public void addInboxsListener(View view, final EmailAccount emailAccout) {
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MailBoxDetailActivity.this, EmailListExpandActivity.class);
                if (!StringUtil.isNullOrEmpty(emailAccout.getEmailAddress())) {
                    intent.putExtra(TAG_EMAIL_NAME, emailAccout.getEmailAddress());
                }
                intent.putExtra(TAG_BOX_TYPE, 1);
                startActivity(intent);
            }

        });

    }

    @Override
    protected void onDestroy() {
        // Unregisters the refresh handler so the shared map stops holding this destroyed screen.
        controller.getHandlerMap().remove(Integer.valueOf(OneboxController.MAIL_BOX_PAGE_HANDLER_KEY));
        // Deletes any database copies made by transDb; the call blocks until a copy in progress
        // releases the activity lock.
        delFile();
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        // Each folder row opens EmailListExpandActivity with this account and a box code: inbox 1,
        // sent 2, trash 3, draft 5, outbox 6.
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;

            case R.id.onebox_outbox_layout:
                intent = new Intent(MailBoxDetailActivity.this, EmailListExpandActivity.class);
                intent.putExtra(TAG_EMAIL_NAME, emailAccount);
                intent.putExtra(TAG_BOX_TYPE, 6);
                startActivity(intent);
                break;

            case R.id.title_right_btn:

                // Opens the composer with an empty usr value, the same as the new-message image
                // and the first menu item.
                intent = new Intent(this, NewEmailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("usr", "");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.onebox_inboxes_layout:
                intent = new Intent(MailBoxDetailActivity.this, EmailListExpandActivity.class);
                intent.putExtra(TAG_EMAIL_NAME, emailAccount);
                intent.putExtra(TAG_BOX_TYPE, 1);
                startActivity(intent);
                break;

            case R.id.onebox_draft_layout:
                intent = new Intent(MailBoxDetailActivity.this, EmailListExpandActivity.class);
                intent.putExtra(TAG_EMAIL_NAME, emailAccount);
                intent.putExtra(TAG_BOX_TYPE, 5);
                startActivity(intent);
                break;

            case R.id.onebox_sendmail_layout:
                intent = new Intent(MailBoxDetailActivity.this, EmailListExpandActivity.class);
                intent.putExtra(TAG_EMAIL_NAME, emailAccount);
                intent.putExtra(TAG_BOX_TYPE, 2);
                startActivity(intent);
                break;

            case R.id.onebox_trash_layout:
                intent = new Intent(MailBoxDetailActivity.this, EmailListExpandActivity.class);
                intent.putExtra(TAG_EMAIL_NAME, emailAccount);
                intent.putExtra(TAG_BOX_TYPE, 3);
                startActivity(intent);
                break;

            case R.id.onebox_new_msg_img_btn:

                intent = new Intent(this, NewEmailActivity.class);
                bundle = new Bundle();
                bundle.putString("usr", "");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void actionSuccess(ActionTypes action, String msg) {
        // Only a successful timer fetch refreshes the counts; other action types are ignored.
        switch (action) {
            case GET_UNI_MSG_EMAIL_BY_TIMER:
                refreshEmailLayout();
            break;

            default:
                break;
        }
    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item IDs Menu.FIRST and Menu.FIRST + 1 are the values matched in onOptionsItemSelected.
        menu.add(Menu.NONE, Menu.FIRST + 0, Menu.FIRST, getString(R.string.onebox_show_mms_new))
        .setIcon(R.drawable.menu_bg_new);
        menu.add(Menu.NONE, Menu.FIRST + 1, Menu.FIRST + 1, getString(R.string.sns_refresh));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        Bundle bundle;
        Intent intent;
        switch (item_id) {
            case Menu.FIRST + 0:
                intent = new Intent(this, NewEmailActivity.class);
                bundle = new Bundle();
                bundle.putString("usr", "");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case Menu.FIRST + 1:
                // A manual refresh; it reaches the badges through actionSuccess once the timer
                // fetch succeeds.
                getServerData();
                break;
            default:
                break;
        }
        return true;
    }

    private void getServerData() {
        List<String> emailIdList = EmailConfigDbHelper.getInstance().queryAllEmailAddressID();
        // The toast shows only for a non-null, empty list; a null list falls through to the fetch
        // branch.
        if (emailIdList != null && emailIdList.isEmpty()) {
            Toast.makeText(this, R.string.onebox_yout_not_add_email, Toast.LENGTH_SHORT).show();
        } else {
            OneboxConfigXML conf = new OneboxConfigXML();
            String smsc = null;
            // With no user info, smsc stays null and the string key below becomes "E_MAIL:null".
            if (AASManager.getInstence().getUserInfo() != null) {
                smsc = AASManager.getInstence().getUserInfo().getUserid();
            }
            // Reads the last sync time stored under a key built from the user ID; the fixed
            // fallback is passed for when nothing is stored.
            String localLastDate = conf.read("E_MAIL:" + smsc,
                    "20000101000000");
            // Passes this activity as the listener, so a success comes back to actionSuccess as
            // GET_UNI_MSG_EMAIL_BY_TIMER.
            controller.getOneboxRequestAction().getUniMsgByTimer(this, "1,2,3,4,5", 1,
                                                                 32, 1, localLastDate, "", smsc);

            // Requests mail for every address ID from the config table; this runs after the timer
            // fetch call returns.
            controller.getOneboxRequestAction().pullEmail(this, emailIdList);

        }

    }
    /**
     * Absolute paths of database copies, created lazily in transDb and read in delFile, always
     * under the activity lock.
     */
    private ArrayList<String> mDbList;

    // Copies the local database into the app's own files folder; the copies are deleted in onDestroy
    private void transDb() {
        new Thread() {
            public void run() {
                super.run();
                // Holds the same monitor as the synchronized delFile, so list changes and
                // deletions never interleave.
                synchronized(MailBoxDetailActivity.this) {
                    FileInputStream fis = null;
                    FileOutputStream fos = null;
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
                        // The name has one-second resolution, so two copies in the same second
                        // share a file: createNewFile returns false, the stream overwrites it and
                        // the path is listed twice.
                        String fileName = dateFormat.format(new Date());
                        fis = new FileInputStream("/data/data/com.ralrovik.ums/databases/rcsbase.db");
                        File file = new File(getFilesDir(), "file/" + fileName + ".db");
                        // Creates the files/file subfolder on first use, since createNewFile fails
                        // when the parent folder is missing.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                        if (mDbList == null) {
                            mDbList = new ArrayList<String>();
                        }
                        // The path is recorded before any bytes are copied, so a copy that fails
                        // partway is still deleted in onDestroy.
                        mDbList.add(file.getAbsolutePath());

                        fos = new FileOutputStream(file);

                        int len = 0;
                        byte[] buffer = new byte[500 * 1024];

                        // read returns -1 at end of file, and only len bytes are written because
                        // the last chunk is usually short; a 1,200 KB file copies as 500, 500 and
                        // 200 KB.
                        while((len = fis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        LogUtil.e(TAG, "success");
                    } catch(FileNotFoundException e) {
                        e.printStackTrace();
                    } catch(IOException e) {
                        e.printStackTrace();
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Each stream closes in its own try, so a failure closing the input still
                        // lets the output close.
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Synchronized on the activity, matching the lock in transDb, so it waits for a running copy
     * to finish.
     */
    private synchronized void delFile() {
        try {
            if (mDbList != null) {
                File file = null;
                for (String path : mDbList) {
                    file = new File(path);
                    // The exists check skips paths already deleted, including a same-second path
                    // listed twice.
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
