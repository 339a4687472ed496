/*
 * Shows the profile of one social-network friend: cached data from the local database is shown
 * first, then a fresh profile is requested from the matching network controller and merged into
 * the screen and the database. onCreate reads the intent extras, binds the views, adjusts the
 * layout per network and starts a background query. That query posts SHOW_CACHE_DATA to mHandler,
 * whose showCacheData fills the views and then starts the network request. The controller reports
 * back through actionSuccess, which runs refreshView to overwrite the views and save the friend,
 * and, when the name, status or photo changed, sends a broadcast after a delay. Buttons open a
 * chat or the friend's feed, toggle favorite status, or pick a contact to link, and the picked
 * contact comes back through onActivityResult.
 */
package com.ralrovik.ums.contact.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.sns.ui.SnsActivity;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.Entry;
import com.ralrovik.ums.utils.transport.sns.model.FaceBookProfile;
import com.ralrovik.ums.utils.transport.sns.model.Person;
import com.ralrovik.ums.utils.transport.sns.model.response.od.Addresses;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdPerson;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Location;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.OnesProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkPerson;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkProfile;
import com.ralrovik.ums.utils.transport.sns.service.FacebookController;
import com.ralrovik.ums.utils.transport.sns.service.OdnoklassnikiController;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;
import com.ralrovik.ums.utils.transport.sns.service.VkontakteControl;

import java.util.List;

/**
 * Acts as the click listener for its own buttons and as the ActionHandlerListener the network
 * controllers call when a profile request finishes. Every view field is null until initView has
 * run.
 */
public class SNSFriendProfileActivity extends BaseActivity implements View.OnClickListener, ActionHandlerListener
{
    private static final String TAG = "SNSFriendProfileActivity";

    /**
     * Message codes for mHandler. SHOW_FEED_STATUS is accepted but does nothing, and LINK_SUCC
     * carries the linked contact id as a Long in msg.obj.
     */
    private static final int SHOW_FEED_STATUS = 2;

    /**
     * Request code for the contact picker started from the link row. onActivityResult acts only on
     * this code, so it must match the value given to startActivityForResult.
     */
    private static final int LINK_CONTACT = 10;

    private static final int LINK_SUCC = 3;

    private static final int LINK_FAIL = 4;

    private static final int ADD_TO_FAVORITE = 5;
    
    /**
     * Intent extra key under which the network type is handed to FriendOptionActivity when a
     * contact is picked for linking.
     */
    public static final String THIRD_LINK_CONTACT_TYPE = "snstype_link_contact";

    private TextView titleTxt;

    private Button backBtn = null;

    /**
     * Network type from the "sns_type" extra. It selects the icon, the title, the visible rows,
     * the database query and the controller that fetches the profile. getInfomationBySnsType calls
     * equals on it, so a missing extra throws there.
     */
    private String snsType = null;

    /**
     * Friend id from the "user_id" extra. onCreate calls contains on it, so the extra must be
     * present. It is later replaced by the cached friend's id and, for some networks, by the id in
     * the fetched profile.
     */
    private String userId = null;

    /**
     * Friend row loaded from the database on a background thread. It is null when nothing is
     * cached; refreshView then creates an empty one before filling it.
     */
    private ThirdServiceFriend thirdFriend = null;

    /**
     * Empty profile containers handed to the controllers. The controller fills one, and
     * refreshView reads it after actionSuccess fires.
     */
    private OdProfile odProfile;

    private FaceBookProfile faceBookProfile;

    private VkProfile vkProfile;

    private OnesProfile twitterProfile;

    /**
     * URL last passed to setHeadInfo. refreshView compares it with the fetched thumbnail to decide
     * whether the head image must be reloaded; while it is null, no reload happens.
     */
    private String headImgUrl;

    private ImageView headImgview;

    private LinearLayout threeLay;

    private RelativeLayout linkLay;

    private Button firstOfThreeBtn;

    private Button secondOfThreeBtn;

    private Button thirdOfThreeBtn;

    private TextView nickNameTxt;

    /**
     * Id of the contact already linked to this friend, read on the background thread. When it is
     * non-empty, the link row is hidden.
     */
    private String cId;

    private int feedNum = 0;

    private ImageView snsTypeImgview;

    /**
     * Descriptor of the head image currently shown. refreshView uses its type, file name and key
     * to delete the old file and drop the in-memory copy before loading a new photo.
     */
    private HeadImageInfo imageInfo;

    private View statusTextView = null;

    private EditText statusInfo = null;

    private View aboutMeView = null;
    private TextView aboutMeTitle = null;
    private EditText aboutInfo = null;

    private View genderView = null;
    private TextView genderInfo = null;

    private View birthdayView = null;
    private EditText birthdayInfo = null;

    private View profileUrlView = null;
    private EditText profileUrlinfo = null;

    private View addressView = null;
    private EditText addressInfo = null;

    private View languagesView = null;
    private EditText languagesInfo = null;

    /**
     * One row serves two networks: it shows email addresses on Facebook and has its title
     * relabelled to an age on Odnoklassniki by setViewShow.
     */
    private View emailOrAgeView = null;
    private EditText emailOrAgeInfo = null;
    private TextView emailOrAgeTitle = null;

    /**
     * Separator lines drawn above the birthday, profile URL, address, languages and email rows.
     * setlineVisible hides the ones that sit above the first visible row.
     */
    private ImageView birthdayline = null;

    private ImageView mProfileUrlLine = null;

    private ImageView addressline = null;

    private ImageView languageline = null;

    private ImageView emailOrageline = null;
    private String displayName;

    /**
     * Odnoklassniki id used only for the profile request. It comes from the "od_user_id" extra,
     * from userId, from the cached friend or from the fetched person.
     */
    private String odUserId;

    /**
     * Follower and following counters shown only for Twitter. They are filled from the cache and
     * again from the fetched profile.
     */
    private LinearLayout twFollowLayout;
    private TextView twFollowerNum;
    private TextView twFollowingNum;

    public static final int SHOW_CACHE_DATA = 1;

    private View profileLayout;

    /**
     * Flags the caller sets to say where this screen was opened from. isFromChat makes the chat
     * button just close this screen; isFromChatList closes it after a conversation has been
     * started.
     */
    private boolean isFromChat;
    private boolean isFromChatList;

    /**
     * Snapshots of the cached display name and about text, taken in showCacheData. refreshView
     * compares the fetched values against them to detect a change.
     */
    private String dispalyNameStr = null;
    private String aboutMeStr = null;

