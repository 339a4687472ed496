/*
 * Shows an editable form for creating a contact: name parts, photo, gender, birthday, note, and
 * repeatable rows of phones, emails, addresses and home pages, optionally prefilled from intent
 * extras. Each repeatable section is a LinearLayout of inflated rows, paired with a list of the
 * rows' background views, so the group's top/middle/foot styling can be redrawn whenever a row is
 * added or removed. Every typed row's title TextView carries its numeric type as a tag. On save,
 * setContactBeanValue reads the whole form back into a ContactBean, emails are checked with
 * isEmail, and SyncContactManager adds the contact with this activity as the
 * ActionHandlerListener. actionSuccess or actionFailure then settles third-party friend links made
 * under a temporary id, sets the result and finishes.
 */
package com.ralrovik.ums.contact.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.View.OnClickListener;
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
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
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
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean.AddressData;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean.ContactMethod;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean.OrganizationData;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity for adding a new contact.
 */
public class AddContactActivity extends BaseActivity implements
		ActionHandlerListener, OnClickListener
{

	private static final String TAG = "AddContactActivity";

	/**
	 * Passed to PisaController.setmStopSyncNum right before each addContact call on save.
	 */
	private static final int STOP_NUM = 1;

	/**
	 * Request codes for onActivityResult: a gallery pick and a camera capture both lead into a
	 * crop request, whose result carries the final bitmap.
	 */
	private static final int CHOOSE_IMG = 1;

	private static final int TAKE_PICTURE = 2;

	private static final int PHOTO_RESOULT = 3;

	/**
	 * Intent extra keys: a serialized ContactBean to prefill from, and a single phone number or
	 * email string to place in the first row.
	 */
	private static final String CONTACTINFO_INTENT = "contactInfo";

	private static final String DATA_INTENT = "data";

	/**
	 * Label and value arrays are loaded from matching resources, so index i of a label array must
	 * describe index i of its value array; the title listeners index both with the same position.
	 */
	private String[] mPhoneType;

	private int[] phoneTypeValue;

	private String[] mailType;

	private int[] mailTypeValue;

	private String[] addressType;

	private int[] addressTypeValue;

	/**
	 * Set from the intent in initData; actionSuccess also reads it to decide whether to return the
	 * new contact id to the caller.
	 */
	private ContactBean mContactInfo = null;

	/**
	 * Event ids passed to createDialog from the per-type delete buttons in onClick.
	 */
	protected static final int DELETE_OTHER_ONE_NUMBER = 2;

	protected static final int DELETE_OTHER_TWO_NUMBER = 3;

	protected static final int DELETE_HOME_EMAIL = 4;

	protected static final int DELETE_WORK_EMAIL = 5;

	protected static final int DELETE_OTHER_ONE_EMAIL = 6;

	protected static final int DELETE_OTHER_TWO_EMAIL = 7;

	protected static final int DELETE_HOME_NUMBER = 0;

	protected static final int DELETE_WORK_NUMBER = 1;

	/**
	 * Dialog id for showDialog; it shares the value 1 with CHOOSE_IMG, but dialog ids and request
	 * codes are separate namespaces.
	 */
	private static final int SET_HEAD_IMG = 1;

	/**
	 * Each list mirrors the children of one section layout in the same order; add and delete paths
	 * update both together so setItemBackground styles the right first and last rows.
	 */
	private ArrayList<RelativeLayout> phoneBgList;

	private ArrayList<RelativeLayout> mailBgList;

	private ArrayList<RelativeLayout> addressBgList;

	private ArrayList<RelativeLayout> homePageBgList;

	private EditText firstNameEdt;

	private EditText middleNameEdt;

	private EditText lastNameEdt;

	private EditText namePrefix;

	private EditText nameSuffix;

	private EditText company;

	private EditText jobTitle;

	private Button leftBackButton;

	private Button rightSaveButton;

	private TextView titleTxt;

	private ImageView headImgView;

	private LinearLayout phoneLayout;

	private LinearLayout mailLayout;

	private LinearLayout pageLayout;

	private LinearLayout addressLayout;

	private ImageView phoneAdd;

	private ImageView mailAdd;

	private ImageView pageAdd;

	private ImageView addreddAdd;

	private RelativeLayout linkThirdFriendLay;

	private RelativeLayout birthdayLay;

	private TextView birthdayTxt;

	private RelativeLayout genderLay;

	private TextView genderTxt;

	private LinearLayout moreLayout;

	private ImageView moreButton;

	private LinearLayout moreDisPlayLayout;

	private EditText noteEdit;

	private ImageView lastSplit;

	private ImageView nameExpan;

	private ImageView middleLine;

	private ImageView prefixSplit;

	private ImageView suffixSplit;

	private ImageView companySplit;

	/**
	 * Name of the file the camera was asked to write into; kept in instance state so TAKE_PICTURE
	 * can still find it if the activity is recreated while the camera runs.
	 */
	private String fileName;

	/**
	 * Holds the last date chosen in the birthday picker and seeds the picker the next time it
	 * opens.
	 */
	private Calendar cal;

	/**
	 * Base64 text of the chosen or prefilled photo; it is only written into the saved contact when
	 * non-empty.
	 */
	private String base64Code;

	private Toast mToast;
	private ProgressDialog progressDialog;
	/**
	 * True when the caller asked for the new contact's id back as "peopleId".
	 */
	private boolean isFromeFriendOption;
	/**
	 * When true, the prefilled bean is rendered in full by setViewValue, which also creates all
	 * the rows.
	 */
	private boolean isFromVcardInfo = false;

	/**
	 * Values stored in the bean for gender, independent of the localized labels shown in
	 * genderTxt.
	 */
	private static final String MALE = "Male";
	private static final String FEMALE = "Female";
	/**
	 * Placeholder contact id handed to ThirdPartFriendActivity before the real contact exists;
	 * links made there are later rebound or discarded.
	 */
	public static final int TEMP_CONTACT_ID = -2;

	/**
	 * Head image size in dp for the SNS loader path (converted with dip2px), and the size and
	 * extra decoration argument given to decorateImageView.
	 */
	public static final int FACE_BITMAP_WIDTH = 64;

	public static final int FACE_BITMAP_HEIGHT = 64;

	public static final int FACE_BITMAP_RDI = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// Order matters: views must be found and the row lists created by initLayout before any
		// row is added, and initData expects the first phone and mail rows to exist.
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.add_contact);

		LogUtil.i(TAG, " oncreate");
		isFromeFriendOption = getIntent().getBooleanExtra(
				"snstype_link_contact", false);
		// In the vCard case setViewValue builds every row from the bean, so the empty default rows
		// are skipped to avoid a blank row in front of each section.
		isFromVcardInfo = getIntent().getBooleanExtra("isFromVcardInfo", false);
		initLayout();

		if (!isFromVcardInfo)
		{
			addPhoneView();
			addMailView();
			addAddressView();
			addPageView();
		}

		initData();
		settingTitle();

		cal = Calendar.getInstance();

		// Listeners are attached last, so the setText calls made while prefilling do not yet
		// trigger nameWatcher.
		this.enableEdit();
		setListeners();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Calls the base class's stopTiming with the key "NewContact" each time the screen
		// resumes.
		stopTiming("NewContact");
	}

	/**
	 * Puts the name and organization fields into editable text mode with sentence capitalization
	 * and their hints.
	 */
	private void enableEdit()
	{
		firstNameEdt.setEnabled(true);
		middleNameEdt.setEnabled(true);
		lastNameEdt.setEnabled(true);
		namePrefix.setEnabled(true);
		nameSuffix.setEnabled(true);
		company.setEnabled(true);
		jobTitle.setEnabled(true);

		firstNameEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		middleNameEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		lastNameEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		namePrefix.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		nameSuffix.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		company.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		jobTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		firstNameEdt.setHint(R.string.first_name);
		middleNameEdt.setHint(R.string.middle_name);
		lastNameEdt.setHint(R.string.last_name);
		namePrefix.setHint(R.string.name_prefix);
		nameSuffix.setHint(R.string.name_suffix);
		company.setHint(R.string.company);
		jobTitle.setHint(R.string.jobt_title);
	}

	/**
	 * 
	 * @Title: initLayout
	 * @Description: init layout
	 * @return void
	 */
	private void initLayout()
	{
		// Looks up every view once, loads the type arrays, and sets initial toggle tags; it must
		// run before any add*View call because those use the layouts, arrays and lists prepared
		// here.
		leftBackButton = (Button) findViewById(R.id.title_left_btn);
		rightSaveButton = (Button) findViewById(R.id.title_right_btn);

		headImgView = (ImageView) findViewById(R.id.friend_imageimg);

		firstNameEdt = (EditText) findViewById(R.id.contact_first_name_edt);
		middleNameEdt = (EditText) findViewById(R.id.contact_middle_name_edt);
		lastNameEdt = (EditText) findViewById(R.id.contact_last_name_edt);

		birthdayLay = (RelativeLayout) findViewById(R.id.contact_birthday_linelayout);
		birthdayTxt = (TextView) findViewById(R.id.contact_birthday_txt);

		genderLay = (RelativeLayout) findViewById(R.id.contact_gender_lay);
		genderTxt = (TextView) findViewById(R.id.contact_gender_txt);

		linkThirdFriendLay = (RelativeLayout) findViewById(R.id.link_thirdfriend_lay);

		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		phoneAdd = (ImageView) findViewById(R.id.phone_add);
		phoneLayout = (LinearLayout) findViewById(R.id.add_phone_layout);
		phoneBgList = new ArrayList<RelativeLayout>();
		phoneLayout.setFocusable(false);

		mailAdd = (ImageView) findViewById(R.id.mail_add);
		mailLayout = (LinearLayout) findViewById(R.id.add_mail_layout);
		mailLayout.setFocusable(false);
		mailBgList = new ArrayList<RelativeLayout>();

		mPhoneType = getResources().getStringArray(R.array.phone_title);

		phoneTypeValue = getResources().getIntArray(R.array.phone_title_value);

		mailType = getResources().getStringArray(R.array.mail_title);

		mailTypeValue = getResources().getIntArray(R.array.mail_title_value);

		lastSplit = (ImageView) findViewById(R.id.last_splitline);
		namePrefix = (EditText) findViewById(R.id.contact_prefix_name_edt);
		prefixSplit = (ImageView) findViewById(R.id.prefix_splitline);
		nameSuffix = (EditText) findViewById(R.id.contact_suffix_name_edt);
		suffixSplit = (ImageView) findViewById(R.id.suffix_splitline);
		company = (EditText) findViewById(R.id.contact_company_name_edt);
		companySplit = (ImageView) findViewById(R.id.company_splitline);
		jobTitle = (EditText) findViewById(R.id.contact_job_name_edt);
		nameExpan = (ImageView) findViewById(R.id.name_expan);
		// The Boolean tags record expanded/collapsed state for onClick; they start false, meaning
		// collapsed.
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

		rightSaveButton.setText(R.string.done);

		rightSaveButton.setBackgroundResource(R.drawable.btn_white_selected);
		// Save starts disabled; nameWatcher or setViewValue enables it once a name is present.
		rightSaveButton.setEnabled(false);

		leftBackButton.setText(R.string.cacel);

		leftBackButton.setBackgroundResource(R.drawable.button_white);
	}

	/**
	 * 
	 * @Title: initData
	 * @Description: get intent data to show
	 * @return void
	 */
	private void initData()
	{
		// A plain DATA_INTENT string goes into the first email row when it matches isEmail and
		// into the first phone row otherwise; any exception here is only printed so the rest of
		// the setup still runs.
		try
		{
			if (getIntent() != null && getIntent().getExtras() != null)
			{
				String data = getIntent().getExtras().getString(DATA_INTENT);

				if (!"".equals(data))
				{
					EditText editText = null;
					if (isEmail(data))
					{
						editText = (EditText) mailLayout.getChildAt(0)
								.findViewById(R.id.phone_number);
						editText.setText(data);
					}
					else
					{
						editText = (EditText) phoneLayout.getChildAt(0)
								.findViewById(R.id.phone_number);
						editText.setText(data);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mContactInfo = (ContactBean) getIntent().getSerializableExtra(CONTACTINFO_INTENT);
		
        // vCard input fills the whole form and keeps any embedded photo as base64Code, so the
        // photo is saved even if the user does not pick another.
        if (isFromVcardInfo)
        {
            setViewValue(mContactInfo);
            if(mContactInfo!=null){
                if(!StringUtil.isNullOrEmpty(mContactInfo.getPhoto())){
                    base64Code = mContactInfo.getPhoto();
                }
            }
            
        }else
        {
            if (mContactInfo != null)
            {
                // When the bean has no structured name parts, its display name is placed in the
                // first name field instead.
                if(StringUtil.isNullOrEmpty(mContactInfo.getFirstName()) && StringUtil.isNullOrEmpty(mContactInfo.getMiddleName()) && StringUtil.isNullOrEmpty(mContactInfo.getFamilyName()))
                {
                    if(!StringUtil.isNullOrEmpty(mContactInfo.getDisplayName()))
                    {
                        firstNameEdt.setText(mContactInfo.getDisplayName());
                    }
                }else
                {
                    if (!StringUtil.isNullOrEmpty(mContactInfo.getFirstName()))
                    {
                        firstNameEdt.setText(mContactInfo.getFirstName());
                    }
                    
                    if (!StringUtil.isNullOrEmpty(mContactInfo.getMiddleName()))
                    {
                        middleNameEdt.setText(mContactInfo.getMiddleName());
                    }
                    
                    if (!StringUtil.isNullOrEmpty(mContactInfo.getFamilyName()))
                    {
                        lastNameEdt.setText(mContactInfo.getFamilyName());
                    }
                }
                
                if (!StringUtil.isNullOrEmpty(mContactInfo.getSuffix()))
                {
                    nameSuffix.setText(mContactInfo.getSuffix());
                }
                
                if (!StringUtil.isNullOrEmpty(mContactInfo.getPrefix()))
                {
                    namePrefix.setText(mContactInfo.getPrefix());
                }
                
                if (!StringUtil.isNullOrEmpty(mContactInfo.getGender()))
                {
                    genderTxt.setText(mContactInfo.getGender());
                }
                
                if (!StringUtil.isNullOrEmpty(mContactInfo.getBirthday()))
                {
                    String birthday = mContactInfo.getBirthday();
                    
                    // Birthday is stored in the YYYYMMDD form and converted into the
                    // language-dependent display form; an empty conversion result leaves the field
                    // untouched.
                    birthday = Utils.string2String(birthday,
                    		Utils.YYYYMMDD_DATE_FORMAT,
                            Utils.getBirthdayFormatByLanguage());
                    if (!StringUtil.isNullOrEmpty(birthday))
                    {
                        birthdayTxt.setText(birthday);
                    }
                }
                
                // An SNS source type and file name together select the asynchronous loader with a
                // rounded decorator; otherwise the embedded photo or the default icon is used.
                if (!StringUtil.isNullOrEmpty(mContactInfo.getShowSnsType())
                        && !StringUtil.isNullOrEmpty(mContactInfo.getShowFileName()))
                {
                    HeadImageInfo imageInfo = new HeadImageInfo(
                            mContactInfo.getShowFileName(),
                            mContactInfo.getShowSnsType());
                    int photoSize = ImageUtil.dip2px(
                            RalroVikDroid.getContext(),
                            FACE_BITMAP_WIDTH);
                    imageInfo.setDecorator(new ImageDecorator(photoSize, photoSize,
                            FACE_BITMAP_RDI));
                    ImageLoader.getInstance().displayImage(headImgView,
                            imageInfo);
                } else
                {
                    showContactPhoto(mContactInfo);
                }
                
                
                // The main email is written into the first mail row and locked: the field is
                // disabled and its delete icon hidden, so that row can't be edited or removed.
                String email = mContactInfo.getEmailMain();
                if (!StringUtil.isNullOrEmpty(email))
                {
                    ((EditText) mailLayout.getChildAt(0).findViewById(
                            R.id.phone_number)).setText(email);
                    ((EditText) mailLayout.getChildAt(0).findViewById(
                            R.id.phone_number)).setEnabled(false);

                    ((ImageView) mailLayout.getChildAt(0).findViewById(
                            R.id.phone_del)).setVisibility(View.INVISIBLE);
                }
            }
        }
		
	}

    /**
     * Decodes the bean's base64 photo into the head image, falling back to the default icon when
     * there is no photo or decoding gives no bitmap; nothing changes when the bean is null.
     */
    private void showContactPhoto(ContactBean contact){
        if(contact != null){
            Bitmap bitmap = null;
            if (!StringUtil.isNullOrEmpty(mContactInfo.getPhoto()))
            {
                bitmap = Base64Util.base64StrToBitmap(mContactInfo.getPhoto());
            }
            
            if (bitmap != null)
            {
                ImageUtil.decorateImageView(bitmap, FACE_BITMAP_WIDTH, FACE_BITMAP_HEIGHT, FACE_BITMAP_RDI, headImgView);
            } else
            {
                headImgView.setImageResource(R.drawable.edit_default_contact_icon);
            }
        }
    }
	
	 /**
     * 
     * @Title: setViewValue
     * @Description: update the view value by contact bean
     * @param contactInfo
     * @return void
     */
    private void setViewValue(ContactBean contactInfo)
    {
        if (contactInfo != null)
        {
            // Only when all five name parts are empty does the display name become the first name;
            // save is enabled directly because nameWatcher is not attached during onCreate.
            if(StringUtil.isNullOrEmpty(contactInfo.getFirstName()) && StringUtil.isNullOrEmpty(contactInfo.getMiddleName()) 
            		&& StringUtil.isNullOrEmpty(contactInfo.getFamilyName()) && StringUtil.isNullOrEmpty(contactInfo.getSuffix()) 
            		&& StringUtil.isNullOrEmpty(contactInfo.getPrefix())){
                if(!StringUtil.isNullOrEmpty(contactInfo.getDisplayName())){
                    firstNameEdt.setText(contactInfo.getDisplayName());
                    rightSaveButton.setBackgroundResource(R.drawable.btn_white_normal);
                    rightSaveButton.setEnabled(true);
                }
            }else{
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
                rightSaveButton.setBackgroundResource(R.drawable.btn_white_normal);
                rightSaveButton.setEnabled(true);
            }
            
            // Only the first organization entry is shown, since the form has one company and one
            // job title field.
            List<OrganizationData> odList = contactInfo.getmOrgList();
            if (odList != null && odList.size() > 0)
            {
                OrganizationData od = odList.get(0);
                jobTitle.setText(od.title);
                company.setText(od.company);
            }

            if (!StringUtil.isNullOrEmpty(contactInfo.getNote()))
            {
                noteEdit.setText(contactInfo.getNote());
            }

            if (!StringUtil.isNullOrEmpty(contactInfo.getGender()))
            {
                genderTxt.setText(contactInfo.getGender());
            }
            
            if (!StringUtil.isNullOrEmpty(contactInfo.getBirthday()))
            {
                String birthday = contactInfo.getBirthday();
                
                birthday = Utils.string2String(birthday,
                		Utils.YYYYMMDD_DATE_FORMAT,
                        Utils.getBirthdayFormatByLanguage());
                if (!StringUtil.isNullOrEmpty(birthday))
                {
                    birthdayTxt.setText(birthday);
                }
            }
            
            List<ContactMethod> phoneList = contactInfo.getmPhoneList();
            if (phoneList != null)
            {
                addPhoneView(phoneList);
            } else
            {
                addPhoneView();
            }

            List<ContactMethod> mailList = contactInfo.getmEmailList();
            if (mailList != null)
            {
                addMailView(mailList);
            } else
            {
                addMailView();
            }

            List<AddressData> addressList = contactInfo.getmAddrList();
            if (addressList != null)
            {
                addAddressView(addressList);
            } else
            {
                addAddressView();
            }
            
            List<ContactMethod> pageList = contactInfo.getmWebList();
            if (pageList != null)
            {
                addPageView(pageList);
            } else
            {
                addPageView();
            }
            
            if (!StringUtil.isNullOrEmpty(contactInfo.getShowSnsType())
                    && !StringUtil.isNullOrEmpty(contactInfo.getShowFileName()))
            {
                HeadImageInfo imageInfo = new HeadImageInfo(
                        contactInfo.getShowFileName(), contactInfo
                                .getShowSnsType());
                int photoSize = ImageUtil.dip2px(
                        RalroVikDroid.getContext(),
                        FACE_BITMAP_WIDTH);
                imageInfo.setDecorator(new ImageDecorator(photoSize, photoSize,
                        FACE_BITMAP_RDI));
                ImageLoader.getInstance().displayImage(headImgView,
                        imageInfo);
            }
            
            Bitmap bitmap = null;
            // Photo source priority: the bean's base64 photo first, then the stored photo for a
            // positive people id, else the default icon; this runs after the SNS loader branch and
            // also sets headImgView.
            Long id = contactInfo.getPeopleId();
            
            if (!StringUtil.isNullOrEmpty(contactInfo.getPhoto()))
            {
                bitmap = Base64Util.base64StrToBitmap(contactInfo.getPhoto());
            } else if (id > 0)
            {
                String photoData = ContactDbHelper.getInstance(
                        RalroVikDroid.getContext()).getContactPhoto(id);
                if (!StringUtil.isNullOrEmpty(photoData))
                {
                    bitmap = Base64Util.base64StrToBitmap(photoData);
                }
            }
            
            if (bitmap != null)
            {
                ImageUtil.decorateImageView(bitmap, FACE_BITMAP_WIDTH, FACE_BITMAP_HEIGHT, FACE_BITMAP_RDI, headImgView);
            } else
            {
                headImgView
                        .setImageResource(R.drawable.edit_default_contact_icon);
            }
        }
    }
    
    public static boolean isEmail(String strEmail)
    {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|";
        strPattern += "(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

	/**
	 * 
	 * @Title: setListeners
	 * @return void
	 */
	private void setListeners()
	{
		// Only the first, middle and last name fields drive the save button; prefix and suffix
		// changes do not.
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

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Builds the photo source chooser for SET_HEAD_IMG; both choices need mounted external
		// storage, otherwise the dialog is cancelled and a toast explains why.
		AlertDialog dialog = null;
		switch (id)
		{
		case SET_HEAD_IMG:
			dialog = new AlertDialog.Builder(AddContactActivity.this)
					.setTitle(R.string.choose_image)
					.setItems(
							new String[] {
									getResources().getString(
											R.string.from_local_pic),
									getResources()
											.getString(R.string.from_camera) },
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									Boolean isSdcardExist = Environment
											.getExternalStorageState().equals(
													Environment.MEDIA_MOUNTED);
									switch (which)
									{
									case 0:
										if (isSdcardExist)
										{
											Intent intent = new Intent(
													Intent.ACTION_PICK, null);
											intent.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													"image/*");
											startActivityForResult(intent,
													CHOOSE_IMG);
										} else
										{
											dialog.cancel();
											mToast.setText(R.string.sns_no_sd_card);
											mToast.show();
										}
										break;
									case 1:
										if (isSdcardExist)
										{
											// The camera output name is a second-resolution
											// timestamp plus ".jpg" in the DCIM folder, e.g.
											// "20240101093000.jpg"; fileName is kept so
											// TAKE_PICTURE can open the same file.
											SimpleDateFormat sdf = new SimpleDateFormat(
													"yyyyMMddHHmmss");
											fileName = sdf.format(new Date())
													+ ".jpg";
											String path = FileUtil
													.getDcimStorgeDir();
											Intent inte = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											inte.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(path,
															fileName)));
											startActivityForResult(inte,
													TAKE_PICTURE);
										} else
										{
											dialog.cancel();
											mToast.setText(R.string.sns_no_sd_card);
											mToast.show();
										}
										break;
									default:
										break;
									}
								}
							}).create();
			break;

		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Gallery and camera results are both sent through ImageUtil.startPhotoZoom with
		// PHOTO_RESOULT; only that crop result updates the head image and base64Code.
		switch (requestCode)
		{
		case CHOOSE_IMG:

			if (data == null)
			{
				break;
			}
			String selectedContentPath = null;

			Uri selectedContentUri = data.getData();

			if (selectedContentUri.toString().startsWith("content"))
			{
				selectedContentPath = getPath(selectedContentUri);
			} else
			{
				selectedContentPath = selectedContentUri
						.toString()
						.substring(
								selectedContentUri.toString().indexOf(":") + 3);
			}
			try
			{
				File file = new File(selectedContentPath);
				// Only the file name's type is checked here; the crop is started from the original
				// URI, not from the resolved path.
				if (!FileUtil.isPictureType(file.getName()))
				{
					mToast.setText(R.string.not_picture_type);
					mToast.show();
					break;
				}
				ImageUtil.startPhotoZoom(selectedContentUri, PHOTO_RESOULT,
						this);
			} catch (Exception e)
			{
				LogUtil.e(TAG, e.getMessage(), e);
			}
			break;
		case TAKE_PICTURE:
			String path = FileUtil.getDcimStorgeDir();
			try
			{
				File resultFile = new File(path, fileName);
				// Nothing happens if the camera left no file, such as when capture was cancelled.
				if (resultFile.exists())
				{
					ImageUtil.startPhotoZoom(Uri.fromFile(resultFile),
							PHOTO_RESOULT, this);
				}
			} catch (Exception e)
			{
				LogUtil.e(TAG, e.getMessage(), e);
			}
			break;
		// The cropped bitmap arrives under the "data" extra.
		case PHOTO_RESOULT:
			if (data != null)
			{
				Bundle extras = data.getExtras();
				if (extras != null)
				{
					Bitmap bitmap = extras.getParcelable("data");
					if (bitmap != null)
					{
						// The bitmap is shown and encoded before being recycled; after recycle()
						// it can no longer be used.
						ImageUtil.decorateImageView(bitmap, FACE_BITMAP_WIDTH, FACE_BITMAP_HEIGHT, FACE_BITMAP_RDI, headImgView);

						base64Code = Base64Util.bitmapToBase64Str(bitmap);
						if (!bitmap.isRecycled())
						{
							bitmap.recycle();
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Reads the file path for a media URI from the DATA column; returns null when the query gives
	 * no cursor, the column is missing, or there is no row.
	 */
	protected String getPath(Uri uri)
	{
		String[] projection =
		{ MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null)
		{
			return null;
		}
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst())
		{
			return null;
		}
		return cursor.getString(column_index);
	}

	/**
	 * Sets the title text and shows both title buttons.
	 */
	private void settingTitle()
	{
		titleTxt = (TextView) this.findViewById(R.id.title_txt);
		titleTxt.setText(R.string.new_contact);
		leftBackButton.setVisibility(View.VISIBLE);
		rightSaveButton.setVisibility(View.VISIBLE);
	}

	/**
	 * show progress dialog display.
	 */
	public void showProgressDialog(String message)
	{
		// One dialog instance is reused across saves; when this activity is hosted inside a parent
		// activity, the parent is used as its context.
		if (progressDialog == null)
		{
			if (getParent() != null)
			{
				progressDialog = new ProgressDialog(getParent());
			} else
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
		case R.id.friend_imageimg:
			showDialog(SET_HEAD_IMG);
			break;
		case R.id.name_expan:
			// The name expander's Boolean tag flips each click: false shows middle name, prefix,
			// suffix, company and job title with their dividers, true hides them again.
			boolean expan = (Boolean) v.getTag();
			if (expan == false)
			{
				namePrefix.setVisibility(View.VISIBLE);
				prefixSplit.setVisibility(View.VISIBLE);

				nameSuffix.setVisibility(View.VISIBLE);
				suffixSplit.setVisibility(View.VISIBLE);

				company.setVisibility(View.VISIBLE);
				companySplit.setVisibility(View.VISIBLE);

				jobTitle.setVisibility(View.VISIBLE);

				middleNameEdt.setVisibility(View.VISIBLE);
				middleLine.setVisibility(View.VISIBLE);

				lastSplit.setVisibility(View.VISIBLE);

				nameExpan.setBackgroundResource(R.drawable.up_ico);
				v.setTag(true);
			} else
			{
				namePrefix.setVisibility(View.GONE);
				prefixSplit.setVisibility(View.GONE);

				nameSuffix.setVisibility(View.GONE);
				suffixSplit.setVisibility(View.GONE);

				company.setVisibility(View.GONE);
				companySplit.setVisibility(View.GONE);

				jobTitle.setVisibility(View.GONE);

				middleNameEdt.setVisibility(View.GONE);
				middleLine.setVisibility(View.GONE);

				lastSplit.setVisibility(View.GONE);

				nameExpan.setBackgroundResource(R.drawable.down_ico);
				v.setTag(false);
			}
			break;
		case R.id.phone_add:
			addPhoneView();
			break;
		case R.id.mail_add:
			addMailView();
			break;
		case R.id.address_add:
			addAddressView();
			break;
		case R.id.more_layout:
			// Same tag toggle for the "more" section: false opens it and turns the arrow down,
			// true collapses it.
			boolean flag = (Boolean) v.getTag();
			if (flag == false)
			{
				moreButton.setBackgroundResource(R.drawable.down_ico);
				moreDisPlayLayout.setVisibility(View.VISIBLE);
				v.setTag(true);
			} else
			{
				moreButton.setBackgroundResource(R.drawable.right_ico);
				moreDisPlayLayout.setVisibility(View.GONE);
				v.setTag(false);
			}
			break;
		case R.id.page_add:
			addPageView();
			break;
		case R.id.contact_gender_lay:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.gender);
			String sex = genderTxt.getText().toString();
			// Stored gender values "Male"/"Female" are mapped to their localized labels so the
			// current choice can be preselected; an empty or "man" value selects index 0, anything
			// else index 1.
			if (MALE.equals(sex))
		    {
		        sex = getResources().getString(R.string.man);
		    } else if (FEMALE.equals(sex))
		    {
		        sex = getResources().getString(R.string.woman);
		    }
			alert.setSingleChoiceItems(R.array.sex, (sex.equals(getResources()
					.getString(R.string.man)) || StringUtil
					.isNullOrEmpty(sex)) ? 0 : 1,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							genderTxt.setText(getResources().getStringArray(
									R.array.sex)[which]);
							dialog.cancel();
						}
					});
			alert.create().show();
			break;
		case R.id.contact_birthday_linelayout:
			new DatePickerDialog(this, new OnDateSetListener()
			{
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth)
				{
					// The calendar field is updated before the check, so a rejected future date
					// still becomes the picker's starting date next time; only past or current
					// dates are written to birthdayTxt.
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, monthOfYear);
					cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					long current = System.currentTimeMillis();
					long select = cal.getTimeInMillis();
					if (select > current)
					{
						Toast.makeText(AddContactActivity.this,
								R.string.birthday_valid, Toast.LENGTH_SHORT)
								.show();
					} else
					{
						DateFormat fmt = Utils.getBirthdayFormatByLanguage();
						birthdayTxt.setText(fmt.format(cal.getTime()));
					}
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH)).show();
			break;
		// third friend link options
		case R.id.link_thirdfriend_lay:
			// With at least one linked SNS account the friend picker opens under TEMP_CONTACT_ID;
			// with none, the user is offered the account binding screen instead.
			if (SNSManager.getInstence().getLinkedSNS().size() > 0)
			{
				Intent intent = new Intent(AddContactActivity.this,
						ThirdPartFriendActivity.class);
				intent.putExtra("contactId", "" + TEMP_CONTACT_ID);
				intent.putExtra("is_from_add_contact", true);
				startActivity(intent);
			} else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddContactActivity.this);
				builder.setTitle(R.string.sns_bing_acccount);
				builder.setMessage(R.string.bind_guide_tip);
				builder.setPositiveButton(R.string.sns_to_bind_now,
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								Intent intent = new Intent(
										AddContactActivity.this,
										AddNewServiceActivity.class);
								intent.putExtra("is_add_new_account", true);
								startActivity(intent);
							}

						});

				builder.setNegativeButton(R.string.not_now, null);

				builder.create().show();
			}
			break;
		case R.id.title_left_btn:
			// delete temp contact link friends
			ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext())
					.deleteTempContactId();
			finish();
			break;
		// Each per-type delete button opens a confirmation built by createDialog with its own
		// event id.
		case R.id.home_number_delete_imgview_lay:
			createDialog(DELETE_HOME_NUMBER,
					this.getString(R.string.delete),
					this.getString(R.string.delete_number_tip),
					this.getString(R.string.comfirm),
					this.getString(R.string.cancel));
			break;
		case R.id.work_number_delete_imgview_lay:
			createDialog(DELETE_WORK_NUMBER,
					this.getString(R.string.delete),
					this.getString(R.string.delete_number_tip),
					this.getString(R.string.comfirm),
					this.getString(R.string.cancel));
			break;
		case R.id.other_number_delete_imgview_lay:
			createDialog(DELETE_OTHER_ONE_NUMBER,
					this.getString(R.string.delete),
					this.getString(R.string.delete_number_tip),
					this.getString(R.string.comfirm),
					this.getString(R.string.cancel));
			break;
		case R.id.other_two_number_delete_imgview_lay:
			createDialog(DELETE_OTHER_TWO_NUMBER,
					this.getString(R.string.delete),
					this.getString(R.string.delete_number_tip),
					this.getString(R.string.comfirm),
					this.getString(R.string.cancel));
			break;
		case R.id.home_email_delete_imgview_lay:
			createDialog(DELETE_HOME_EMAIL,
					this.getString(R.string.delete),
					this.getString(R.string.delete_email_tip),
					this.getString(R.string.comfirm),
					this.getString(R.string.cancel));
			break;
		case R.id.work_email_delete_imgview_lay:
			createDialog(DELETE_WORK_EMAIL,
					this.getString(R.string.delete),
					this.getString(R.string.delete_email_tip),
					this.getString(R.string.comfirm),
					this.getString(R.string.cancel));
			break;
		case R.id.otherone_email_delete_imgview_lay:
			createDialog(DELETE_OTHER_ONE_EMAIL,
					this.getString(R.string.delete),
					this.getString(R.string.delete_email_tip),
					this.getString(R.string.comfirm),
					this.getString(R.string.cancel));
			break;
		case R.id.othertwo_email_delete_imgview_lay:
			createDialog(DELETE_OTHER_TWO_EMAIL,
					this.getString(R.string.delete),
					this.getString(R.string.delete_email_tip),
					this.getString(R.string.comfirm),
					this.getString(R.string.cancel));
			break;
		case R.id.title_right_btn:
			// Save path: collect the form, reject it with a toast on the first address failing
			// isEmail, otherwise show the progress dialog and start the add; the outcome arrives
			// in actionSuccess or actionFailure.
			ContactBean contactBean = new ContactBean();
			contactBean = setContactBeanValue(contactBean);
			List<ContactMethod> mailList = contactBean.getmEmailList();

			for (int i = 0; i < mailList.size(); i++)
			{
				if (!isEmail(mailList.get(i).data))
				{
					mToast.setText(R.string.email_invalid_tip);
					mToast.show();
					rightSaveButton.setEnabled(true);
					return;
				}
			}
			showProgressDialog(getResources().getString(R.string.saving));
			rightSaveButton.setEnabled(true);
			PisaController.getInstance().setmStopSyncNum(STOP_NUM);
			SyncContactManager.getInstence().addContact(contactBean, this);
			break;
		}
	}

	/**
	 * 
	 * @Title: setContactBeanValue
	 * @Description: set contact bean value
	 * @return ContactBean
	 */
	private ContactBean setContactBeanValue(ContactBean contactBean)
	{

		// Copies each non-empty field into the bean, trimmed; empty fields are left unset, so the
		// bean only carries what the user entered.
		if (!StringUtil.isNullOrEmpty(firstNameEdt.getText().toString()))
		{
			contactBean.setFirstName(firstNameEdt.getText().toString().trim());
		}

		if (!StringUtil.isNullOrEmpty(middleNameEdt.getText().toString()))
		{
			contactBean.setMiddleName(middleNameEdt.getText().toString().trim());
		}

		if (!StringUtil.isNullOrEmpty(lastNameEdt.getText().toString()))
		{
			contactBean.setFamilyName(lastNameEdt.getText().toString().trim());
		}

		if (!StringUtil.isNullOrEmpty(namePrefix.getText().toString()))
		{
			contactBean.setPrefix(namePrefix.getText().toString().trim());
		}

		if (!StringUtil.isNullOrEmpty(nameSuffix.getText().toString()))
		{
			contactBean.setSuffix(nameSuffix.getText().toString().trim());
		}

		// An organization entry is created when either company or job title has text, and it holds
		// only the non-empty one(s).
		if (!StringUtil.isNullOrEmpty(company.getText().toString())
				|| !StringUtil.isNullOrEmpty(jobTitle.getText().toString()))
		{
			OrganizationData od = new OrganizationData();

			if (!StringUtil.isNullOrEmpty(company.getText().toString()))
			{
				od.company = company.getText().toString().trim();
			}

			if (!StringUtil.isNullOrEmpty(jobTitle.getText().toString()))
			{
				od.title = jobTitle.getText().toString().trim();
			}

			ArrayList<OrganizationData> ogList = new ArrayList<OrganizationData>();
			ogList.add(od);
			contactBean.setmOrgList(ogList);
		}

		if (!StringUtil.isNullOrEmpty(genderTxt.getText().toString()))
		{
			// The displayed label is matched against sex[0] and sex[1] and stored as "Male" or
			// "Female"; any other text sets no gender.
			if (getResources().getStringArray(R.array.sex)[0]
					.equals(genderTxt.getText().toString()))
			{
				contactBean.setGender("Male");
			} else if (getResources().getStringArray(R.array.sex)[1]
					.equals(genderTxt.getText().toString()))
			{
				contactBean.setGender("Female");
			}
		}

		if (!StringUtil.isNullOrEmpty(birthdayTxt.getText().toString()))
		{
			// The displayed birthday is turned back from the language-dependent format into
			// YYYYMMDD for storage.
			contactBean.setBirthday(Utils.string2String(
					birthdayTxt.getText().toString(),
					Utils.getBirthdayFormatByLanguage(),
					Utils.YYYYMMDD_DATE_FORMAT));
		}

		if (!StringUtil.isNullOrEmpty(base64Code))
		{
			contactBean.setPhoto(base64Code);
		}

		ArrayList<ContactMethod> phoneList = getPhoneFromLayout(phoneLayout);
		contactBean.setmPhoneList(phoneList);

		// Email rows are inflated from the same phone row layout and use the same view ids, so the
		// phone reader also collects emails with their type tags.
		ArrayList<ContactMethod> mailList = getPhoneFromLayout(mailLayout);
		contactBean.setmEmailList(mailList);

		ArrayList<AddressData> addrList = getAddressFromLayout(addressLayout);
		contactBean.setmAddrList(addrList);

		if (!StringUtil.isNullOrEmpty(noteEdit.getText().toString().trim()))
		{
			contactBean.setNote(noteEdit.getText().toString().trim());
		}

		ArrayList<ContactMethod> pageList = getPageFromLayout(pageLayout);
		contactBean.setmWebList(pageList);

		return contactBean;
	}

	/**
	 * 
	 * @Title: getPageFromLayout
	 * @Description: get home page info from layout
	 * @param layout
	 * @return ArrayList<ContactMethod>
	 */
	private ArrayList<ContactMethod> getPageFromLayout(LinearLayout layout)
	{
		// Collects each home page row with non-blank trimmed text, keeping only the text; page
		// rows have no type, and blank rows are skipped.
		ArrayList<ContactMethod> list = new ArrayList<ContactMethod>();
		if (layout != null)
		{
			int childCount = layout.getChildCount();

			EditText phoneNumber;

			for (int i = 0; i < childCount; i++)
			{
				phoneNumber = (EditText) layout.getChildAt(i).findViewById(
						R.id.home_page_number);

				if (!StringUtil.isNullOrEmpty(phoneNumber.getText().toString()
						.trim()))
				{
					ContactMethod cm = new ContactMethod();
					cm.data = phoneNumber.getText().toString().trim();
					list.add(cm);
				} else
				{
					LogUtil.i(TAG, "phone number is null");
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * 
	 * @Title: getAddressFromLayout
	 * @Description: get address from layout
	 * @param layout
	 * @return ArrayList<AddressData>
	 */
	private ArrayList<AddressData> getAddressFromLayout(LinearLayout layout)
	{
		// An address row is kept when any of its seven fields has non-blank text; all fields are
		// then stored trimmed, and the type comes from the title's Integer tag.
		ArrayList<AddressData> list = new ArrayList<AddressData>();
		if (layout != null)
		{
			int childCount = layout.getChildCount();

			RelativeLayout view;

			TextView title;

			EditText street;

			EditText poBox;

			EditText neighborhood;

			EditText city;

			EditText state;

			EditText zip;

			EditText country;

			for (int i = 0; i < childCount; i++)
			{
				view = (RelativeLayout) layout.getChildAt(i);

				title = (TextView) view.findViewById(R.id.address_title);
				street = (EditText) view.findViewById(R.id.street);
				poBox = (EditText) view.findViewById(R.id.po_box);
				neighborhood = (EditText) view.findViewById(R.id.neighborhood);
				city = (EditText) view.findViewById(R.id.city);
				state = (EditText) view.findViewById(R.id.state);
				zip = (EditText) view.findViewById(R.id.zip);
				country = (EditText) view.findViewById(R.id.country);

				if (!StringUtil.isNullOrEmpty(street.getText().toString()
						.trim())
						|| !StringUtil.isNullOrEmpty(poBox.getText()
								.toString().trim())
						|| !StringUtil.isNullOrEmpty(neighborhood.getText()
								.toString().trim())
						|| !StringUtil.isNullOrEmpty(city.getText().toString()
								.trim())
						|| !StringUtil.isNullOrEmpty(state.getText().toString()
								.trim())
						|| !StringUtil.isNullOrEmpty(zip.getText().toString()
								.trim())
						|| !StringUtil.isNullOrEmpty(country.getText()
								.toString().trim()))
				{
					AddressData ad = new AddressData();
					ad.street = street.getText().toString().trim();
					ad.pobox = poBox.getText().toString().trim();
					ad.neighborhood = neighborhood.getText().toString().trim();
					ad.city = city.getText().toString().trim();
					ad.state = state.getText().toString().trim();
					ad.zipCode = zip.getText().toString().trim();
					ad.country = country.getText().toString().trim();
					ad.type = (Integer) title.getTag() + "";
					list.add(ad);
				} else
				{
					LogUtil.i(TAG, "Address is null");
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * 
	 * @Title: getPhoneFromLayout
	 * @Description: get the phone number from the layout
	 * @param layout
	 * @return ArrayList<ContactMethod>
	 */
	private ArrayList<ContactMethod> getPhoneFromLayout(LinearLayout layout)
	{
		// Reads each row's type from the title tag and its trimmed text, skipping blank rows, so a
		// form with three rows of which one is filled yields a one-element list.
		ArrayList<ContactMethod> list = new ArrayList<ContactMethod>();
		if (layout != null)
		{
			int childCount = layout.getChildCount();

			TextView phoneTitle;

			EditText phoneNumber;

			for (int i = 0; i < childCount; i++)
			{
				phoneTitle = (TextView) layout.getChildAt(i).findViewById(
						R.id.phone_title);

				phoneNumber = (EditText) layout.getChildAt(i).findViewById(
						R.id.phone_number);

				if (!StringUtil.isNullOrEmpty(phoneNumber.getText().toString()
						.trim()))
				{
					ContactMethod cm = new ContactMethod();
					cm.type = "" + (Integer) phoneTitle.getTag();
					cm.data = phoneNumber.getText().toString().trim();
					list.add(cm);
				} else
				{
					LogUtil.i(TAG, "phone number is null");
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * 
	 * @Title: addPageView
	 * @Description: add home page view
	 * @return void
	 */
	private void addPageView()
	{
		// Adds one empty home page row, registers its background view and delete listener, and
		// restyles the group.
		LinearLayout view = createPageView();
		if (view != null)
		{
			RelativeLayout phoneReLayout = (RelativeLayout) view
					.findViewById(R.id.phone_layout);

			ImageView phoneDel = (ImageView) view.findViewById(R.id.phone_del);

			homePageBgList.add(phoneReLayout);

			phoneDel.setOnClickListener(pageDelListener);

			setItemBackground(homePageBgList);
			view.setFocusable(false);
			pageLayout.addView(view);
		}
	}

	/**
	 * 
	 * @Title: addPageView
	 * @Description: add home page views filled from the list
	 * @param pageList
	 * @return void
	 */
	private void addPageView(List<ContactMethod> pageList)
	{
		// Adds one filled row per entry, restyling the group once at the end instead of per row.
		if (pageList != null)
		{
			for (int i = 0; i < pageList.size(); i++)
			{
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
	 * page delete listener
	 */
	private OnClickListener pageDelListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Finds the row whose delete icon is the clicked view by identity, removes both the
			// row and its background entry, and restyles the remaining rows.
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
				} else
				{
					LogUtil.i(TAG, "Not Remove");
				}
			}
		}
	};

	/**
	 * 
	 * @Title: addPhoneView
	 * @Description: add an empty phone view with the first unused type
	 * @return void
	 */
	private void addPhoneView()
	{
		// Adds an empty phone row whose type is the first value in phoneTypeValue not already used
		// by an existing row; an empty section starts at TYPE_MOBILE, and when every value is
		// taken it falls back to TYPE_OTHER.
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
			if (phoneLayout != null)
			{
				int childCount = phoneLayout.getChildCount();
				int valuesCount = phoneTypeValue.length;
				boolean flag = false;
				if (childCount != 0)
				{
					// For each candidate type, scan existing rows' tags. A used type clears flag
					// and moves on, except that the last value sets it again, so flag ends true
					// only when all values are used. Example: with values A, B, C and rows tagged
					// A and C, A is skipped and B is chosen.
					for (int i = 0; i < valuesCount; i++)
					{
						for (int j = 0; j < childCount; j++)
						{
							TextView temp = (TextView) phoneLayout.getChildAt(j).findViewById(R.id.phone_title);
							int tag = (Integer) temp.getTag();
							if (phoneTypeValue[i] == tag)
							{
								flag = true;
								break;
							}
						}
						if (flag)
						{
							flag = false;
							if (i == valuesCount - 1)
							{
								flag = true;
							}
							continue;
						}
						phoneTitle.setText(ContactResourceUtil
								.getPhoneTypeLabelResource(phoneTypeValue[i]));
						phoneTitle.setTag(phoneTypeValue[i]);
						break;
					}
					if (flag)
					{
						phoneTitle.setText(ContactResourceUtil
								.getPhoneTypeLabelResource(Phone.TYPE_OTHER));
						phoneTitle.setTag(Phone.TYPE_OTHER);
					}
				} else
				{
					phoneTitle.setText(ContactResourceUtil
							.getPhoneTypeLabelResource(Phone.TYPE_MOBILE));
					phoneTitle.setTag(Phone.TYPE_MOBILE);
				}
			}

			phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
			phoneBgList.add(phoneReLayout);
			phoneDel.setOnClickListener(phoneDelListener);
			phoneTitle.setOnClickListener(phoneTitleListener);
			setItemBackground(phoneBgList);
			view.setFocusable(false);
			phoneLayout.addView(view);
		}
	}

	/**
	 * 
	 * @Title: addPhoneView
	 * @Description: add phone views filled from the list
	 * @param phoneList
	 * @return void
	 */
	private void addPhoneView(List<ContactMethod> phoneList)
	{
		// Builds a row per stored phone; a missing type becomes TYPE_OTHER, and a non-numeric type
		// such as "abc" fails parseInt and also becomes TYPE_OTHER, while "2" becomes 2.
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

				int phoneType;
				if (StringUtil.isNullOrEmpty(phoneList.get(i).type))
				{
					phoneType = Phone.TYPE_OTHER;
				} else
				{
					try
					{
						phoneType = Integer.parseInt(phoneList.get(i).type);
					} catch (Exception e)
					{
						phoneType = Phone.TYPE_OTHER;
						LogUtil.e(TAG, " parse phone type " , e);
					}
				}
				phoneTitle.setText(ContactResourceUtil
						.getPhoneTypeLabelResource(phoneType));
				phoneTitle.setTag(phoneType);
				phoneNumber.setText(phoneList.get(i).data);
				view.setFocusable(false);
				phoneLayout.addView(view);
			}
			setItemBackground(phoneBgList);
		}
	}
	
    @Override
    protected void startGA()
    {
        // Lifecycle hooks required by BaseActivity, forwarded to GAHelper.
        GAHelper.getInstance().activityStart(this);
    }
    
    @Override
    protected void stopGA()
    {
        GAHelper.getInstance().activityStop(this);
    }

	/**
	 * 
	 * @Title: addAddressView
	 * @Description: add address view
	 * @return void
	 */
	private void addAddressView()
	{
		// Same unused-type rule as addPhoneView for address rows: an empty section starts at
		// TYPE_HOME, and when all addressTypeValue entries are used the new row gets TYPE_OTHER.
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
			// Each row's expander tag starts false, meaning its extra address fields are
			// collapsed.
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
							TextView temp = (TextView) addressLayout.getChildAt(j).findViewById(R.id.address_title);
							int tag = (Integer) temp.getTag();
							if (addressTypeValue[i] == tag)
							{
								flag = true;
								break;
							}
						}
						if (flag)
						{
							flag = false;
							if (i == valuesCount - 1)
							{
								flag = true;
							}
							continue;
						}
						addressTitle
								.setText(ContactsContract.CommonDataKinds.StructuredPostal
										.getTypeLabelResource(addressTypeValue[i]));
						addressTitle.setTag(addressTypeValue[i]);
						break;
					}
					if (flag)
					{
						addressTitle
								.setText(ContactsContract.CommonDataKinds.StructuredPostal
										.getTypeLabelResource(StructuredPostal.TYPE_OTHER));
						addressTitle.setTag(StructuredPostal.TYPE_OTHER);
					}
				} else
				{
					addressTitle
							.setText(ContactsContract.CommonDataKinds.StructuredPostal
									.getTypeLabelResource(StructuredPostal.TYPE_HOME));
					addressTitle.setTag(StructuredPostal.TYPE_HOME);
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
	 * 
	 * @Title: addAddressView
	 * @param addressList
	 * @return void
	 */
	private void addAddressView(List<AddressData> addressList)
	{
		// Builds a filled address row per entry, with the same type parsing and TYPE_OTHER
		// fallback as phones.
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
				EditText neighborhood = (EditText) view
						.findViewById(R.id.neighborhood);
				EditText city = (EditText) view.findViewById(R.id.city);
				EditText state = (EditText) view.findViewById(R.id.state);
				EditText zip = (EditText) view.findViewById(R.id.zip);
				EditText country = (EditText) view.findViewById(R.id.country);
				AddressData data = addressList.get(i);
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

				int addrType;
				if (StringUtil.isNullOrEmpty(addressList.get(i).type))
				{
					addrType = StructuredPostal.TYPE_OTHER;
				} else
				{
					try
					{
						addrType = Integer.parseInt(addressList.get(i).type);
					} catch (Exception e)
					{
						addrType = StructuredPostal.TYPE_OTHER;
						LogUtil.e(TAG, " parse addr type " , e);
					}
				}

				addressTitle
						.setText(ContactsContract.CommonDataKinds.StructuredPostal
								.getTypeLabelResource(addrType));
				addressTitle.setTag(addrType);

				view.setFocusable(false);
				addressLayout.addView(view);
			}
			setItemBackground(addressBgList);
		}
	}

	/**
	 * 
	 * @Title: addMailView
	 * @Description: add mail view
	 * @return void
	 */
	private void addMailView()
	{
		// Email rows reuse the phone row layout; the first starts at TYPE_HOME, later ones take
		// the first unused mailTypeValue, and TYPE_OTHER is used when all values are taken.
		LinearLayout view = createPhoneView();
		if (view != null)
		{
			RelativeLayout mailReLayout = (RelativeLayout) view
					.findViewById(R.id.phone_layout);
			TextView mailTitle = (TextView) view
					.findViewById(R.id.phone_title);
			EditText mailNumber = (EditText) view
					.findViewById(R.id.phone_number);

			ImageView mailDel = (ImageView) view.findViewById(R.id.phone_del);

			if (mailLayout != null)
			{
				int childCount = mailLayout.getChildCount();
				int valuesCount = mailTypeValue.length;
				boolean flag = false;
				if (childCount != 0)
				{
					for (int i = 0; i < valuesCount; i++)
					{

						for (int j = 0; j < childCount; j++)
						{
							TextView temp = (TextView) mailLayout.getChildAt(j)
									.findViewById(R.id.phone_title);
							int tag = (Integer) temp.getTag();
							if (mailTypeValue[i] == tag)
							{
								flag = true;
								break;
							}
						}
						if (flag)
						{
							flag = false;
							if (i == valuesCount - 1)
							{
								flag = true;
							}
							continue;
						}
						mailTitle
								.setText(ContactsContract.CommonDataKinds.Email
										.getTypeLabelResource(mailTypeValue[i]));
						mailTitle.setTag(mailTypeValue[i]);
						break;
					}
					if (flag)
					{
						mailTitle
								.setText(ContactsContract.CommonDataKinds.Email
										.getTypeLabelResource(Email.TYPE_OTHER));
						mailTitle.setTag(Email.TYPE_OTHER);
					}
				} else
				{
					mailTitle
							.setText(ContactsContract.CommonDataKinds.Email
									.getTypeLabelResource(Email.TYPE_HOME));
					mailTitle.setTag(Email.TYPE_HOME);
				}
			}

			// Switches the inherited phone field to email text input.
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
	 * 
	 * @Title: addMailView
	 * @param mailList
	 * @return void
	 */
	private void addMailView(List<ContactMethod> mailList)
	{
		// Builds a filled email row per entry; a missing or non-numeric type becomes TYPE_OTHER.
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

				mailNumber
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				mailBgList.add(mailReLayout);
				mailDel.setOnClickListener(mailDelListener);
				mailTitle.setOnClickListener(mailTitleListener);

				int emailType;
				if (StringUtil.isNullOrEmpty(mailList.get(i).type))
				{
					emailType = Email.TYPE_OTHER;
				} else
				{
				    try
                    {
                        emailType = Integer.parseInt(mailList.get(i).type);
                    } catch (Exception e)
                    {
                        emailType = Email.TYPE_OTHER;
                        LogUtil.e(TAG, " parse email type ", e);
                    }
				}

				mailTitle.setText(ContactsContract.CommonDataKinds.Email
						.getTypeLabelResource(emailType));

				mailTitle.setTag(emailType);
				mailNumber.setText(mailList.get(i).data);
				view.setFocusable(false);
				mailLayout.addView(view);
			}
			setItemBackground(mailBgList);
		}
	}

	/**
	 * 
	 * @Title: createPageView
	 * @Description: create a home page view
	 * @return LinearLayout
	 */
	private LinearLayout createPageView()
	{
		// Inflates a detached row; the caller adds it to its section after wiring it.
		LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(this,
				R.layout.add_page_layout, null);
		return linearLayout;
	}

	private LinearLayout createPhoneView()
	{
		LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(this,
				R.layout.add_phone_layout, null);

		return linearLayout;
	}

	private RelativeLayout createAddressView()
	{
		RelativeLayout relativeLayout = (RelativeLayout) RelativeLayout
				.inflate(this, R.layout.add_address_layout, null);

		return relativeLayout;
	}

	/**
	 * 
	 * @Title: setItemBackground
	 * @param bgList
	 * @return void
	 */
	private void setItemBackground(ArrayList<RelativeLayout> bgList)
	{
		// Styles a group of rows: a single row gets the one-piece background, otherwise the first
		// gets the top, the last the foot and the rest the middle piece. For three rows that is
		// top, middle, foot.
		if (bgList != null && bgList.size() > 0)
		{
			int size = bgList.size();
			if (size == 1)
			{
				bgList.get(0).setBackgroundResource(R.drawable.textarea_one);
			} else
			{
				for (int i = 0; i < size; i++)
				{
					if (i == 0)
					{
						bgList.get(i).setBackgroundResource(
								R.drawable.textarea_top);
					} else if (i == size - 1)
					{
						bgList.get(i).setBackgroundResource(
								R.drawable.textarea_foot);
					} else
					{
						bgList.get(i).setBackgroundResource(
								R.drawable.textarea_midden);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @Title: createDialog
	 * @param event
	 * @param title
	 * @param msg
	 * @param okTxt
	 * @param cancelTxt
	 * @return void
	 */
	private void createDialog(final int event, String title, String msg,
			String okTxt, String cancelTxt)
	{
		// Builds a two-button confirmation; the negative button has no listener, so it only closes
		// the dialog.
		AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
		deleteBuilder.setTitle(title);
		deleteBuilder.setMessage(msg);
		deleteBuilder.setPositiveButton(okTxt,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (event)
						{
						case DELETE_HOME_NUMBER:

							break;
						case DELETE_WORK_NUMBER:

							break;
						case DELETE_OTHER_ONE_NUMBER:

							break;
						case DELETE_OTHER_TWO_NUMBER:

							break;
						case DELETE_HOME_EMAIL:

							break;
						case DELETE_WORK_EMAIL:

							break;
						case DELETE_OTHER_ONE_EMAIL:

							break;
						case DELETE_OTHER_TWO_EMAIL:

							break;
						}
					}
				});

		deleteBuilder.setNegativeButton(cancelTxt, null);
		deleteBuilder.create().show();
	}

	/**
	 * phone delete listener
	 */
	private OnClickListener phoneDelListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Same identity search as the page listener, applied to phone rows and phoneBgList.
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
				} else
				{
					LogUtil.i(TAG, "Not Remove");
				}
			}
		}

	};

	/**
	 * address expan view listener
	 */
	private OnClickListener addressExpanListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Only the row owning the clicked expander toggles; its tag flips between showing and
			// hiding the PO box, neighborhood, zip divider and country fields.
			for (int i = 0; i < addressLayout.getChildCount(); i++)
			{
				RelativeLayout view = (RelativeLayout) addressLayout
						.getChildAt(i);
				ImageView addresExpan = (ImageView) view
						.findViewById(R.id.address_expan);
				if (v == addresExpan)
				{
					EditText poBox = (EditText) view.findViewById(R.id.po_box);
					ImageView poLine = (ImageView) view.findViewById(R.id.box_line);
					EditText neighborhood = (EditText) view
							.findViewById(R.id.neighborhood);
					ImageView neighborhoodLine = (ImageView) view.findViewById(R.id.neighborhood_line);
					ImageView zipLine = (ImageView) view.findViewById(R.id.zip_line);
					EditText country = (EditText) view
							.findViewById(R.id.country);
					boolean flag = (Boolean) v.getTag();
					if (flag == false)
					{
						poBox.setVisibility(View.VISIBLE);
						poLine.setVisibility(View.VISIBLE);
						neighborhood.setVisibility(View.VISIBLE);
						neighborhoodLine.setVisibility(View.VISIBLE);
						zipLine.setVisibility(View.VISIBLE);
						country.setVisibility(View.VISIBLE);
						addresExpan.setBackgroundResource(R.drawable.up_ico);
						v.setTag(true);
					} else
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
				} else
				{
					LogUtil.i(TAG, "Not Expan");
				}
			}
		}
	};

	/**
	 * address title listener
	 */
	private OnClickListener addressTitleListener = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// Lets the user retype an address row: the label comes from addressType and the tag
			// from addressTypeValue at the same index.
			new AlertDialog.Builder(AddContactActivity.this).setItems(
					R.array.address_title,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (addressType != null)
							{
								((TextView) v).setText(addressType[which]);
								v.setTag(addressTypeValue[which]);
							} else
							{
								LogUtil.i(TAG, "Title Array Is Null");
							}
						}
					}).show();
		}
	};

	/**
	 * address delete listener
	 */
	private OnClickListener addressDelListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Removes the address row whose delete icon was clicked, along with its background
			// entry, and restyles the group.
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
				} else
				{
					LogUtil.i(TAG, "Not Remove");
				}
			}
		}

	};

	/**
	 * phone title listener
	 */
	private OnClickListener phoneTitleListener = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// Lets the user retype a phone row; the label and the tag come from the same index of
			// the paired arrays.
			new AlertDialog.Builder(AddContactActivity.this).setItems(
					R.array.phone_title,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (mPhoneType != null)
							{
								((TextView) v).setText(mPhoneType[which]);
								v.setTag(phoneTypeValue[which]);
							} else
							{
								LogUtil.i(TAG, "Title Array Is Null");
							}
						}
					}).show();
		}
	};

	/**
	 * mail title listener
	 */
	private OnClickListener mailTitleListener = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// Lets the user retype an email row; the label and the tag come from the same index of
			// the paired arrays.
			new AlertDialog.Builder(AddContactActivity.this).setItems(
					R.array.mail_title,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (mailType != null)
							{
								((TextView) v).setText(mailType[which]);
								v.setTag(mailTypeValue[which]);
							} else
							{
								LogUtil.i(TAG, "Title Array Is Null");
							}
						}
					}).show();
		}
	};

	/**
	 * mail delete listener
	 */
	private OnClickListener mailDelListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Removes the email row whose delete icon was clicked, along with its background
			// entry, and restyles the group.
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
					setItemBackground(mailBgList);
					break;
				} else
				{
					LogUtil.i(TAG, "Not Remove");
				}
			}
		}
	};
	private TextWatcher nameWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Save is enabled only while the joined first, middle and last names are non-empty;
			// e.g. all three blank disables it, and a single letter in any one enables it.
			String name = firstNameEdt.getText().toString();
			name += middleNameEdt.getText().toString();
			name += lastNameEdt.getText().toString();
			if (StringUtil.isNullOrEmpty(name))
			{
				rightSaveButton
						.setBackgroundResource(R.drawable.btn_white_selected);
				rightSaveButton.setEnabled(false);
			} else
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
	 * on back, delete the temporarily linked third friends
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back key event discards friend links made under the temporary id, then normal
		// back handling continues.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext())
					.deleteTempContactId();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		// Dismisses a still-visible progress dialog when the activity is destroyed without
		// finishing.
		if (progressDialog != null && progressDialog.isShowing()
				&& !isFinishing())
		{
			progressDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void actionSuccess(final ActionTypes action, final String msg)
	{
		switch (action)
		{
		case ADD_CONTACT: {
			// Runs the follow-up database work off the UI thread, then returns to the UI thread to
			// dismiss the progress dialog and finish.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// msg is the new contact id as text. For a positive id, links stored under the
					// temporary id are moved to it, and each linked third-party friend is rebound
					// to the new id.
					if (!StringUtil.isNullOrEmpty(msg)&& Long.parseLong(msg)>0)
					{
						ThirdFriendLinkDbHelper.getInstance(
								RalroVikDroid.getContext())
								.updateContactId(msg);
						// update the contactId for the third bind
						// options
						OneboxController.getInstance()
								.addContactUpdateConTableData(msg);

						List<ThirdServiceFriend> tempLinkFriendList = ThirdServiceFriendDbHelper
								.getInstance(RalroVikDroid.getContext())
								.queryFriendByContactId(msg);

						if (tempLinkFriendList != null
								&& tempLinkFriendList.size() > 0)
						{
							int size = tempLinkFriendList.size();
							ThirdServiceFriend thirdFriend;
							for (int i = 0; i < size; i++)
							{
								thirdFriend = tempLinkFriendList.get(i);
								OneboxController
										.getInstance()
										.bindThirdFriendUpdateConTableData(
												thirdFriend
														.getThirdFriendId(),
												thirdFriend.getServiceType(),
												msg);
							}
						}
					}

					// Updates link info for the new contact according to its SNS type and whether
					// a photo was chosen.
					updataHeadInfo(msg);

					NotifyActionManager.getInstence().changeContactAction(4);
					// Later setResult calls replace earlier ones: a DATA_INTENT caller gets code
					// 15 even if a contact bean was also passed, and the friend-option flag
					// finally returns RESULT_OK with "peopleId".
					if (mContactInfo != null
							&& !StringUtil.isNullOrEmpty(msg)&& Long.parseLong(msg)>0)
					{
						Intent _data = new Intent();
						_data.putExtra("contact_id", Long.parseLong(msg));
						_data.putExtra("email_type",getString(R.string.main_email_type));
						setResult(RESULT_OK, _data);
					}
					if (getIntent().getExtras() != null
							&& !StringUtil.isNullOrEmpty(getIntent()
									.getExtras().getString(DATA_INTENT)))
					{
						Intent _data = new Intent();
						setResult(15, _data);
					}

					if (isFromeFriendOption)
					{
						Intent _data = new Intent();
						_data.putExtra("peopleId", Long.parseLong(msg));
						setResult(RESULT_OK, _data);
					}

					AddContactActivity.this.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							if (progressDialog != null
									&& progressDialog.isShowing()
									&& !isFinishing())
							{
								progressDialog.dismiss();
							}
							finish();
						}
					});
				}
			}).start();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg)
	{
		switch (action)
		{
		case ADD_CONTACT: {
			// On failure the progress dialog is closed, temporary friend links are dropped, and
			// PisaController is flagged with setBNeedAnalysis(true); an error message of "-1"
			// suppresses the failure toast, and the screen always finishes.
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext())
					.deleteTempContactId();
			PisaController.getInstance().setBNeedAnalysis(true);
			if (!errorMsg.equals("-1"))
			{
				mToast.setText(R.string.save_contact_fail);
				mToast.show();
			}

			finish();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Empties all four sections and starts fresh background lists so a restore does not stack new
	 * rows on the default ones created in onCreate.
	 */
	private void reSetLayout()
	{
		if (phoneLayout != null)
		{
			phoneLayout.removeAllViews();
			phoneBgList = new ArrayList<RelativeLayout>();
		}

		if (mailLayout != null)
		{
			mailLayout.removeAllViews();
			mailBgList = new ArrayList<RelativeLayout>();
		}

		if (addressLayout != null)
		{
			addressLayout.removeAllViews();
			addressBgList = new ArrayList<RelativeLayout>();
		}

		if (pageLayout != null)
		{
			pageLayout.removeAllViews();
			homePageBgList = new ArrayList<RelativeLayout>();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// fileName is restored first so a pending camera result can still locate its file; the
		// form is then cleared and rebuilt from the saved bean.
		fileName = savedInstanceState.getString("fileName");
		if (savedInstanceState.getSerializable("bean") != null)
		{
			ContactBean bean = (ContactBean) savedInstanceState
					.getSerializable("bean");
			reSetLayout();
			setViewValue(bean);
			LogUtil.e(TAG, "onRestoreInstanceState");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The form is snapshotted through the same reader used for saving, so restore sees exactly
		// the fields that would have been saved, plus the camera file name.
		ContactBean bean = new ContactBean();
		bean = setContactBeanValue(bean);
		outState.putSerializable("bean", bean);
		outState.putString("fileName", fileName);
		LogUtil.e(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * 
	 * @Title: updataHeadInfo
	 * @Description: updata head info
	 * @return void
	 */
	private void updataHeadInfo(String contactId)
	{
		// Updates the contact's link info unless both conditions hold: its SNS type equals the
		// fixed type string compared here and no photo was chosen.
		ContactDbHelper contactDb = ContactDbHelper
				.getInstance(RalroVikDroid.getContext());
		String type = contactDb.getSnsTypeContactId(contactId);

		if(!"ums".equals(type) ||
		        !StringUtil.isNullOrEmpty(base64Code)){
		    contactDb.updateContactLinkInfo(contactId);
		}
	}
}
