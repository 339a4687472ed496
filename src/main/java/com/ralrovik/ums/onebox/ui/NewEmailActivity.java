/*
 * Composes one e-mail and follows it through sending. onCreate takes the sender from the default
 * account and, when an "emailId" extra is given, loads that stored mail as source and prefills the
 * fields by newEmailType. send checks the fields and passes them to the request action with this
 * activity as listener. actionSuccess and actionFailure then build an Email from the current field
 * text and store it as sent or failed. storeEmail updates the source row when the stored object is
 * source itself with a known sourceId, and inserts a new row otherwise.
 */
package com.ralrovik.ums.onebox.ui;

import java.util.ArrayList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Email;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.utils.DateFormatUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

/**
 * Writes an e-mail: new (Bundle "usr"), or from a stored mail ("newEmailType" 2 reply, 3
 * forward, 4 draft, 5 reply to all, 6 edit, with "emailId"). Sends it with sendEmail (addMsg and
 * sendEmail on the server) or keeps it as a draft.
 */
public class NewEmailActivity extends BaseActivity implements OnClickListener, ActionHandlerListener {

    /**
     * Values of the "newEmailType" extra; 0 or any other value, or a missing source, leaves every
     * field empty as for a new mail.
     */
    public static final int TYPE_REPLY = 2;
    public static final int TYPE_FORWARD = 3;
    public static final int TYPE_DRAFT = 4;
    public static final int TYPE_REPLY_ALL = 5;
    public static final int TYPE_EDIT = 6;

    /**
     * Passed to startActivityForResult; onActivityResult compares the returned result code with
     * these same numbers.
     */
    private static final int REQUEST_OUTBOX = 3;
    private static final int REQUEST_TIMING = 8000;

    /** Box types of the Email table. */
    private static final int BOX_SENT = 2;
    private static final int BOX_DRAFT = 5;
    private static final int BOX_FAILED = 6;

