/*
 * Shows one contact's header and either its phone numbers or its email section, plus any linked
 * third-party IM accounts, and hands back the entry the user taps. onCreate reads the contact id
 * and chat type from the intent, binds the views, then starts worker threads that fill
 * contactInfo, umsNumberList and linkThirdFriendMap from the database helpers. Each worker posts a
 * code to mHandler, which runs on the main thread and builds the header, phone rows or IM rows
 * from those shared fields. A tap on a phone row or IM row goes through sendMessage, which packs a
 * ChatterBean into the result intent with code 4 and finishes the activity.
 */
package com.ralrovik.ums.contact.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.ChatterBean;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseContactInfoChatActivity extends BaseActivity implements OnClickListener {
    private TextView titleTxt;
    private Button titleLeftBtn;

    private ImageView contactHeadImgview;
    private TextView contactNickNameTxt;
    private ImageView umsLogoImgview;
    private TextView contactSignatureTxt;

    private LinearLayout imServiceLay;
    private RelativeLayout multifonImLay;
    private ImageView multifonImHeadImgview;
    private RelativeLayout mailruImLay;
    private ImageView mailruImHeadImgview;
    private RelativeLayout facebookImLay;
    private ImageView facebookImHeadImgview;

    private RelativeLayout gtalkImLay;
    private ImageView gtalkImHeadImgview;
    private RelativeLayout icqImLay;
    private ImageView icqImHeadImgview;
    private RelativeLayout odImLay;
    private ImageView odImHeadImgview;
    private RelativeLayout vkImLay;
    private ImageView vkImHeadImgview;

    /**
     * Maps each service key, the same keys used in linkThirdFriendMap, to the avatar ImageView
     * inside that service's row; setImServiceHeadImg finds its target view here.
     */
    private HashMap<String, ImageView> imTypeImgviewMap;

    public static final String CHATTER_BEAN_FLAG = "chatterBeanFlag";

    private LinearLayout contactNumberLay;

    /**
     * Compared against the "chat_type" extra. Any other value, including the -1 default, leaves
     * both sections as the layout defines them, and refreshContactData then posts no message.
     */
    public static final int NUNBER_CHAT_TYPE = 0;
    public static final int EMAIL_CHAT_TYPE = 1;
    private int chatType;
    private LinearLayout contactEmailLay;

    private Toast toast;

    /**
     * Taken from the "peopleId" extra, -1 when absent; both loader threads do nothing for -1.
     */
    private long contactId;
    /**
     * Written by the refreshContactData worker thread and read on the main thread only after its
     * handler message arrives; null if the contact was not found.
     */
    private ContactBean contactInfo;
    private List<String> umsNumberList;

    /**
     * Service key to linked account id (used as the jid in sendMessage). It stays null until
     * readLinkFriendCacheData finishes, and it is loaded only in number mode.
     */
    private Map<String, String> linkThirdFriendMap;
    private static final int REFRESH_PHONE_DATA = 0;
    private static final int REFRESH_EMAIL_DATA = 1;
    private static final int REFRESH_IM_DATA = 2;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so worker threads send codes here and all view changes run on that thread. Every
     * code redraws the header because contactInfo may have become ready since the last message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_PHONE_DATA:
                    showHeadData();
                    showPhoneData();
                    break;
                case REFRESH_EMAIL_DATA:
                    showHeadData();
                    break;
                case REFRESH_IM_DATA:
                    showHeadData();
                    showImData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws, so this call
        // has to stay above the next line.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_contact_chat_lay);

        contactId = getIntent().getLongExtra("peopleId", -1);
        chatType = getIntent().getIntExtra("chat_type", -1);

        // initView must run first: setListeners and initImTypeImgviewMap both read the view fields
        // it assigns and would otherwise see null.
        initView();

        setListeners();

        initImTypeImgviewMap();

        // Only starts a thread; the contact arrives later through mHandler, so the code below runs
        // before contactInfo is set.
        refreshContactData();

        // Kept hidden until showImData finds at least one linked account.
        imServiceLay.setVisibility(View.GONE);

        if (chatType == NUNBER_CHAT_TYPE) {
            contactEmailLay.setVisibility(View.GONE);
            contactNumberLay.setVisibility(View.VISIBLE);

            // IM accounts are loaded only in number mode, so in email mode linkThirdFriendMap
            // stays null and the IM section stays hidden.
            readLinkFriendCacheData();
        } else if (EMAIL_CHAT_TYPE == chatType) {
            contactEmailLay.setVisibility(View.VISIBLE);
            contactNumberLay.setVisibility(View.GONE);
        }

        // A single Toast is reused by sendMessage through setText, so repeated errors update one
        // toast instead of queuing several.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setListeners() {
        titleLeftBtn.setOnClickListener(this);
        multifonImLay.setOnClickListener(this);
        facebookImLay.setOnClickListener(this);
        gtalkImLay.setOnClickListener(this);
        icqImLay.setOnClickListener(this);
        mailruImLay.setOnClickListener(this);
        odImLay.setOnClickListener(this);
        vkImLay.setOnClickListener(this);
    }

    /**
     * Keys must match those used in showImData and onClick; a key absent here makes HashMap.get
     * return null as the target view.
     */
    private void initImTypeImgviewMap() {
        imTypeImgviewMap = new HashMap<String, ImageView>();

        imTypeImgviewMap.put("multifon.im", multifonImHeadImgview);
        imTypeImgviewMap.put("mail.ru.im", mailruImHeadImgview);
        imTypeImgviewMap.put("facebook.im", facebookImHeadImgview);
        imTypeImgviewMap.put("googletalk", gtalkImHeadImgview);
        imTypeImgviewMap.put("icq.im", icqImHeadImgview);
        imTypeImgviewMap.put("odnoklassniki.im", odImHeadImgview);
        imTypeImgviewMap.put("vkontakte.im", vkImHeadImgview);
    }

    private void initView() {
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

        imServiceLay = (LinearLayout) findViewById(R.id.im_service_lay);

        facebookImLay = (RelativeLayout) findViewById(R.id.facebook_type_lay);
        facebookImHeadImgview = (ImageView) findViewById(R.id.facebook_head_imgview);

        gtalkImLay = (RelativeLayout) findViewById(R.id.gtalk_type_lay);
        gtalkImHeadImgview = (ImageView) findViewById(R.id.gtalk_head_imgview);

        icqImLay = (RelativeLayout) findViewById(R.id.icq_type_lay);
        icqImHeadImgview = (ImageView) findViewById(R.id.icq_head_imgview);

        vkImLay = (RelativeLayout) findViewById(R.id.vk_im_type_lay);
        vkImHeadImgview = (ImageView) findViewById(R.id.vk_im_head_imgview);

        odImLay = (RelativeLayout) findViewById(R.id.od_im_type_lay);
        odImHeadImgview = (ImageView) findViewById(R.id.od_im_head_imgview);

        mailruImLay = (RelativeLayout) findViewById(R.id.mailru_im_type_lay);
        mailruImHeadImgview = (ImageView) findViewById(R.id.mailru_im_head_imgview);

        multifonImLay = (RelativeLayout) findViewById(R.id.multifon_im_type_lay);
        multifonImHeadImgview = (ImageView) findViewById(R.id.multifon_im_head_imgview);

        contactEmailLay = (LinearLayout) findViewById(R.id.contact_email_lay);
        contactNumberLay = (LinearLayout) findViewById(R.id.contact_number_lay);
    }

    /**
     * Reads the contact with getContactByIdForProfile and its numbers with
     * getNumbersByContactId(peopleId, 0) off the main thread. If no contact is found,
     * umsNumberList stays null, but the message is still posted and the handlers then skip their
     * work because contactInfo is null.
     */
    private void refreshContactData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (contactId != -1) {
                    contactInfo = ContactDbHelper.getInstance(null).getContactByIdForProfile(contactId);
                    if (contactInfo != null) {
                        umsNumberList = ContactDbHelper.getInstance(null).getNumbersByContactId(contactInfo.getPeopleId(), 0);
                    }

                    if (chatType == NUNBER_CHAT_TYPE) {
                        mHandler.sendEmptyMessage(REFRESH_PHONE_DATA);
                    } else if (EMAIL_CHAT_TYPE == chatType) {
                        mHandler.sendEmptyMessage(REFRESH_EMAIL_DATA);
                    }
                }
            }
        }).start();
    }

    /**
     * Queries linked accounts using the contact id as a string and posts REFRESH_IM_DATA only for
     * a non-empty result; an empty or null result leaves the IM section hidden as set in onCreate.
     */
    private void readLinkFriendCacheData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 读取三方账户好友
                if (contactId != -1) {
                    linkThirdFriendMap = ThirdServiceFriendDbHelper.getInstance(null).queryThirdFriendMapByContactId(contactId + "");
                    if ((linkThirdFriendMap != null) && (linkThirdFriendMap.size() > 0)) {
                        mHandler.sendEmptyMessage(REFRESH_IM_DATA);
                    }
                }
            }
        }).start();
    }

    /**
     * Shows a row for each service whose account is non-null and hides the rest, collecting the
     * shown rows in a fixed order: multifon, mail.ru, facebook, googletalk, icq, odnoklassniki,
     * vkontakte. For example, with only facebook and icq linked, bgList is [facebook, icq], so
     * facebook gets the rounded-top background and icq the rounded-bottom one.
     */
    private void showImData() {
        if ((linkThirdFriendMap != null) && (linkThirdFriendMap.size() > 0)) {
            imServiceLay.setVisibility(View.VISIBLE);

            ArrayList<RelativeLayout> bgList = new ArrayList<RelativeLayout>();

            // Unlike the other services, this row does not call setImServiceHeadImg, so its avatar
            // stays as the layout sets it.
            if (linkThirdFriendMap.get("multifon.im") != null) {
                multifonImLay.setVisibility(View.VISIBLE);
                bgList.add(multifonImLay);
            } else {
                multifonImLay.setVisibility(View.GONE);
            }

            if (linkThirdFriendMap.get("mail.ru.im") != null) {
                mailruImLay.setVisibility(View.VISIBLE);
                setImServiceHeadImg("mail.ru.im");
                bgList.add(mailruImLay);
            } else {
                mailruImLay.setVisibility(View.GONE);
            }

            if (linkThirdFriendMap.get("facebook.im") != null) {
                facebookImLay.setVisibility(View.VISIBLE);
                setImServiceHeadImg("facebook.im");
                bgList.add(facebookImLay);
            } else {
                facebookImLay.setVisibility(View.GONE);
            }

            if (linkThirdFriendMap.get("googletalk") != null) {
                gtalkImLay.setVisibility(View.VISIBLE);
                setImServiceHeadImg("googletalk");
                bgList.add(gtalkImLay);
            } else {
                gtalkImLay.setVisibility(View.GONE);
            }

            if (linkThirdFriendMap.get("icq.im") != null) {
                icqImLay.setVisibility(View.VISIBLE);
                setImServiceHeadImg("icq.im");
                bgList.add(icqImLay);
            } else {
                icqImLay.setVisibility(View.GONE);
            }

            if (linkThirdFriendMap.get("odnoklassniki.im") != null) {
                odImLay.setVisibility(View.VISIBLE);
                setImServiceHeadImg("odnoklassniki.im");
                bgList.add(odImLay);
            } else {
                odImLay.setVisibility(View.GONE);
            }

            if (linkThirdFriendMap.get("vkontakte.im") != null) {
                vkImLay.setVisibility(View.VISIBLE);
                setImServiceHeadImg("vkontakte.im");
                bgList.add(vkImLay);
            } else {
                vkImLay.setVisibility(View.GONE);
            }

            setItemBackground(bgList);

        } else {
            imServiceLay.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the section first and shows it only when the phone list is non-null; an empty but
     * non-null list leaves it visible with no rows. Rows are appended to contactNumberLay, each
     * row type chosen by position, and a divider follows every row except the last. For three
     * numbers the result is up, line, corner, line, down.
     */
    private void showPhoneData() {
        contactNumberLay.setVisibility(View.GONE);

        if (contactInfo != null) {
            if (contactInfo.getmPhoneList() == null) {
                return;
            }

            contactNumberLay.setVisibility(View.VISIBLE);
            View item_view = null;

            int phoneSize = contactInfo.getmPhoneList().size();
            for (int i = 0; i < phoneSize; i++) {
                boolean isWithLine = false;
                // The single-item test must come before the last-item test, because with one
                // number index 0 is both first and last.
                if (phoneSize == 1) {
                    item_view = LayoutInflater.from(this).inflate(R.layout.choose_contact_item_all, null);
                } else if (i == phoneSize - 1) {
                    item_view = LayoutInflater.from(this).inflate(R.layout.choose_contact_item_down, null);
                } else if (i == 0) {
                    isWithLine = true;
                    item_view = LayoutInflater.from(this).inflate(R.layout.choose_contact_item_up, null);
                } else {
                    isWithLine = true;
                    item_view = LayoutInflater.from(this).inflate(R.layout.choose_contact_item_corner, null);
                }

                TextView typeView = (TextView) item_view.findViewById(R.id.type_tip);
                TextView valueView = (TextView) item_view.findViewById(R.id.value_txt);
                ImageView logo = (ImageView) item_view.findViewById(R.id.ums_logo);

                final ContactBean.ContactMethod phonebean = contactInfo.getmPhoneList().get(i);
                // getTypeLabelResource turns the Android phone type code into a string resource
                // id, such as the label for mobile or home, and setText(int) loads that resource.
                typeView.setText(android.provider.ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(Integer
                        .valueOf(phonebean.type)));
                valueView.setText(phonebean.data);
                boolean isUmsNum = false;
                // Both the stored number and each UMS number go through getStrandNumber before
                // comparison, so the match is on its output, not on the raw strings; null entries
                // are skipped, and the first match stops the loop.
                if(umsNumberList != null && umsNumberList.size()>0) {
                    for(String num :umsNumberList){
                        if(num != null && CountryCodeUtil.getStrandNumber(num).equals(CountryCodeUtil.getStrandNumber(phonebean.data))) {
                            isUmsNum = true;
                            break;
                        }
                    }
                }
                if (isUmsNum == true) {
                    logo.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the logo's space reserved in the row.
                    logo.setVisibility(View.INVISIBLE);
                }

                item_view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The number is trimmed before sendMessage applies its length check, and
                        // false sends it through number validation.
                        sendMessage(phonebean.data.trim(), false);
                    }
                });
                contactNumberLay.addView(item_view);

                if (isWithLine) {
                    item_view = LayoutInflater.from(this).inflate(R.layout.choose_contact_item_line, null);
                    contactNumberLay.addView(item_view);
                }
            }
        }
    }

    /**
     * One row gets the fully rounded background. With more rows, the first gets the rounded-top
     * one, the last the rounded-bottom one, and the rest the corner one. Returns on null or empty.
     */
    private void setItemBackground(ArrayList<RelativeLayout> bgList) {
        if ((bgList == null) || (bgList.size() <= 0)) {
            return;
        }

        int size = bgList.size();
        if (size == 1) {
            bgList.get(0).setBackgroundResource(R.drawable.newlist_item_circle_all_bg_xml);
        } else {
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    bgList.get(i).setBackgroundResource(R.drawable.newlist_item_circle_up_bg_xml);
                } else if (i == (size - 1)) {
                    bgList.get(i).setBackgroundResource(R.drawable.newlist_item_circle_down_bg_xml);
                } else {
                    bgList.get(i).setBackgroundResource(R.drawable.newlist_item_corner_bg_xml);
                }
            }
        }
    }

    /**
     * Chooses the head photo source from the cached HeadImageInfo for this contact. With a UMS id
     * and sns type "ums", it uses the UMS photo url of the contact re-read from the database. With
     * a UMS id and any other type, it asks getUMSHeadInfo. The database reads here run on the main
     * thread, because this method is reached from the handler.
     */
    private void showUMSOrContactSystemContactHeadPhoto() {
        if (contactInfo != null) {
            HeadImageInfo contactums = ContactImageInfoCache.getInstance().get(contactInfo.getPeopleId());

            String snstype = contactums != null ? contactums.getSnsType() : null;

            HeadImageInfo tempInfo = null;
            if (contactums != null && (!StringUtil.isNullOrEmpty(contactums.getUmsId()))) {

                if (StringUtil.isNullOrEmpty(snstype)) {

                }
                if ("ums".equals(contactums.getSnsType())) {

                    ContactBean contact = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactById(
                            contactInfo.getPeopleId());
                    tempInfo = new HeadImageInfo(contactInfo.getPeopleId(), contactums.getUserId(), contactums.getSnsType(),
                            contact.getUmsPhoteUrl());
                    tempInfo.setUmsId(contactums.getUmsId());

                } else {
                    tempInfo = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getUMSHeadInfo(
                            String.valueOf(contactInfo.getPeopleId()));
                }
            } else {
                if (StringUtil.isNullOrEmpty(snstype)) {

                }
            }

            // Reached when there is no cache entry, the entry has no UMS id, or getUMSHeadInfo
            // returned null; empty ids are passed to ImageLoader in that case.
            if (tempInfo == null) {
                tempInfo = new HeadImageInfo(contactInfo.getPeopleId(), "", "", "");
            }

            tempInfo.setNeedCache(false);

            ImageLoader.getInstance().displayImage(contactHeadImgview, tempInfo);
        }
    }

    /**
     * The name falls back from display name to main number to empty text, the second line shows
     * the main number or nothing, and the UMS logo appears only when userId is non-empty. Nothing
     * changes while contactInfo is null.
     */
    private void showHeadData() {
        if (contactInfo != null) {
            showUMSOrContactSystemContactHeadPhoto();

            if (!StringUtil.isNullOrEmpty(contactInfo.getDisplayName())) {
                contactNickNameTxt.setText(contactInfo.getDisplayName());
            } else if (!StringUtil.isNullOrEmpty(contactInfo.getNumberMain())) {
                contactNickNameTxt.setText(contactInfo.getNumberMain());
            } else {
                contactNickNameTxt.setText("");
            }

            if (!StringUtil.isNullOrEmpty(contactInfo.getNumberMain())) {
                contactSignatureTxt.setText(contactInfo.getNumberMain());
            } else {
                contactSignatureTxt.setText("");
            }

            if (!StringUtil.isNullOrEmpty(contactInfo.getUserId())) {
                umsLogoImgview.setVisibility(View.VISIBLE);
            } else {
                umsLogoImgview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the avatar request from the linked account. Facebook jids are first turned into a
     * user id by convertFBJidToUserId and tagged "facebook", odnoklassniki is tagged
     * "odnoklassniki", and other services pass their map key as the type. The decorator gets a
     * square of 30 dp converted to pixels by dip2px.
     */
    private void setImServiceHeadImg(String imType) {
        if ((null == linkThirdFriendMap) || (linkThirdFriendMap.get(imType) == null)) {
            return;
        }

        HeadImageInfo imageInfo;
        if (imType.equals("facebook.im")) {
            imageInfo = new HeadImageInfo(SnsStatusUtils.convertFBJidToUserId(linkThirdFriendMap.get(imType)),
                    "facebook");
        } else if (imType.equals("odnoklassniki.im")) {
            imageInfo = new HeadImageInfo(linkThirdFriendMap.get(imType), "odnoklassniki");
        } else {
            imageInfo = new HeadImageInfo(linkThirdFriendMap.get(imType), imType);
        }

        int photoSize = ImageUtil.dip2px(RalroVikDroid.getContext(), 30);
        imageInfo.setDecorator(new ImageDecorator(photoSize, photoSize, 5));

        setHeadImg(imageInfo, imTypeImgviewMap.get(imType));
    }

    private void setHeadImg(HeadImageInfo headImgInfo, ImageView headImgview) {
        ImageLoader.getInstance().displayImage(headImgview, headImgInfo);
    }

    /**
     * Builds the result for the caller. The chat type is 4 when any linked IM account was loaded
     * and 3 otherwise; IM chats carry the jid plus the service type resolved from it, and number
     * chats carry only the number. The bean goes under CHATTER_BEAN_FLAG with result code 4.
     */
    private void sendMessage(String chatAccount, boolean isImChat) {
        // Phone numbers must be 10 to 19 characters long and pass the number check
        if (!isImChat && !StringUtil.isNullOrEmpty(chatAccount)) {
            // A null or empty number skips validation and still produces a result. For example, an
            // 8-character number shows the length toast, while a 12-character one moves on to
            // numberJudge.
            if (chatAccount.length() < 10 || chatAccount.length() >= 20) {
                toast.setText(R.string.standar_number_length_error);
                toast.show();
                return;
            } else {
                // On failure this returns with no toast from this method and without setting a
                // result.
                if (!CountryCodeUtil.numberJudge(chatAccount)){
                    return;
                }
            }
        }

        // Nothing is returned while the contact has not loaded, even for input that passed
        // validation.
        if (contactInfo == null) {
            return;
        }

        Intent intent = new Intent();
        ChatterBean chatterBean = new ChatterBean();
        chatterBean.setDisplayName(contactInfo.getDisplayName());
        if ((linkThirdFriendMap != null) && (!linkThirdFriendMap.isEmpty())) {
            chatterBean.setChatType(4);
        } else {
            chatterBean.setChatType(3);
        }
        chatterBean.setContactId(contactInfo.getPeopleId());
        if (isImChat) {
            chatterBean.setJid(chatAccount);
            chatterBean.setServiceType(OneboxController.getInstance().getImServiceTypeByJid(chatAccount));
        } else {
            chatterBean.setNumber(chatAccount);
        }
        chatterBean.setImChat(isImChat);

        intent.putExtra(CHATTER_BEAN_FLAG, chatterBean);

        setResult(4, intent);

        finish();
    }

    /**
     * The back button closes the screen, and each IM row sends the account stored under its
     * service key as an IM chat.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_btn:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
            case R.id.multifon_im_type_lay:
                sendMessage(linkThirdFriendMap.get("multifon.im"), true);
                break;
            case R.id.mailru_im_type_lay:
                sendMessage(linkThirdFriendMap.get("mail.ru.im"), true);
                break;
            case R.id.facebook_type_lay:
                sendMessage(linkThirdFriendMap.get("facebook.im"), true);
                break;
            case R.id.gtalk_type_lay:
                sendMessage(linkThirdFriendMap.get("googletalk"), true);
                break;
            case R.id.icq_type_lay:
                sendMessage(linkThirdFriendMap.get("icq.im"), true);
                break;
            case R.id.od_im_type_lay:
                sendMessage(linkThirdFriendMap.get("odnoklassniki.im"), true);
                break;
            case R.id.vk_im_type_lay:
                sendMessage(linkThirdFriendMap.get("vkontakte.im"), true);
                break;
            default:
                break;
        }
    }
}
