/*
 * Shows an email address from the launching Intent and lets the user create a new contact with it
 * or add it to an existing contact, each by starting another screen for a result. When either
 * screen returns an email_type extra, the page shows that contact's name and head image. It then
 * disables both actions and both menu items, so the address cannot be saved twice. Leaving through
 * the back key or the title-bar button hands a ReceiverInfo back to the caller, holding the
 * display name, address, recipient kind and contact ID.
 */
package com.ralrovik.ums.onebox.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.ui.AddContactActivity;
import com.ralrovik.ums.contact.ui.ContactTabActivity;
import com.ralrovik.ums.onebox.model.ReceiverInfo;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

/**
 * @description: 添加邮件联系人
 */
public class EmailAddContactActivity extends BaseActivity {
    /**
     * 在联系人中添加邮箱,重定向到联系人界面,进行此项操作
     */
    public static final int ADD_EMAIL = 10;
    /**
     * 新建联系人之后返回该页面的请求码
     */
    public static final int NEW_CONTACT = 11;
    /**
     * 返回前一个页面时使用的结果码
     */
    public static final int RESULT_CODE = 10;

    /**
     * Extra keys shared with the caller: the address, display name and title are read on start,
     * and receiver_info and title are written back in the result.
     */
    public static final String INTENT_ADDR = "email_addr";
    public static final String INTENT_DISPLAY_NAME = "display_name";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_INFO = "receiver_info";
    /**
     * 从联系人中选择联系人来添加邮箱联系人
     */
    public static final int ADD_EMAIL_RESULT = 101;