    /**
     * refashlist is set when refreshView sees a changed name, status or photo, and makes
     * setProfileVisibility send the list-refresh broadcast. hasProfile records whether any detail
     * row was filled and decides whether the whole details block is shown.
     */
    private boolean refashlist = false;
    private boolean hasProfile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; the platform throws if it
        // comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sns_third_friend_profile);
        snsType = getIntent().getStringExtra("sns_type");
        userId = getIntent().getStringExtra("user_id");
        isFromChat = getIntent().getBooleanExtra("fromChat", false);
        isFromChatList = getIntent().getBooleanExtra("fromChatList", false);
        displayName = getIntent().getStringExtra("displayName");
        odUserId = getIntent().getStringExtra("od_user_id");
        // For an id that does not contain "im", the Odnoklassniki request uses userId itself. For
        // example, a userId of "12345" sets odUserId to "12345" and ignores the od_user_id extra.
        if (!userId.contains("im")) {
        	odUserId = userId;
        }
        // initView must run first, because addListener and setViewShow dereference the view fields
        // it assigns. initCacheData comes last so that its result lands on views already laid out
        // for this network.
        initView();
        addListener();
        setViewShow();
        initCacheData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Runs the two database lookups off the main thread, then hands control back through mHandler.
     * This way showCacheData touches views only on the thread mHandler is bound to.
     */
    private void initCacheData()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Odnoklassniki ids without "im" are looked up by the network id column. Every
                // other case, including Odnoklassniki ids that contain "im", is looked up by
                // friend id and type.
                if("odnoklassniki".equals(snsType) && !userId.contains("im")) {
                	thirdFriend = ThirdServiceFriendDbHelper.getInstance(
                            RalroVikDroid.getContext()).queryThirdFriendByOdSnsid(userId, "odnoklassniki");
                } else {
                	thirdFriend = ThirdServiceFriendDbHelper.getInstance(
                            RalroVikDroid.getContext()).queryThirdFriendByFriendId(userId, snsType);
                }
                
