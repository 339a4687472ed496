/*
 * Shows one contact, passed in as a serialized ContactBean, as read-only rows of phones, emails,
 * web pages and addresses, plus note, gender, birthday, name and head photo. Tapping a phone row
 * dials it, an email row opens a mail composer, and a web row opens a browser; a long press on any
 * of these offers to copy its text. The two action rows either hand the contact to
 * AddContactActivity to create a new one, or let ContactTabActivity pick an existing one. For an
 * existing contact, the returned peopleId is loaded, the shown contact is merged into it, and
 * SyncContactManager.updateContact runs with this activity as listener. A progress dialog stays up
 * until actionSuccess or actionFailure closes it, and those callbacks also re-enable the
 * PisaController analysis that was switched off before the update.
 */
package com.ralrovik.ums.contact.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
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
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean.AddressData;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean.ContactMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the fixed rows and the back button, and as the
 * ActionHandlerListener that SyncContactManager reports to after an update.
 */
public class ContactInfoActivity extends BaseActivity implements
		ActionHandlerListener, View.OnClickListener {

	public static final String TAG = "ContactInfoActivity";

	/**
	 * Button of back
	 */
	private Button titleBackBtn;

	/**
	 * Button of done
	 */
	private Button titleDoneBtn;

	/**
	 * Title view
	 */
	private TextView titleTxt;

	/**
	 * Contact shown on screen, read once from the "contactInfo" extra in onCreate. It is also the
	 * object forwarded to the create and add-to-existing screens, and the source of the data
	 * merged into the chosen contact; the display paths check it for null.
	 */
	private ContactBean mContactInfo;

	private ImageView friendHeadImgview;

	private TextView contactNickNameTxt;

	private View genderLayout;
	private TextView contactGenderTxt;

	private RelativeLayout birthDayLay;
	private TextView contactBirthdayTxt;

	/**
	 * Containers that disPlayView appends one inflated row to per phone, email, address and web
	 * entry.
	 */
	private LinearLayout phoneDisPlayView;
	private LinearLayout emailDisPlayView;
	private LinearLayout addressDisPlayView;
	private LinearLayout pageDisplayLout;

	private RelativeLayout noteLay;
	private TextView noteTxt;
	
	private RelativeLayout addToExistView;//添加至现有联系人
	
	private RelativeLayout createContactView;//新建联系人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay above the layout call.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vcard_info);
		// initView must run before setListener, because setListener dereferences the views that
		// initView looks up.
		initView();
		mContactInfo = (ContactBean) getIntent().getSerializableExtra(
				"contactInfo");
		setListener();
		// A single Toast is created here and reused by actionFailure through setText, so repeated
		// failures replace one message rather than stacking several.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// Runs last, so that both the views and mContactInfo are already set.
		refreshViewData();
	}

	private void initView() {
		titleBackBtn = (Button) findViewById(R.id.title_left_btn);
		titleBackBtn.setVisibility(View.VISIBLE);
		titleBackBtn.setText(R.string.back);
		titleDoneBtn = (Button) findViewById(R.id.title_right_btn);
		// INVISIBLE rather than GONE, so the unused Done button still takes its space in the title
		// bar.
		titleDoneBtn.setVisibility(View.INVISIBLE);
		titleDoneBtn.setText(R.string.done);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(R.string.info);

		friendHeadImgview = (ImageView) findViewById(R.id.vcardcontact_head_imgview);
		contactNickNameTxt = (TextView) findViewById(R.id.vcardcontact_nickname_txt);
		phoneDisPlayView = (LinearLayout) findViewById(R.id.vcardphone_display_view);
		emailDisPlayView = (LinearLayout) findViewById(R.id.vcardemail_display_view);
		addressDisPlayView = (LinearLayout) findViewById(R.id.vcardaddress_display_view);
		homePage = (TextView) findViewById(R.id.home_page_info);
		pageDisplayLout = (LinearLayout) findViewById(R.id.vcardpage_display_view);

		contactGenderTxt = (TextView) findViewById(R.id.vcardcontact_gender_txt);
		genderLayout = findViewById(R.id.vcardcontact_gender_lay);

		birthDayLay = (RelativeLayout) findViewById(R.id.vcardcontact_birthday_linelayout);
		contactBirthdayTxt = (TextView) findViewById(R.id.vcardcontact_birthday_txt);

		noteTxt = (TextView) findViewById(R.id.vcardcontact_note_txt);
		noteLay = (RelativeLayout) findViewById(R.id.vcardcontact_note_linelayout);
		
		addToExistView = (RelativeLayout) this
				.findViewById(R.id.vcard_replace_layout);

		createContactView = (RelativeLayout) this
				.findViewById(R.id.vcard_create_layout);
		

	}

	private void setListener() {
		noteLay.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		birthDayLay.setOnClickListener(this);
		titleBackBtn.setOnClickListener(this);
		addToExistView.setOnClickListener(this);
		createContactView.setOnClickListener(this);
	}

	/**
	 * Each call inflates a fresh web-page row with no parent; the caller must add it to a
	 * container itself.
	 */
	private RelativeLayout createPageView() {
		RelativeLayout pageView = (RelativeLayout) RelativeLayout.inflate(this,
				R.layout.home_page_layout, null);
		return  pageView;
	}
	
	
	/**
	 * Used for email rows as well, so both kinds of row share the phone_title and phone_number
	 * ids.
	 */
	private RelativeLayout createPhoneView() {
		RelativeLayout phoneView = (RelativeLayout) RelativeLayout.inflate(
				this, R.layout.phone_number_layout, null);
		return phoneView;
	}

	private RelativeLayout createAddressView() {
		RelativeLayout addressView = (RelativeLayout) RelativeLayout.inflate(
				this, R.layout.address_layout, null);
		return addressView;
	}

	/**
	 * Appends rows to the containers without removing earlier ones, so it is meant to run once per
	 * layout; it is called only from refreshViewData. Each list is handled independently, and a
	 * null list adds no rows and leaves that group's backgrounds untouched.
	 */
	private void disPlayView(final ContactBean contactInfo) {

		ArrayList<RelativeLayout> phoneBg = new ArrayList<RelativeLayout>();
		ArrayList<RelativeLayout> emailBg = new ArrayList<RelativeLayout>();
		ArrayList<RelativeLayout> addressBg = new ArrayList<RelativeLayout>();
		ArrayList<RelativeLayout> pageBg = new ArrayList<RelativeLayout>();

		RelativeLayout pageView = null;
		if (contactInfo != null) {

			List<ContactMethod> phoneList = contactInfo.getmPhoneList();
			if (phoneList != null) {
				for (int i = 0; i < phoneList.size(); i++) {
					RelativeLayout phoneView = createPhoneView();
					TextView title = (TextView) phoneView
							.findViewById(R.id.phone_title);
					final TextView number = (TextView) phoneView
							.findViewById(R.id.phone_number);
					// A blank type string gets the TYPE_OTHER label without being parsed.
					if (StringUtil.isNullOrEmpty(phoneList.get(i).type)) {
						title.setText(ContactResourceUtil
								.getPhoneTypeLabelResource(Phone.TYPE_OTHER));
					} else {
						int phoneTypeText;
						// The type is stored as text holding a ContactsContract phone type code,
						// for example "2". Text that is not a number, such as "mobile", makes
						// parseInt throw; the catch logs it and falls back to the TYPE_OTHER
						// label.
						try {
							phoneTypeText = ContactResourceUtil
									.getPhoneTypeLabelResource(Integer
											.parseInt((phoneList.get(i).type)));
						} catch (Exception e) {
							phoneTypeText = ContactResourceUtil
									.getPhoneTypeLabelResource(Phone.TYPE_OTHER);
							LogUtil.e(TAG, " parse phone type ", e);
						}
						title.setText(phoneTypeText);
					}

					number.setText(phoneList.get(i).data);
					phoneBg.add(phoneView);
					// The number is kept in the tag because phoneClick reads it from there rather
					// than from the TextView.
					phoneView.setTag(phoneList.get(i).data);
					phoneView.setOnClickListener(phoneClick);
					phoneDisPlayView.addView(phoneView);
					// Long press opens createDialog with the visible text so it can be copied;
					// returning false leaves the event unconsumed.
					phoneView.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							createDialog(number.getText().toString());

							return false;
						}

					});
				}
				// Backgrounds are set only after every row is collected, because the first, middle
				// and last rows get different shapes.
				setItemBackground(phoneBg);
			}

			List<ContactMethod> mailList = contactInfo.getmEmailList();
			if (mailList != null) {
				for (int i = 0; i < mailList.size(); i++) {
					// Emails reuse the phone row layout, so the title and value are found through
					// the phone ids.
					RelativeLayout emailView = createPhoneView();
					TextView emailTitle = (TextView) emailView
							.findViewById(R.id.phone_title);
					final TextView email = (TextView) emailView
							.findViewById(R.id.phone_number);
					if (StringUtil.isNullOrEmpty(mailList.get(i).type)) {
						emailTitle
								.setText(Email
										.getTypeLabelResource(Email.TYPE_OTHER));
					} else {
						int emailTypeText;
						// Uses the platform's Email label lookup on the parsed code, for example
						// "2" for work. Non-numeric text falls back to the TYPE_OTHER label
						// through the catch.
						try {
							emailTypeText = Email
									.getTypeLabelResource(Integer
											.parseInt((mailList.get(i).type)));
						} catch (Exception e) {
							emailTypeText = Email
									.getTypeLabelResource(Email.TYPE_OTHER);
							LogUtil.e(TAG, " parse phone type ", e);
						}
						emailTitle.setText(emailTypeText);
					}

					email.setText(mailList.get(i).data);
					emailBg.add(emailView);
					emailView.setTag(mailList.get(i).data);
					emailView.setOnClickListener(emailClick);
					emailView.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							createDialog(email.getText().toString());
							return false;
						}

					});
					emailDisPlayView.addView(emailView);
				}

				setItemBackground(emailBg);
			}

			List<ContactMethod> webList = contactInfo.getmWebList();

			if (webList != null) {
				for (int i = 0; i < webList.size(); i++) {
                     // Each web entry gets its own row; the tag holds the raw text that urlClick
                     // turns into a URL.
                     pageView = createPageView();
                     final TextView info = (TextView) pageView
                     .findViewById(R.id.home_page_info);
                     
                     info.setText(webList.get(i).data);
                     
                     pageBg.add(pageView);
                     pageView.setTag(webList.get(i).data);
                     pageView.setOnClickListener(urlClick);
                     pageDisplayLout.addView(pageView);
                     
                     pageView
                     .setOnLongClickListener(new OnLongClickListener() {

                    	 @Override
                    	 public boolean onLongClick(View v) {
                    		 createDialog(info.getText().toString());
                    		 return false;
                    	 }

                    	 });
				}
				setItemBackground(pageBg);
			}

			// Address rows show each part on its own line, and the address type is parsed the same
			// way as the phone type.
			List<AddressData> addressList = contactInfo.getmAddrList();
			if (addressList != null) {
				for (int i = 0; i < addressList.size(); i++) {
					RelativeLayout addressView = createAddressView();
                    AddressData data = addressList.get(i);
					TextView addressTitle = (TextView) addressView
							.findViewById(R.id.address_title);
					TextView country = (TextView) addressView
							.findViewById(R.id.address_country);
					TextView city = (TextView) addressView
							.findViewById(R.id.address_city);
					TextView street = (TextView) addressView
							.findViewById(R.id.address_street);
					TextView po = (TextView) addressView
							.findViewById(R.id.address_po);
					TextView neighborhood = (TextView) addressView
							.findViewById(R.id.address_neighborhood);
					TextView state = (TextView) addressView
							.findViewById(R.id.address_state);
					TextView zip = (TextView) addressView
							.findViewById(R.id.address_zip);
					if (StringUtil.isNullOrEmpty(addressList.get(i).type)) {
						addressTitle
								.setText(StructuredPostal
										.getTypeLabelResource(StructuredPostal.TYPE_OTHER));
					} else {
						int addrTypeText;
						try {
							addrTypeText = StructuredPostal
									.getTypeLabelResource(Integer
											.parseInt((addressList.get(i).type)));
						} catch (Exception e) {
							addrTypeText = StructuredPostal
									.getTypeLabelResource(StructuredPostal.TYPE_OTHER);
							LogUtil.e(TAG, " parse addr type ", e);
						}
						addressTitle.setText(addrTypeText);
					}

					// Each part that is blank is set to GONE, so an address holding only a city
					// and a zip shows just those two lines with no empty gaps.
					if (!StringUtil.isNullOrEmpty(data.country)) {
						country.setVisibility(View.VISIBLE);
						country.setText(data.country);
					} else {
						country.setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(data.city)) {
						city.setVisibility(View.VISIBLE);
						city.setText(data.city);
					} else {
						city.setVisibility(View.GONE);
					}

					if (!StringUtil.isNullOrEmpty(data.street)) {
						street.setVisibility(View.VISIBLE);
						street.setText(data.street);
					} else {
						street.setVisibility(View.GONE);
					}

					if (!StringUtil.isNullOrEmpty(data.pobox)) {
						po.setVisibility(View.VISIBLE);
						po.setText(data.pobox);
					} else {
						po.setVisibility(View.GONE);
					}

					if (!StringUtil.isNullOrEmpty(data.neighborhood)) {
						neighborhood.setVisibility(View.VISIBLE);
						neighborhood.setText(data.neighborhood);
					} else {
						neighborhood.setVisibility(View.GONE);
					}

					if (!StringUtil.isNullOrEmpty(data.state)) {
						state.setVisibility(View.VISIBLE);
						state.setText(data.state);
					} else {
						state.setVisibility(View.GONE);
					}

					if (!StringUtil.isNullOrEmpty(data.zipCode)) {
						zip.setVisibility(View.VISIBLE);
						zip.setText(data.zipCode);
					} else {
						zip.setVisibility(View.GONE);
					}

					addressBg.add(addressView);
					// Address rows are routed to the activity's onClick, which has no case for
					// them and falls to default.
					addressView.setOnClickListener(this);
					addressDisPlayView.addView(addressView);
				}
				setItemBackground(addressBg);
			}

			// The note row is hidden when the note is blank, so the view is removed rather than
			// showing empty.
			String note = contactInfo.getNote();
			if (!StringUtil.isNullOrEmpty(note)) {
				noteLay.setVisibility(View.VISIBLE);
				noteTxt.setText(note);
			} else {
				noteLay.setVisibility(View.GONE);
			}

			// Only the exact strings "Male" and "Female" map to entries 0 and 1 of R.array.sex;
			// any other value, such as "male", hides the row because equals is case-sensitive.
			if (!StringUtil.isNullOrEmpty(contactInfo.getGender())) {
				if (contactInfo.getGender().equals(MALE)) {
					contactGenderTxt
							.setText(RalroVikDroid.getContext().getResources()
									.getStringArray(R.array.sex)[0]);
					genderLayout.setVisibility(View.VISIBLE);
				} else if (contactInfo.getGender().equals(FEMALE)) {
					contactGenderTxt
							.setText(RalroVikDroid.getContext().getResources()
									.getStringArray(R.array.sex)[1]);
					genderLayout.setVisibility(View.VISIBLE);
				} else {
					genderLayout.setVisibility(View.GONE);
				}
			} else {
				contactGenderTxt.setText("");
				genderLayout.setVisibility(View.GONE);
			}

			// The stored birthday is read as YYYYMMDD and reformatted for the current language;
			// the row is hidden if the source or the converted text is blank.
			if (!StringUtil.isNullOrEmpty(contactInfo.getBirthday())) {
				String birthday = contactInfo.getBirthday();
				birthday = Utils.string2String(birthday,
						Utils.YYYYMMDD_DATE_FORMAT,
						Utils.getBirthdayFormatByLanguage());
				if (!StringUtil.isNullOrEmpty(birthday)) {
					birthDayLay.setVisibility(View.VISIBLE);
					contactBirthdayTxt.setText(birthday);
				} else {
					birthDayLay.setVisibility(View.GONE);
				}
			} else {
				birthDayLay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gives grouped rows rounded ends. One row gets the all-round shape; three rows get up, corner
	 * and down in that order; two rows get up and down. An empty or null list changes nothing.
	 */
	private void setItemBackground(ArrayList<RelativeLayout> bgList) {
		if (bgList != null && bgList.size() > 0) {
			int size = bgList.size();
			if (size == 1) {
				bgList.get(0).setBackgroundResource(
						R.drawable.newlist_item_circle_all_bg_xml);
			} else {
				for (int i = 0; i < size; i++) {
					if (i == 0) {
						bgList.get(i).setBackgroundResource(
								R.drawable.newlist_item_circle_up_bg_xml);
					} else if (i == (size - 1)) {
						bgList.get(i).setBackgroundResource(
								R.drawable.newlist_item_circle_down_bg_xml);
					} else {
						bgList.get(i).setBackgroundResource(
								R.drawable.newlist_item_corner_bg_xml);
					}
				}
			}
		}
	}

	/**
	 * The header text falls back from display name, to contact name, to main number, and is hidden
	 * when all three are blank; the lists and photo are then filled.
	 */
	private void refreshViewData() {
		if (mContactInfo != null) {

			if (!StringUtil.isNullOrEmpty(mContactInfo.getDisplayName())) {
				contactNickNameTxt.setText(mContactInfo.getDisplayName());
				contactNickNameTxt.setVisibility(View.VISIBLE);
			} else if (!StringUtil.isNullOrEmpty(mContactInfo.getContactName())) {
				contactNickNameTxt.setText(mContactInfo.getContactName());
				contactNickNameTxt.setVisibility(View.VISIBLE);
			} else if (!StringUtil.isNullOrEmpty(mContactInfo.getNumberMain())) {
				contactNickNameTxt.setText(mContactInfo.getNumberMain());
				contactNickNameTxt.setVisibility(View.VISIBLE);
			} else {
				contactNickNameTxt.setVisibility(View.GONE);
			}

			disPlayView(mContactInfo);

			showContactSystemContactHeadPhoto();
		}
	}

	/**
	 * Photo sources are tried in order: a cached SNS head photo file, then the Base64 photo
	 * carried in the contact, then the default icon.
	 */
	private void showContactSystemContactHeadPhoto() {
		if (mContactInfo != null) {
			Bitmap bitmap = null;
			if (!StringUtil.isNullOrEmpty(mContactInfo.getUserId())) {
				// The file key joins the contact's user id, the letter "a" and the signed-in
				// user's id; for example, contact "123" and user "456" give "123a456".
				bitmap = SnsHeadPhotoManager.getBitmapFromFile(
						"ums",
						mContactInfo.getUserId() + "a"
								+ AASManager.getInstence().getUserInfo().getUserid());
			}

			// Only reached when there is no cached file bitmap, or the contact has no user id.
			if (bitmap == null
					&& !StringUtil.isNullOrEmpty(mContactInfo.getPhoto())) {
				bitmap = Base64Util
						.base64StrToBitmap(mContactInfo.getPhoto());
			}

			if (bitmap != null) {// 有头像
				ImageUtil.decorateImageView(bitmap,
						64,
						64,
						5, friendHeadImgview);
			} else {

				friendHeadImgview
						.setImageResource(R.drawable.rcs_default_contact_icon);

			}
		}
	}

	/**
	 * Compared against ContactBean.getGender() in disPlayView.
	 */
	private static final String FEMALE = "Female";
	private static final String MALE = "Male";

	/**
	 * Dials the number kept in the row's tag; dialPhoneNumber repeats the emptiness check.
	 */
	private View.OnClickListener phoneClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			String number = (String) view.getTag();
			if (!StringUtil.isNull(number)) {
				dialPhoneNumber(number);
			}
		}
	};

	private TextView homePage;
	private View.OnClickListener urlClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			String urlStr = (String) view.getTag();
			try {
				if (!StringUtil.isNullOrEmpty(urlStr)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					if (urlStr.startsWith("http")) {
						Uri openUrl = Uri.parse(urlStr);
						intent.setData(openUrl);
						ContactInfoActivity.this.startActivity(intent);
					} else {
						Uri openUrl = Uri.parse("http://"+urlStr);
						intent.setData(openUrl);
						ContactInfoActivity.this.startActivity(intent);
					}

				}
			} catch (SecurityException e) {
				LogUtil.e(TAG, e.getMessage(), e);
			} catch (ActivityNotFoundException ae) {
				LogUtil.e(TAG, ae.getMessage(), ae);
			}

		}
	};

	/**
	 * Uses ACTION_SENDTO with a mailto URI, so only mail apps are offered; an
	 * ActivityNotFoundException is logged when none is installed.
	 */
	private View.OnClickListener emailClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			String mail = (String) view.getTag();
			if (!StringUtil.isNullOrEmpty(mail)) {
				try {
					Uri uri = Uri.parse("mailto:" + mail);

					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(emailIntent);
				} catch (SecurityException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				} catch (ActivityNotFoundException ae) {
					LogUtil.e(TAG, ae.getMessage(), ae);
				}
			}
		}
	};


	@Override
	protected void startGA() {
		GAHelper.getInstance().activityStart(this);
	}

	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);
	}

	/**
	 * Type strings given to merged emails; their values match the ContactsContract Email type
	 * codes for home, work, other and mobile.
	 */
	private static final String EMAIL_TYPE_HOME = "1";

	private static final String EMAIL_TYPE_WORK = "2";

	private static final String EMAIL_TYPE_OTHER = "3";

	private static final String EMAIL_TYPE_MOBILE = "4";

	/**
	 * Copies data from destContact into srcContact, so here srcContact is the existing stored
	 * contact and destContact is the shown one. Only srcContact changes, and nothing is removed
	 * from it. If either argument is null, nothing happens.
	 */
	private void mergeContact(ContactBean srcContact, ContactBean destContact) {

		if (srcContact == null || destContact == null) {
			return;
		}

		// 合并头像部分
		if (srcContact.getPhoto() == null && destContact.getPhoto() != null) {
			srcContact.setPhoto(destContact.getPhoto());
			isPhoneChanged = true;
		}

		// 合并电话部分
		List<ContactMethod> phoneList = destContact.getmPhoneList();
		if (phoneList != null && phoneList.size() > 0) {
			for (ContactMethod phone : phoneList) {
				if (phone != null) {
					// Each non-null phone is added with its data and type; the last two arguments
					// are passed as null.
					srcContact.addPhone(phone.data, phone.type, null,
							null);
				}
			}

		}

		// 合并邮件

		String mainEmail = destContact.getEmailMain();
		if (!StringUtil.isNullOrEmpty(mainEmail)) {
			// The main email carries no type of its own, so it is added as EMAIL_TYPE_OTHER, as
			// the extra emails below are.
			srcContact.addEmail(mainEmail, EMAIL_TYPE_OTHER, null, null);
		}

		String homeEmail = destContact.getEmailHome();
		if (!StringUtil.isNullOrEmpty(homeEmail)) {
			srcContact.addEmail(homeEmail, EMAIL_TYPE_HOME, null, null);
		}

		String workEmail = destContact.getEmailWork();
		if (!StringUtil.isNullOrEmpty(workEmail)) {
			srcContact.addEmail(workEmail, EMAIL_TYPE_WORK, null, null);
		}

		List<String> emailOther = destContact.getEmailOther();
		if (emailOther != null && emailOther.size() > 0) {
			for (String email : emailOther) {
				if (!StringUtil.isNullOrEmpty(email)) {
					srcContact.addEmail(email, EMAIL_TYPE_OTHER, null, null);
				}
			}
		}

		// 合并联系地址
		List<AddressData> addrList = destContact.getmAddrList();
		if (addrList != null && addrList.size() > 0) {
			for (AddressData addr : addrList) {
				if (addr != null) {
					// Every address field, including type and label, is carried over unchanged.
					srcContact.addAddress(addr.street, addr.pobox,
							addr.neighborhood, addr.city, addr.state,
							addr.zipCode, addr.country, addr.type, addr.label);
				}
			}
		}

		// 合并网址（通过addWeb添加）
		List<ContactMethod> webList = destContact.getmWebList();
		if (webList != null && webList.size() > 0) {
			for (ContactMethod web : webList) {
				if (web != null) {
					// Web entries keep their data and type; the first argument and the last two
					// are passed as null.
					srcContact.addWeb(null, web.data, web.type, null,
							null);
				}
			}

		}

	}

	private static final int SHOW_CONTACT = 10;

	private static final int DELETE_CONTACT = 8;

	private static final int REQUEST_CODE_ADD_TO_EXIST = 2;

	/**
	 * Set by mergeContact when a photo was copied, and read by the worker thread in actionSuccess
	 * to decide whether to reset the stored head info.
	 */
	private boolean isPhoneChanged = false;

	/**
	 * Contact sent to SyncContactManager and read back in actionSuccess. It is volatile so that
	 * the write in onActivityResult is visible to a callback on another thread.
	 */
	private volatile ContactBean mUpdatedContact = null;

	/**
	 * Created lazily and reused across updates; it is closed by the back button, onDestroy, a
	 * failed lookup, or the update callbacks.
	 */
	private ProgressDialog progressDialog = null;

	private Toast mToast;
	
	/**
	 * Guards against a double tap opening the screen twice; onResume re-arms it.
	 */
	private boolean isFirstOpenNewContact = true;
	
	private boolean isFirstOpenContactList = true;

	/**
	 * Handles the back button and the two action rows. Every other registered view falls through
	 * to default.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			dismissProgressDialog();
			// The dialog is dismissed before finishing, so no showing dialog outlives the activity
			// window.
			finish();
			break;
		case R.id.vcard_create_layout:
			// The flag stays false until onResume, so only the first tap launches
			// AddContactActivity while this screen is covered.
			if (isFirstOpenNewContact) {
				isFirstOpenNewContact = false; 
				Intent addIntent = new Intent(this, AddContactActivity.class);
				addIntent.putExtra(
						"contactInfo",
						mContactInfo);
				addIntent.putExtra(
						"isFromVcardInfo",
						true);
				startActivity(addIntent);
			}
			break;
		case R.id.vcard_replace_layout:
			if (isFirstOpenContactList) {
				isFirstOpenContactList = false; 
				Intent i = new Intent(this, ContactTabActivity.class);
				i.putExtra("contactInfo",
						mContactInfo);
				i.putExtra("isAddToContact", true);
				// ContactTabActivity is expected to return the picked contact's "peopleId";
				// onActivityResult handles the reply.
				startActivityForResult(i, REQUEST_CODE_ADD_TO_EXIST);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by the result code, and runs when the returned code equals
		// REQUEST_CODE_ADD_TO_EXIST.
		switch (resultCode) {
		case REQUEST_CODE_ADD_TO_EXIST:
			if (data != null) {
				// A reply with no "peopleId" extra gives -1, which is passed to the lookup as is.
				Long peopleId = data.getLongExtra(
						"peopleId", -1);
				// Shown before the lookup and update; it is closed below if the contact is not
				// found, otherwise in actionSuccess or actionFailure once SyncContactManager
				// reports back.
				showProgressDialog();
				ContactBean srcContact = ContactDbHelper.getInstance(
						RalroVikDroid.getContext())
						.getContactByIdForProfile(peopleId);
				if (srcContact != null) {
					// Merges the shown contact into the stored one; the stored contact is what
					// gets updated.
					mergeContact(srcContact, mContactInfo);
					// Kept for actionSuccess, which needs its peopleId once the update finishes.
					mUpdatedContact = srcContact;
					// Switched off for this update and switched back on in actionSuccess or
					// actionFailure.
					PisaController.getInstance().setBNeedAnalysis(false);
					SyncContactManager.getInstence().updateContact(srcContact,
							this);
				} else {
					dismissProgressDialog();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses one dialog instance, resetting its title and message on each show.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setTitle(R.string.operate_wait);
		progressDialog.setMessage(getResources().getString(
				R.string.operate_wait_msg));
		// Not cancelable, so the user cannot close it while the update is still pending.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing first avoids leaking a dialog window that is still showing when the activity
		// is destroyed.
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void actionSuccess(final ActionTypes action, final String msg) {
		switch (action) {
		case UPDATE_CONTACT:
			// The volatile field is copied to a final local so that the thread works on the
			// contact that was updated, even if the field changes later.
			final ContactBean updatedContact = mUpdatedContact;
			new Thread(new Runnable() {
				@Override
				public void run() {
					OneboxController.getInstance()
							.modifyContactUpdateTableData(
									updatedContact.getPeopleId() + "");
					// Turns back on the analysis that onActivityResult switched off before the
					// update.
					PisaController.getInstance().setBNeedAnalysis(true);
					boolean isAuto = true;
					String avatarhandler = ContactDbHelper
							.getInstance(RalroVikDroid.getContext())
							.getAvatarHandler(updatedContact.getPeopleId() + "");
					HeadImageInfo contactums = ContactImageInfoCache
							.getInstance().get(updatedContact.getPeopleId());
					String currentSnstype = contactums.getSnsType();
					// 头像来自非UMS的SNS时不自动处理
					if (("1"
							.equals(avatarhandler)) && (!"".equals(currentSnstype))
							&& (!"ums"
									.equals(currentSnstype))) {
						isAuto = false;
					}
					// Clears the stored head info only when mergeContact copied a photo and
					// automatic handling still applies.
					if (isPhoneChanged && isAuto == true) {// 清空头像信息
						ContactDbHelper
								.getInstance(RalroVikDroid.getContext())
								.updateHeadInfoByContactId(
										updatedContact.getPeopleId() + "", "",
										"", "");
					}
					NotifyActionManager.getInstence().changeContactAction(
							9);
					// View changes must run on the UI thread; the isFinishing check skips the
					// dismiss once the activity is closing.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null
									&& progressDialog.isShowing()
									&& !isFinishing()) {
								progressDialog.dismiss();
							}
						}
					});
				}
			}).start();

			break;
		default:
			break;
		}
	}

	@Override
	public void actionFailure(final ActionTypes action,
			ErrorTypes errorType, final String errorMsg) {
		switch (action) {
		case UPDATE_CONTACT:
			PisaController.getInstance().setBNeedAnalysis(true);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mToast.setText(R.string.contact_already_deleted);
					mToast.show();
					if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Re-arms both launch guards each time the screen returns to the foreground.
		isFirstOpenNewContact = true;
		isFirstOpenContactList = true;
		super.onResume();
		stopTiming("ShareContactInfo");
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer; a SecurityException,
	 * raised when calling is not permitted, is logged.
	 */
	private void dialPhoneNumber(String phoneNumber) {
		if (!StringUtil.isNullOrEmpty(phoneNumber)) {
			try {
				Uri uri = Uri.parse("tel:" + phoneNumber);
				Intent phoneIntent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(phoneIntent);
			} catch (SecurityException e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Builds a one-item menu whose only entry copies strProfile to the clipboard; the cancel
	 * button just closes the menu.
	 */
	private void createDialog(final String strProfile) {
		String[] options = { getText(R.string.copyweburl).toString() };
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.options);
		alert.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface inter, int position) {
				// Position 0 is the single option, so any pick of the item copies the text.
				if (position == 0) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(strProfile);
				}
			}
		});

		alert.setNegativeButton(R.string.cancel, null);

		alert.create().show();
	}
}