    private static final String TAG = "EmailAddContactActivity";
    private RelativeLayout mLayoutAdd;
    private RelativeLayout mLayoutAddExist;
    private TextView mTvName;
    private ImageView mIvHead;
    private TextView emailTypeTxt;
    /**
     * Stays 0 unless refreshData finds a saved contact, so the result carries contact ID 0 when
     * nothing was saved.
     */
    private long mContactId;
    private String mDisplayName;
    private String mEmailName;
    // 该邮件来自收件人,抄送人,还是密送人
    private int mTitle;
    // 通过添加联系人或者添加到已有联系人之后返回该页面时为true,
    // 不让用户进行二次保存
    private boolean isAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.email_add_contact);
        mEmailName = getIntent().getStringExtra(INTENT_ADDR);
        mTvName = (TextView) findViewById(R.id.tv_email_name);
        mDisplayName = getIntent().getStringExtra(INTENT_DISPLAY_NAME);
        // An empty or missing display name leaves the layout's own text in place, and mDisplayName
        // stays as received.
        if (!StringUtil.isNullOrEmpty(mDisplayName)) {
            mTvName.setText(mDisplayName);
        }
        ((TextView) findViewById(R.id.tv_email_address)).setText(mEmailName);
        mIvHead = (ImageView) findViewById(R.id.iv_email_head);
        mTitle = getIntent().getIntExtra(INTENT_TITLE, 0);
        emailTypeTxt = (TextView) findViewById(R.id.tv_email_other);
        TextView titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText(getString(mTitle));
        Button btBack = (Button) findViewById(R.id.title_left_btn);
        btBack.setVisibility(View.VISIBLE);
        btBack.setText(R.string.back);
        // Sets the result before finish so the caller receives the receiver details even when
        // leaving from the title bar.
        btBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult();
                finish();
            }
        });
        mLayoutAdd = (RelativeLayout) findViewById(R.id.layout_email_add_contact);
        mLayoutAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addContact();
            }
        });
        mLayoutAddExist = (RelativeLayout) findViewById(R.id.layout_email_add_exist_contat);
        mLayoutAddExist.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addExistContact();
            }
        });
    }

    /**
     * A contactid of -1, the default when the returned Intent has no contact_id, fails the check
     * and leaves the page unchanged.
     */
    private void refreshData(long contactid) {
        if (contactid >= 0) {
            ContactBean bean = ContactDbHelper.getInstance(null).getContactById(
                    contactid);
            if (bean != null) {
                String displayName = bean.getDisplayName();
                if (!TextUtils.isEmpty(displayName)) {
                    mTvName.setText(displayName);
                    // Replaces the name from the launching Intent so the result reports the saved
                    // contact's name.
                    mDisplayName = displayName;
                }
                mContactId = bean.getPeopleId();
                HeadImageInfo headImage = new HeadImageInfo(mContactId, null, null,
                        null);
                // Converts 64 dp to pixels for a square head image, for example 128 px at a
                // density of 2.
                int width = ImageUtil.dip2px(RalroVikDroid.getContext(), 64);
                headImage.setDecorator(new ImageDecorator(width, width,
                        8));
                ImageLoader.getInstance().displayImage(mIvHead, headImage);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item IDs 1 and 2 are the ones matched in onPrepareOptionsMenu and onOptionsItemSelected.
        menu.add(0, 1, 1, getString(R.string.email_add_contact)).setIcon(
                R.drawable.menu_bg_new);
        menu.add(0, 2, 2, getString(R.string.email_add_exist_contact)).setIcon(
                R.drawable.menu_bg_addtoexctingcontact);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean prepare = super.onPrepareOptionsMenu(menu);
        // After a save, both items are disabled and true is returned so the menu still shows.
        if (isAdd) {
            menu.findItem(1).setEnabled(false);
            menu.findItem(2).setEnabled(false);
            return true;
        }
        return prepare;
    }

    /*
     * 重定向地方: 1,添加联系人成功之后,返回到该页面 2,添加到已有联系人之后,返回到该页面
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled alike. The result code is not checked: only a non-empty
        // email_type extra marks the address as saved.
        switch (requestCode) {
            case ADD_EMAIL:
            case NEW_CONTACT:
                if (data != null) {
                    if (!StringUtil.isNullOrEmpty(data.getStringExtra("email_type"))) {
                        String emailType = data.getStringExtra("email_type");
                        long contactId = data.getLongExtra("contact_id", -1);
                        LogUtil.d(TAG, "[onActivityResult]" + "emailType:" + emailType
                                + ":" + "contactId:" + contactId);
                        emailTypeTxt.setText(emailType);
                        refreshData(contactId);
                        isAdd = true;
                        // Listeners are removed and the layouts disabled, so taps after a save do
                        // nothing.
                        mLayoutAdd.setOnClickListener(null);
                        mLayoutAddExist.setOnClickListener(null);
                        mLayoutAddExist.setEnabled(false);
                        mLayoutAdd.setEnabled(false);
                        ((TextView) findViewById(R.id.tv_email_add_contact))
                                .setTextColor(Color.GRAY);
                        ((TextView) findViewById(R.id.tv_email_add_exist_contact))
                                .setTextColor(Color.GRAY);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including unknown IDs, which do nothing.
        switch (item.getItemId()) {
            case 1:
                addContact();
                break;
            case 2:
                addExistContact();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // gets no data.
        setResult();
        super.onBackPressed();
    }

    /**
     * 向前一个页面传递收件人信息(显示名称,邮件地址,联系人ID)以及收件人类型
     */
    private void setResult() {
        Intent result = new Intent();
        ReceiverInfo info = new ReceiverInfo();
        info.setDisplayName(mDisplayName);
        info.setEmailName(mEmailName);
        info.setmType(mTitle);
        info.setmContactId(mContactId);
        result.putExtra(INTENT_INFO, info);
        result.putExtra(INTENT_TITLE, mTitle);
        LogUtil.d(TAG, "[setResult]" + "displayName:" + mDisplayName + ":"
                + "EmailName:" + mEmailName + ":" + "ContactId:" + mContactId + ":"
                + "title:" + mTitle

        );
        // Result code 10 is not Activity.RESULT_OK (-1), so the caller must test for RESULT_CODE
        // to read this data.
        setResult(RESULT_CODE, result);
    }

    /**
     * Prefills a new contact with the current name and address; the reply comes back under
     * NEW_CONTACT.
     */
    private void addContact() {
        Intent intent = new Intent(this, AddContactActivity.class);
        ContactBean bean = new ContactBean();
        bean.setDisplayName(mDisplayName);
        bean.setEmailMain(mEmailName);
        intent.putExtra("contactInfo", bean);
        startActivityForResult(intent, NEW_CONTACT);
    }

    /**
     * Passes only the address, under the key addEmailToContact, to the contact list; the reply
     * comes back under ADD_EMAIL.
     */
    private void addExistContact() {
        Intent intent = new Intent(this, ContactTabActivity.class);
        intent.putExtra("addEmailToContact", mEmailName);
        startActivityForResult(intent, ADD_EMAIL);
    }
}
