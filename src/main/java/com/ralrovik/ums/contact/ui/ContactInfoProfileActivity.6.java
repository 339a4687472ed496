package com.ralrovik.ums.contact.ui;

import android.content.ContentValues;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.OnMessageListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.Packet;

/**
 * Profile screen for one contact. It shows address-book data and linked third-party friend
 * profiles, turns IM command 9 into handler message 2, and writes received Google Talk profile
 * data back to the friend table.
 */
public class ContactInfoProfileActivity extends BaseActivity implements
        View.OnClickListener, ActionHandlerListener, OnMessageListener {

    private ImageView contactHeadImgview;
    private ImageView umsLogoImgview;

    private TextView contactNickNameTxt;
    private TextView contactSignatureTxt;
    private TextView contactGenderTxt;

    private TextView contactBirthdayTxt;

    private LinearLayout facebookProfileLay;
    private RelativeLayout facebookHeadLay;

    private LinearLayout twitterProfileLay;
    private RelativeLayout twitterHeadLay;

    private LinearLayout vkSnsProfileLay;
    private RelativeLayout vkSnsHeadLay;

    private LinearLayout odSnsProfileLay;
    private RelativeLayout odSnsHeadLay;

    private LinearLayout gtalkProfileLay;

    private LinearLayout mailruProfileLay;
    private LinearLayout icqProfileLay;
    private LinearLayout vkImProfileLay;
    private LinearLayout odImProfileLay;
    private LinearLayout multifonProfileLay;
    private Button delButton;
    private RelativeLayout thirdPartFriendLay;
    private List<String> umsNumberList;
    private ContactBean contactInfo;
    private Button setAvatarBtnOne, setAvatarBtnTwo, setAvatarBtnThree,
            setAvatarBtnFive, setAvatarBtnSix;

    private LinearLayout phoneDisPlayView;
    private LinearLayout emailDisPlayView;
    private LinearLayout addressDisPlayView;

    private TextView jobTitle;
    private TextView company;
    private TextView homePage;
    private View genderLayout;
    private RelativeLayout birthDayLay;
    private RelativeLayout noteLay;
    private TextView noteTxt;
    private LinearLayout pageDisplayLout;

    private Profile gtalkProfile;
    // Lock guarding updates of gtalkProfile
    private Object[] obj = new Object[0];

    /**
     * -1 means no contact, in which case refreshContactData loads nothing.
     */
    private long contactId;

    private Button titleLeftBtn;
    private TextView titleTxt;

    private LinearLayout buttonLayOne;
    private LinearLayout buttonLayTwo;
    private LinearLayout buttonLayThree;
    private LinearLayout buttonLayFour;
    private LinearLayout buttonLayFive;
    private LinearLayout buttonLaySix;
    private LinearLayout buttonLaySeven;
    private LinearLayout buttonLayEight;

    private Button sendMsgBtnOne;

    private Button sendMsgBtnThree;

    private Button sendMsgBtnFive;

    private Button sendMsgBtnSix;

    private Button sendMsgBtnSeven;
    private Button sendMsgBtnEight;

    private Button addFavBtnOne;
    private Button addFavBtnTwo;
    private Button addFavBtnThree;
    private Button addFavBtnFour;
    private Button addFavBtnFive;
    private Button addFavBtnSix;
    private Button addFavBtnSeven;
    private Button addFavBtnEight;

    private Button inviteBtnFive;
    private Button inviteBtnSix;
    private Button inviteBtnSeven;

    private Button seeFeedBtnOne;
    private Button seeFeedBtnTwo;
    private Button seeFeedBtnFive;

    private Button shareContactBtnOne;
    private Button shareContactBtnTwo;
    private Button shareContactBtnThree;
    private Button shareContactBtnFour;
    private Button shareContactBtnFive;
    private Button shareContactBtnSix;
    private Button shareContactBtnSeven;
    private Button shareContactBtnEight;

	/**
     * Method: setViewData Description: Set third-party friend info to view
     * 
     * @param item
     *            : ThirdServiceFriend
     */
    private void setViewData(ThirdServiceFriend item,
            LinearLayout thirdpartFriendLayout, ImageView headView,
            TextView nicknameTxt, TextView genderTxt, TextView birthDayTxt) {
        // A null item changes nothing, not even the layout's visibility.
        if (item != null) {
            thirdpartFriendLayout.setVisibility(View.VISIBLE);
            // For googletalk and mail.ru.im, data1 takes precedence over the display name. If both
            // are empty, the nickname view keeps its current text.
            if ("googletalk".equals(item.getServiceType())
                    || "mail.ru.im".equals(item.getServiceType())) {
                if (!StringUtil.isNullOrEmpty(item.getData1())) {
                    nicknameTxt.setText(item.getData1());
                } else {
                    if (!StringUtil.isNullOrEmpty(item.getDisplayName())) {
                        nicknameTxt.setText(item.getDisplayName());
                    }
                }
            } else {
                if (!StringUtil.isNullOrEmpty(item.getDisplayName())) {
                    nicknameTxt.setText(item.getDisplayName());
                }
            }

            // "1" or "male" in any letter case maps to man. Every other non-empty value maps to
            // woman, and an empty value leaves the view untouched.
            if (!StringUtil.isNullOrEmpty(item.getGender())) {
                if ("1".equals(item.getGender())
                        || "male".equals(item.getGender().toLowerCase())) {
                    genderTxt.setText(getString(R.string.man));
                } else {
                    genderTxt.setText(getString(R.string.woman));
                }
            }

            if (!StringUtil.isNullOrEmpty(item.getBirthday())) {
                String strBirthday = item.getBirthday();

                // ICQ keeps the birthday as epoch milliseconds in a string. Long.parseLong throws
                // NumberFormatException for anything non-numeric. The date is taken in the device
                // time zone, so "0" gives 1970-01-01 at or east of UTC and 1969-12-31 west of it.
                // The result then goes through the same conversion as other services' birthdays.
                if ("icq.im".equals(item.getServiceType())) {
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    formatter.setTimeZone(TimeZone.getDefault());
                    long l = Long.parseLong(item.getBirthday());
                    Date d = new Date(l);
                    strBirthday = formatter.format(d);
                }
                strBirthday = Utils.string2String(strBirthday,
                        Utils.YYYYMMDD_DATE_FORMAT,
                        Utils.getBirthdayFormatByLanguage());
                // If the conversion yields nothing, the view keeps whatever it showed before.
                if (!StringUtil.isNullOrEmpty(strBirthday)) {
                    birthDayTxt.setText(strBirthday);
                }
            }

            HeadImageInfo tmpBean = new HeadImageInfo(
                    item.getThirdFriendId(), item.getServiceType());

            // The avatar is a 30dp square converted to pixels. At a density of 2.0 that is 60 by
            // 60 px.
            int size = ImageUtil.dip2px(RalroVikDroid.getContext(), 30.0F);
            tmpBean.setDecorator(new ImageDecorator(size, size, 5));

            setHeadImg(tmpBean, headView);
        }
    }

    /**
     * Same mapping as the overload above, except that it never changes the friend layout's
     * visibility and the ICQ formatter is given no explicit time zone.
     */
    private void setViewData(ThirdServiceFriend item, ImageView headView,
            TextView nicknameTxt, TextView genderTxt, TextView birthDayTxt) {
        if (item != null) {
            if ("googletalk".equals(item.getServiceType())
                    || "mail.ru.im".equals(item.getServiceType())) {
                if (!StringUtil.isNullOrEmpty(item.getData1())) {
                    nicknameTxt.setText(item.getData1());
                } else {
                    if (!StringUtil.isNullOrEmpty(item.getDisplayName())) {
                        nicknameTxt.setText(item.getDisplayName());
                    }
                }
            } else {
                if (!StringUtil.isNullOrEmpty(item.getDisplayName())) {
                    nicknameTxt.setText(item.getDisplayName());
                }
            }

            if (!StringUtil.isNullOrEmpty(item.getGender())) {
                if ("1".equals(item.getGender())
                        || "male".equals(item.getGender().toLowerCase())) {
                    genderTxt.setText(getString(R.string.man));
                } else {
                    genderTxt.setText(getString(R.string.woman));
                }
            }

            if (!StringUtil.isNullOrEmpty(item.getBirthday())) {
                String strBirthday = item.getBirthday();

                if ("icq.im".equals(item.getServiceType())) {
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    long l = Long.parseLong(item.getBirthday());
                    Date d = new Date(l);
                    strBirthday = formatter.format(d);
                }
                strBirthday = Utils.string2String(strBirthday,
                        Utils.YYYYMMDD_DATE_FORMAT,
                        Utils.getBirthdayFormatByLanguage());
                if (!StringUtil.isNullOrEmpty(strBirthday)) {
                    birthDayTxt.setText(strBirthday);
                }
            }

            HeadImageInfo tmpBean = new HeadImageInfo(
                    item.getThirdFriendId(), item.getServiceType());

            int size = ImageUtil.dip2px(RalroVikDroid.getContext(), 30.0F);
            tmpBean.setDecorator(new ImageDecorator(size, size, 5));

            setHeadImg(tmpBean, headView);
        }
    }

	private void setHeadImg(HeadImageInfo headBean, ImageView headView) {
        ImageLoader.getInstance().displayImage(headView, headBean);
    }

    /**
     * Binds every view field. It must run after the content view is set, or findViewById returns
     * null and the setVisibility and setText calls below throw.
     */
    private void initView() {

        buttonLayOne = (LinearLayout) findViewById(R.id.contact_profile_button_view_one);
        buttonLayTwo = (LinearLayout) findViewById(R.id.contact_profile_button_view_two);
        buttonLayThree = (LinearLayout) findViewById(R.id.contact_profile_button_view_three);
        buttonLayFour = (LinearLayout) findViewById(R.id.contact_profile_button_view_four);
        buttonLayFive = (LinearLayout) findViewById(R.id.contact_profile_button_view_five);
        buttonLaySix = (LinearLayout) findViewById(R.id.contact_profile_button_view_six);
        buttonLaySeven = (LinearLayout) findViewById(R.id.contact_profile_button_view_seven);
        buttonLayEight = (LinearLayout) findViewById(R.id.contact_profile_button_view_eight);

        sendMsgBtnOne = (Button) findViewById(R.id.send_msg_view_one);

        sendMsgBtnThree = (Button) findViewById(R.id.send_msg_view_three);

        sendMsgBtnFive = (Button) findViewById(R.id.send_msg_view_five);

        sendMsgBtnSix = (Button) findViewById(R.id.send_msg_view_six);

        sendMsgBtnSeven = (Button) findViewById(R.id.send_msg_view_seven);
        sendMsgBtnEight = (Button) findViewById(R.id.send_msg_view_eight);

        addFavBtnOne = (Button) findViewById(R.id.add_favorite_view_one);
        addFavBtnTwo = (Button) findViewById(R.id.add_favorite_view_two);
        addFavBtnThree = (Button) findViewById(R.id.add_favorite_view_three);
        addFavBtnFour = (Button) findViewById(R.id.add_favorite_view_four);
        addFavBtnFive = (Button) findViewById(R.id.add_favorite_view_five);
        addFavBtnSix = (Button) findViewById(R.id.add_favorite_view_six);
        addFavBtnSeven = (Button) findViewById(R.id.add_favorite_view_seven);
        addFavBtnEight = (Button) findViewById(R.id.add_favorite_view_eight);

        inviteBtnFive = (Button) findViewById(R.id.invite_to_ums_view_five);
        inviteBtnSix = (Button) findViewById(R.id.invite_to_ums_view_six);
        inviteBtnSeven = (Button) findViewById(R.id.invite_to_ums_view_seven);

        seeFeedBtnOne = (Button) findViewById(R.id.see_feed_view_one);
        seeFeedBtnTwo = (Button) findViewById(R.id.see_feed_view_two);
        seeFeedBtnFive = (Button) findViewById(R.id.see_feed_view_five);

        setAvatarBtnOne = (Button) findViewById(R.id.set_avatar_view_one);
        setAvatarBtnTwo = (Button) findViewById(R.id.set_avatar_view_two);
        setAvatarBtnThree = (Button) findViewById(R.id.set_avatar_view_three);
        setAvatarBtnFive = (Button) findViewById(R.id.set_avatar_view_five);
        setAvatarBtnSix = (Button) findViewById(R.id.set_avatar_view_six);

        shareContactBtnOne = (Button) findViewById(R.id.share_contact_view_one);
        shareContactBtnTwo = (Button) findViewById(R.id.share_contact_view_two);
        shareContactBtnThree = (Button) findViewById(R.id.share_contact_view_three);
        shareContactBtnFour = (Button) findViewById(R.id.share_contact_view_four);
        shareContactBtnFive = (Button) findViewById(R.id.share_contact_view_five);
        shareContactBtnSix = (Button) findViewById(R.id.share_contact_view_six);
        shareContactBtnSeven = (Button) findViewById(R.id.share_contact_view_seven);
        shareContactBtnEight = (Button) findViewById(R.id.share_contact_view_eight);

        titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
        titleLeftBtn.setVisibility(View.VISIBLE);
        titleLeftBtn.setText(R.string.back);

        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(R.string.info);

        contactHeadImgview = (ImageView) findViewById(R.id.contact_head_imgview);
        umsLogoImgview = (ImageView) findViewById(R.id.ums_logo_imgview);

        contactNickNameTxt = (TextView) findViewById(R.id.contact_nickname_txt);
        contactSignatureTxt = (TextView) findViewById(R.id.contact_signature_txt);

        facebookProfileLay = (LinearLayout) findViewById(R.id.facebook_info_lay);
        facebookHeadLay = (RelativeLayout) findViewById(R.id.facebook_type_lay);

        twitterProfileLay = (LinearLayout) findViewById(R.id.twitter_info_lay);
        twitterHeadLay = (RelativeLayout) findViewById(R.id.twitter_type_lay);

        vkSnsProfileLay = (LinearLayout) findViewById(R.id.vk_sns_info_lay);
        vkSnsHeadLay = (RelativeLayout) findViewById(R.id.vk_sns_type_lay);

        odSnsProfileLay = (LinearLayout) findViewById(R.id.od_sns_info_lay);
        odSnsHeadLay = (RelativeLayout) findViewById(R.id.od_sns_type_lay);

        gtalkProfileLay = (LinearLayout) findViewById(R.id.gtalk_info_lay);

        icqProfileLay = (LinearLayout) findViewById(R.id.icq_info_lay);

        vkImProfileLay = (LinearLayout) findViewById(R.id.vk_im_info_lay);
        odImProfileLay = (LinearLayout) findViewById(R.id.od_im_info_lay);
        mailruProfileLay = (LinearLayout) findViewById(R.id.mailru_im_info_lay);
        multifonProfileLay = (LinearLayout) findViewById(R.id.multifon_im_info_lay);

        thirdPartFriendLay = (RelativeLayout) findViewById(R.id.contact_thirdpart_friend_innerlay);
        contactGenderTxt = (TextView) findViewById(R.id.contact_gender_txt);
        genderLayout = findViewById(R.id.contact_gender_lay);
        contactBirthdayTxt = (TextView) findViewById(R.id.contact_birthday_txt);
        delButton = (Button) findViewById(R.id.btn_del_contact);

        phoneDisPlayView = (LinearLayout) findViewById(R.id.phone_display_view);
        emailDisPlayView = (LinearLayout) findViewById(R.id.email_display_view);
        addressDisPlayView = (LinearLayout) findViewById(R.id.address_display_view);

        jobTitle = (TextView) findViewById(R.id.contact_job_txt);
        company = (TextView) findViewById(R.id.contact_company_txt);
        homePage = (TextView) findViewById(R.id.home_page_info);
        noteTxt = (TextView) findViewById(R.id.contact_note_txt);

        pageDisplayLout = (LinearLayout) findViewById(R.id.page_display_view);
        birthDayLay = (RelativeLayout) findViewById(R.id.contact_birthday_linelayout);
        noteLay = (RelativeLayout) findViewById(R.id.contact_note_linelayout);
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
     * Loads the contact on a worker thread and reports back through mHandler message 1.
     * contactInfo and umsNumberList are assigned off the UI thread. The message posted after the
     * assignments is what hands them to the handler's thread.
     */
    private void refreshContactData() {
        new Thread(new Runnable() {

            public void run() {
                LogUtil.d("ContactInfoProfileActivity", "refreshContactData:contactId:" + contactId);

                // -1 means there is no contact to load. Nothing is queried and no message is sent.
                if (contactId != -1L) {
                    contactInfo = ContactDbHelper.getInstance(null)
                            .getContactByIdForProfile(contactId);

                    LogUtil.d("ContactInfoProfileActivity", "refreshContactData:" + "contactInfo:"
                            + contactInfo);
                    // These three calls run even when the lookup returned null.
                    setFavoriteTag();
                    setFeedable();
                    updateContactCache(contactInfo);
                    // If no contact was found, umsNumberList keeps its previous value and message
                    // 1 is still sent.
                    if (null != contactInfo) {
                        umsNumberList = ContactDbHelper.getInstance(null)
                                .getNumbersByContactId(
                                        contactInfo.getPeopleId(), 0);
                    }
                    mHandler.sendEmptyMessage(1);
                }

            }
        }).start();

    }

    /**
     * Command 9 is passed to mHandler as message 2 so the reaction runs on the handler's thread.
     * All other commands are ignored.
     */
    public void processMessage(int cmd, Packet pack) {
        switch (cmd) {
        case 9:
            mHandler.sendEmptyMessage(2);
            break;
        default:
            break;
        }
    }

    private String convertIdToEmail(String id, String serviceType) {
        String tmpId = id;
        if (!StringUtil.isNullOrEmpty(tmpId) && tmpId.indexOf("\\40") != -1) {
            tmpId = tmpId.substring(0, tmpId.indexOf("\\40"));
        }
        if ("googletalk".equals(serviceType)) {
            return tmpId + "@gmail.com";
        } else if ("mail.ru.im".equals(serviceType)) {
            return tmpId + "@mail.ru";
        } else {
            return "";
        }
    }

    /**
     * Writes the pending gtalkProfile into the googletalk friend row on a worker thread. It then
     * reads the row back and posts it to mHandler as message 7, so the view is updated on the
     * handler's thread.
     */
    private void processGtalkProfile() {
        new Thread(new Runnable() {
            public void run() {
                // Holding the lock for the whole run keeps two threads from handling the same
                // profile. A profile whose JID is null is neither written nor cleared.
                synchronized (obj) {
                    if (gtalkProfile != null) {
                        if (gtalkProfile.getJid() != null) {
                            Profile tempGtalkProfile = gtalkProfile;
                            if (!StringUtil.isNullOrEmpty(tempGtalkProfile
                                    .getJid())) {
                                LogUtil.i("Tag", "Jid:"
                                        + tempGtalkProfile.getJid());
                            }

                            ContentValues cv = new ContentValues();
                            if (!StringUtil.isNullOrEmpty(tempGtalkProfile
                                    .getFN())) {
                                LogUtil.i("Tag", "FN:"
                                        + tempGtalkProfile.getFN());
                                // FN fills data1, which setViewData shows ahead of the display
                                // name for googletalk. The sort key is built from the same text.
                                // When FN is empty, both columns are left as they were.
                                cv.put("data1",
                                        tempGtalkProfile.getFN());
                                cv.put("friend_simple_sortkey",
                                        StringUtil
                                                .convertHanziToPinyin(tempGtalkProfile
                                                        .getFN()));
                            }
                            // The e-mail column is written on every run, even when FN is empty.
                            cv.put("friend_email",
                                    convertIdToEmail(tempGtalkProfile.getJid(),
                                            "googletalk"));

                            ThirdServiceFriendDbHelper
                                    .getInstance(RalroVikDroid.getContext())
                                    .updateFriendInfo(cv,
                                            tempGtalkProfile.getJid(),
                                            "googletalk");

                            ThirdServiceFriend tFriend = ThirdServiceFriendDbHelper
                                    .getInstance(RalroVikDroid.getContext())
                                    .queryThirdFriendByFriendId(
                                            tempGtalkProfile.getJid(),
                                            "googletalk");

                            // Message 7 is only posted if the row can be read back. The Onebox
                            // notification below runs either way.
                            if (tFriend != null) {
                                Message ms = new Message();
                                ms.what = 7;
                                ms.obj = tFriend;
                                mHandler.sendMessage(ms);
                            }
                            LogUtil.i("Tag", "tempGtalkProfile");
                            OneboxController.getInstance()
                                    .imInfoSuccessUpdateMainDate();

                            // Clearing the field while still holding the lock marks this profile
                            // as consumed, so a later run does nothing until a new one is set.
                            gtalkProfile = null;
                        }
                    }
                }
            }
        }).start();
    }

}
