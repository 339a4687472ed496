package com.ralrovik.ums.contact.ui;

import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.contact.utils.ContactResourceUtil;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.IImageCallBack;
import com.ralrovik.ums.utils.image.IImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.OnMessageListener;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import java.util.ArrayList;
import java.util.List;

/**
 * Profile screen for one contact. It builds rows for web pages, the note, phones, emails and
 * addresses, and loads the head photo.
 */
public class ContactInfoProfileActivity extends BaseActivity implements View.OnClickListener, ActionHandlerListener, OnMessageListener {
    private TextView company;
    private boolean isFeedEnable;
    private TextView jobTitle;
    private RelativeLayout noteLay;
    private TextView noteTxt;
    private LinearLayout pageDisplayLout;
    private LinearLayout phoneDisPlayView;
    private LinearLayout emailDisPlayView;
    private LinearLayout addressDisPlayView;
    private long contactId;
    private ContactBean contactInfo;
    private ImageView contactHeadImgview;
    private List<String> umsNumberList;
    private List<ThirdServiceFriend> linkedFriendList;
    /**
     * A phone row stores its number in the view tag. A null or empty tag is ignored, so the row
     * does nothing on tap.
     */
    private View.OnClickListener phoneClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String number = (String) v.getTag();
            if (!StringUtil.isNullOrEmpty(number)) {
                ContactInfoProfileActivity.this.dialPhoneNumber(number);
            }
        }
    };
    /**
     * Long press opens dialog 22 with the number action list. Returning false leaves the long
     * press unconsumed.
     */
    private View.OnLongClickListener phoneLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            String number = (String) v.getTag();
            if (!StringUtil.isNullOrEmpty(number)) {
                ContactInfoProfileActivity.this.createDialog(22, R.array.contact_number_action, number);
            }
            return false;
        }
    };

    /**
     * A null bitmap leaves the view unchanged. The change notice is sent only when the cache
     * reports this contact's image as a contact or UMS image.
     */
    private class ContactImageCallback implements IImageCallBack {

        public void showImage(Object widget, Bitmap bitmap) {
            if (bitmap != null) {
                ImageView mViewerHead = (ImageView) widget;
                mViewerHead.setImageBitmap(bitmap);
                if (ContactImageInfoCache.getInstance().isContactOrUMSImage(ContactInfoProfileActivity.this.contactId)) {
                    NotifyActionManager.getInstence().changeContactAction(0, false, true);
                }
            }
        }

        /**
         * Used when no bitmap is available. It shows the default resource carried by the image
         * info.
         */
        public void showDefaultImage(Object widget, IImageInfo info) {
            ((ImageView) widget).setImageResource(info.getDefaultResourceID());
        }
    }

    /**
     * A null info leaves every section untouched, and each section is filled only when its list is
     * non-null. Rows are appended to their containers, so a second call adds a second set of rows.
     */
    private void disPlayView(ContactBean info) {
        int i;
        ArrayList<RelativeLayout> phoneBg = new ArrayList<>();
        ArrayList<RelativeLayout> emailBg = new ArrayList<>();
        ArrayList<RelativeLayout> addressBg = new ArrayList<>();
        ArrayList<RelativeLayout> pageBg = new ArrayList<>();
        if (info != null) {
            List<ContactBean.OrganizationData> jobList = info.getmOrgList();
            if (jobList != null) {
                // Only the first organization entry is shown. Title and company stay in their
                // prior visibility when null.
                if (jobList.get(0).title != null) {
                    this.jobTitle.setText(jobList.get(0).title);
                    // 0 is View.VISIBLE, 8 is View.GONE and 4 is View.INVISIBLE, as used
                    // throughout this method.
                    this.jobTitle.setVisibility(0);
                }
                if (jobList.get(0).company != null) {
                    this.company.setText(jobList.get(0).company);
                    this.company.setVisibility(0);
                }
            }
            List<ContactBean.ContactMethod> webList = info.getmWebList();
            if (webList != null) {
                // The URL goes both into the text and into the tag, because urlClick reads the
                // tag. The long press reads the text view instead.
                for (i = 0; i < webList.size(); i++) {
                    RelativeLayout pageView = createPageView();
                    final TextView infoTv = (TextView) pageView.findViewById(R.id.home_page_info);
                    infoTv.setText(webList.get(i).data);
                    pageBg.add(pageView);
                    pageView.setTag(webList.get(i).data);
                    pageView.setOnClickListener(this.urlClick);
                    pageView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            ContactInfoProfileActivity.this.createDialog(infoTv.getText().toString());
                            return false;
                        }
                    });
                    this.pageDisplayLout.addView(pageView);
                }
                // Called once per section after every row is added, so it receives the full row
                // list.
                setItemBackground(pageBg);
            }
            String note = info.getNote();
            // A null or empty note hides the whole note block.
            if (!StringUtil.isNullOrEmpty(note)) {
                this.noteLay.setVisibility(0);
                this.noteTxt.setText(note);
            } else {
                this.noteLay.setVisibility(8);
            }
            List<ContactBean.ContactMethod> phoneList = info.getmPhoneList();
            if (phoneList != null) {
                for (i = 0; i < phoneList.size(); i++) {
                    RelativeLayout phoneView = createPhoneView();
                    TextView title = (TextView) phoneView.findViewById(R.id.phone_title);
                    TextView number = (TextView) phoneView.findViewById(R.id.phone_number);
                    ImageView logo = (ImageView) phoneView.findViewById(R.id.ums_logo);
                    int type;
                    // The label falls back to type 7 when the type is missing. It also falls back
                    // when parsing or the lookup throws, so a value like "home" is logged and gets
                    // the same label as an empty one.
                    if (StringUtil.isNullOrEmpty(phoneList.get(i).type)) {
                        title.setText(ContactResourceUtil.getPhoneTypeLabelResource(7));
                    } else {
                        try {
                            type = ContactResourceUtil.getPhoneTypeLabelResource(Integer.parseInt(phoneList.get(i).type));
                        } catch (Exception e) {
                            type = ContactResourceUtil.getPhoneTypeLabelResource(7);
                            LogUtil.e("ContactInfoProfileActivity", " parse phone type ", e);
                        }
                        title.setText(type);
                    }
                    boolean isUmsNum = false;
                    // A number is marked as UMS when any non-null entry matches it after both
                    // sides go through getStrandNumber. Raw strings are never compared directly,
                    // and the loop stops at the first match.
                    if (!(this.umsNumberList == null || this.umsNumberList.size() <= 0)) {
                        for (String umsNumber : this.umsNumberList) {
                            if (umsNumber != null && CountryCodeUtil.getStrandNumber(umsNumber).equals(CountryCodeUtil.getStrandNumber(phoneList.get(i).data))) {
                                isUmsNum = true;
                                break;
                            }
                        }
                    }
                    if (isUmsNum) {
                        logo.setVisibility(0);
                    } else {
                        // INVISIBLE rather than GONE, so the logo still takes its space in rows
                        // without it.
                        logo.setVisibility(4);
                    }
                    number.setText(phoneList.get(i).data);
                    phoneBg.add(phoneView);
                    // The tag is what phoneClick and phoneLongClick dial or offer, not the
                    // displayed text.
                    phoneView.setTag(phoneList.get(i).data);
                    phoneView.setOnClickListener(this.phoneClick);
                    phoneView.setOnLongClickListener(this.phoneLongClick);
                    this.phoneDisPlayView.addView(phoneView);
                }
                setItemBackground(phoneBg);
            }
            List<ContactBean.ContactMethod> mailList = info.getmEmailList();
            if (mailList != null) {
                for (i = 0; i < mailList.size(); i++) {
                    // Email rows reuse the phone row layout, so their title and value sit in
                    // phone_title and phone_number.
                    RelativeLayout emailView = createPhoneView();
                    TextView emailTitle = (TextView) emailView.findViewById(R.id.phone_title);
                    final TextView email = (TextView) emailView.findViewById(R.id.phone_number);
                    int type;
                    if (StringUtil.isNullOrEmpty(mailList.get(i).type)) {
                        // 3 is Email.TYPE_OTHER. It is used for a missing type and for any type
                        // that fails to parse.
                        emailTitle.setText(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(3));
                    } else {
                        try {
                            type = ContactsContract.CommonDataKinds.Email.getTypeLabelResource(Integer.parseInt(mailList.get(i).type));
                        } catch (Exception e) {
                            type = ContactsContract.CommonDataKinds.Email.getTypeLabelResource(3);
                            LogUtil.e("ContactInfoProfileActivity", " parse phone type ", e);
                        }
                        emailTitle.setText(type);
                    }
                    email.setText(mailList.get(i).data);
                    emailBg.add(emailView);
                    emailView.setTag(mailList.get(i).data);
                    emailView.setOnClickListener(this.emailClick);
                    emailView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            ContactInfoProfileActivity.this.createDialog(email.getText().toString());
                            return false;
                        }
                    });
                    this.emailDisPlayView.addView(emailView);
                }
                setItemBackground(emailBg);
            }
            List<ContactBean.AddressData> addressList = info.getmAddrList();
            if (addressList != null) {
                // Address rows carry no tag, and a tap goes to this activity's own onClick.
                for (i = 0; i < addressList.size(); i++) {
                    RelativeLayout addressView = createAddressView();
                    ContactBean.AddressData data = addressList.get(i);
                    TextView addressTitle = (TextView) addressView.findViewById(R.id.address_title);
                    TextView country = (TextView) addressView.findViewById(R.id.address_country);
                    TextView city = (TextView) addressView.findViewById(R.id.address_city);
                    TextView street = (TextView) addressView.findViewById(R.id.address_street);
                    TextView po = (TextView) addressView.findViewById(R.id.address_po);
                    TextView neighborhood = (TextView) addressView.findViewById(R.id.address_neighborhood);
                    TextView state = (TextView) addressView.findViewById(R.id.address_state);
                    TextView zip = (TextView) addressView.findViewById(R.id.address_zip);
                    int type;
                    if (StringUtil.isNullOrEmpty(addressList.get(i).type)) {
                        // 3 is StructuredPostal.TYPE_OTHER, the fallback for a missing or
                        // unparsable type.
                        addressTitle.setText(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(3));
                    } else {
                        try {
                            type = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(Integer.parseInt(addressList.get(i).type));
                        } catch (Exception e) {
                            type = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(3);
                            LogUtil.e("ContactInfoProfileActivity", " parse addr type ", e);
                        }
                        addressTitle.setText(type);
                    }
                    // Each address part is hidden when null or empty, so a row shows only the
                    // parts that exist.
                    if (StringUtil.isNullOrEmpty(data.country)) {
                        country.setVisibility(8);
                    } else {
                        country.setVisibility(0);
                        country.setText(data.country);
                    }
                    if (StringUtil.isNullOrEmpty(data.city)) {
                        city.setVisibility(8);
                    } else {
                        city.setVisibility(0);
                        city.setText(data.city);
                    }
                    if (StringUtil.isNullOrEmpty(data.street)) {
                        street.setVisibility(8);
                    } else {
                        street.setVisibility(0);
                        street.setText(data.street);
                    }
                    if (StringUtil.isNullOrEmpty(data.pobox)) {
                        po.setVisibility(8);
                    } else {
                        po.setVisibility(0);
                        po.setText(data.pobox);
                    }
                    if (StringUtil.isNullOrEmpty(data.neighborhood)) {
                        neighborhood.setVisibility(8);
                    } else {
                        neighborhood.setVisibility(0);
                        neighborhood.setText(data.neighborhood);
                    }
                    if (StringUtil.isNullOrEmpty(data.state)) {
                        state.setVisibility(8);
                    } else {
                        state.setVisibility(0);
                        state.setText(data.state);
                    }
                    if (StringUtil.isNullOrEmpty(data.zipCode)) {
                        zip.setVisibility(8);
                    } else {
                        zip.setVisibility(0);
                        zip.setText(data.zipCode);
                    }
                    addressBg.add(addressView);
                    addressView.setOnClickListener(this);
                    this.addressDisPlayView.addView(addressView);
                }
                setItemBackground(addressBg);
            }
        }
    }

    private RelativeLayout createPageView() {
        // A null parent means the root's XML layout params are not applied at inflate time. The
        // row takes its params from the container it is added to.
        return (RelativeLayout) RelativeLayout.inflate(this, R.layout.home_page_layout, null);
    }

    private RelativeLayout createPhoneView() {
        return (RelativeLayout) RelativeLayout.inflate(this, R.layout.phone_number_layout, null);
    }

    private RelativeLayout createAddressView() {
        return (RelativeLayout) RelativeLayout.inflate(this, R.layout.address_layout, null);
    }

    /**
     * Does nothing without contactInfo. With no cached entry or no UMS id, a blank info is used.
     * For the "ums" service, the photo URL comes from the stored contact record. For any other
     * service, the head info is read from the database by contact id.
     */
    private void showUMSOrContactSystemContactHeadPhoto() {
        if (this.contactInfo != null) {
            HeadImageInfo contactums = ContactImageInfoCache.getInstance().get(this.contactInfo.getPeopleId());
            String currentSnstype = contactums != null ? contactums.getSnsType() : null;
            HeadImageInfo tempInfo = null;
            if (contactums == null || StringUtil.isNullOrEmpty(contactums.getUmsId())) {
                if (StringUtil.isNullOrEmpty(currentSnstype)) {
                }
            } else if ("ums".equals(contactums.getSnsType())) {
                ContactBean contact = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactById(this.contactId);
                tempInfo = new HeadImageInfo(this.contactId, contactums.getUserId(), contactums.getSnsType(), contact.getUmsPhoteUrl());
                tempInfo.setUmsId(contactums.getUmsId());
            } else {
                tempInfo = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getUMSHeadInfo(String.valueOf(this.contactId));
            }
            // displayImage always receives a non-null info. An all-blank one leads to the default
            // image through the callback.
            if (tempInfo == null) {
                tempInfo = new HeadImageInfo(this.contactId, "", "", "");
            }
            // This info is marked not to be cached and always reports back to
            // ContactImageCallback.
            tempInfo.setNeedCache(false);
            tempInfo.setCallback(new ContactImageCallback());
            ImageLoader.getInstance().displayImage(this.contactHeadImgview, tempInfo);
        }
    }

    /**
     * True as soon as any linked friend is on facebook, twitter, vkontakte or odnoklassniki. A
     * null or empty list, or no match, leaves it false.
     */
    private void setFeedable() {
        if (this.linkedFriendList == null || this.linkedFriendList.size() <= 0) {
            this.isFeedEnable = false;
            return;
        }
        int size = this.linkedFriendList.size();
        for (int i = 0; i < size; i++) {
            ThirdServiceFriend thirdFriend = this.linkedFriendList.get(i);
            String serviceType = thirdFriend.getServiceType();
            if ("facebook".equals(serviceType)) {
                this.isFeedEnable = true;
                return;
            } else if ("twitter".equals(serviceType)) {
                this.isFeedEnable = true;
                return;
            } else if ("vkontakte".equals(serviceType)) {
                this.isFeedEnable = true;
                return;
            } else if ("odnoklassniki".equals(serviceType)) {
                this.isFeedEnable = true;
                return;
            } else {
                this.isFeedEnable = false;
            }
        }
    }

    /**
     * True when any linked friend's service is in SNSManager.IM_LIST or is facebook or
     * odnoklassniki. A null or empty list gives false.
     */
    private boolean isSendMessage() {
        if (this.linkedFriendList != null) {
            int size = this.linkedFriendList.size();
            for (int i = 0; i < size; i++) {
                ThirdServiceFriend thirdFriend = this.linkedFriendList.get(i);
                String serviceType = thirdFriend.getServiceType();
                if (SNSManager.IM_LIST.contains(serviceType) || "facebook".equals(serviceType) || "odnoklassniki".equals(serviceType)) {
                    return true;
                }
            }
        }
        return false;
    }
}