                // The linked contact id is looked up by the raw userId from the intent, before
                // showCacheData may replace userId with the cached id.
                cId = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).queryContactIDByThirdFriendId(userId);
                // The message is sent only after both thirdFriend and cId are assigned, so
                // showCacheData sees both results together.
                mHandler.sendEmptyMessage(SHOW_CACHE_DATA);
            }
        }).start();
    }

    /**
     * Fills the screen from the cached friend and hides each row whose value is empty. Whether or
     * not anything was cached, it finishes with setlineVisible and getInfomationBySnsType, so a
     * fresh fetch always follows.
     */
    private void showCacheData()
    {
        if (thirdFriend != null)
        {
            // Adopts the cached id, so the later request, chat, feed and favorite actions use the
            // stored form of it.
            userId = thirdFriend.getThirdFriendId();
            if("odnoklassniki".equals(snsType)) {
            	// For Odnoklassniki, the profile request uses the network id stored with the
            	// cached friend instead of the one derived in onCreate.
            	odUserId = thirdFriend.getOdUserId();
            }
            if (!StringUtil.isNullOrEmpty(thirdFriend.getThirdFriendId())
                    && !StringUtil.isNullOrEmpty(thirdFriend.getServiceType()))
            {
                // Showing the cached photo also records its URL in headImgUrl, which refreshView
                // later compares against the fetched thumbnail.
                setHeadInfo(thirdFriend.getServiceType(), thirdFriend.getThirdFriendId(),
                        thirdFriend.getPhotoUrl());

            }
            if (!StringUtil.isNullOrEmpty(thirdFriend.getDisplayName()))
            {
                nickNameTxt.setText(thirdFriend.getDisplayName());
                displayName = thirdFriend.getDisplayName();

                // Stored so refreshView can tell whether the fetched name differs from the cached
                // one.
                dispalyNameStr = thirdFriend.getDisplayName();
            }
            if (!StringUtil.isNullOrEmpty(thirdFriend.getGender()))
            {
                // Gender "1", or "male" in any letter case, shows the male label; any other
                // non-empty value shows the female label. So "Male" gives man, and "2" gives
                // woman.
                if ("1".equals(thirdFriend.getGender())
                        || "male".equals(thirdFriend.getGender().toLowerCase()))
                {
                    genderInfo.setText(getString(R.string.man));
                }
                else
                {
                    genderInfo.setText(getString(R.string.woman));
                }
                // Each filled detail row sets hasProfile. The about text does not set it, so a
                // friend with only an about text gets the details block hidden.
                hasProfile = true;
            }
            else
            {
                genderView.setVisibility(View.GONE);
            }
            if (!StringUtil.isNullOrEmpty(thirdFriend.getBirthday()))
            {
                // Converts the stored date pattern to the pattern for the current language. When
                // the conversion yields an empty string, the row is hidden rather than left blank.
                String birthday = Utils.string2String(thirdFriend.getBirthday(),
                        Utils.YYYYMMDD_DATE_FORMAT, Utils.getBirthdayFormatByLanguage());
                if(!StringUtil.isNullOrEmpty(birthday)) {
                    birthdayInfo.setText(birthday);
                    hasProfile = true;
                }else {
                    birthdayView.setVisibility(View.GONE);
                }
            }
            else
            {

                birthdayView.setVisibility(View.GONE);
            }
            String profileUrl = thirdFriend.getProfileUrl();
            if (!StringUtil.isNullOrEmpty(profileUrl))
            {
                profileUrlinfo.setText(thirdFriend.getProfileUrl());
                hasProfile = true;
            }
            else
                profileUrlView.setVisibility(View.GONE);

            if (!StringUtil.isNullOrEmpty(thirdFriend.getLanguage()))
            {
                languagesInfo.setText(thirdFriend.getLanguage());
                hasProfile = true;
            }
            else
                languagesView.setVisibility(View.GONE);

            if (!StringUtil.isNullOrEmpty(thirdFriend.getAddress()))
            {
                addressInfo.setText(thirdFriend.getAddress());
                hasProfile = true;
            }
            else
            {
                addressView.setVisibility(View.GONE);
            }

            if (!StringUtil.isNullOrEmpty(thirdFriend.getSignature()))
            {
                aboutInfo.setText(thirdFriend.getSignature());
                aboutMeStr = thirdFriend.getSignature();
            }
            else
            {
                aboutMeView.setVisibility(View.GONE);
            }

            // The third button's label follows the cached favorite flag. The ADD_TO_FAVORITE
            // handler switches it the same way after a toggle.
            if (thirdFriend.isFavorite())
            {
                thirdOfThreeBtn.setText(R.string.remove_fav);
            }
            else
            {
                thirdOfThreeBtn.setText(R.string.add_fav);
            }
            // link or feed
            final String snstype = thirdFriend.getServiceType();
            // Twitter shows the link row only when data1 holds a value and no contact is linked
            // yet. Other networks show it whenever no contact is linked, and hide the favorite
            // button once one is.
            if ("twitter".equals(snstype))
            {
                if (!StringUtil.isNullOrEmpty(thirdFriend.getData1()))
                {
                    if (!StringUtil.isNullOrEmpty(cId))
                    {
                        linkLay.setVisibility(View.GONE);
                    }
                    else
                    {
                        linkLay.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    linkLay.setVisibility(View.GONE);
                }
            }
            else
            {
                if (!StringUtil.isNullOrEmpty(cId))
                {
                    linkLay.setVisibility(View.GONE);
                    thirdOfThreeBtn.setVisibility(View.GONE);
                }
                else
                {
                    linkLay.setVisibility(View.VISIBLE);
                }
            }

            // Network-specific rows. Facebook uses the shared email row for the cached email, and
            // Odnoklassniki always hides that row.
            if ("facebook".equals(snstype))
            {
                if (!StringUtil.isNullOrEmpty(thirdFriend.getEmail()))
                {
                    emailOrAgeInfo.setText(thirdFriend.getEmail());
                    emailOrAgeView.setVisibility(View.VISIBLE);
                    hasProfile = true;
                }
                else
                {
                    emailOrAgeView.setVisibility(View.GONE);
                }
            }
            else if ("odnoklassniki".equals(snstype))
            {
                // The Odnoklassniki address needs both parts and is shown city first, e.g.
                // "Kazan,Russia". It overrides whatever the generic address check above set.
                if (!StringUtil.isNullOrEmpty(thirdFriend.getCountry())
                        && !StringUtil.isNullOrEmpty(thirdFriend.getCity()))
                {
                    addressInfo.setText(thirdFriend.getCity() + ","
                            + thirdFriend.getCountry());
                    addressView.setVisibility(View.VISIBLE);
                    hasProfile = true;
                }
                else
                {
                    addressView.setVisibility(View.GONE);
                }
                emailOrAgeView.setVisibility(View.GONE);
            }
            else if ("twitter".equals(snstype))
            {
                // The Twitter status is read from data3, the same field refreshView writes the
                // fetched status into.
                if (!StringUtil.isNullOrEmpty(thirdFriend.getData3()))
                {
                    statusInfo.setText(thirdFriend.getData3());
                }
                else
                {
                    statusTextView.setVisibility(View.GONE);
                }
                // Concatenating with an empty string turns the numeric counts into text for
                // setText.
                twFollowerNum.setText(""+thirdFriend.getFollowersCount());
                twFollowingNum.setText(""+thirdFriend.getFriendCount());
            }
            
            
            // The details block is shown only if at least one detail row above was filled.
            if(!hasProfile) {
                profileLayout.setVisibility(View.GONE);
            }else {
                profileLayout.setVisibility(View.VISIBLE);
            }
        }
        else if (!StringUtil.isNullOrEmpty(displayName))
        {
            // Without a cached row, only the name passed by the caller and a head image with no
            // URL are shown. The link, about, details, favorite and chat controls are hidden
            // because they depend on a cached friend.
            nickNameTxt.setText(displayName);
            if (!StringUtil.isNullOrEmpty(userId) && !StringUtil.isNullOrEmpty(snsType))
            {
                setHeadInfo(snsType, userId, null);
            }
            linkLay.setVisibility(View.GONE);
            aboutMeView.setVisibility(View.GONE);
            profileLayout.setVisibility(View.GONE);

            thirdOfThreeBtn.setVisibility(View.GONE);
            firstOfThreeBtn.setVisibility(View.GONE);
        }
        // Runs after every visibility change above, so the separators match the final set of rows.
        setlineVisible();
        // The fetch always starts after the cached data is shown. Because actionFailure does
        // nothing, the cached view is what stays on screen if the request fails.
        getInfomationBySnsType();
    }

    /**
     * Adjusts the static layout for the network before any data arrives: it sets the network icon,
     * makes the detail fields read-only, and shows or hides whole rows and buttons per type.
     * showCacheData and refreshView later only hide or show rows within this layout.
     */
    private void setViewShow()
    {
        backBtn.setVisibility(View.VISIBLE);
        if ("googletalk".equals(snsType))
        {
            snsTypeImgview.setImageResource(R.drawable.ico_talk48);
        }
        else if ("vkontakte".equals(snsType))
        {
            snsTypeImgview.setImageResource(R.drawable.ico_b48);
        }
        else if ("twitter".equals(snsType))
        {
            snsTypeImgview.setImageResource(R.drawable.ico_twitter48);
        }
        else if ("facebook".equals(snsType))
        {
            snsTypeImgview.setImageResource(R.drawable.ico_facebook48);
        }
        else if ("odnoklassniki".equals(snsType))
        {
            snsTypeImgview.setImageResource(R.drawable.ico_od48);
        }
        else if ("vkontakte.im".equals(snsType))
        {
            snsTypeImgview.setImageResource(R.drawable.bim48);
        }
        else if ("odnoklassniki.im".equals(snsType))
        {
            snsTypeImgview.setImageResource(R.drawable.odim48);
        }
        else if ("mail.ru.im".equals(snsType))
        {
            snsTypeImgview.setImageResource(R.drawable.ico_ru48);
        }
        else if ("multifon.im".equals(snsType))
        {
            snsTypeImgview.setImageResource(R.drawable.ico_multifon48);
        }
        else
        {
            snsTypeImgview.setImageResource(4);
        }

        // The detail fields are EditTexts used only for display. Disabling them and setting a null
        // input type keeps them from being edited and keeps the keyboard from opening.
        statusInfo.setEnabled(false);
        statusInfo.setInputType(InputType.TYPE_NULL);

        birthdayInfo.setEnabled(false);
        birthdayInfo.setInputType(InputType.TYPE_NULL);

        aboutInfo.setEnabled(false);
        aboutInfo.setInputType(InputType.TYPE_NULL);

        // The profile URL and email fields stay enabled but unfocusable, so they still receive the
        // long-press listeners set in addListener while remaining read-only.
        profileUrlinfo.setEnabled(true);
        profileUrlinfo.setFocusable(false);
        profileUrlinfo.setInputType(InputType.TYPE_NULL);

        addressInfo.setEnabled(false);
        addressInfo.setInputType(InputType.TYPE_NULL);

        emailOrAgeInfo.setEnabled(true);
        emailOrAgeInfo.setFocusable(false);
        emailOrAgeInfo.setInputType(InputType.TYPE_NULL);

        // Only Facebook and Odnoklassniki show the chat button here. Twitter hides the whole
        // three-button row, so it has no chat, feed or favorite buttons.
        if ("facebook".equals(snsType))
        {
        	firstOfThreeBtn.setVisibility(View.VISIBLE);
            titleTxt.setText(getString(R.string.sns_facebook));
            twFollowLayout.setVisibility(View.GONE);
        }
        else if ("twitter".equals(snsType))
        {
            titleTxt.setText(getString(R.string.sns_twitter));
            threeLay.setVisibility(View.GONE);
            // For Twitter, the status row is shown and the gender, birthday and email rows are
            // hidden before any data arrives.
            statusTextView.setVisibility(View.VISIBLE);
            genderView.setVisibility(View.GONE);
            birthdayView.setVisibility(View.GONE);
            emailOrAgeView.setVisibility(View.GONE);
            twFollowLayout.setVisibility(View.VISIBLE);

        }
        else if ("odnoklassniki".equals(snsType))
        {
        	firstOfThreeBtn.setVisibility(View.VISIBLE);
            titleTxt.setText(getString(R.string.sns_odn));
            // On Odnoklassniki, the about row holds the status text, which refreshView writes
            // there, and the email row's title becomes an age label.
            aboutMeTitle.setText(getString(R.string.status));
            emailOrAgeTitle.setText("Age");
            twFollowLayout.setVisibility(View.GONE);
        }
        else if ("vkontakte".equals(snsType))
        {
            titleTxt.setText(getString(R.string.vkon));
            languagesView.setVisibility(View.GONE);
            emailOrAgeView.setVisibility(View.GONE);
            twFollowLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Starts the profile request for the four networks that have a controller. Each gets a freshly
     * created empty profile to fill and this activity as the listener. Any other type makes no
     * request, so refreshView never runs for it.
     */
    private void getInfomationBySnsType()
    {
        if (snsType.equals("facebook"))
        {
            faceBookProfile = new FaceBookProfile();
            FacebookController.getInstance().getOnesProfile(this, faceBookProfile, userId);
        }
        else if (snsType.equals("odnoklassniki"))
        {
            odProfile = new OdProfile();
            // Odnoklassniki is queried by odUserId, not by userId.
            OdnoklassnikiController.getInstance().getProfileById(this, odProfile, odUserId);

        }
        else if (snsType.equals("twitter"))
        {
            twitterProfile = new OnesProfile();
            TwitterController.getInstance().getOthersProfile(this, userId, twitterProfile);
        }
        else if (snsType.equals("vkontakte"))
        {
            vkProfile = new VkProfile();
            VkontakteControl.getinstance().getVkProfileById(this, vkProfile, userId);
        }
    }

    /**
     * Binds every view field to the layout. The title set here from SnsStatusUtils is overwritten
     * by setViewShow for the four networks it handles.
     */
    private void initView()
    {
        titleTxt = (TextView) findViewById(R.id.title_txt);
        backBtn = (Button) findViewById(R.id.title_left_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setText(R.string.back);
        titleTxt.setText(SnsStatusUtils.getThirdServiceTitle(snsType, this));
        headImgview = (ImageView) findViewById(R.id.sns_friend_profile_lay_img);
        snsTypeImgview = (ImageView) findViewById(R.id.sns_type_imgview);
        threeLay = (LinearLayout) findViewById(R.id.sns_friend_profile_three_button);
        // The first and second buttons are the chat and feed actions handled in onClick; the third
        // toggles favorite status.
        firstOfThreeBtn = (Button) findViewById(R.id.sns_friend_profile_first_of_three);// chat
        secondOfThreeBtn = (Button) findViewById(R.id.sns_friend_profile_second_of_three);// feed
        thirdOfThreeBtn = (Button) findViewById(R.id.sns_friend_profile_third_of_three);
        nickNameTxt = (TextView) findViewById(R.id.sns_friend_profile_lay_name);

        profileLayout = findViewById(R.id.profile_lay);

        statusTextView = findViewById(R.id.twitter_status_layout);
        statusInfo = (EditText) findViewById(R.id.status_info);

        aboutMeView = findViewById(R.id.aboutme_layout);
        aboutInfo = (EditText) findViewById(R.id.aboutme_info);
        aboutMeTitle = (TextView) findViewById(R.id.aboutmetitle);

        genderView = findViewById(R.id.genderlayout);
        genderInfo = (TextView) findViewById(R.id.gender_info);

        birthdayView = findViewById(R.id.birthlayout);
        birthdayInfo = (EditText) findViewById(R.id.birthday_info);

        profileUrlView = findViewById(R.id.profile_url_layout);
        profileUrlinfo = (EditText) findViewById(R.id.profile_url_info);

        addressView = findViewById(R.id.addresslayout);
        addressInfo = (EditText) findViewById(R.id.address_info);

        languagesView = findViewById(R.id.languageslayout);
        languagesInfo = (EditText) findViewById(R.id.languages_info);

        emailOrAgeView = findViewById(R.id.emaillayout);
        emailOrAgeInfo = (EditText) findViewById(R.id.email_info);
        emailOrAgeTitle = (TextView) findViewById(R.id.email_or_agetitle);

        twFollowLayout = (LinearLayout) findViewById(R.id.tw_follow_layout);
        twFollowerNum = (TextView) findViewById(R.id.following_num);
        twFollowingNum = (TextView) findViewById(R.id.followers_num);

        linkLay = (RelativeLayout) findViewById(R.id.sns_friend_profile_link_another);

        birthdayline = (ImageView) findViewById(R.id.birthdayline);
        mProfileUrlLine = (ImageView) findViewById(R.id.profile_line);
        addressline = (ImageView) findViewById(R.id.addressline);
        languageline = (ImageView) findViewById(R.id.blanguagesline);
        emailOrageline = (ImageView) findViewById(R.id.emailline);
    }

    /**
     * Hides each separator that would sit above the first visible detail row, so the block never
     * starts with a line. Every line is first made visible again, because an earlier pass may have
     * hidden some.
     */
    private void setlineVisible()
    {
        birthdayline.setVisibility(View.VISIBLE);
        mProfileUrlLine.setVisibility(View.VISIBLE);
        addressline.setVisibility(View.VISIBLE);
        languageline.setVisibility(View.VISIBLE);
        emailOrageline.setVisibility(View.VISIBLE);

        // Visibility is read once, up front. The checks compare against VISIBLE, so INVISIBLE rows
        // count as hidden just like GONE ones.
        int genderVisible = genderView.getVisibility();
        int birthVisible = birthdayView.getVisibility();
        int ulrVisible = profileUrlView.getVisibility();
        int addressVisible = addressView.getVisibility();
        int languageVisible = languagesView.getVisibility();

        // Example: gender and birthday hidden, URL shown. The birthday and URL separators are
        // hidden, and the address separator stays, so the URL row is drawn with no line above it.
        if (genderVisible != View.VISIBLE)
        {
            birthdayline.setVisibility(View.GONE);

            if (birthVisible != View.VISIBLE)
            {
                mProfileUrlLine.setVisibility(View.GONE);

                if (ulrVisible != View.VISIBLE)
                {
                    addressline.setVisibility(View.GONE);
                    if (addressVisible != View.VISIBLE)
                    {
                        languageline.setVisibility(View.GONE);
                        if (languageVisible != View.VISIBLE)
                        {
                            emailOrageline.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

    }

    /**
     * Merges a fetched profile into the screen and into thirdFriend, saves the fetched person to
     * the database, and then lets setProfileVisibility decide on the details block and the refresh
     * broadcast. Only the branch matching the given type runs.
     */
    private void refreshView(String type)
    {
        // Both flags start false on each pass, so they reflect only what this fetch filled and
        // changed.
        hasProfile = false;
        refashlist = false;
        // Ensures a friend object exists even when nothing was cached, because every branch writes
        // into it.
        if (thirdFriend == null)
        {
            thirdFriend = new ThirdServiceFriend();
        }
        thirdFriend.setServiceType(type);
        // Stamps the friend with the current time in milliseconds.
        thirdFriend.setTime(System.currentTimeMillis());
        if (type.equals("facebook"))
        {
            if (faceBookProfile != null)
            {
                // Only a profile whose result code equals 200001 is applied. Any other code leaves
                // the cached screen as it is.
                if (faceBookProfile.getResultCode() == 200001)
                {
                    if (faceBookProfile.getPerson() != null)
                    {
                        Person person = faceBookProfile.getPerson();
                        if (!StringUtil.isNullOrEmpty(person.getThumbnailUrl()))
                        {
                            thirdFriend.setPhotoUrl(person.getThumbnailUrl());
                        }
                        if (!StringUtil.isNullOrEmpty(person.getDisplayName()))
                        {
                            nickNameTxt.setText(person.getDisplayName());
                            thirdFriend.setDisplayName(person.getDisplayName());
                            // A fetched name that differs from the cached snapshot triggers the
                            // list-refresh broadcast.
                            if(!person.getDisplayName().equals(dispalyNameStr)) {
                                refashlist = true;
                            }
                        }
                        if (!StringUtil.isNullOrEmpty(person.getAboutMe()))
                        {
                            aboutMeView.setVisibility(View.VISIBLE);
                            aboutInfo.setText(person.getAboutMe());
                            thirdFriend.setSignature(person.getAboutMe());
                            if(!person.getAboutMe().equals(aboutMeStr)) {
                                refashlist = true;
                            }
                        }
                        else
                        {
                            // Empty strings are written instead of keeping old values, so the
                            // in-memory friend, which the feed and link actions read, drops values
                            // the network no longer reports.
                            thirdFriend.setSignature("");
                            aboutMeView.setVisibility(View.GONE);
                        }

                        if (!StringUtil.isNullOrEmpty(person.getBirthday()))
                        {

                            // The display text is reformatted, but thirdFriend keeps the date
                            // exactly as fetched.
                            String birthday = Utils.string2String(person.getBirthday(),
                                    Utils.YYYYMMDD_DATE_FORMAT, Utils.getBirthdayFormatByLanguage());
                            if(!StringUtil.isNullOrEmpty(birthday)) {
                                birthdayView.setVisibility(View.VISIBLE);
                                birthdayInfo.setText(birthday);
                                thirdFriend.setBirthday(person.getBirthday());
                                hasProfile = true;
                            }else {
                                thirdFriend.setBirthday("");
                                birthdayView.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            thirdFriend.setBirthday("");
                            birthdayView.setVisibility(View.GONE);
                        }

                        if (!StringUtil.isNullOrEmpty(person.getProfileUrl()))
                        {
                            profileUrlView.setVisibility(View.VISIBLE);
                            profileUrlinfo.setText(person.getProfileUrl());
                            thirdFriend.setProfileUrl(person.getProfileUrl());
                            hasProfile = true;
                        }
                        else
                            profileUrlView.setVisibility(View.GONE);

                        if (!StringUtil.isNullOrEmpty(person.getGender()))
                        {
                            genderView.setVisibility(View.VISIBLE);
                            if ("1".equals(person.getGender())
                                    || "male".equals(person.getGender()
                                            .toLowerCase()))
                            {
                                genderInfo.setText(getString(R.string.man));
                            }
                            else
                            {
                                genderInfo.setText(getString(R.string.woman));
                            }
                            thirdFriend.setGender(person.getGender());
                            hasProfile = true;
                        }
                        else
                        {
                            thirdFriend.setGender("");
                            genderView.setVisibility(View.GONE);
                        }

                        // Non-empty addresses are joined with commas. For example, "a@x", "" and
                        // "b@y" build "a@x,b@y,", and the trailing comma is then cut to give
                        // "a@x,b@y".
                        if (person.getEmails() != null && person.getEmails().size() > 0)
                        {
                            List<Entry> entrys = person.getEmails();
                            StringBuilder sBuilder = new StringBuilder();
                            for (int i = 0; i < entrys.size(); i++)
                            {
                                if (!StringUtil.isNullOrEmpty(entrys.get(i).getValue()))
                                    sBuilder.append(entrys.get(i).getValue()).append(",");
                            }
                            String emails = sBuilder.toString();
                            if (!StringUtil.isNullOrEmpty(emails))
                            {
                                // Removes the separator appended after the last address; this is
                                // reached only when at least one non-empty address was appended.
                                emails = emails.substring(0, emails.length() - 1);
                                emailOrAgeView.setVisibility(View.VISIBLE);
                                emailOrAgeInfo.setText(emails);
                                thirdFriend.setEmail(emails);
                            }
                            hasProfile = true;
                        }
                        else
                        {
                            thirdFriend.setEmail("");
                            emailOrAgeView.setVisibility(View.GONE);
                        }
                        Location location = person.getLocation();
                        if (location != null)
                        {
                            if (!StringUtil.isNullOrEmpty(location.getLocality()))
                            {
                                addressView.setVisibility(View.VISIBLE);
                                addressInfo.setText(location.getLocality());
                                thirdFriend.setAddress(location.getLocality());
                                hasProfile = true;
                            }
                            else
                                addressView.setVisibility(View.GONE);
                        }
                        else
                            addressView.setVisibility(View.GONE);

                        // The photo is reloaded only when a cached URL exists and differs from the
                        // fetched one. For example, cached "a.jpg" and fetched "b.jpg" delete the
                        // old file and the in-memory copy, reload the head image and trigger the
                        // list refresh.
                        if (headImgUrl != null && !headImgUrl.equals(person.getThumbnailUrl()))
                        {
                            // For Facebook, the friend id is replaced only inside this
                            // photo-change branch.
                            userId = person.getUserId();
                            thirdFriend.setThirdFriendId(userId);
                            if (imageInfo != null)
                            {
                                SnsHeadPhotoManager.getInstance().delFile(
                                        imageInfo.getSnsType(), imageInfo.getFileName());
                                ImageLoader.getInstance().removeImage(imageInfo.getKey());
                            }
                            setHeadInfo(type, userId, person.getThumbnailUrl());
                            refashlist = true;
                        }

                        // The languages row is always hidden once a Facebook profile has been
                        // applied.
                        languagesView.setVisibility(View.GONE);

                        // The database is updated from the fetched person, not from thirdFriend.
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFBFriend(
                                person, true);
                    }
                    // Runs whenever the result code matches, even if no person came back; in that
                    // case it only re-applies the cached layout state.
                    setProfileVisibility();

                }

            }

        }
        else if (type.equals("odnoklassniki"))
        {
            if (odProfile != null)
            {
                if (odProfile.getResultCode() == 200001)
                {
                    if (odProfile.getPerson() != null)
                    {
                        OdPerson person = odProfile.getPerson();
                        String disName = person.getDisplayName();
                        if (!StringUtil.isNullOrEmpty(disName))
                        {
                            nickNameTxt.setText(disName);
                            thirdFriend.setDisplayName(disName);
                            if(!disName.equals(dispalyNameStr))
                                refashlist = true;
                        }
                        // Only the first address entry is used. City and country give
                        // "Kazan,Russia", city only gives "Kazan", and country only gives
                        // "Russia".
                        List<Addresses> local = person.getAddresses();
                        if (local != null && local.size() > 0)
                        {
                            String location = "";
                            if (local.get(0).getCity() != null)
                            {
                                thirdFriend.setCity(local.get(0).getCity());
                                location += local.get(0).getCity();
                                if (local.get(0).getCountry() != null)
                                {
                                    location = location + "," + local.get(0).getCountry();
                                    thirdFriend.setCountry(local.get(0).getCountry());
                                }
                            }
                            else
                            {
                                if (local.get(0).getCountry() != null)
                                {
                                    location += local.get(0).getCountry();
                                    thirdFriend.setCountry(local.get(0).getCountry());
                                }
                            }

                            LogUtil.i("tag", "location = " + location);
                            addressView.setVisibility(View.VISIBLE);
                            addressInfo.setText(location);
                            hasProfile = true;
                        }
                        else
                        {
                            addressView.setVisibility(View.GONE);
                        }

                        String birthday = person.getBirthday();
                        if (!StringUtil.isNullOrEmpty(birthday))
                        {
                            birthday = Utils.string2String(birthday, Utils.YYYYMMDD_DATE_FORMAT,
                                    Utils.getBirthdayFormatByLanguage());
                            if(!StringUtil.isNullOrEmpty(birthday)) {
                                birthdayView.setVisibility(View.VISIBLE);
                                birthdayInfo.setText(birthday);
                                // Unlike Facebook, Odnoklassniki stores the reformatted birthday
                                // text in thirdFriend.
                                thirdFriend.setBirthday(birthday);
                                hasProfile = true;
                            }else {
                                thirdFriend.setBirthday("");
                                birthdayView.setVisibility(View.GONE);
                            }
                            
                        }
                        else
                        {
                            thirdFriend.setBirthday("");
                            birthdayView.setVisibility(View.GONE);
                        }

                        String gender = person.getGender();
                        if (!StringUtil.isNullOrEmpty(gender))
                        {
                            genderView.setVisibility(View.VISIBLE);
                            if ("1".equals(gender)
                                    || "male".equals(gender.toLowerCase()))
                            {
                                genderInfo.setText(getString(R.string.man));
                            }
                            else
                            {
                                genderInfo.setText(getString(R.string.woman));
                            }
                            thirdFriend.setGender(gender);
                            hasProfile = true;
                        }
                        else
                        {
                            thirdFriend.setGender("");
                            genderView.setVisibility(View.GONE);
                        }

                        if (!StringUtil.isNullOrEmpty(person.getProfileUrl()))
                        {
                            profileUrlView.setVisibility(View.VISIBLE);
                            profileUrlinfo.setText(person.getProfileUrl());
                            thirdFriend.setProfileUrl(person.getProfileUrl());
                            hasProfile = true;
                        }
                        else
                            profileUrlView.setVisibility(View.GONE);

                        String status = person.getStatus();
                        if (!StringUtil.isNullOrEmpty(status))
                        {
                            aboutMeView.setVisibility(View.VISIBLE);
                            aboutInfo.setText(status);
                            thirdFriend.setSignature(status);
                            if(!status.equals(aboutMeStr)) {
                                refashlist = true;
                            }
                        }
                        else
                        {
                            thirdFriend.setSignature("");
                            aboutMeView.setVisibility(View.GONE);
                        }

                        // On a photo change, the friend id becomes the person's jid and odUserId
                        // becomes the person's user id, so later actions use the fetched
                        // identifiers.
                        if (headImgUrl != null && !headImgUrl.equals(person.getThumbnailUrl()))
                        {
                            userId = person.getJid();
                            thirdFriend.setThirdFriendId(userId);
                            if(!StringUtil.isNullOrEmpty(person.getThumbnailUrl())) {
                                thirdFriend.setPhotoUrl(person.getThumbnailUrl());
                            }
                            if (imageInfo != null)
                            {
                                SnsHeadPhotoManager.getInstance().delFile(
                                        imageInfo.getSnsType(), imageInfo.getFileName());
                                ImageLoader.getInstance().removeImage(imageInfo.getKey());
                            }
                            odUserId = person.getUserId();
                            setHeadInfo(type, userId, person.getThumbnailUrl());
                            refashlist = true;
                        }
                        // The languages and email rows are always hidden after an Odnoklassniki
                        // profile has been applied.
                        languagesView.setVisibility(View.GONE);
                        emailOrAgeView.setVisibility(View.GONE);

                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateOdFriend(
                                person, true);
                    }
                    setProfileVisibility();
                }
            }

        }
        else if (type.equals("twitter"))
        {
            if (twitterProfile != null)
            {
                if (twitterProfile.getResultCode() == 200001)
                {
                    if (twitterProfile.getPerson() != null)
                    {
                        com.ralrovik.ums.utils.transport.sns.model.response.twitter.Person person = twitterProfile
                                .getPerson();

                        if (person != null)
                        {
                            // Twitter always takes the friend id from the fetched person, not only
                            // when the photo changes.
                            userId = person.getUserId();
                            thirdFriend.setThirdFriendId(userId);
                            if(!StringUtil.isNullOrEmpty(person.getThumbnailUrl())) {
                                thirdFriend.setPhotoUrl(person.getThumbnailUrl());
                            }
                            if (!StringUtil.isNullOrEmpty(person.getDisplayName()))
                            {
                                nickNameTxt.setText(person.getDisplayName());
                                // The Twitter name updates displayName but is not compared with
                                // the snapshot, so for Twitter only a photo change triggers the
                                // list refresh.
                                displayName = person.getDisplayName();
                                thirdFriend.setDisplayName(person.getDisplayName());
                            }
                            if (!StringUtil.isNullOrEmpty(person.getAboutMe()))
                            {
                                thirdFriend.setSignature(person.getAboutMe());
                                aboutMeView.setVisibility(View.VISIBLE);
                                aboutInfo.setText(person.getAboutMe());
                            }
                            else
                            {
                                thirdFriend.setSignature("");
                                aboutMeView.setVisibility(View.GONE);
                            }
                            if (!StringUtil.isNullOrEmpty(person.getStatus()))
                            {
                                statusTextView.setVisibility(View.VISIBLE);
                                statusInfo.setText(person.getStatus());
                                // The status goes into data3, which showCacheData reads back as
                                // the cached Twitter status.
                                thirdFriend.setData3(person.getStatus());
                            }
                            else
                            {
                                thirdFriend.setData3("");
                                statusTextView.setVisibility(View.GONE);
                            }
                            if (!StringUtil.isNullOrEmpty(person.getProfileUrl()))
                            {
                                profileUrlView.setVisibility(View.VISIBLE);
                                profileUrlinfo.setText(person.getProfileUrl());
                                thirdFriend.setProfileUrl(person.getProfileUrl());
                                hasProfile = true;
                            }
                            else
                                profileUrlView.setVisibility(View.GONE);

                            Location location = person.getLocation();
                            if (location != null)
                            {
                                if (!StringUtil.isNullOrEmpty(location.getLocality()))
                                {
                                    thirdFriend.setAddress(location.getLocality());
                                    addressView.setVisibility(View.VISIBLE);
                                    addressInfo.setText(location.getLocality());
                                    hasProfile = true;
                                }
                                else
                                    addressView.setVisibility(View.GONE);
                            }
                            else
                                addressView.setVisibility(View.GONE);
                            languagesView.setVisibility(View.GONE);
                            if (headImgUrl != null
                                    && !headImgUrl.equals(person.getThumbnailUrl()))
                            {
                                if (imageInfo != null)
                                {
                                    SnsHeadPhotoManager.getInstance().delFile(
                                            imageInfo.getSnsType(), imageInfo.getFileName());
                                    ImageLoader.getInstance().removeImage(imageInfo.getKey());
                                }
                                setHeadInfo(type, userId, person.getThumbnailUrl());
                                refashlist = true;
                            }
                            // The counts are saved on the friend and shown at once, and
                            // showCacheData reads them back on the next visit.
                            thirdFriend.setFollowersCount(person.getFollowersCount());
                            thirdFriend.setFriendCount(person.getFriendCount());
                            twFollowerNum.setText(""+person.getFollowersCount());
                            twFollowingNum.setText(""+person.getFriendCount());
                            
                            // Saves the fetched Twitter person with the same flag as the other
                            // networks.
                            ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateTwitterfriend(
                                    person, true);
                        }
                        
                    }
                    // Runs whenever the result code matches, even if no person came back.
                    setProfileVisibility();
                }

            }
        }
        else if (type.equals("vkontakte"))
        {
            if (vkProfile != null)
            {
                if (vkProfile.getResultCode() == 200001)
                {
                    if (vkProfile.getPerson() != null)
                    {
                        VkPerson person = vkProfile.getPerson();
                        // VKontakte also always takes the friend id from the fetched person.
                        userId = person.getUserId();
                        thirdFriend.setThirdFriendId(userId);
                        if(!StringUtil.isNullOrEmpty(person.getThumbnailUrl())) {
                            thirdFriend.setPhotoUrl(person.getThumbnailUrl());
                        }
                        String name = person.getDisplayName();
                        if (!StringUtil.isNullOrEmpty(name))
                        {
                            nickNameTxt.setText(name);
                            thirdFriend.setDisplayName(name);
                            if(!name.equals(dispalyNameStr)) {
                                refashlist = true;
                            }
                        }

                        String birthday = person.getBirthday();
                        if (!StringUtil.isNullOrEmpty(birthday))
                        {
                            birthday = Utils.string2String(birthday, Utils.YYYYMMDD_DATE_FORMAT,
                                    Utils.getBirthdayFormatByLanguage());
                            if(!StringUtil.isNullOrEmpty(birthday)) {
                                birthdayView.setVisibility(View.VISIBLE);
                                birthdayInfo.setText(birthday);
                                thirdFriend.setBirthday(birthday);
                                hasProfile = true;
                            }else {
                                thirdFriend.setBirthday("");
                                birthdayView.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            thirdFriend.setBirthday("");
                            birthdayView.setVisibility(View.GONE);
                        }

                        if (!StringUtil.isNullOrEmpty(person.getProfileUrl()))
                        {
                            profileUrlView.setVisibility(View.VISIBLE);
                            profileUrlinfo.setText(person.getProfileUrl());
                            thirdFriend.setProfileUrl(person.getProfileUrl());
                            hasProfile = true;
                        }
                        else
                            profileUrlView.setVisibility(View.GONE);
                        String gender = person.getGender();
                        if (!StringUtil.isNullOrEmpty(gender))
                        {
                            genderView.setVisibility(View.VISIBLE);
                            thirdFriend.setGender(gender);
                            if ("1".equals(gender)
                                    || "male".equals(gender.toLowerCase()))
                            {
                                genderInfo.setText(getString(R.string.man));
                            }
                            else
                            {
                                genderInfo.setText(getString(R.string.woman));
                            }
                            hasProfile = true;
                        }
                        else
                        {
                            thirdFriend.setGender("");
                            genderView.setVisibility(View.GONE);
                        }

                        // The about and address rows are always hidden for VKontakte after a
                        // fetch.
                        aboutMeView.setVisibility(View.GONE);
                        addressView.setVisibility(View.GONE);
                        if (headImgUrl != null && !headImgUrl.equals(person.getThumbnailUrl()))
                        {
                            if (imageInfo != null)
                            {
                                SnsHeadPhotoManager.getInstance().delFile(
                                        imageInfo.getSnsType(), imageInfo.getFileName());
                                ImageLoader.getInstance().removeImage(imageInfo.getKey());
                            }
                            setHeadInfo(type, userId, person.getThumbnailUrl());
                            refashlist = true;
                        }

                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateVkFriend(
                                person, true);
                        // Unlike the other branches, this runs only when a person came back, so a
                        // matching code with no person leaves the details block and separators as
                        // they were.
                        setProfileVisibility();
                    }
                }
            }
        }
    }
    /**
     * Finishes a refreshView pass: it recomputes the separators, shows the details block only if
     * this fetch filled a detail row, and schedules the list-refresh broadcast when refreshView
     * marked a change.
     */
    private void setProfileVisibility() {
        setlineVisible();
        if(!hasProfile) {
            profileLayout.setVisibility(View.GONE);
        }else {
            profileLayout.setVisibility(View.VISIBLE);
        }
        if(refashlist) {
            refreshUI();
        }
    }
    /**
     * Receives the contact chosen in FriendOptionActivity and links it to this friend. The outcome
     * goes through mHandler as LINK_SUCC or LINK_FAIL.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case LINK_CONTACT:
                if (data != null)
                {
                    // A missing "peopleId" extra reads as -1, and then nothing is linked.
                    long contactId = data.getLongExtra("peopleId", -1);
                    if (contactId != -1L)
                    {
                        // Linking needs the friend for its photo URL and signature. Without one,
                        // the picked contact is ignored and no message is sent.
                        if (thirdFriend != null)
                        {
                            String photoUrl = thirdFriend.getPhotoUrl();
                            String signature = thirdFriend.getSignature();
                            // The contact id is passed as text, made by concatenating the long
                            // with an empty string.
                            boolean linkResult = ThirdPartFriendActivity.linkThirdPartFriend(signature, userId,
                                    snsType, photoUrl, contactId + "", this);
                            if (linkResult)
                            {
                                Message message = new Message();
                                message.what = LINK_SUCC;
                                // The id is boxed as a Long so the LINK_SUCC handler can check its
                                // type before using it.
                                message.obj = Long.valueOf(contactId);
                                mHandler.sendMessage(message);
                            }
                            else
                            {
                                mHandler.sendEmptyMessage(LINK_FAIL);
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
     * Loads the head image for a friend id and network type from the given URL, which may be null.
     * The URL is remembered in headImgUrl for the change check in refreshView, and imageInfo is
     * replaced so the next change deletes this image.
     */
    private void setHeadInfo(String type, String id, String url)
    {
        headImgUrl = url;
        imageInfo = new HeadImageInfo(id, type);
        imageInfo.setUrl(url);
        // The image is decoded to a square whose side is 64 dp converted to pixels for this
        // screen.
        int size = ImageUtil.dip2px(RalroVikDroid.getContext(), 64.0F);
        imageInfo.setDecorator(new ImageDecorator(size, size, 5));
        // Caching is turned off for this descriptor.
        imageInfo.setNeedCache(false);
        ImageLoader.getInstance().displayImage(headImgview, imageInfo);
    }

    /**
     * Routes all button and row clicks to onClick. It also adds copy-to-clipboard long presses on
     * the two fields that setViewShow leaves enabled for that purpose.
     */
    private void addListener()
    {
        headImgview.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        firstOfThreeBtn.setOnClickListener(this);
        secondOfThreeBtn.setOnClickListener(this);
        thirdOfThreeBtn.setOnClickListener(this);
        linkLay.setOnClickListener(this);

        profileUrlinfo.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Dialog
                createDialog(profileUrlinfo);

                // Returning true marks the long press as consumed, so no further long-click
                // handling runs on the field.
                return true;
            }
        });
        emailOrAgeInfo.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Dialog
                createDialog(emailOrAgeInfo);
                return true;
            }
        });
    }

    /**
     * Shows a one-item options dialog whose only choice copies the given field's current text to
     * the clipboard.
     */
    private void createDialog(final EditText editText)
    {
        String[] options = { getText(R.string.copyweburl).toString() };
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.options);// 设置警告对话框的标题
        alert.setItems(options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Index 0 is the single copy option in the list built above.
                if (which == 0)
                {
                    // Uses the android.text ClipboardManager, whose setText replaces the clipboard
                    // contents with the field's text.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(editText.getText());
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        alert.create().show();
    }

    /**
     * Dispatches clicks by view id. The back button closes the screen, and the other cases open a
     * chat or the feed, toggle favorite status, or start the link picker.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.sns_friend_profile_first_of_three:
                // chat
                if ("facebook".equals(snsType))
                {
                    // When opened from a chat, this screen just closes instead of starting a
                    // second conversation.
                    if (isFromChat)
                    {
                        finish();
                        return;
                    }
                    // The Facebook user id is converted to a jid for the conversation opened when
                    // no contact is bound.
                    String jid = SnsStatusUtils.convertFBuserIdToStandJid(userId);

                    // The bound contact is looked up by userId; -1 means none is bound.
                    long contactId = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).hasBindContactByJid(userId);

                    // With a bound contact, the conversation opens by contact id; otherwise it
                    // opens by jid together with the IM service type.
                    if (contactId != -1)
                    {
                        Intent chatII = new Intent(
                                SNSFriendProfileActivity.this,
                                ConversationActivity.class);
                        chatII.setAction("from_contactprofile_action");
                        chatII.putExtra("contactId", contactId);
                        chatII.putExtra("chatType", 4);
                        startActivity(chatII);
                    }
                    else
                    {
                        Intent chatIntent = new Intent(
                                SNSFriendProfileActivity.this,
                                ConversationActivity.class);
                        chatIntent.setAction("from_contactprofile_action");
                        chatIntent.putExtra("chatType", 1);
                        chatIntent.putExtra("jid", jid);
                        chatIntent.putExtra("IMServiceType", "facebook.im");
                        startActivity(chatIntent);
                    }
                    // When opened from the chat list, this screen closes after starting the
                    // conversation, so Back skips it.
                    if (isFromChatList)
                        finish();

                }
                else if ("odnoklassniki".equals(snsType))
                {

                    if (isFromChat)
                    {
                        finish();
                        return;
                    }
                    
                    // Odnoklassniki uses userId directly as the jid, both for the bound-contact
                    // lookup and for the conversation.
                    long contactId = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).hasBindContactByJid(userId);
                    if (contactId != -1)
                    {
                        Intent chatII = new Intent(
                                SNSFriendProfileActivity.this,
                                ConversationActivity.class);
                        chatII.setAction("from_contactprofile_action");
                        chatII.putExtra("contactId", contactId);
                        chatII.putExtra("chatType", 4);
                        startActivity(chatII);
                    }
                    else
                    {
                        Intent chatIntent = new Intent(
                                SNSFriendProfileActivity.this,
                                ConversationActivity.class);
                        chatIntent.setAction("from_contactprofile_action");
                        chatIntent.putExtra("chatType", 1);
                        chatIntent.putExtra("jid", userId);
                        chatIntent.putExtra("IMServiceType", "odnoklassniki.im");
                        startActivity(chatIntent);
                    }
                    if (isFromChatList)
                        finish();
                }
                break;
            case R.id.sns_friend_profile_second_of_three:
                // feed
                Intent intent = new Intent(SNSFriendProfileActivity.this, SnsActivity.class);
                // A minimal friend holding only the id is built when nothing was cached or
                // fetched, so SnsActivity always gets a friend object.
                if (thirdFriend == null) {
                	thirdFriend = new ThirdServiceFriend();
                	thirdFriend.setThirdFriendId(userId);
                }
                intent.putExtra("current_tag", "other_feeds");
                intent.putExtra("sns_friend_bu_type", thirdFriend);
                startActivity(intent);
                break;
            case R.id.sns_friend_profile_third_of_three:
                // add to favorite
                if (thirdFriend != null)
                {
                    // The database write uses the inverse of the current flag before the in-memory
                    // flag is flipped. For example, a favorite friend writes 0, then becomes
                    // non-favorite, and the label switches to the add text.
                    ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFavoriteByFriendId(userId,
                            snsType, thirdFriend.isFavorite() ? 0 : 1);
                    thirdFriend.setFavorite(!thirdFriend.isFavorite());
                    mHandler.sendEmptyMessage(ADD_TO_FAVORITE);
                    // Tells NotifyActionManager about the change in favorites.
                    NotifyActionManager.getInstence().changeContactAction(3, true, true);
                }
                break;
            case R.id.sns_friend_profile_link_another:
                // link with other contact
                intent = new Intent(SNSFriendProfileActivity.this, FriendOptionActivity.class);
                intent.putExtra(THIRD_LINK_CONTACT_TYPE, snsType);
                intent.putExtra("thirdid", userId);
                intent.putExtra("isSNS", true);
                // The chosen contact comes back to onActivityResult under LINK_CONTACT.
                startActivityForResult(intent, LINK_CONTACT);
                break;
            default:
                break;
        }
    }

    /**
     * Created during field initialisation with the no-argument constructor, so it is bound to the
     * looper of the thread that constructs the activity. The cache display, link results, favorite
     * label and delayed broadcast all run there.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SHOW_FEED_STATUS:

                    break;
                case LINK_SUCC:
                    // The instanceof check already rejects null; anything that is not a Long is
                    // ignored.
                    if (msg.obj != null && msg.obj instanceof Long)
                    {
                        long contactId = ((Long) (msg.obj)).longValue();
                        Intent personInfo = new Intent(SNSFriendProfileActivity.this, ContactInfoProfileActivity.class);
                        personInfo.putExtra("peopleId", contactId);
                        startActivity(personInfo);
                        // This screen closes after opening the linked contact's profile, so Back
                        // does not return to it.
                        finish();
                    }

                    break;
                case LINK_FAIL:
                    Toast.makeText(SNSFriendProfileActivity.this, R.string.link_fail, Toast.LENGTH_SHORT).show();
                    break;
                case ADD_TO_FAVORITE:
                    // thirdFriend is non-null here, because ADD_TO_FAVORITE is posted only from
                    // the branch that checked it.
                    if (thirdFriend.isFavorite())
                    {
                        thirdOfThreeBtn.setText(R.string.remove_fav);
                    }
                    else
                    {
                        thirdOfThreeBtn.setText(R.string.add_fav);
                    }
                    break;
                case SHOW_CACHE_DATA:
                    showCacheData();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each of the four profile actions ends in refreshView for the current snsType. The action
     * value itself is not used to pick the branch, so the profile read is always the one for
     * snsType.
     */
    @Override
    public void actionSuccess(ActionTypes action, String msg)
    {
        switch (action)
        {
            case OD_GET_PROFILE:
            case VK_GET_PROFILE:
            case F_GET_PROFILE:
            case GET_ONES_PROFILE:
                refreshView(snsType);
                break;
            default:
                break;
        }
    }

    /**
     * Failures are ignored, leaving the cached data on screen.
     */
    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg)
    {
    }
    
    /**
     * Sends the friend-list refresh broadcast 2000 ms after the call, posted on mHandler. It goes
     * out through the application context under the fixed action string.
     */
    public void refreshUI() {
        mHandler.postDelayed(new Runnable(){   
            public void run() {   
                 Intent i = new Intent("com.ralrovik.ums.contacti.ui.FriendBroadCastReceiver");
                 RalroVikDroid.getContext().sendBroadcast(i);
            }}, 2000);
        
    }
}