    private TextView fromTxt;
    private EditText toEdt;
    private EditText ccEdt;
    private EditText bccEdt;
    private EditText subjectEdt;
    private EditText contentEdt;
    private String from;
    private Email source;
    /** The stored id of the mail this one was opened from (a draft keeps its row under it). */
    private String sourceId;
    private int newEmailType;
    /**
     * Send time of the last attempt, or null for an immediate send, kept so the callbacks store
     * the mail with it.
     */
    private String pendingTiming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onebox_email);
        fromTxt = (TextView) findViewById(R.id.onebox_edit_email_from_txt_title);
        toEdt = (EditText) findViewById(R.id.onebox_edit_email_r_txt);
        ccEdt = (EditText) findViewById(R.id.onebox_edit_email_cc_txt);
        bccEdt = (EditText) findViewById(R.id.onebox_edit_email_bcc_txt);
        subjectEdt = (EditText) findViewById(R.id.onebox_edit_msg_title);
        contentEdt = (EditText) findViewById(R.id.onebox_edit_text);
        ((Button) findViewById(R.id.onebox_send_btn)).setOnClickListener(this);
        findViewById(R.id.onebox_edit_new_email_clocksend).setOnClickListener(this);
        findViewById(R.id.email_save_draft_btn).setOnClickListener(this);
        fromTxt.setOnClickListener(this);

        // Without a default account from stays null, and send refuses until a sender is picked.
        EmailAccount account = EmailConfigDbHelper.getInstance().queryDefaultEmail();
        if (account != null) {
            from = account.getEmailAddress();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            newEmailType = bundle.getInt("newEmailType", 0);
            String emailId = bundle.getString("emailId");
            if (emailId != null) {
                source = OneboxController.getInstance().getEmailDao().queryEmailObjById(emailId);
                // sourceId is kept even if source comes back null; buildEmail then never returns
                // source, so storing always inserts.
                sourceId = emailId;
            }
        }
        fillFromSource();
        // Set after fillFromSource because a draft or edit can replace from with the stored sender
        // name.
        fromTxt.setText(from == null ? "" : from);
    }

    private void fillFromSource() {
        if (source == null) {
            return;
        }
        // Null subject or text become "" so the prefixes below never read "null".
        String theme = source.getTheme() == null ? "" : source.getTheme();
        String txt = source.getTxt() == null ? "" : source.getTxt();
        switch (newEmailType) {
        case TYPE_REPLY:
            // Reply goes only to the original sender; the body quotes just the first line, so
            // "a\nb" becomes "\n\n> a\nb".
            toEdt.setText(buildEmailStr(source.getFrom()));
            subjectEdt.setText("Re: " + theme);
            contentEdt.setText("\n\n> " + txt);
            break;
        case TYPE_REPLY_ALL:
            // Reply-all joins the sender and the original To list, for example "x@a" and "y@b;z@c"
            // give "x@a;y@b;z@c"; Cc is copied and Bcc is not.
            String to = buildEmailStr(source.getFrom());
            String others = buildEmailStr(source.getTo());
            if (!StringUtil.isNullOrEmpty(others)) {
                to = to + ";" + others;
            }
            toEdt.setText(to);
            ccEdt.setText(buildEmailStr(source.getCc()));
            subjectEdt.setText("Re: " + theme);
            contentEdt.setText("\n\n> " + txt);
            break;
        // Forwarding leaves the recipients empty and copies the body unquoted.
        case TYPE_FORWARD:
            subjectEdt.setText("Fw: " + theme);
            contentEdt.setText("\n\n" + txt);
            break;
        case TYPE_DRAFT:
        case TYPE_EDIT:
            toEdt.setText(buildEmailStr(source.getTo()));
            ccEdt.setText(buildEmailStr(source.getCc()));
            bccEdt.setText(buildEmailStr(source.getBcc()));
            subjectEdt.setText(theme);
            contentEdt.setText(txt);
            if (!StringUtil.isNullOrEmpty(source.getEmailName())) {
                from = source.getEmailName();
            }
            break;
        default:
            break;
        }
    }

    /**
     * The addresses of a stored list "name<>address><name<>address" joined with ";". A text
     * without "<>" is returned as it is.
     */
    public static String buildEmailStr(String stored) {
        if (StringUtil.isNullOrEmpty(stored)) {
            return "";
        }
        if (!stored.contains("<>")) {
            return stored;
        }
        StringBuilder buf = new StringBuilder();
        // Trace: "Ann<>a@x><Bob<>b@y" splits into "Ann<>a@x" and "Bob<>b@y", and the part after
        // the last "<>" of each gives "a@x;b@y".
        for (String item : stored.split("><")) {
            String[] nameAndAddr = item.split("<>");
            String addr = nameAndAddr[nameAndAddr.length - 1].trim();
            if (!StringUtil.isNullOrEmpty(addr)) {
                buf.append(buf.length() == 0 ? "" : ";").append(addr);
            }
        }
        return buf.toString();
    }

    /** ";"-joined addresses into the stored "<>address><" form. */
    private static String toStored(String addrs) {
        StringBuilder buf = new StringBuilder();
        // Commas also separate, blank pieces are dropped and names stay empty: "a@x; b@y," gives
        // "<>a@x><<>b@y"; empty input gives "".
        for (String a : addrs.split("[;,]")) {
            if (!StringUtil.isNullOrEmpty(a.trim())) {
                buf.append(buf.length() == 0 ? "" : "><").append("<>").append(a.trim());
            }
        }
        return buf.toString();
    }

    private Email buildEmail(int boxType, String timing) {
        // A draft or edit reuses the loaded source object and overwrites its fields, so storeEmail
        // sees email == source and updates that row.
        Email email = (newEmailType == TYPE_DRAFT || newEmailType == TYPE_EDIT) && source != null ? source
                : new Email();
        email.setUserId(AASManager.getInstence().getUserInfo().getUserid());
        email.setEmailName(from);
        email.setFrom("<>" + from);
        email.setTo(toStored(toEdt.getText().toString()));
        email.setCc(toStored(ccEdt.getText().toString()));
        email.setBcc(toStored(bccEdt.getText().toString()));
        email.setTheme(subjectEdt.getText().toString());
        email.setTxt(contentEdt.getText().toString());
        email.setBoxType(boxType);
        email.setTiming(timing);
        email.setReadFlag(1);
        String now = DateFormatUtil.getUtcTime();
        email.setLocalTime(now);
        email.setServerTime(now);
        // Only a fresh Email gets a "local" plus milliseconds id; a reused source keeps its id.
        if (email.getEmailId() == null) {
            email.setEmailId("local" + System.currentTimeMillis());
        }
        return email;
    }

    private void storeEmail(Email email) {
        if (email == source && sourceId != null) {
            // by the id the row has, which a sent draft changes for the server's one
            OneboxController.getInstance().getEmailDao().updateEmailByMsgId(email, sourceId);
        } else {
            OneboxController.getInstance().getEmailDao().insertByEmailObj(email);
        }
    }

    /** Sends the mail; refused without a sender or a recipient, or with a To, Cc or Bcc that is not an address. */
    public boolean send(String timing) {
        String to = toEdt.getText().toString().trim();
        // Only the sender and To are required; Cc and Bcc may be empty.
        if (StringUtil.isNullOrEmpty(from) || StringUtil.isNullOrEmpty(to)) {
            Toast.makeText(this, R.string.onebox_no_receiver, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Each field is split on ";" or ","; blank pieces are skipped and every other piece must
        // pass isEmail.
        for (EditText field : new EditText[] {toEdt, ccEdt, bccEdt}) {
            for (String addr : field.getText().toString().split("[;,]")) {
                if (!StringUtil.isNullOrEmpty(addr.trim()) && !StringUtil.isEmail(addr)) {
                    Toast.makeText(this, R.string.onebox_email_is_not_email, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        // Set before the request so the callbacks can read it.
        pendingTiming = timing;
        // The server gets the field text as typed (To trimmed), not the stored form, with no
        // attachments and "" as the time for an immediate send.
        OneboxController.getInstance().getOneboxRequestAction().sendEmail(this, from, to,
                subjectEdt.getText().toString(), "5", "", contentEdt.getText().toString(), "0",
                ccEdt.getText().toString().trim(), bccEdt.getText().toString().trim(),
                new ArrayList<String>(), timing == null ? "" : timing, null);
        return true;
    }

    public void saveDraft() {
        // A draft is only stored locally, with no time, and the screen closes without any server
        // call.
        storeEmail(buildEmail(BOX_DRAFT, null));
        Toast.makeText(this, R.string.onebox_add_message_pop_savemessage_ok, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.onebox_send_btn:
            send(null);
            break;
        case R.id.onebox_edit_new_email_clocksend:
            // The picked time returns to onActivityResult, which sends at once with it.
            Intent timing = new Intent(this, RegularySendingActivity.class);
            timing.putExtra("page", "newEmailActivity");
            startActivityForResult(timing, REQUEST_TIMING);
            break;
        case R.id.email_save_draft_btn:
            saveDraft();
            break;
        case R.id.onebox_edit_email_from_txt_title:
            // The picker receives the current sender under "Email_Name" and returns the chosen one
            // under "email".
            Intent outbox = new Intent(this, SelectOutboxActivity.class);
            outbox.putExtra("Email_Name", from);
            startActivityForResult(outbox, REQUEST_OUTBOX);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == REQUEST_OUTBOX && data != null) {
            from = data.getStringExtra("email");
            fromTxt.setText(from);
        } else if (resultCode == REQUEST_TIMING && data != null) {
            // the chosen time comes back as milliseconds; the server takes dlvtime as yyyyMMddHHmmss (UTC)
            send(DateFormatUtil.getClockEmailDateTime(data.getLongExtra(RegularySendingActivity.TIMING_SENDING, 0)));
        }
    }

    @Override
    public void actionSuccess(ActionTypes type, String msgId) {
        // Built from the fields as they are at callback time; a non-empty msgId replaces the id,
        // while an empty one keeps the local or source id.
        final Email email = buildEmail(BOX_SENT, pendingTiming);
        if (!StringUtil.isNullOrEmpty(msgId)) {
            email.setEmailId(msgId);
        }
        storeEmail(email);
        // Toast and finish are posted to the UI thread, since the callback's thread is not
        // assumed.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(NewEmailActivity.this, R.string.onebox_email_sent, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void actionFailure(ActionTypes type, ErrorTypes error, String msgId) {
        // Trace: a new mail fails and is inserted under "local…" with box 6; it then becomes
        // source in edit mode, so a later success reuses the same object, sets box 2 and the
        // server id, and updates the row found by that "local…" sourceId.
        final Email failed = buildEmail(BOX_FAILED, pendingTiming);
        storeEmail(failed);
        if (failed != source) {
            // later attempts update this stored row instead of adding another
            source = failed;
            sourceId = failed.getEmailId();
            newEmailType = TYPE_EDIT;
        }
        // Unlike success, failure keeps the screen open so the user can retry.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(NewEmailActivity.this, R.string.onebox_addmessage_send_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
