/*
 * Loads a stored contact by id on a worker thread, shows it in an editable form, and on save
 * builds a new ContactBean from the form and passes it to SyncContactManager.updateContact. If the
 * intent asks for it, contact data passed in the intent is merged into the loaded contact first.
 * Phone, email, address and web page entries are rows inflated into LinearLayouts. Each layout has
 * a parallel list of row background layouts, so the top, middle and foot drawables can be
 * reassigned whenever a row is added or removed. A row's type is an Integer tag on its title view,
 * which is turned back into a string when the form is collected. The update result comes back
 * through actionSuccess or actionFailure. On success, post-save database work runs on a worker
 * thread, then the activity finishes with result 101 or 100. Instance state is saved as a bean
 * built from the form and replayed on restore; isStateRestored stops the background load from
 * filling the form a second time.
 */
package com.ralrovik.ums.contact.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.utils.ContactResourceUtil;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ActionHandlerListener so the activity itself can be handed to updateContact as the
 * result callback, and OnClickListener so a single onClick switch serves the title buttons, the
 * header image, the expand toggles and the add icons.
 */
public class EditContactActivity extends BaseActivity implements
		ActionHandlerListener, android.view.View.OnClickListener
{
	/**
	 * Dialog id given to showDialog and matched in onCreateDialog; it shares the value 1 with
	 * SET_HEAD_IMG, but the two live in separate namespaces (dialog ids versus activity request
	 * codes).
	 */
	private static final int CHOOSE_IMG = 1;
	
	/**
	 * Value passed to PisaController.setmStopSyncNum just before the update request is sent.
	 */
	private static final int STOP_NUM = 1;

	/**
	 * Request codes used with startActivityForResult and dispatched in onActivityResult: gallery
	 * pick here, camera capture next, crop result after that; the three must stay distinct from
	 * one another.
	 */
	private static final int SET_HEAD_IMG = 1;

	private static final int TAKE_PICTURE = 2;

	private static final int PHOTO_RESOULT = 3;
	
	/**
	 * 增加临时的联系人
	 */
	public static final int TEMP_CONTACT_ID = -2;
	
	/**
	 * Intent extra key set to true when the bind prompt opens AddNewServiceActivity.
	 */
	public static final String EXTRA_ADD_NEW_ACCOUNT = "is_add_new_account";

	private Button leftBackButton;

	private Button rightSaveButton;

	private TextView titleTxt;
	
	/**
	 * Row that opens third-party friend linking; initLayout hides it, but it still gets a click
	 * listener.
	 */
	private RelativeLayout linkThirdFriendLay;

	private ImageView headImgView;

	private EditText firstNameEdt;

	private EditText middleNameEdt;

	private EditText lastNameEdt;

	private TextView genderTxt;

	private TextView birthdayTxt;

	private LinearLayout phoneLayout;

	private ImageView phoneAdd;

	/**
	 * Background layouts of the phone rows, kept in the same order as phoneLayout's children;
	 * setItemBackground relies on that order to pick the top, middle or foot drawable, so every
	 * add or remove must update both.
	 */
	private ArrayList<RelativeLayout> phoneBgList;

	private ImageView mailAdd;

	private LinearLayout mailLayout;

	private ArrayList<RelativeLayout> mailBgList;

	private LinearLayout addressLayout;

	private RelativeLayout birthdayLay;

	private RelativeLayout genderLay;

	private ProgressDialog progressDialog;

	private ArrayList<RelativeLayout> addressBgList;

	private ImageView addreddAdd;
	
	/**
	 * One Toast reused through setText, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast mToast;
	
	/**
	 * Date backing the birthday picker: seeded from the loaded birthday, reset to now if it cannot
	 * be parsed, and overwritten by each picker choice, including a future date that is rejected.
	 */
	private Calendar cal = Calendar.getInstance();
	
	/**
	 * Contact loaded on the worker thread in initData; it stays null until that load posts back,
	 * or for good when no peopleId extra was given, and the save button and onSaveInstanceState
	 * check for null before using it.
	 */
	private ContactBean mContactInfo = null;
	
	/**
	 * Value of the "email" intent extra; when present, setViewValue appends a locked email row
	 * holding it, and actionSuccess returns that row's type label to the caller.
	 */
	private String addedEmailAddress = null;
	
	/**
	 * Child index in mailLayout of the locked email row; mailDelListener lowers it when a row
	 * above it is removed, so it keeps pointing at the same row.
	 */
	private int addEmailIndex = 0;
	
	/**
	 * Set by onRestoreInstanceState so that the background load does not fill the form a second
	 * time and duplicate rows.
	 */
	private boolean isStateRestored = false;
	
	/**
	 * Id of the contact being edited, read from the "peopleId" extra; -1 when the extra is
	 * missing, in which case nothing is loaded.
	 */
	private long peopleId = 0;
	
	/**
	 * True when the intent carries data to merge into the existing contact; vcardContact then
	 * holds that bean.
	 */
	private boolean isFromVcardInfo = false;
	
	private ContactBean vcardContact = null;
	
	private EditText namePrefix;
	
	private ImageView prefixSplit;
	
	private EditText nameSuffix;
	
	private ImageView suffixSplit;
	
	private EditText company;
	
	private ImageView companySplit;
	
	private EditText jobTitle;
	
	private ImageView nameExpan;
	
	private ImageView middleLine;
	
	private ImageView lastSplit;
	
	private String[] mPhoneType;
	
	private int[] phoneTypeValue;
	
	private String[] mailType;
	
	private int[] mailTypeValue;
	
	private String[] addressType;
	
	private int[] addressTypeValue;
	
	/**
	 * JPEG Base64 of the photo first shown for the contact; it is set only while still null, and
	 * setContactBeanValue uses it when no new photo was chosen.
	 */
	private String base64Code;
	
	/**
	 * Base64 of a newly chosen photo (from the crop result or from merged data); it takes
	 * precedence over base64Code when saving and is cleared after a successful save in the
	 * automatic-avatar case.
	 */
	private String updateBase64;
	
	private EditText noteEdit;
	
	private ImageView moreButton;
	
	private LinearLayout moreDisPlayLayout;
	
	private LinearLayout moreLayout;
	
	private LinearLayout pageLayout;
	
	private ArrayList<RelativeLayout> homePageBgList;
	
	private ImageView pageAdd;
	
	/**
	 * File path of the camera output, looked up before the camera starts; it is saved in instance
	 * state so it is still known if the activity is recreated during capture.
	 */
	private String fileName;
	
	private static final String TAG = "AddContactActivity";
	/**
	 * Localised gender labels resolved once, through the application context, when the class is
	 * initialised; FEMALE is compared against genderTxt when the gender dialog opens.
	 */
	private static final String MALE = RalroVikDroid.getContext().getResources().getString(
			R.string.man);
	private static final String FEMALE = RalroVikDroid.getContext().getResources().getString(
			R.string.woman);
	
	
	
	/**
	 * Turns the save button on or off after each edit of the first, middle or last name: it is
	 * enabled only when the three texts joined together are non-empty, so prefix, suffix or
	 * company alone cannot enable saving.
	 */
	private TextWatcher nameWatcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			String name = firstNameEdt.getText().toString();
			name += middleNameEdt.getText().toString();
			// For example, first "", middle "" and last "Lee" join to "Lee", which enables the
			// button; clearing all three disables it and shows the selected background.
			if (StringUtil.isNullOrEmpty(name + lastNameEdt.getText().toString()))
			{
				rightSaveButton.setBackgroundResource(R.drawable.btn_white_selected);
				rightSaveButton.setEnabled(false);
			}
			else
			{
				rightSaveButton.setBackgroundResource(R.drawable.btn_white_normal);
				rightSaveButton.setEnabled(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
		
		}
		
	};

	/**
	 * initLayout must run first because every later step uses the views it finds. initData only
	 * starts a thread whose form update is posted to the UI thread, so that update lands after
	 * setListeners has attached the name watcher; filling the names then enables the save button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_contact);
		initLayout();
		initData();
		settingTitle();
		enableEdit();
		setListeners();

	}
	
	/**
	 * Makes every name and organisation field editable, with sentence capitalisation and hint
	 * texts.
	 */
	private void enableEdit(){
		firstNameEdt.setEnabled(true);
		middleNameEdt.setEnabled(true);
		lastNameEdt.setEnabled(true);
		namePrefix.setEnabled(true);
		nameSuffix.setEnabled(true);
		company.setEnabled(true);
		jobTitle.setEnabled(true);
		firstNameEdt.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		middleNameEdt.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		lastNameEdt.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		namePrefix.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		nameSuffix.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		company.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		jobTitle.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		firstNameEdt.setHint(R.string.first_name);
		middleNameEdt.setHint(R.string.middle_name);
		lastNameEdt.setHint(R.string.last_name);
		lastNameEdt.setHint(R.string.last_name);
		namePrefix.setHint(R.string.name_prefix);
		nameSuffix.setHint(R.string.name_suffix);
		company.setHint(R.string.company);
		jobTitle.setHint(R.string.jobt_title);
	}

	/**
	 * Looks up the views and the type arrays. Save starts disabled until a name exists. The
	 * nameExpan and moreLayout tags are set to false here because onClick casts those tags to
	 * Boolean to track the expanded state, so a missing tag would break that cast.
	 */
	private void initLayout()
	{
		leftBackButton = (Button) findViewById(R.id.title_left_btn);
		rightSaveButton = (Button) findViewById(R.id.title_right_btn);
		rightSaveButton.setEnabled(false);
		rightSaveButton.setBackgroundResource(R.drawable.btn_white_selected);
		headImgView = (ImageView) findViewById(R.id.friend_imageimg);
		firstNameEdt = (EditText) findViewById(R.id.contact_first_name_edt);
		middleNameEdt = (EditText) findViewById(R.id.contact_middle_name_edt);
		lastNameEdt = (EditText) findViewById(R.id.contact_last_name_edt);
		birthdayLay = (RelativeLayout) findViewById(R.id.contact_birthday_linelayout);
		birthdayTxt = (TextView) findViewById(R.id.contact_birthday_txt);
		genderLay = (RelativeLayout) findViewById(R.id.contact_gender_lay);
		genderTxt = (TextView) findViewById(R.id.contact_gender_txt);
		linkThirdFriendLay = (RelativeLayout) findViewById(R.id.link_thirdfriend_lay);
		// The linking row is hidden on this screen.
		linkThirdFriendLay.setVisibility(View.GONE);
		{
			mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		phoneAdd = (ImageView) findViewById(R.id.phone_add);
		phoneLayout = (LinearLayout) findViewById(R.id.add_phone_layout);
		phoneBgList = new ArrayList<RelativeLayout>();
		
		phoneLayout.setFocusable(false);

		mailAdd = (ImageView) findViewById(R.id.mail_add);
		mailLayout = (LinearLayout) findViewById(R.id.add_mail_layout);
		mailLayout.setFocusable(false);
		mailBgList = new ArrayList<RelativeLayout>();

		// Label and value arrays are parallel: index i of the label array names the value at index
		// i, and the title dialogs write both from the same "which".
		mPhoneType = getResources().getStringArray(R.array.phone_title);
		phoneTypeValue = getResources().getIntArray(R.array.phone_title_value);
		mailType = getResources().getStringArray(R.array.mail_title);
		mailTypeValue = getResources().getIntArray(R.array.mail_title_value);
		
		lastSplit = (ImageView) findViewById(R.id.last_splitline);
		{
			namePrefix = (EditText) findViewById(R.id.contact_prefix_name_edt);

			prefixSplit = (ImageView) findViewById(R.id.prefix_splitline);

			nameSuffix = (EditText) findViewById(R.id.contact_suffix_name_edt);

			suffixSplit = (ImageView) findViewById(R.id.suffix_splitline);

			company = (EditText) findViewById(R.id.contact_company_name_edt);

			companySplit = (ImageView) findViewById(R.id.company_splitline);

			jobTitle = (EditText) findViewById(R.id.contact_job_name_edt);
			nameExpan = (ImageView) findViewById(R.id.name_expan);
			nameExpan.setTag(false);
			nameExpan.setOnClickListener(this);
			addressLayout = (LinearLayout) findViewById(R.id.add_address_layout);
			addressType = getResources().getStringArray(R.array.address_title);
			addressTypeValue = getResources().getIntArray(
					R.array.address_title_value);
			addressBgList = new ArrayList<RelativeLayout>();
			middleLine = (ImageView) findViewById(R.id.middle_splitline);
			addreddAdd = (ImageView) findViewById(R.id.address_add);

			moreLayout = (LinearLayout) findViewById(R.id.more_layout);
			moreLayout.setTag(false);
			moreButton = (ImageView) findViewById(R.id.more_add);
			moreDisPlayLayout = (LinearLayout) findViewById(R.id.more_display_layout);
			moreLayout.setOnClickListener(this);
			
			homePageBgList = new ArrayList<RelativeLayout>();
			pageLayout = (LinearLayout) findViewById(R.id.add_page_layout);
			pageAdd = (ImageView) findViewById(R.id.page_add);
			
			pageAdd.setOnClickListener(this);
			noteEdit = (EditText) findViewById(R.id.note_number);
		}
	}

	/**
	 * Reads the extras on the UI thread, then loads and optionally merges the contact off it; the
	 * form update goes back through runOnUiThread because views may be touched only on the UI
	 * thread.
	 */
	private void initData()
	{
		peopleId = getIntent().getLongExtra("peopleId", -1);
		isFromVcardInfo = getIntent().getBooleanExtra("addToExistContact", false);
		if(isFromVcardInfo){
			vcardContact = (ContactBean) getIntent().getSerializableExtra("contactInfo");
		}
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				if(peopleId != -1){
					// The helper is obtained with a null argument here, while other calls pass the
					// application context.
					mContactInfo = ContactDbHelper.getInstance(null).getContactByIdForProfile(peopleId);
					if(isFromVcardInfo && vcardContact != null){
						mergeContact(mContactInfo, vcardContact);
					}
					runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							// When saved state has already refilled the form, only the photo is
							// set here, so rows are not added twice.
							if (!isStateRestored)
							{
								setViewValue(mContactInfo, false);
							}
							showUMSOrContactSystemContactHeadPhoto(mContactInfo);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Copies values from the second bean into the first. For each single-valued field, the
	 * condition "first empty and second set, or both set" comes down to "second set", so the
	 * second bean's value wins whenever it has one. For example, a first name of "Ann" with an
	 * incoming "Bob" becomes "Bob", and with an empty incoming value it stays "Ann". Phones,
	 * emails, addresses and web pages are appended without any duplicate check.
	 */
	private void mergeContact(ContactBean srcContact, ContactBean destContact){
		if(destContact == null){
			return;
		}
		
		if(srcContact == null){
			srcContact = new ContactBean();
		}
		
		// This condition also comes down to "incoming photo non-null". The photo is recorded in
		// updateBase64 too, so saving sends it as a new photo.
		if((srcContact.getPhoto() == null && destContact.getPhoto() != null)
				|| (srcContact.getPhoto() != null && destContact.getPhoto() != null)){
			srcContact.setPhoto(destContact.getPhoto());
			updateBase64 = destContact.getPhoto();
		}
		
		// Unless the "addToExistContactFromMix" extra is true, all name parts and the display name
		// are blanked first, so only the incoming names remain; the display name is not copied
		// back.
		boolean ifFromMix = getIntent().getBooleanExtra("addToExistContactFromMix", false);
		if(!ifFromMix)
		{
			srcContact.setSuffix("");
			srcContact.setFirstName("");
			srcContact.setMiddleName("");
			srcContact.setFamilyName("");
			srcContact.setPrefix("");
			srcContact.setDisplayName("");
		}
		
		if((StringUtil.isNullOrEmpty(srcContact.getSuffix())
				&& !StringUtil.isNullOrEmpty(destContact.getSuffix()))
				|| 
				(!StringUtil.isNullOrEmpty(srcContact.getSuffix())&& !StringUtil.isNullOrEmpty(destContact.getSuffix()))){
			srcContact.setSuffix(destContact.getSuffix());
		}
		
		if((StringUtil.isNullOrEmpty(srcContact.getFirstName())
				&& !StringUtil.isNullOrEmpty(destContact.getFirstName()))
				|| 
				(!StringUtil.isNullOrEmpty(srcContact.getFirstName()) && !StringUtil.isNullOrEmpty(destContact.getFirstName()))){
			srcContact.setFirstName(destContact.getFirstName());
		}
		
		if((StringUtil.isNullOrEmpty(srcContact.getMiddleName())
				&& !StringUtil.isNullOrEmpty(destContact.getMiddleName()))
				|| 
				(!StringUtil.isNullOrEmpty(srcContact.getMiddleName())&& !StringUtil.isNullOrEmpty(destContact.getMiddleName()))){
			srcContact.setMiddleName(destContact.getMiddleName());
		}
		
		if((StringUtil.isNullOrEmpty(srcContact.getFamilyName())
				&& !StringUtil.isNullOrEmpty(destContact.getFamilyName()))
				|| 
				(!StringUtil.isNullOrEmpty(srcContact.getFamilyName())&& !StringUtil.isNullOrEmpty(destContact.getFamilyName()))){
			srcContact.setFamilyName(destContact.getFamilyName());
		}
		
		if((StringUtil.isNullOrEmpty(srcContact.getPrefix())
				&& !StringUtil.isNullOrEmpty(destContact.getPrefix()))
				|| 
				(!StringUtil.isNullOrEmpty(srcContact.getPrefix())&& !StringUtil.isNullOrEmpty(destContact.getPrefix()))){
			srcContact.setPrefix(destContact.getPrefix());
		}
		
		List<ContactBean.ContactMethod> phoneList = destContact.getmPhoneList();
		if(phoneList != null && phoneList.size() > 0){
			ContactBean.ContactMethod phone = null;
			for(int i = 0; i < phoneList.size(); i++){
				phone = phoneList.get(i);
				if(phone != null){
					// Only number and type are carried over; the other two arguments are passed as
					// null.
					srcContact.addPhone(phone.data, phone.type, null, null);
				}
			}
		}
		List<ContactBean.ContactMethod> emailList = destContact.getmEmailList();
		if(emailList != null && emailList.size() > 0){
			ContactBean.ContactMethod email = null;
			for(int i = 0; i < emailList.size(); i++){
				email = emailList.get(i);
				if(email != null){
					srcContact.addEmail(email.data, email.type, null, null);
				}
			}
		}
		
		List<ContactBean.AddressData> addrList = destContact.getmAddrList();
		if(addrList != null && addrList.size() > 0){
			ContactBean.AddressData addr = null;
			for(int i = 0; i < addrList.size(); i++){
				addr = addrList.get(i);
				if(addr != null){
					srcContact.addAddress(addr.street, addr.pobox, addr.neighborhood, addr.city, addr.state, addr.zipCode, addr.country, addr.type, addr.label);
				}
			}
		}
		
		List<ContactBean.ContactMethod> webList = destContact.getmWebList();
		if(webList != null && webList.size() > 0){
			ContactBean.ContactMethod web = null;
			for(int i = 0; i < webList.size(); i++){
				web = webList.get(i);
				if(web != null){
					srcContact.addWeb(null, web.data, web.type, null, null);
				}
			}
		}
		
		if((StringUtil.isNullOrEmpty(srcContact.getNote())
				&& !StringUtil.isNullOrEmpty(destContact.getNote()))
				|| 
				(!StringUtil.isNullOrEmpty(srcContact.getNote())&& !StringUtil.isNullOrEmpty(destContact.getNote()))){
			srcContact.setNote(destContact.getNote());
		}
		
		if((StringUtil.isNullOrEmpty(srcContact.getGender())
				&& !StringUtil.isNullOrEmpty(destContact.getGender()))
				|| 
				(!StringUtil.isNullOrEmpty(srcContact.getGender())&& !StringUtil.isNullOrEmpty(destContact.getGender()))){
			srcContact.setGender(destContact.getGender());
		}
		
		if((StringUtil.isNullOrEmpty(srcContact.getBirthday())
				&& !StringUtil.isNullOrEmpty(destContact.getBirthday()))
				|| 
				(!StringUtil.isNullOrEmpty(srcContact.getBirthday())&& !StringUtil.isNullOrEmpty(destContact.getBirthday()))){
			srcContact.setBirthday(destContact.getBirthday());
		}
	}
	
	/**
	 * Fills the form from a bean. isReSet is true when replaying saved state; in that case the
	 * locked email row is not appended again, because the saved bean already contains that address
	 * among its emails.
	 */
	private void setViewValue(ContactBean contactInfo, boolean isReSet){
		
		if (contactInfo != null)
		{
			// When all five structured name parts are empty, the display name is put into the
			// first-name field so the contact still has a visible name.
			if (StringUtil.isNullOrEmpty(contactInfo.getFirstName())
					&& StringUtil.isNullOrEmpty(contactInfo.getMiddleName())
					&& StringUtil.isNullOrEmpty(contactInfo.getFamilyName())
					&& StringUtil.isNullOrEmpty(contactInfo.getSuffix())
					&& StringUtil.isNullOrEmpty(contactInfo.getPrefix()))
			{
				if (!StringUtil.isNullOrEmpty(contactInfo.getDisplayName()))
				{
					firstNameEdt.setText(contactInfo.getDisplayName());
				}
			}
			else
			{
				if (!StringUtil.isNullOrEmpty(contactInfo.getFirstName()))
				{
					firstNameEdt.setText(contactInfo.getFirstName());
				}
				if (!StringUtil.isNullOrEmpty(contactInfo.getMiddleName()))
				{
					middleNameEdt.setText(contactInfo.getMiddleName());
				}
				if (!StringUtil.isNullOrEmpty(contactInfo.getFamilyName()))
				{
					lastNameEdt.setText(contactInfo.getFamilyName());
				}
				if (!StringUtil.isNullOrEmpty(contactInfo.getSuffix()))
				{
					nameSuffix.setText(contactInfo.getSuffix());
				}
				if (!StringUtil.isNullOrEmpty(contactInfo.getPrefix()))
				{
					namePrefix.setText(contactInfo.getPrefix());
				}
			}
			List<ContactBean.OrganizationData> odList = contactInfo
					.getmOrgList();
			// Only the first organisation entry is shown; setContactBeanValue writes back a list
			// with at most one entry.
			if (odList != null && odList.size() > 0)
			{
				ContactBean.OrganizationData od = odList.get(0);
				jobTitle.setText(od.title);
				company.setText(od.company);
			}
			if (!StringUtil.isNullOrEmpty(contactInfo.getNote()))
			{
				noteEdit.setText(contactInfo.getNote());
			}
			if (!StringUtil.isNullOrEmpty(contactInfo.getGender()))
			{
				String sex = "";
				// Any stored gender other than the localized "man" string or "Male" is shown as the
				// "woman" string.
				if (getResources().getString(R.string.man).equals(
						contactInfo.getGender()) || "Male".equals(contactInfo.getGender()))
				{
					sex = getResources().getString(R.string.man);
				}
				else
				{
					sex = getResources().getString(R.string.woman);
				}
				genderTxt.setText(sex);
			}
			if (!StringUtil.isNullOrEmpty(contactInfo.getBirthday()))
			{
				// The stored birthday is converted from Utils.YYYYMMDD_DATE_FORMAT into the
				// language-dependent display format; it is parsed separately with "yyyy-MM-dd" to
				// seed the picker date, and a parse failure resets cal to now.
				String birthday = Utils.string2String(contactInfo.getBirthday(), Utils.YYYYMMDD_DATE_FORMAT, Utils.getBirthdayFormatByLanguage());
				
				if (!StringUtil.isNullOrEmpty(birthday))
				{
					birthdayTxt.setText(birthday);
				}
				SimpleDateFormat dayformat = new SimpleDateFormat(
						"yyyy-MM-dd");
				try
				{
					Date date = dayformat.parse(contactInfo
							.getBirthday());
					cal.setTime(date);
				}
				catch (ParseException e)
				{
					LogUtil.e(TAG, e.getMessage(), e);
					cal = Calendar.getInstance();
				}
			}

			List<ContactBean.ContactMethod> phoneList = contactInfo
					.getmPhoneList();
			if (phoneList != null)
			{
				// A null list gives one empty phone row to type into; a non-null but empty list
				// adds no rows. The same holds for emails, addresses and pages below.
				addPhoneView(phoneList);
			}
			else
			{
				addPhoneView();
			}
			if(getIntent().getExtras() != null)
			{
				addedEmailAddress = getIntent().getStringExtra("email");
			}
			List<ContactBean.ContactMethod> mailList = contactInfo
					.getmEmailList();
			if (mailList != null)
			{
				addMailView(mailList);
				// The locked row is appended after the existing addresses: its text is filled in,
				// its field disabled and its delete icon hidden so it cannot be removed, and its
				// index is recorded for actionSuccess.
				if(!isReSet && !StringUtil.isNullOrEmpty(addedEmailAddress))
				{
					addMailView();
					int mailLastIndex = mailLayout.getChildCount() - 1;
					
					((EditText) mailLayout.getChildAt(mailLastIndex).findViewById(R.id.phone_number))
					.setText(addedEmailAddress);
					((EditText) mailLayout.getChildAt(mailLastIndex).findViewById(R.id.phone_number)).setEnabled(false);
					((ImageView) mailLayout.getChildAt(mailLastIndex).findViewById(R.id.phone_del)).setVisibility(View.INVISIBLE);
					addEmailIndex = mailLastIndex;
				}
			}
			else
			{
				addMailView();
				if(!isReSet && !StringUtil.isNullOrEmpty(addedEmailAddress))
				{
					((EditText) mailLayout.getChildAt(0).findViewById(R.id.phone_number))
					.setText(addedEmailAddress);
					((EditText) mailLayout.getChildAt(0).findViewById(R.id.phone_number)).setEnabled(false);
					((ImageView) mailLayout.getChildAt(0).findViewById(R.id.phone_del)).setVisibility(View.INVISIBLE);
					addEmailIndex = 0;
				}
			}
			List<ContactBean.AddressData> addressList = contactInfo
					.getmAddrList();
			if (addressList != null)
			{
				addAddressView(addressList);
			}
			else
			{
				addAddressView();
			}
			List<ContactBean.ContactMethod> pageList = contactInfo
					.getmWebList();
			if (pageList != null)
			{
				addPageView(pageList);
			}
			else
			{
				addPageView();
			}
		}
	}

	public static boolean isEmail(String strEmail)
	{
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\."
				+ "[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))"
				+ "([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * Wires the remaining click targets; nameExpan, moreLayout and pageAdd are wired in
	 * initLayout. The name watcher goes only on the three name fields it reads.
	 */
	private void setListeners()
	{
		leftBackButton.setOnClickListener(this);
		rightSaveButton.setOnClickListener(this);
		headImgView.setOnClickListener(this);
		genderLay.setOnClickListener(this);
		birthdayLay.setOnClickListener(this);
		linkThirdFriendLay.setOnClickListener(this);

		phoneAdd.setOnClickListener(this);
		mailAdd.setOnClickListener(this);
		addreddAdd.setOnClickListener(this);

		firstNameEdt.addTextChangedListener(nameWatcher);
		middleNameEdt.addTextChangedListener(nameWatcher);
		lastNameEdt.addTextChangedListener(nameWatcher);
	}

	/**
	 * Builds the head-image chooser for CHOOSE_IMG and returns null for any other id. Item 0 picks
	 * from the gallery and item 1 takes a photo; both need external storage mounted and otherwise
	 * cancel the dialog with a toast.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog1 = null;
		switch (id)
		{
			case CHOOSE_IMG:
				dialog1 = new AlertDialog.Builder(this)
						.setTitle(R.string.choose_image)
						.setItems(
								new String[]
								{
										getResources().getString(
												R.string.from_local_pic),
										getResources().getString(
												R.string.from_camera),

								}, new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										Boolean isSdcardExist = Environment
												.getExternalStorageState()
												.equals(
														Environment.MEDIA_MOUNTED);
										switch (which)
										{
											case 0:
												if (isSdcardExist)
												{
													// The picked image comes back under SET_HEAD_IMG
													// with its URI in the result intent.
													Intent intent = new Intent(
															Intent.ACTION_PICK,
															null);
													intent
															.setDataAndType(
																	MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
																	"image/*");
													startActivityForResult(
															intent,
															SET_HEAD_IMG);
												}
												else
												{
													dialog.cancel();
													mToast.setText(R.string.sns_no_sd_card);
													mToast.show();
												}
												break;
											case 1:
												if (isSdcardExist)
												{
													Intent inte = new Intent(
															MediaStore.ACTION_IMAGE_CAPTURE);
													// Inserts a MediaStore row titled with a timestamp,
													// reads that row's DATA column into fileName, then
													// passes the row's URI as EXTRA_OUTPUT so the camera
													// writes there; the TAKE_PICTURE result later opens
													// fileName.
													SimpleDateFormat dateFormat = new SimpleDateFormat(
															"yyyyMMddHHmmss");
													String filename = dateFormat
															.format(new Date())
															+ ".jpg";

													ContentValues values = new ContentValues();
													values
															.put(
																	MediaStore.Images.Media.TITLE,
																	filename);
													Uri photoUri = getContentResolver()
															.insert(
																	MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
																	values);
													LogUtil
															.v(TAG,
																	"photoUri:"
																			+ photoUri);
													Cursor cursor = getContentResolver()
															.query(photoUri,
																	null, null,
																	null, null);
													if (cursor != null && cursor.moveToFirst())
													{
														fileName = cursor
																.getString(cursor
																		.getColumnIndex(MediaStore.Images.Media.DATA));
														LogUtil
																.v(TAG,
																		"resultFile_picture:"
																				+ fileName);
													}
													if (cursor != null)
													{
														cursor.close();
													}
													inte.putExtra(
															MediaStore.EXTRA_OUTPUT,
															photoUri);
													startActivityForResult(inte,
															TAKE_PICTURE);
												}
												else
												{
													dialog.cancel();
													Toast
															.makeText(
																	EditContactActivity.this,
																	getResources()
																			.getString(
																					R.string.cancel),
																	Toast.LENGTH_SHORT)
															.show();
												}
												break;

											default:
												break;
										}
									}

								}).create();
				break;
			default:
				dialog1 = null;
				break;
		}

		return dialog1;
	}

	/** {@inheritDoc} */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cases are chosen by request code alone; a cancelled pick or capture shows up as a
		// missing file or a null data intent, which each case checks for.
		switch (requestCode)
		{
			case TAKE_PICTURE :
				try
				{
					// A null fileName throws at this point and is logged by the catch below.
					File resultFile = new File(fileName);
					if (resultFile.exists())
					{
						LogUtil.i(TAG, "文件 " + resultFile.getAbsolutePath() + "存在");
					}
					else
					{
						LogUtil.i(TAG, "文件 " + resultFile.getAbsolutePath() + "不存在");
					}
					if (resultFile.exists())
					{
						// The crop result comes back under PHOTO_RESOULT and is handled by that
						// case below.
						ImageUtil.startPhotoZoom(Uri.fromFile(resultFile), PHOTO_RESOULT, this);
					}
				}
				catch (Exception e)
				{
					LogUtil.e(TAG, e.getMessage(), e);
				}
			
				break;
			case SET_HEAD_IMG :
				if (data != null)
				{
					Uri selectedContentUri = data.getData();
					String selectedContentPath;
					if(selectedContentUri.toString().startsWith("content")){
						selectedContentPath = getPath(selectedContentUri);
					}
					else{
						selectedContentPath = selectedContentUri.toString()
								.substring(selectedContentUri.toString().indexOf(":") + 3);
					}
					try
					{
						File file = new File(selectedContentPath);
						// Only the file name's type is checked before the original URI is handed
						// to the crop step; a null path throws and is logged.
						if(FileUtil.isPictureType(file.getName())){
							ImageUtil.startPhotoZoom(selectedContentUri, PHOTO_RESOULT, this);
						}
						else
						{
							mToast.setText(R.string.not_picture_type);
							mToast.show();
						}
						
						
					}
					catch (Exception e)
					{
						LogUtil.e(TAG, e.getMessage(), e);
					}
				}
				break;
			case PHOTO_RESOULT :
				if (data != null)
				{
					Bundle extras = data.getExtras();
					if (extras != null)
					{
						// The cropped bitmap arrives in the "data" extra. It is drawn into the
						// header at 120 by 120 and encoded to Base64 before being recycled,
						// because a recycled bitmap can no longer be encoded.
						Bitmap bitmap = extras.getParcelable("data");
						if (bitmap != null)
						{
							ImageUtil.decorateImageView(bitmap, 120, 120, 5,
									headImgView);
							updateBase64 = Base64Util.bitmapToBase64Str(bitmap);
							if (!bitmap.isRecycled())
							{
								bitmap.recycle();
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns the DATA column of the first row for the URI, or null when there is no cursor, no
	 * such column or no row; managedQuery ties the cursor to the activity's lifecycle.
	 */
	protected String getPath(Uri uri){
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (index < 0 || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(index);
	}

	/**
	 * Sets up the title bar as cancel on the left, done on the right.
	 */
	private void settingTitle()
	{
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(R.string.edit_contact);
		leftBackButton.setVisibility(View.VISIBLE);
		leftBackButton.setText(R.string.cacel);
		rightSaveButton.setVisibility(View.VISIBLE);
		rightSaveButton.setText(R.string.done);
	}

	/**
	 * Creates the dialog once and reuses it afterwards. When the activity is hosted inside a
	 * parent activity, the parent is used as the dialog's context.
	 */
	public void showProgressDialog(String message)
	{
		if (progressDialog == null)
		{
			if (getParent() != null)
			{
				progressDialog = new ProgressDialog(getParent());
			}
			else
			{
				progressDialog = new ProgressDialog(this);
			}
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.friend_imageimg :
				showDialog(CHOOSE_IMG);
				break;
			case R.id.name_expan :
				// The tag holds the current expanded state and is flipped with each click;
				// expanding shows the middle name, prefix, suffix, company and job title along
				// with their divider lines.
				boolean expan = (Boolean) v.getTag();
				if (!expan)
				{
					namePrefix.setVisibility(View.VISIBLE);
					prefixSplit.setVisibility(View.VISIBLE);
					nameSuffix.setVisibility(View.VISIBLE);
					suffixSplit.setVisibility(View.VISIBLE);
					company.setVisibility(View.VISIBLE);
					companySplit.setVisibility(View.VISIBLE);
					jobTitle.setVisibility(View.VISIBLE);
					lastSplit.setVisibility(View.VISIBLE);
					middleNameEdt.setVisibility(View.VISIBLE);
					middleLine.setVisibility(View.VISIBLE);
					nameExpan.setBackgroundResource(R.drawable.up_ico);
					v.setTag(true);
				}
				else
				{
					namePrefix.setVisibility(View.GONE);
					prefixSplit.setVisibility(View.GONE);
					nameSuffix.setVisibility(View.GONE);
					suffixSplit.setVisibility(View.GONE);
					company.setVisibility(View.GONE);
					companySplit.setVisibility(View.GONE);
					jobTitle.setVisibility(View.GONE);
					lastSplit.setVisibility(View.GONE);
					middleNameEdt.setVisibility(View.GONE);
					middleLine.setVisibility(View.GONE);
					nameExpan.setBackgroundResource(R.drawable.down_ico);
					v.setTag(false);
				}
				break;

			case R.id.phone_add :
				addPhoneView();
				break;
			case R.id.mail_add :
				addMailView();
				break;
			case R.id.address_add :
				addAddressView();
				break;
			case R.id.more_layout :
				// Same toggle pattern for the "more" section, with the arrow switching between
				// down and right.
				boolean flag = (Boolean) v.getTag();
				if (!flag)
				{
					moreButton.setBackgroundResource(R.drawable.down_ico);
					moreDisPlayLayout.setVisibility(View.VISIBLE);
					v.setTag(true);
				}
				else
				{
					moreButton.setBackgroundResource(R.drawable.right_ico);
					moreDisPlayLayout.setVisibility(View.GONE);
					v.setTag(false);
				}
				break;
			case R.id.page_add:
				addPageView();
				break;
			case R.id.contact_gender_lay :
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.gender);
				// Preselects item 1 only when the current text equals FEMALE, and item 0
				// otherwise, including when no gender is set yet. The chosen item's text from
				// R.array.sex is written as shown; setContactBeanValue later maps sex[0] to "Male"
				// and sex[1] to "Female".
				String sex = genderTxt.getText().toString();
				if (FEMALE.equals(sex))
				{
					sex = getResources().getString(R.string.woman);
				}
				else
				{
					sex = getResources().getString(R.string.man);
				}
				alert.setSingleChoiceItems(R.array.sex, sex.equals(
						getResources().getString(R.string.man)) ? 0 : 1,
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								genderTxt.setText(getResources()
										.getStringArray(R.array.sex)[which]);
								dialog.cancel();
							}
						});
				alert.create().show();
				break;
			case R.id.contact_birthday_linelayout :
				new DatePickerDialog(EditContactActivity.this,
						new DatePickerDialog.OnDateSetListener()
						{
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth)
							{
								// cal is updated before the check, so a rejected future date still
								// stays in cal, and the next picker opens on it.
								cal.set(Calendar.YEAR, year);
								cal.set(Calendar.MONTH, monthOfYear);
								cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								long current = System.currentTimeMillis();
								long select = cal.getTimeInMillis();
								if (select > current)
								{
									Toast.makeText(
											EditContactActivity.this,
											R.string.birthday_valid,
											Toast.LENGTH_SHORT)
											.show();
								}
								else
								{
									// The shared display formatter is locked while formatting
									// because SimpleDateFormat is not safe for concurrent use.
									synchronized (Utils.getBirthdayFormatByLanguage()) {
										birthdayTxt.setText(Utils.getBirthdayFormatByLanguage().format(cal.getTime()));
									}
								}
							}
						}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.link_thirdfriend_lay:
				// With at least one linked SNS account, the friend screen opens for the temporary
				// contact id -2, passed as a string; otherwise a prompt offers to bind an account
				// first.
				if(SNSManager.getInstence().getLinkedSNS().size()>0){
					Intent intent = new Intent(this,ThirdPartFriendActivity.class);
					intent.putExtra("contactId", TEMP_CONTACT_ID+"");
					intent.putExtra("is_from_add_contact", true);
					startActivity(intent);
				}else{
					AlertDialog.Builder builder= new AlertDialog.Builder(this);  
					builder.setTitle(R.string.sns_bing_acccount);  
					builder.setMessage(R.string.bind_guide_tip);  
					builder.setPositiveButton(R.string.sns_to_bind_now, new DialogInterface.OnClickListener(){
                        
                        @Override  
                        public void onClick(DialogInterface dialog, int which)  
                        {
                        	Intent intent = new Intent(EditContactActivity.this, AddNewServiceActivity.class);
                			intent.putExtra(EXTRA_ADD_NEW_ACCOUNT, true);
                			startActivity(intent);
                        }  
                    });
					
					builder.setNegativeButton(R.string.not_now, null);  
					builder.create().show();  
				}
				break;
			case R.id.title_left_btn :
				// Removes the temporary-contact link record before leaving; onKeyDown does the
				// same for the hardware back key.
				ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).deleteTempContactId();
				finish();
				break;
			case R.id.home_number_delete_imgview_lay :
				// Each fixed delete control opens a confirmation through createDialog with its own
				// event code.
				createDialog(DELETE_HOME_NUMBER, getString(R.string.delete),getString(R.string.delete_number_tip), getString(R.string.comfirm), getString(R.string.cancel));
				
				break;
			case R.id.work_number_delete_imgview_lay :
				createDialog(DELETE_WORK_NUMBER, getString(R.string.delete),getString(R.string.delete_number_tip), getString(R.string.comfirm), getString(R.string.cancel));
				
				break;
			case R.id.other_number_delete_imgview_lay :
				createDialog(DELETE_OTHER_ONE_NUMBER, getString(R.string.delete),getString(R.string.delete_number_tip), getString(R.string.comfirm), getString(R.string.cancel));
				
				break;
			case R.id.other_two_number_delete_imgview_lay :
				createDialog(DELETE_OTHER_TWO_NUMBER, getString(R.string.delete),getString(R.string.delete_number_tip), getString(R.string.comfirm), getString(R.string.cancel));
				
				break;
			case R.id.home_email_delete_imgview_lay :
				createDialog(DELETE_HOME_EMAIL, getString(R.string.delete),getString(R.string.delete_email_tip), getString(R.string.comfirm), getString(R.string.cancel));
			
				break;
			case R.id.work_email_delete_imgview_lay :
				createDialog(DELETE_WORK_EMAIL, getString(R.string.delete),getString(R.string.delete_email_tip), getString(R.string.comfirm), getString(R.string.cancel));
			
				break;
			case R.id.otherone_email_delete_imgview_lay :
				createDialog(DELETE_OTHER_ONE_EMAIL, getString(R.string.delete),getString(R.string.delete_email_tip), getString(R.string.comfirm), getString(R.string.cancel));
				
				break;
			case R.id.othertwo_email_delete_imgview_lay :
				createDialog(DELETE_OTHER_TWO_EMAIL, getString(R.string.delete),getString(R.string.delete_email_tip), getString(R.string.comfirm), getString(R.string.cancel));
				
				break;
			case R.id.title_right_btn :
				// Nothing is saved until the contact has loaded.
				if (mContactInfo == null)
				{
					break;
				}
				// Email rows left empty were already dropped while the bean was built, so they
				// never fail the isEmail check; the first invalid address stops the save and shows
				// a toast.
				ContactBean contactBean = new ContactBean();
				contactBean = setContactBeanValue(contactBean);
				List<ContactBean.ContactMethod> mailList = contactBean.getmEmailList();
				for(int i =0;i<mailList.size();i++){
					if(!isEmail(mailList.get(i).data)){
						mToast.setText(R.string.email_invalid_tip);
						mToast.show();
						rightSaveButton.setEnabled(true);
						return;
					}
				}
				// The update runs asynchronously and reports back to this activity through
				// actionSuccess or actionFailure, which also dismiss the progress dialog.
				showProgressDialog(getResources().getString(R.string.saving));
				rightSaveButton.setEnabled(true);
				PisaController.getInstance().setmStopSyncNum(STOP_NUM);
				SyncContactManager.getInstence().updateContact(contactBean,
						EditContactActivity.this);
			default:
				break;
		}
	}

	/**
	 * Builds the bean that gets saved from the current screen state. It dereferences mContactInfo,
	 * so it may only run after initData has loaded a contact; onSaveInstanceState and the save
	 * button check for that first.
	 */
	private ContactBean setContactBeanValue(ContactBean contactBean)
	{
		// The id and the server contact id come from the loaded contact, so the update targets the
		// same record.
		contactBean.setPeopleId(peopleId);
		contactBean.setRelServerContactId(mContactInfo.getRelServerContactId());
		// Only non-empty fields are set, and each is stored trimmed.
		if (!StringUtil.isNullOrEmpty(firstNameEdt.getText().toString()))
		{
			contactBean.setFirstName(firstNameEdt.getText().toString().trim());
		}
		if (!StringUtil.isNullOrEmpty(middleNameEdt.getText().toString()))
		{
			contactBean
					.setMiddleName(middleNameEdt.getText().toString().trim());
		}
		if (!StringUtil.isNullOrEmpty(lastNameEdt.getText().toString()))
		{
			contactBean.setFamilyName(lastNameEdt.getText().toString().trim());
		}
		if(!StringUtil.isNullOrEmpty(namePrefix.getText().toString()))
		{
			contactBean.setPrefix(namePrefix.getText().toString().trim());
		}
		if(!StringUtil.isNullOrEmpty(nameSuffix.getText().toString()))
		{
			contactBean.setSuffix(nameSuffix.getText().toString().trim());
		}
		// One organisation entry is created when either company or job title has text; the empty
		// side is left unset.
		if(!StringUtil.isNullOrEmpty(company.getText().toString()) || !StringUtil.isNullOrEmpty(jobTitle.getText().toString()))
		{
			ContactBean.OrganizationData od = new ContactBean.OrganizationData();
			if(!StringUtil.isNullOrEmpty(company.getText().toString()))
			{
				od.company = company.getText().toString().trim();
			}
			if(!StringUtil.isNullOrEmpty(jobTitle.getText().toString()))
			{
				od.title = jobTitle.getText().toString().trim();
			}
			ArrayList<ContactBean.OrganizationData> ogList = new ArrayList<ContactBean.OrganizationData>();
			ogList.add(od);
			contactBean.setmOrgList(ogList);
		}
		if (!StringUtil.isNullOrEmpty(genderTxt.getText().toString()))
		{
			// Text matching neither sex[0] nor sex[1] leaves the gender unset.
			if ((getResources().getStringArray(R.array.sex)[0]).equals(genderTxt
					.getText().toString()))
			{
				contactBean.setGender("Male");
			}
			else if((getResources().getStringArray(R.array.sex)[1]).equals(genderTxt
					.getText().toString()))
			{
				contactBean.setGender("Female");
			}
		}
		if (!StringUtil.isNullOrEmpty(birthdayTxt.getText().toString()))
		{
			// Converts the displayed birthday back from the language format into
			// Utils.YYYYMMDD_DATE_FORMAT.
			String birthday = Utils.string2String(birthdayTxt.getText().toString(), Utils.getBirthdayFormatByLanguage(), Utils.YYYYMMDD_DATE_FORMAT);
			contactBean.setBirthday(birthday);
		}

		if (!StringUtil.isNullOrEmpty(updateBase64))
		{
			contactBean.setPhoto(updateBase64);
		}
		else
		{
			if(!StringUtil.isNullOrEmpty(base64Code))
			{
				contactBean.setPhoto(base64Code);
			}
		}
		ArrayList<ContactBean.ContactMethod> phoneList = getPhoneFromLayout(phoneLayout);
		contactBean.setmPhoneList(phoneList);

		// Email rows are inflated from the phone row layout and share its view ids, so the phone
		// reader also collects them.
		ArrayList<ContactBean.ContactMethod> mailList = getPhoneFromLayout(mailLayout);
		contactBean.setmEmailList(mailList);

		ArrayList<ContactBean.AddressData> addrList = getAddressFromLayout(addressLayout);
		contactBean.setmAddrList(addrList);
		
		if(!StringUtil.isNullOrEmpty(noteEdit.getText().toString().trim()))
		{
			contactBean.setNote(noteEdit.getText().toString().trim());
		}
		ArrayList<ContactBean.ContactMethod> pageList = getPageFromLayout(pageLayout);
		contactBean.setmWebList(pageList);
		// The signature is not editable here, so it is copied from the loaded contact to keep it
		// on the update.
		contactBean.setSignature(mContactInfo.getSignature());
		return contactBean;
	}

	/**
	 * Collects the trimmed web page text of each row, skipping empty ones; page entries carry no
	 * type.
	 */
	private ArrayList<ContactBean.ContactMethod> getPageFromLayout(
			LinearLayout layout)
	{
		ArrayList<ContactBean.ContactMethod> list = new ArrayList<ContactBean.ContactMethod>();
		if(layout != null){
			int childCount = layout.getChildCount();
			for (int i = 0; i < childCount; i++)
			{
				EditText phoneNumber = (EditText) layout.getChildAt(i)
						.findViewById(R.id.home_page_number);
				if (!StringUtil
						.isNullOrEmpty(phoneNumber.getText().toString().trim()))
				{
					ContactBean.ContactMethod cm = new ContactBean.ContactMethod();
					cm.data = phoneNumber.getText().toString().trim();
					list.add(cm);
				}
				else
				{
					LogUtil.e("AddContactActivity", "phone number is null");
				}
			}
			return list;
		}else{
			return list;
		}
	}
	
	/**
	 * BaseActivity hooks that report this screen's start and stop to GAHelper.
	 */
	@Override
	protected void startGA()
	{
		GAHelper.getInstance().activityStart(this);
	}
	
	@Override
	protected void stopGA()
	{
		GAHelper.getInstance().activityStop(this);
	}

	/**
	 * Keeps a row when any of its seven fields has text, and stores all seven trimmed, empty ones
	 * included. The type is the title tag turned into a string, for example tag 1 becomes "1"; no
	 * label is set.
	 */
	private ArrayList<ContactBean.AddressData> getAddressFromLayout(
			LinearLayout layout)
	{
		ArrayList<ContactBean.AddressData> list = new ArrayList<ContactBean.AddressData>();
		if(layout != null){
			int childCount = layout.getChildCount();
			for (int i = 0; i < childCount; i++)
			{
				RelativeLayout view = (RelativeLayout) layout.getChildAt(i);
				TextView title = (TextView) view
						.findViewById(R.id.address_title);
				EditText street = (EditText) view.findViewById(R.id.street);
				EditText poBox = (EditText) view.findViewById(R.id.po_box);
				EditText neighborhood = (EditText) view.findViewById(R.id.neighborhood);
				EditText city = (EditText) view.findViewById(R.id.city);
				EditText state = (EditText) view.findViewById(R.id.state);
				EditText zip = (EditText) view.findViewById(R.id.zip);
				EditText country = (EditText) view.findViewById(R.id.country);
				if (StringUtil
						.isNullOrEmpty(street.getText().toString().trim())&& StringUtil
						.isNullOrEmpty(poBox.getText().toString().trim())&& StringUtil
						.isNullOrEmpty(neighborhood.getText().toString().trim())&& StringUtil
						.isNullOrEmpty(city.getText().toString().trim())&& StringUtil
						.isNullOrEmpty(state.getText().toString().trim())&& StringUtil
						.isNullOrEmpty(zip.getText().toString().trim())&& StringUtil
						.isNullOrEmpty(country.getText().toString().trim()))
				{
					LogUtil.e("AddContactActivity", "Address is null");
				}
				else
				{
					ContactBean.AddressData ad = new ContactBean.AddressData();
					ad.street = street.getText().toString().trim();
					ad.pobox = poBox.getText().toString().trim();
					ad.neighborhood = neighborhood.getText().toString().trim();
					ad.city = city.getText().toString().trim();
					ad.state = state.getText().toString().trim();
					ad.zipCode = zip.getText().toString().trim();
					ad.country = country.getText().toString().trim();
					ad.type = (title.getTag()) + "";
					list.add(ad);
				}
			}
			return list;
		}else{
			return list;
		}
	}

	/**
	 * Reads rows inflated from the phone row layout, skipping those with empty trimmed text. The
	 * type is the title's Integer tag turned into a string, for example Phone.TYPE_MOBILE gives
	 * "2"; the list loaders turn it back with Integer.parseInt.
	 */
	private ArrayList<ContactBean.ContactMethod> getPhoneFromLayout(
			LinearLayout layout)
	{
		ArrayList<ContactBean.ContactMethod> list = new ArrayList<ContactBean.ContactMethod>();
		if(layout != null)
		{
			int childCount = layout.getChildCount();
			for (int i = 0; i < childCount; i++)
			{
				TextView phoneTitle = (TextView) layout.getChildAt(i)
						.findViewById(R.id.phone_title);
				EditText phoneNumber = (EditText) layout.getChildAt(i)
						.findViewById(R.id.phone_number);
				if (!StringUtil
						.isNullOrEmpty(phoneNumber.getText().toString().trim()))
				{
					ContactBean.ContactMethod cm = new ContactBean.ContactMethod();
					cm.type = phoneTitle.getTag() + "";
					cm.data = phoneNumber.getText().toString().trim();
					list.add(cm);
				}
				else
				{
					LogUtil.e("AddContactActivity", "phone number is null");
				}
			}
			return list;
		}else{
			return list;
		}
	}

	/**
	 * Finds the row whose delete icon was clicked by comparing view identity, removes that row and
	 * its background entry together, then redraws the backgrounds. For example, with the locked
	 * row at index 2, deleting row 0 moves addEmailIndex to 1.
	 */
	private View.OnClickListener mailDelListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			for (int i = 0; i < mailLayout.getChildCount(); i++)
			{
				ImageView phoneDel = (ImageView) mailLayout.getChildAt(i)
						.findViewById(R.id.phone_del);
				if (v == phoneDel)
				{
					RelativeLayout phoneReLayout = (RelativeLayout) mailLayout
							.getChildAt(i).findViewById(R.id.phone_layout);
					mailBgList.remove(phoneReLayout);
					mailLayout.removeViewAt(i);
					if (i < addEmailIndex)
					{
						addEmailIndex--;
					}
					setItemBackground(mailBgList);
					break;
				}
				else
				{
					LogUtil.e("AddContactActivity", "Not Remove");
				}
			}

		}

	};

	/**
	 * Shows the email type labels, and writes both the chosen label and the value at the same
	 * index into the clicked title view.
	 */
	private View.OnClickListener mailTitleListener = new View.OnClickListener()
	{

		@Override
		public void onClick(final View v)
		{
			new AlertDialog.Builder(EditContactActivity.this)
					.setItems(R.array.mail_title,
							new android.content.DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									if (mailType != null)
									{
										((TextView) v).setText(mailType[which]);
										v.setTag(mailTypeValue[which]);
									}
									else
									{
										LogUtil.e("AddContactActivity",
												"Title Array Is Null");
									}
								}
							}).show();
		}

	};

	/**
	 * Phone counterpart of the title chooser; the tag written here is what getPhoneFromLayout
	 * saves as the type.
	 */
	private View.OnClickListener phoneTitleListener = new View.OnClickListener()
	{

		@Override
		public void onClick(final View v)
		{
			new AlertDialog.Builder(EditContactActivity.this)
					.setItems(R.array.phone_title,
							new android.content.DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									if (mPhoneType != null)
									{
										((TextView) v).setText(mPhoneType[which]);
										v
												.setTag(phoneTypeValue[which]);
									}
									else
									{
										LogUtil.e("AddContactActivity",
												"Title Array Is Null");
									}
								}
							}).show();
		}

	};

	/**
	 * Toggles the extra fields (PO box, neighbourhood, country and their lines) of the row whose
	 * expand icon was clicked; the icon's Boolean tag, set when the row is created, holds the
	 * state.
	 */
	private View.OnClickListener addressExpanListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			for (int i = 0; i < addressLayout.getChildCount(); i++)
			{
				RelativeLayout view = (RelativeLayout) addressLayout
						.getChildAt(i);
				ImageView addresExpan = (ImageView) view
						.findViewById(R.id.address_expan);

				if (v == addresExpan)
				{
					EditText poBox = (EditText) view.findViewById(R.id.po_box);
					ImageView poLine = (ImageView) view
							.findViewById(R.id.box_line);
					EditText neighborhood = (EditText) view
							.findViewById(R.id.neighborhood);
					ImageView neighborhoodLine = (ImageView) view
							.findViewById(R.id.neighborhood_line);
					ImageView zipLine = (ImageView) view
							.findViewById(R.id.zip_line);
					EditText country = (EditText) view
							.findViewById(R.id.country);

					boolean flag = (Boolean) v.getTag();
					if (!flag)
					{
						poBox.setVisibility(View.VISIBLE);
						poLine.setVisibility(View.VISIBLE);
						neighborhood.setVisibility(View.VISIBLE);
						neighborhoodLine.setVisibility(View.VISIBLE);
						zipLine.setVisibility(View.VISIBLE);
						country.setVisibility(View.VISIBLE);
						addresExpan.setBackgroundResource(R.drawable.up_ico);
						v.setTag(true);
					}
					else
					{
						poBox.setVisibility(View.GONE);
						poLine.setVisibility(View.GONE);
						neighborhood.setVisibility(View.GONE);
						neighborhoodLine.setVisibility(View.GONE);
						zipLine.setVisibility(View.GONE);
						country.setVisibility(View.GONE);
						addresExpan.setBackgroundResource(R.drawable.down_ico);
						v.setTag(false);
					}
				}
				else
				{
					LogUtil.e("AddContactActivity", "Not Expan");
				}
			}

		}

	};

	/**
	 * Address counterpart of the title chooser, using the address label and value arrays.
	 */
	private View.OnClickListener addressTitleListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{

			new AlertDialog.Builder(EditContactActivity.this)
					.setItems(R.array.address_title,
							new android.content.DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									if (addressType != null)
									{
										((TextView) v)
												.setText(addressType[which]);
										v
												.setTag(addressTypeValue[which]);
									}
									else
									{
										LogUtil.e("AddContactActivity",
												"Title Array Is Null");
									}
								}
							}).show();
		}

	};

	/**
	 * Removes the address row whose delete icon was clicked and redraws the remaining backgrounds.
	 */
	private View.OnClickListener addressDelListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			for (int i = 0; i < addressLayout.getChildCount(); i++)
			{
				ImageView phoneDel = (ImageView) addressLayout.getChildAt(i)
						.findViewById(R.id.address_del);
				if (v == phoneDel)
				{
					RelativeLayout phoneReLayout = (RelativeLayout) addressLayout
							.getChildAt(i).findViewById(R.id.phone_layout);
					addressBgList.remove(phoneReLayout);
					addressLayout.removeViewAt(i);
					setItemBackground(addressBgList);
					break;
				}
				else
				{
					LogUtil.e("AddContactActivity", "Not Remove");
				}
			}
		}

	};
	
	/**
	 * Removes the web page row whose delete icon was clicked and redraws the remaining
	 * backgrounds.
	 */
	private View.OnClickListener pageDelListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			for (int i = 0; i < pageLayout.getChildCount(); i++)
			{
				ImageView phoneDel = (ImageView) pageLayout.getChildAt(i)
						.findViewById(R.id.phone_del);
				if (v == phoneDel)
				{
					RelativeLayout phoneReLayout = (RelativeLayout) pageLayout
							.getChildAt(i).findViewById(R.id.phone_layout);
					homePageBgList.remove(phoneReLayout);
					pageLayout.removeViewAt(i);
					setItemBackground(homePageBgList);
					break;
				}
				else
				{
					LogUtil.e("AddContactActivity", "Not Remove");
				}
			}
		}

	};

	/**
	 * Removes the phone row whose delete icon was clicked, keeping phoneBgList in step with
	 * phoneLayout.
	 */
	private View.OnClickListener phoneDelListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			for (int i = 0; i < phoneLayout.getChildCount(); i++)
			{
				ImageView phoneDel = (ImageView) phoneLayout.getChildAt(i)
						.findViewById(R.id.phone_del);
				if (v == phoneDel)
				{
					RelativeLayout phoneReLayout = (RelativeLayout) phoneLayout
							.getChildAt(i).findViewById(R.id.phone_layout);
					phoneBgList.remove(phoneReLayout);
					phoneLayout.removeViewAt(i);
					setItemBackground(phoneBgList);
					break;
				}
				else
				{
					LogUtil.e("AddContactActivity", "Not Remove");
				}

			}
		}
	};

	/**
	 * 添加一行手机号码
	 */
	private void addPhoneView()
	{
		LinearLayout view = createPhoneView();
		if (view != null)
		{
			RelativeLayout phoneReLayout = (RelativeLayout) view
					.findViewById(R.id.phone_layout);
			TextView phoneTitle = (TextView) view
					.findViewById(R.id.phone_title);
			EditText phoneNumber = (EditText) view
					.findViewById(R.id.phone_number);
			ImageView phoneDel = (ImageView) view.findViewById(R.id.phone_del);
			phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
			
			if(phoneLayout != null)
			{
				int childCount  = phoneLayout.getChildCount();
				int valuesCount = phoneTypeValue.length;
				boolean flag = false;
				// For example, with values {A, B, C} and existing rows tagged A and B, the scan
				// finds A and B in use and picks C; if all are in use, the last pass sets flag, so
				// TYPE_OTHER is used. An empty layout starts at TYPE_MOBILE.
				if(childCount != 0)
				{
					// pick the first phone type not used yet, otherwise "other"
					for(int i = 0; i < valuesCount; i++)
					{
						for(int j = 0; j < childCount; j++)
						{
							int tag = (Integer) (phoneLayout.getChildAt(j)
									.findViewById(R.id.phone_title)).getTag();
							
							if(phoneTypeValue[i] == tag)
							{
								flag = true;
								break;
							}
							
						}
						
						if(!flag)
						{
							phoneTitle.setText(ContactResourceUtil.getPhoneTypeLabelResource(phoneTypeValue[i]));
							phoneTitle.setTag( phoneTypeValue[i] );
							break;
						}
						flag = false;
						
						if(i == valuesCount -1)
						{
							flag = true;
						}
						
					}
					
					if(flag)
					{
						phoneTitle.setText(ContactResourceUtil.getPhoneTypeLabelResource(Phone.TYPE_OTHER));
						phoneTitle.setTag( Phone.TYPE_OTHER );
					}
					
				}
				else
				{
					phoneTitle.setText(ContactResourceUtil.getPhoneTypeLabelResource(Phone.TYPE_MOBILE));
					phoneTitle.setTag( Phone.TYPE_MOBILE );
				}
				
			}
			
			// The row is added to the background list before setItemBackground runs, so it already
			// counts as the last entry and gets the foot drawable; the view itself is attached
			// afterwards.
			phoneBgList.add(phoneReLayout);
			phoneDel.setOnClickListener(phoneDelListener);
			phoneTitle.setOnClickListener(phoneTitleListener);
			setItemBackground(phoneBgList);
			view.setFocusable(false);
			phoneLayout.addView(view);
		}
	}

	/**
	 * Adds one row per entry. The stored type string is parsed as an int, and an empty or
	 * non-numeric type falls back to TYPE_OTHER; for example "2" stays 2, while "mobile" becomes
	 * TYPE_OTHER. Backgrounds are assigned once, after the loop.
	 */
	private void addPhoneView(List<ContactBean.ContactMethod> phoneList)
	{
		if (phoneList != null)
		{
			for (int i = 0; i < phoneList.size(); i++)
			{
				LinearLayout view = createPhoneView();
				RelativeLayout phoneReLayout = (RelativeLayout) view
						.findViewById(R.id.phone_layout);
				TextView phoneTitle = (TextView) view
						.findViewById(R.id.phone_title);
				EditText phoneNumber = (EditText) view
						.findViewById(R.id.phone_number);
				ImageView phoneDel = (ImageView) view
						.findViewById(R.id.phone_del);
				phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
				phoneBgList.add(phoneReLayout);
				phoneDel.setOnClickListener(phoneDelListener);
				phoneTitle.setOnClickListener(phoneTitleListener);
				
				int phoneType = Phone.TYPE_OTHER;
				
				if (StringUtil.isNullOrEmpty(phoneList.get(i).type))
				{
					phoneType = Phone.TYPE_OTHER;
				}
				else
				{
					
					try
					{
						phoneType = Integer.parseInt(phoneList.get(i).type);
					}
					catch (Exception e)
					{
						phoneType = Phone.TYPE_OTHER;
						LogUtil.e(TAG, " parse phone type ", e);
					}
				}
				
				phoneTitle.setText(ContactResourceUtil.getPhoneTypeLabelResource(phoneType));
				phoneTitle.setTag(phoneType);
				phoneNumber.setText(phoneList.get(i).data);
				view.setFocusable(false);
				phoneLayout.addView(view);
			}
			setItemBackground(phoneBgList);
		}
	}
	
	/**
	 * Same free-type selection as for phones, using the address values; the first row gets
	 * TYPE_HOME and exhausted values fall back to TYPE_OTHER. The expand tag must be set because
	 * addressExpanListener casts it.
	 */
	private void addAddressView()
	{
		RelativeLayout view = createAddressView();
		if (view != null)
		{
			RelativeLayout phoneReLayout = (RelativeLayout) view
					.findViewById(R.id.phone_layout);
			TextView addressTitle = (TextView) view
					.findViewById(R.id.address_title);
			ImageView addressDel = (ImageView) view
					.findViewById(R.id.address_del);
			ImageView addressExpan = (ImageView) view
					.findViewById(R.id.address_expan);
			addressExpan.setTag(false);

			if (addressLayout != null)
			{
				int childCount = addressLayout.getChildCount();
				int valuesCount = addressTypeValue.length;
				boolean flag = false;
				if (childCount != 0)
				{
					for (int i = 0; i < valuesCount; i++)
					{
						for (int j = 0; j < childCount; j++)
						{
							int tag = (Integer) (addressLayout.getChildAt(j)
									.findViewById(R.id.address_title)).getTag();

							if (addressTypeValue[i] == tag)
							{
								flag = true;
								break;
							}

						}

						if (!flag)
						{
							addressTitle.setText(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(addressTypeValue[i]));
							addressTitle.setTag(addressTypeValue[i]);
							break;
						}
						flag = false;
						if (i == valuesCount - 1)
						{
							flag = true;
						}

					}

					if (flag)
					{
						addressTitle.setText(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(StructuredPostal.TYPE_OTHER));
						addressTitle.setTag(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
					}

				}
				else
				{
					addressTitle.setText(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(StructuredPostal.TYPE_HOME));
					addressTitle.setTag(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
				}

			}

			addressBgList.add(phoneReLayout);
			addressDel.setOnClickListener(addressDelListener);
			addressTitle.setOnClickListener(addressTitleListener);
			addressExpan.setOnClickListener(addressExpanListener);
			setItemBackground(addressBgList);
			view.setFocusable(false);
			addressLayout.addView(view);
		}
	}

	/**
	 * Fills one address row per entry and parses its type with the same fallback to TYPE_OTHER.
	 */
	private void addAddressView(List<ContactBean.AddressData> addressList)
	{
		if (addressList != null)
		{
			for (int i = 0; i < addressList.size(); i++)
			{
				RelativeLayout view = createAddressView();
				RelativeLayout addressReLayout = (RelativeLayout) view
						.findViewById(R.id.phone_layout);
				TextView addressTitle = (TextView) view
						.findViewById(R.id.address_title);
				ImageView addressDel = (ImageView) view
						.findViewById(R.id.address_del);
				ImageView addressExpan = (ImageView) view
						.findViewById(R.id.address_expan);
				EditText street = (EditText) view.findViewById(R.id.street);
				EditText poBox = (EditText) view.findViewById(R.id.po_box);
				EditText neighborhood = (EditText) view.findViewById(R.id.neighborhood);
				EditText city = (EditText) view.findViewById(R.id.city);
				EditText state = (EditText) view.findViewById(R.id.state);
				EditText zip = (EditText) view.findViewById(R.id.zip);
				EditText country = (EditText) view.findViewById(R.id.country);
				ContactBean.AddressData data = addressList.get(i);

				street.setText(data.street);
				poBox.setText(data.pobox);
				neighborhood.setText(data.neighborhood);
				city.setText(data.city);
				state.setText(data.state);
				zip.setText(data.zipCode);
				country.setText(data.country);
				addressExpan.setTag(false);
				addressBgList.add(addressReLayout);
				addressDel.setOnClickListener(addressDelListener);
				addressTitle.setOnClickListener(addressTitleListener);
				addressExpan.setOnClickListener(addressExpanListener);
				
				int addrType = StructuredPostal.TYPE_OTHER;
				
				if(StringUtil.isNullOrEmpty(addressList.get(i).type))
				{
					addrType = StructuredPostal.TYPE_OTHER;
				}
				else{
					
					try
					{
						addrType = Integer.parseInt(addressList.get(i).type);
					}
					catch (Exception e)
					{
						addrType = StructuredPostal.TYPE_OTHER;
						LogUtil.e(TAG, " parse addr type ", e);
					}
				}
				
				addressTitle.setText(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(addrType));
				addressTitle.setTag(addrType);
				view.setFocusable(false);
				addressLayout.addView(view);
			}
			setItemBackground(addressBgList);
		}
	}

	/**
	 * 添加一行邮箱地址
	 */
	private void addMailView()
	{
		// Email rows reuse the phone row layout; the first row defaults to Email.TYPE_HOME, and
		// later rows take the first unused value from mailTypeValue or TYPE_OTHER.
		LinearLayout view = createPhoneView();
		if (view != null)
		{
			RelativeLayout mailReLayout = (RelativeLayout) view
					.findViewById(R.id.phone_layout);
			TextView mailTitle = (TextView) view.findViewById(R.id.phone_title);
			EditText mailNumber = (EditText) view
					.findViewById(R.id.phone_number);
			ImageView mailDel = (ImageView) view.findViewById(R.id.phone_del);

			if(mailLayout != null)
			{
				int childCount  = mailLayout.getChildCount();
				int valuesCount = mailTypeValue.length;
				boolean flag = false;
				if(childCount != 0)
				{
					for(int i = 0; i < valuesCount; i++)
					{
						for(int j = 0; j < childCount; j++)
						{
							int tag = (Integer) (mailLayout.getChildAt(j)
									.findViewById(R.id.phone_title)).getTag();
							
							if(mailTypeValue[i] == tag)
							{
								flag = true;
								break;
							}
							
						}
						
						if(!flag)
						{
							mailTitle.setText(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(mailTypeValue[i]));
							mailTitle.setTag( mailTypeValue[i] );
							break;
						}
						flag = false;
						
						if(i == valuesCount -1)
						{
							flag = true;
						}
						
					}
					
					if(flag)
					{
						mailTitle.setText(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(ContactsContract.CommonDataKinds.Email.TYPE_OTHER));
						mailTitle.setTag( ContactsContract.CommonDataKinds.Email.TYPE_OTHER );
					}
					
				}
				else
				{
					mailTitle.setText(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(ContactsContract.CommonDataKinds.Email.TYPE_HOME));
					mailTitle.setTag( ContactsContract.CommonDataKinds.Email.TYPE_HOME );
				}
				
			}
			mailNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			mailBgList.add(mailReLayout);
			mailDel.setOnClickListener(mailDelListener);
			mailTitle.setOnClickListener(mailTitleListener);
			setItemBackground(mailBgList);
			view.setFocusable(false);
			mailLayout.addView(view);
		}
	}

	/**
	 * Fills one email row per entry, parsing the type string with a fallback to Email.TYPE_OTHER.
	 */
	private void addMailView(List<ContactBean.ContactMethod> mailList)
	{
		if (mailList != null)
		{
			for (int i = 0; i < mailList.size(); i++)
			{
				LinearLayout view = createPhoneView();
				RelativeLayout mailReLayout = (RelativeLayout) view
						.findViewById(R.id.phone_layout);
				TextView mailTitle = (TextView) view
						.findViewById(R.id.phone_title);
				EditText mailNumber = (EditText) view
						.findViewById(R.id.phone_number);
				ImageView mailDel = (ImageView) view
						.findViewById(R.id.phone_del);

				mailNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				mailBgList.add(mailReLayout);
				mailDel.setOnClickListener(mailDelListener);
				mailTitle.setOnClickListener(mailTitleListener);
				
				int emailType = Email.TYPE_OTHER;
				if(StringUtil.isNullOrEmpty(mailList.get(i).type))
				{
					emailType = Email.TYPE_OTHER;
				}
				else{
					
					try
					{
						emailType = Integer.parseInt(mailList.get(i).type);
					}
					catch (Exception e)
					{
						emailType = Email.TYPE_OTHER;
						LogUtil.e(TAG, " parse email type ", e);
					}
				}
				
				mailTitle.setText(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(emailType));
				
				mailTitle.setTag( emailType );
				mailNumber.setText(mailList.get(i).data);
				view.setFocusable(false);
				mailLayout.addView(view);
			}
			setItemBackground(mailBgList);
		}
	}
	
	/**
	 * Adds an empty web page row; page rows have no title or type.
	 */
	private void addPageView(){
		LinearLayout view = createPageView();
		if (view != null)
		{
			RelativeLayout phoneReLayout = (RelativeLayout) view
					.findViewById(R.id.phone_layout);
			ImageView phoneDel = (ImageView) view
					.findViewById(R.id.phone_del);
			homePageBgList.add(phoneReLayout);
			phoneDel.setOnClickListener(pageDelListener);
			setItemBackground(homePageBgList);
			view.setFocusable(false);
			pageLayout.addView(view);
		}
	}
	
	/**
	 * Fills one page row per entry from its data field.
	 */
	private void addPageView(List<ContactBean.ContactMethod> pageList){
		if(pageList != null){
			for(int i = 0 ;i < pageList.size(); i++){
				LinearLayout view = createPageView();
				RelativeLayout phoneReLayout = (RelativeLayout) view
						.findViewById(R.id.phone_layout);
				EditText phoneNumber = (EditText) view
						.findViewById(R.id.home_page_number);
				ImageView phoneDel = (ImageView) view
						.findViewById(R.id.phone_del);
				homePageBgList.add(phoneReLayout);
				phoneDel.setOnClickListener(pageDelListener);
				phoneNumber.setText(pageList.get(i).data);
				view.setFocusable(false);
				pageLayout.addView(view);
			}
			setItemBackground(homePageBgList);
		}
	}

	/**
	 * The row layouts are inflated without a parent and attached later by addView in the callers.
	 */
	private LinearLayout createPageView(){
		return (LinearLayout) LinearLayout.inflate(this,
				R.layout.add_page_layout, null);
	}
	
	private LinearLayout createPhoneView()
	{
		return (LinearLayout) LinearLayout.inflate(this,
				R.layout.add_phone_layout, null);
	}

	private RelativeLayout createAddressView()
	{
		return (RelativeLayout) RelativeLayout.inflate(this,
				R.layout.add_address_layout, null);
	}

	/**
	 * One row gets the single-box drawable. With more rows, the first gets the top, the last the
	 * foot and the rest the middle drawable; for example three rows become top, middle, foot.
	 */
	private void setItemBackground(ArrayList<RelativeLayout> bgList)
	{
		if(bgList != null && bgList.size() > 0){
			int size = bgList.size();
			if (size == 1)
			{
				bgList.get(0).setBackgroundResource(R.drawable.textarea_one);
			}
			else
			{
				for (int i = 0; i < size; i++)
				{
					if (i == 0)
					{
						bgList.get(i).setBackgroundResource(R.drawable.textarea_top);
					}
					else if (i == size - 1)
					{
						bgList.get(i).setBackgroundResource(R.drawable.textarea_foot);
					}
					else
					{
						bgList.get(i).setBackgroundResource(R.drawable.textarea_midden);
					}
				}
			}
		}
	}
	
	/**
	 * Event codes passed to createDialog by the fixed delete controls in onClick.
	 */
	protected static final int DELETE_HOME_NUMBER = 0;
	protected static final int DELETE_WORK_NUMBER = 1;
	protected static final int DELETE_OTHER_ONE_NUMBER = 2;
	protected static final int DELETE_OTHER_TWO_NUMBER = 3;
	protected static final int DELETE_HOME_EMAIL = 4;
	protected static final int DELETE_WORK_EMAIL = 5;
	protected static final int DELETE_OTHER_ONE_EMAIL = 6;
	protected static final int DELETE_OTHER_TWO_EMAIL = 7;
	public final static String EMAIL_TYPE_HOME = "1";
	public final static String EMAIL_TYPE_WORK = "2";
	public final static String EMAIL_TYPE_OTHER = "3";
	public final static String EMAIL_TYPE_MOBILE = "4";
	
	/**
	 * Shows a confirmation with the given texts; the negative button has no listener, so it only
	 * closes the dialog.
	 */
	private void createDialog(final int event,String title ,String msg ,String okTxt , String cancelTxt)
	{
		AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
		deleteBuilder.setTitle(title);
		deleteBuilder.setMessage(msg);
		deleteBuilder.setPositiveButton(okTxt, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch(event)
				{
					
				}
				
			}
		});
		deleteBuilder.setNegativeButton(cancelTxt, null);
		deleteBuilder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press is acted on, not auto-repeats; the event is still passed on, so the
		// default back handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).deleteTempContactId();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed only while it is showing and the activity is not finishing.
		if(progressDialog != null){
			if(progressDialog.isShowing() && !this.isFinishing()){
				progressDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Called with the name of this screen on every resume.
		stopTiming("EditContact");
	}
	
	/**
	 * Runs the post-save work on a worker thread, then returns to the UI thread to dismiss the
	 * progress dialog, set the result and finish.
	 */
	@Override
	public void actionSuccess(ActionTypes action, String msg)
	{
		switch (action)
		{
			case UPDATE_CONTACT :
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
				        OneboxController.getInstance().modifyContactUpdateTableData(mContactInfo.getPeopleId()+"");
						PisaController.getInstance().setBNeedAnalysis(true);
						String avatarhandler = ContactDbHelper.getInstance(
								RalroVikDroid.getContext())
								.getAvatarHandler(mContactInfo.getPeopleId() + "");
						HeadImageInfo contactums = ContactImageInfoCache
						.getInstance().get(mContactInfo.getPeopleId());
						String snstype = contactums.getSnsType();
						boolean isAuto = true;
						// The avatar counts as automatic unless the handler is "1" and the cached
						// SNS type is neither empty nor "ums". Only for an automatic avatar with a
						// new photo are the head info fields cleared and updateBase64 reset.
						if("1".equals(avatarhandler)&&!"".equals(snstype)&&!"ums".equals(snstype))
						{
							isAuto = false;
						}

						if(!StringUtil.isNullOrEmpty(updateBase64) && isAuto)
						{
							ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateHeadInfoByContactId(
									mContactInfo.getPeopleId()+"","","","");
							updateBase64 = null;
						}
						NotifyActionManager.getInstence().changeContactAction(9);
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								if(progressDialog != null){
									if(progressDialog.isShowing() && !EditContactActivity.this.isFinishing()){
										progressDialog.dismiss();
									}
								}
								// With a locked email row, result 101 carries that row's type
								// label and the contact id; otherwise the result is plain 100.
								if(!StringUtil.isNullOrEmpty(addedEmailAddress))
								{
									Intent data = new Intent();
									data.putExtra("email_type", ((TextView)mailLayout.getChildAt(addEmailIndex).findViewById(R.id.phone_title)).getText().toString().trim());
									data.putExtra("contact_id", mContactInfo.getPeopleId());
									setResult(101, data);
								}
								else
								{
									setResult(100);
								}
								finish();
							}
						});
					}
				}).start();
				break;
			default :
				break;
		}

	}

	/**
	 * Any failed update shows the already-deleted message; the form stays open with its contents,
	 * so the user can try again.
	 */
	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg)
	{
		switch (action)
		{
			case UPDATE_CONTACT :
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mToast.setText(R.string.contact_already_deleted);
						mToast.show();
						if(progressDialog != null){
							if(progressDialog.isShowing() && !EditContactActivity.this.isFinishing()){
								progressDialog.dismiss();
							}
						}
					}
				});
				
				break;
			default :
				break;
		}

	}
	
	/**
	 * Removes all rows and replaces the background lists, so entries of removed rows cannot affect
	 * later background choices.
	 */
	private void reSetLayout()
	{
		if(phoneLayout != null)
		{
			phoneLayout.removeAllViews();
			phoneBgList = new ArrayList<RelativeLayout>();
		}
		if(mailLayout != null)
		{
			mailLayout.removeAllViews();
			mailBgList = new ArrayList<RelativeLayout>();
		}
		if(addressLayout != null)
		{
			addressLayout.removeAllViews();
			addressBgList = new ArrayList<RelativeLayout>();
		}
		if(pageLayout != null)
		{
			pageLayout.removeAllViews();
			homePageBgList = new ArrayList<RelativeLayout>();
		}
	}
	
	/**
	 * Replays the bean built in onSaveInstanceState after clearing existing rows; isStateRestored
	 * is set so the load started in initData does not fill the form again. fileName is restored
	 * for a pending camera result.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		fileName = savedInstanceState.getString("fileName");
		if(savedInstanceState.getSerializable("bean") != null)
		{
			ContactBean bean = (ContactBean) savedInstanceState.getSerializable("bean");
			reSetLayout();
			isStateRestored = true;
			setViewValue(bean, true);
			LogUtil.e(TAG, "onRestoreInstanceState");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The bean is built only after a contact has loaded, because setContactBeanValue reads
		// mContactInfo.
		if(mContactInfo != null)
		{
			ContactBean bean = new ContactBean();
			bean = setContactBeanValue(bean);
			outState.putSerializable("bean", bean);
			LogUtil.e(TAG, "onSaveInstanceState");
		}
		outState.putString("fileName", fileName);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Picks the header photo in priority order: the bean's own photo, then the photo stored in the
	 * database; either replaces a bitmap read from the SNS head file, whose name is the user id,
	 * "a" and the signed-in account's user id. The first bitmap found is also kept as base64Code,
	 * and without one the default icon is shown.
	 */
	private void showUMSOrContactSystemContactHeadPhoto(ContactBean bean)
	{
		if(bean != null){
			Bitmap bitmap = null;
			if(!StringUtil.isNullOrEmpty(bean.getUserId())){
				bitmap = SnsHeadPhotoManager.getBitmapFromFile(
						"ums",
						bean.getUserId() + "a"
								+ AASManager.getInstence().getUserInfo().getUserid());
			}
			String photoData = bean.getPhoto();
			if(StringUtil.isNullOrEmpty(photoData)){
				photoData = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactPhoto(bean.getPeopleId());
			}
			if(!StringUtil.isNullOrEmpty(photoData)){
				bitmap = Base64Util.base64StrToBitmap(photoData);
			}
			if (bitmap != null)
			{
				if (base64Code == null)
				{
					base64Code = Base64Util
							.bitmapToBase64StrJPEG(bitmap);
				}
				ImageUtil.decorateImageView(bitmap, 120, 120, 5, headImgView);
			}else{
				headImgView.setImageResource(R.drawable.edit_default_contact_icon);
			}
		}
	}
}
