/*
 * Backs an Android contact list that has alphabetic section headers. Contacts come from an
 * ArrayList of SimpleContactBean and are grouped by each bean's name head letter into a
 * LinkedHashMap of Position records; the keys of that map also feed the section array used by the
 * SectionIndexer methods and the QuickAlphaBar. getView inflates or reuses a row, and bindView
 * fills in its header, name, presence status and signature, action button, linked-service icons
 * and head image. Row and button clicks branch on the contact's group id and on mode flags that
 * the setters store. They either launch another activity or hand a ChatterBean or intent back to
 * the host OrderContactActivity through setParentResult and then finish it. mAzMap and mSection
 * must stay in step, and initSections is the method that replaces both together.
 */
package com.ralrovik.ums.contact.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.IHeadImageHolder;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.ui.ChooseContactInfoChatActivity;
import com.ralrovik.ums.contact.ui.ContactInfoProfileActivity;
import com.ralrovik.ums.contact.ui.EditContactActivity;
import com.ralrovik.ums.contact.ui.IMFriendProfileActivity;
import com.ralrovik.ums.contact.ui.OrderContactActivity;
import com.ralrovik.ums.contact.ui.SNSFriendProfileActivity;
import com.ralrovik.ums.contact.view.QuickAlphaBar;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.ChatterBean;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;

import org.jivesoftware.smack.packet.Presence;

/**
 * As a SectionIndexer, the sections are the map keys in insertion order, and positions are indices
 * into mContactList, so the map must be rebuilt whenever the row list changes.
 */
public class OrderContactAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Host activity. It is the Context for intents, toasts and dialogs (dialogs are built on its
     * parent), and it receives setParentResult and finish when a pick ends the screen.
     */
    private OrderContactActivity mContext;

    /**
     * Rows in display order; every Position.start and every index passed to getItem refers into
     * this list. A null list is tolerated, and getCount then reports 0.
     */
    private ArrayList<SimpleContactBean> mContactList;

    /**
     * Header text for favorites, supplied by the caller and only read back through getStrFav.
     */
    private String mStrFav;

    /**
     * Maps each section key (a contact's name head letter) to the first row index and row count
     * for that key. bindView uses it to decide which row draws the header, and
     * getPositionForSection resolves mSection keys through it.
     */
    private LinkedHashMap<String, Position> mAzMap;

    private QuickAlphaBar mAlphaBar;

    /**
     * Favorites supplied by setFavList. getGroupMap reads its size to skip that many leading rows
     * when favorites are collapsed, so it must be set before any call with flag false.
     */
    private List<SimpleContactBean> favList;

    private boolean isFavExpand = true;

    /**
     * Start index of every section, in the same order as the map entries; rebuilt each time mAzMap
     * is replaced through the constructor, initSections or setGroupMap.
     */
    private List<Integer> positionList = new ArrayList<Integer>();

    /**
     * Cleared by initFavoriteList.
     */
    private ArrayList<SimpleContactBean> mFavList = new ArrayList<SimpleContactBean>();

    /**
     * Section keys in map order, as returned by getSections. The array starts empty, so indexer
     * lookups return -1 and getSectionForPosition returns 0 until initSections or setSection fills
     * it.
     */
    private String[] mSection = new String[0];

    /**
     * Group ids handled as IM contacts. A click opens IMFriendProfileActivity or, in conversation
     * mode, returns an IM chat; with isFromEmail set, a click only shows a prompt.
     */
    private Set<String> mThirdSet = new HashSet<String>();

    /**
     * Group ids handled as SNS contacts; the row click tests this set right after the email check
     * and before mThirdSet.
     */
    private HashSet<String> mSnsServiceSet = new HashSet<String>();

    /**
     * Scroll helper whose isSlipping value is passed to the image loader along with each head
     * image.
     */
    private ListViewAddOn mListViewAddOn;

    /**
     * Launch latch. It is set to false just before a click starts a profile, chooser or edit
     * screen, so further taps start nothing until setClickReused(true) rearms it.
     */
    private boolean startToJump = true;

    /**
     * Conversation pick mode. SNS and IM contacts with a friend id return an IM ChatterBean, and
     * local contacts go either to the number chooser or straight back as a number chat.
     */
    private boolean isConversationTag;

    /**
     * vCard send mode; the local-contact click checks it only after conversation mode.
     */
    private boolean isSendVcardTag;

    /**
     * Add-to-existing mode. The clicked contact opens in EditContactActivity, with vcardContact
     * attached when it is set.
     */
    private boolean isVcardAddToTag;

    /**
     * Email pick mode. Rows with no display name show the main email, and IM-group contacts only
     * show a prompt when clicked.
     */
    private boolean isFromEmail;

    /**
     * Email address to add to the clicked contact through EditContactActivity; it is used only
     * when none of the earlier mode flags in the click chain is set.
     */
    private String addedEmailAddress;

    private ContactBean vcardContact;

    /**
     * When non-empty, a local-contact click returns the peopleId intent to the host with result
     * code -1.
     */
    private String serviceType;

    /**
     * Select mode. The action button only marks contacts whose image info has a non-empty umsId,
     * and it gets no click listener.
     */
    private boolean isSelecetMode;

    /**
     * Set through setIsFromMix. Together with mainMixNum and vCard send mode, it makes a click
     * open the contact for editing with mainMixNum added as a phone.
     */
    private boolean isFromMainMix = false;

    private String mainMixNum = "";

    private static final String TAG = "OrderContactAdapter";

    /**
     * Header key for characters outside the locale's letter range, as produced by getTitle.
     */
    public static final String OTHER_FLAG = "#";

    /**
     * The four bounds below are inclusive and are compared with a character's code in getTitle: A
     * to Z for zh and en locales, 0x0410 to 0x042F for any other.
     */
    public static final int ENUM_EN_LAST_CHAR = (int) 'Z';

    public static final int ENUM_EN_FIRST_CHAR = (int) 'A';

    public static final int ENUM_ERU_LAST_CHAR = 0x042F;

    public static final int ENUM_ERU_FIRST_CHAR = 0x0410;

    /**
     * The icon loop in bindView shows up to ENUM_ICON_DIS_COUNT_MORE icons. When a contact has
     * more links than that, the slot reached at count ENUM_ICON_DIS_COUNT shows the more icon
     * instead.
     */
    public static final int ENUM_ICON_DIS_COUNT = 3;

    public static final int ENUM_ICON_DIS_COUNT_MORE = 4;

    /**
     * Upper bound on the main number length accepted by sendMessage(SimpleContactBean); a
     * 33-character number is rejected with a toast.
     */
    public static final int ENUM_NUMBER_MAX_LEN = 32;

    /**
     * Intent extra keys passed to EditContactActivity when a contact or number is added to an
     * existing contact.
     */
    public static final String VCARD_CONTACT_ADDTO_FLAG = "addToExistContact";

    public static final String VCARD_CONTACT_ADDTO_FLAG_MIX = "addToExistContactFromMix";

    public static final String VCARD_CONTACT_INFO = "contactInfo";

    public static final String VCARD_CONTACT_PEOPLEID = "peopleId";

    /**
     * Rearms the startToJump latch. The argument is stored as is, so passing false keeps clicks
     * from launching screens.
     */
    public void setClickReused(boolean startToVedio) {
        startToJump = startToVedio;
    }

    /**
     * Stores the caller's list and map without copying and registers the IM and SNS group ids used
     * by the row click. It also fills positionList from azMap; a null azMap leaves positionList
     * empty. mSection stays empty until initSections or setSection is called.
     */
    public OrderContactAdapter(OrderContactActivity context, ArrayList<SimpleContactBean> list,
            LinkedHashMap<String, Position> azMap, ListViewAddOn listViewAddOn, String fav, QuickAlphaBar alphaBar,
            boolean selectmode) {
        super();

        mListViewAddOn = listViewAddOn;
        mContext = context;
        mContactList = list;
        mStrFav = fav;
        mAzMap = azMap;
        mAlphaBar = alphaBar;
        isSelecetMode = selectmode;

        mThirdSet.add("googletalk");
        mThirdSet.add("odnoklassniki.im");
        mThirdSet.add("vkontakte.im");
        mThirdSet.add("mail.ru.im");
        mThirdSet.add("multifon.im");
        mThirdSet.add("icq.im");
        mSnsServiceSet.add("facebook");
        mSnsServiceSet.add("twitter");
        mSnsServiceSet.add("odnoklassniki");
        mSnsServiceSet.add("vkontakte");

        if (mAzMap != null) {
            Set<Entry<String, Position>> entrySet = mAzMap.entrySet();
            positionList.clear();
            for (Entry<String, Position> entry : entrySet) {
                positionList.add(entry.getValue().start);
            }
        }
    }

    /**
     * Rebuilds sections for the normal list. With isExpend false the favorites prefix is skipped
     * (see getGroupMap), and initSections then installs the result.
     */
    public void initGroup(List<SimpleContactBean> contentList, String favHead, boolean isExpend) {
        LinkedHashMap<String, Position> map = getGroupMap(contentList, favHead, isExpend);
        initSections(map);
    }

    /**
     * Same as initGroup, except that grouping starts at row 0 whatever the favorites state.
     */
    public void initGroupForSearch(List<SimpleContactBean> contentList, String favHead, boolean isExpend) {
        LinkedHashMap<String, Position> map = getGroupMapForSearch(contentList, favHead, isExpend);
        initSections(map);
    }

    /**
     * Installs a new section map. It copies the keys into a fresh array and the starts into
     * positionList in insertion order, updates the alpha bar, and then replaces mSection and
     * mAzMap together so key lookups always match. An empty map gives an empty section array.
     */
    public void initSections(LinkedHashMap<String, Position> map) {
        Set<Entry<String, Position>> entrySet = map.entrySet();

        int count = 0;
        int size = map.size();
        String[] ret = new String[size];
        positionList.clear();
        for (Entry<String, Position> entry : entrySet) {
            positionList.add(entry.getValue().start);
            ret[count] = entry.getKey();
            count++;
        }
        LogUtil.i(TAG, "mSection:" + Arrays.toString(ret));

        // For the languages zh and en the bar background is left unchanged; any other default
        // language switches it to the russia_a_z drawable.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh") || language.equals("en")) {
        } else {
            mAlphaBar.setBackgroundResource(R.drawable.russia_a_z);
        }

        // mAlphaBar is dereferenced here without a check, so it must be non-null for any section
        // rebuild.
        mAlphaBar.setSections(ret);
        mSection = ret;
        mAzMap = map;
    }

    /**
     * Groups rows by head letter. Each key's start is its first occurrence, and num counts every
     * row carrying that key; favStr and flag do not affect the result. Example: letters B, A, B
     * give B{start 0, num 2} and then A{start 1, num 1}, in that key order.
     */
    public LinkedHashMap<String, Position> getGroupMapForSearch(List<SimpleContactBean> list, String favStr,
            boolean flag) {
        LinkedHashMap<String, Position> resultMap = new LinkedHashMap<String, Position>();
        int size = list.size();
        // 在搜索情况下快捷字母条字母排序从首位置开始
        for (int i = 0; i < size; i++) {
            SimpleContactBean bean = list.get(i);
            String firLetter = bean.getNameHeadLetter();
            Position p = resultMap.get(firLetter);
            if (null == p) {
                p = new Position();
                p.start = i;
                resultMap.put(firLetter, p);
                p.num = 1;
            } else {
                p.num++;
            }
        }

        return resultMap;
    }

    /**
     * Works like getGroupMapForSearch, but when flag is false it starts at favList.size(), so the
     * leading rows belong to no section while start values still index the whole list. Example:
     * with favList of size 2 and letters F, F, A, A, B, flag false gives A{2, 2} and B{4, 1}.
     */
    public LinkedHashMap<String, Position> getGroupMap(List<SimpleContactBean> list, String favStr, boolean flag) {
        LinkedHashMap<String, Position> resultMap = new LinkedHashMap<String, Position>();
        int size = list.size();
        int start = 0;
        if (!flag) {
            start = favList.size();
        }
        for (int i = start; i < size; i++) {
            SimpleContactBean bean = list.get(i);
            String firLetter = bean.getNameHeadLetter();
            Position p = resultMap.get(firLetter);
            if (null == p) {
                p = new Position();
                p.start = i;
                resultMap.put(firLetter, p);
                p.num = 1;
            } else {
                p.num++;
            }
        }

        return resultMap;
    }

    /**
     * Section record. start is the list index of the first row with the key and num is how many
     * rows carry it; the grouping code sets num to 1 on creation and adds one for each further
     * row.
     */
    public static class Position {
        public int start;

        public int num;
    }

    /**
     * Returns null when the list is null or the index lies outside 0 to getCount()-1, and bindView
     * then leaves that row unbound.
     */
    public SimpleContactBean getItem(int position) {
        SimpleContactBean data = null;
        if (null != mContactList) {
            if (position < 0 || position >= getCount()) {
                data = null;
            } else {
                data = mContactList.get(position);
            }
        }
        return data;
    }

    /**
     * Caches a row's child views. newView stores it as the row tag and bindView reads it back;
     * getHeadImage exposes the avatar view through IHeadImageHolder.
     */
    public static class ViewHolder implements IHeadImageHolder {
        ImageView headImage;

        ImageView status;

        TextView name;

        TextView signature;

        Button logoBtn;

        LinearLayout contactLayout;

        RelativeLayout groupLayout;

        TextView title;

        LinearLayout contactItemLayout;

        ImageView friendLogo;

        ImageView gTalkLogo;

        ImageView fbLogo;

        ImageView vkSnsLogo;

        ImageView twLogo;

        ImageView favImg;

        ImageView odLogo;

        ImageView odChatLogo;

        ImageView mutiLogo;

        ImageView ruLogo;

        ImageView vkChatLogo;

        ImageView icqChatLogo;

        ImageView moreLogo;

        @Override
        public ImageView getHeadImage() {
            return headImage;
        }
    }

    /**
     * Inflates a contact row without a parent and looks up each child once, so bindView can reuse
     * the holder on recycled rows. The tag is the only link between a row and its holder.
     */
    public View newView(Context context, ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
        ViewHolder vh = new ViewHolder();
        vh.headImage = (ImageView) convertView.findViewById(R.id.contact_head);

        vh.status = (ImageView) convertView.findViewById(R.id.contact_status);

        vh.name = (TextView) convertView.findViewById(R.id.contact_name);
        vh.signature = (TextView) convertView.findViewById(R.id.contact_signature);
        vh.logoBtn = (Button) convertView.findViewById(R.id.contact_sendmessage_or_invite);
        vh.contactLayout = (LinearLayout) convertView.findViewById(R.id.contact_layout);
        vh.groupLayout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
        vh.title = (TextView) convertView.findViewById(R.id.title_text);
        vh.contactItemLayout = (LinearLayout) convertView.findViewById(R.id.contact_list_item_layout);
        vh.friendLogo = (ImageView) convertView.findViewById(R.id.friend_image_contact);
        vh.gTalkLogo = (ImageView) convertView.findViewById(R.id.gtalk_image_contact);
        vh.fbLogo = (ImageView) convertView.findViewById(R.id.fb_image_contact);
        vh.twLogo = (ImageView) convertView.findViewById(R.id.tw_image_contact);
        vh.vkSnsLogo = (ImageView) convertView.findViewById(R.id.b_image_contact);
        vh.favImg = (ImageView) convertView.findViewById(R.id.img_fav);
        vh.odLogo = (ImageView) convertView.findViewById(R.id.od_image_contact);
        vh.odChatLogo = (ImageView) convertView.findViewById(R.id.odchat_image_contact);
        vh.ruLogo = (ImageView) convertView.findViewById(R.id.ru_image_contact);
        vh.mutiLogo = (ImageView) convertView.findViewById(R.id.muti_image_contact);
        vh.vkChatLogo = (ImageView) convertView.findViewById(R.id.vkchat_image_contact);
        vh.icqChatLogo = (ImageView) convertView.findViewById(R.id.icqchat_image_contact);
        vh.moreLogo = (ImageView) convertView.findViewById(R.id.more_image_contact);

        convertView.setTag(vh);
        return convertView;
    }

    /**
     * Maps a character to a section key: its own string if its code lies in the locale's inclusive
     * range, otherwise OTHER_FLAG. Example: under an en locale, 'Q' (81) gives Q while 'q' (113)
     * gives #, because only the upper-case range is tested.
     */
    private String getTitle(char c) {
        int askLet = (int) c;
        String title = null;
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh") || language.equals("en")) {
            if (askLet >= ENUM_EN_FIRST_CHAR && askLet <= ENUM_EN_LAST_CHAR) {
                title = String.valueOf(c);
            } else {
                title = OrderContactAdapter.OTHER_FLAG;
            }
        } else {
            if (askLet >= ENUM_ERU_FIRST_CHAR && askLet <= ENUM_ERU_LAST_CHAR) {
                title = String.valueOf(c);
            } else {
                title = OrderContactAdapter.OTHER_FLAG;
            }
        }
        return title;
    }

    /**
     * Returns a plain number chat to the host. An empty main number, or one of length 1 or longer
     * than ENUM_NUMBER_MAX_LEN, gets a toast. A number that passes CountryCodeUtil.numberJudge
     * becomes a ChatterBean with chat type 3, set as parent result 4 before the screen finishes.
     * When numberJudge returns false the method returns without showing anything.
     */
    private void sendMessage(final SimpleContactBean contactInfo) {
        if (StringUtil.isNullOrEmpty(contactInfo.getNumberMain())) {
            Toast.makeText(mContext, R.string.contact_hasno_number, Toast.LENGTH_SHORT).show();
        } else {
            // Example: a two-digit number passes this length check, while a single digit or a
            // 33-character number does not.
            if (contactInfo.getNumberMain().length() <= 1
                    || contactInfo.getNumberMain().length() > ENUM_NUMBER_MAX_LEN) {
                Toast.makeText(mContext, R.string.standar_number_length_error, Toast.LENGTH_SHORT).show();
            } else if (CountryCodeUtil.numberJudge(contactInfo.getNumberMain())) {
                Intent intent = new Intent();
                ChatterBean chatterBean = new ChatterBean();
                chatterBean.setDisplayName(contactInfo.getDisplayName());
                chatterBean.setChatType(3);
                chatterBean.setContactId(contactInfo.getPeopleId());
                chatterBean.setNumber(contactInfo.getNumberMain());
                chatterBean.setImChat(false);
                intent.putExtra("chatterBeanFlag", chatterBean);
                mContext.setParentResult(4, intent);
                mContext.finish();
            }
        }
    }

    /**
     * Fills one row in stages: section header, name, status and signature, action button, friend
     * logo, linked-service icons, head image, and finally click listeners. A recycled row arrives
     * with the previous contact's state, so each stage resets the views it touches.
     */
    public void bindView(View view, Context context, int position) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final SimpleContactBean contact = this.getItem(position);
        if (null != contact) {
            contact.getGroupId();
            String title = contact.getNameHeadLetter();
            // Only the row whose index equals the section's recorded start draws the header. A key
            // missing from mAzMap leaves sectionPosition at -1, which no row matches.
            Position p = mAzMap.get(title);
            int sectionPosition = -1;
            if (null != p) {
                sectionPosition = p.start;
            }

            if (position == sectionPosition) {
                holder.favImg.setVisibility(View.GONE);
                holder.groupLayout.setVisibility(View.VISIBLE);
                holder.title.setText(title);
                holder.groupLayout.setOnClickListener(null);
                holder.contactLayout.setVisibility(View.VISIBLE);
            } else {
                holder.groupLayout.setVisibility(View.GONE);
                holder.contactLayout.setVisibility(View.VISIBLE);
            }

            // Name fallback order: display name first. In email mode the main email follows (even
            // if empty); otherwise the main number, then the main email, then empty text.
            if (!StringUtil.isNullOrEmpty(contact.getDisplayName())) {
                holder.name.setText(contact.getDisplayName());
            } else {
                if (isFromEmail) {
                    holder.name.setText(contact.getEmailMain());
                } else {
                    if (!StringUtil.isNullOrEmpty(contact.getNumberMain())) {
                        holder.name.setText(contact.getNumberMain());
                    } else if (!StringUtil.isNullOrEmpty(contact.getEmailMain())) {
                        holder.name.setText(contact.getEmailMain());
                    } else {
                        holder.name.setText("");
                    }
                }
            }

            // typeList holds the contact's linked friends. Its keys are queried as XMPP ids for
            // presence, and its values are the service names tested for icons further down.
            Presence presence = null;
            String status = null;
            HashMap<String, String> typeList = contact.getLinkFriends();
            HeadImageInfo info = ContactImageInfoCache.getInstance().get(contact);
            String snsType = info.getSnsType();
            String userId = info.getUserId();
            // Presence handling applies in two cases: the image info has an SNS type and user id
            // whose type is an IM service, "facebook" or "odnoklassniki"; or the contact has any
            // linked friends. All other contacts just show their email or number.
            if ((!StringUtil.isNullOrEmpty(snsType) && !StringUtil.isNullOrEmpty(userId)
                    && (SNSManager.getInstence().getIMService().contains(snsType) || "facebook"
                            .equals(snsType) || "odnoklassniki".equals(snsType)))
                    || typeList.size() > 0) {
                // For "facebook", the stored user id is converted to a JID before XMPP is asked
                // for presence. The status dot shows online for any status other than Leave, and
                // only while NotifyActionManager reports IM as online.
                if ("facebook".equals(snsType)) {
                    userId = SnsStatusUtils.convertFBuserIdToStandJid(userId);
                    presence = XmppManager.getInstance().getFriendStatus(userId);
                    if (NotifyActionManager.getInstence().isIMOnline()) {
                        status = SnsStatusUtils.getStatus(presence);
                        if ("Leave".equals(status)) {
                            holder.status.setVisibility(View.GONE);
                        } else {
                            holder.status.setVisibility(View.VISIBLE);
                            SnsStatusUtils.setStatus("Online", holder.status);
                        }
                    } else {
                        holder.status.setVisibility(View.GONE);
                        SnsStatusUtils.setStatus("Leave", holder.status);
                    }
                    holder.signature.setText(info.getSignature());
                } else {
                    // With linked friends, the first linked id whose status is not Leave marks the
                    // contact online and supplies the sign, and an empty sign falls back to the
                    // main number. When every linked id reports Leave, the dot is hidden and the
                    // cached signature, then the main number, is shown.
                    if (null != typeList && typeList.size() != 0) {

                        List<Object> result = getStatusPresence(typeList);
                        String signature = "";
                        // The result is either empty or holds the presence at index 0 and the sign
                        // at index 1.
                        if (result.size() > 0) {
                            holder.status.setVisibility(View.VISIBLE);
                            SnsStatusUtils.setStatus("Online", holder.status);
                            signature = (String) result.get(1);
                            if (TextUtils.isEmpty(signature)) {
                                signature = contact.getNumberMain();
                            }
                            if (!TextUtils.isEmpty(signature)) {
                                holder.signature.setText(signature);
                            } else {
                                holder.signature.setText("");
                            }
                        } else {
                            if (!StringUtil.isNullOrEmpty(info.getSignature())) {
                                holder.signature.setText(info.getSignature());
                            } else if (!StringUtil.isNullOrEmpty(contact.getNumberMain())) {
                                holder.signature.setText(contact.getNumberMain());
                            } else {
                                holder.signature.setText("");
                            }
                            holder.status.setVisibility(View.GONE);
                        }

                    } else {
                        // Without linked friends, presence comes from the contact's own
                        // third-party friend id, and the signature is taken from that presence.
                        userId = contact.getThirdFriendId();
                        presence = XmppManager.getInstance().getFriendStatus(userId);
                        if (NotifyActionManager.getInstence().isIMOnline()) {
                            status = SnsStatusUtils.getStatus(presence);
                            if ("Leave".equals(status)) {
                                holder.status.setVisibility(View.GONE);
                            } else {
                                holder.status.setVisibility(View.VISIBLE);
                                SnsStatusUtils.setStatus("Online", holder.status);
                            }
                        } else {
                            holder.status.setVisibility(View.GONE);
                            SnsStatusUtils.setStatus("Leave", holder.status);
                        }
                        holder.signature.setText(SnsStatusUtils.getSign(presence));
                    }
                }
            } else {
                // Contacts with no SNS or IM identity never show a status dot. The signature shows
                // the email in email mode and the main number otherwise.
                holder.status.setVisibility(View.GONE);
                if (isFromEmail) {
                    holder.signature.setText(contact.getEmailMain());
                } else {
                    if (!StringUtil.isNullOrEmpty(contact.getNumberMain())) {
                        holder.signature.setText(contact.getNumberMain());
                    } else {
                        holder.signature.setText("");
                    }
                }

            }

            // In select mode the button is only an indicator, shown with ico_mgfaz for contacts
            // whose image info has an umsId.
            if (isSelecetMode) {
                if (!StringUtil.isNullOrEmpty(info.getUmsId())) {
                    holder.logoBtn.setBackgroundResource(R.drawable.ico_mgfaz);
                    holder.logoBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.logoBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                // Outside select mode, a contact with neither an umsId nor a userId gets the
                // invite button only when the AASManager check on its peopleId passes and its
                // contact type is not 1. Otherwise the button is hidden and disabled.
                if (StringUtil.isNullOrEmpty(info.getUmsId()) && StringUtil.isNullOrEmpty(contact.getUserId())) {
                    if (AASManager.getInstence().isRalroVikUser(contact.getPeopleId())
                            && 1 != contact.getContactType()) {
                        holder.logoBtn.setBackgroundResource(R.drawable.contact_invite_btn);
                        holder.logoBtn.setVisibility(View.VISIBLE);
                        holder.logoBtn.setEnabled(true);
                    } else {
                        holder.logoBtn.setVisibility(View.INVISIBLE);
                        holder.logoBtn.setEnabled(false);
                    }
                } else {
                    // Contacts with an umsId or a userId get the send-all button, and the
                    // signature is overwritten with the main number, replacing any presence sign
                    // set above.
                    holder.logoBtn.setBackgroundResource(R.drawable.contact_all_btn);
                    holder.logoBtn.setVisibility(View.VISIBLE);
                    holder.logoBtn.setEnabled(true);

                    if (!StringUtil.isNullOrEmpty(contact.getNumberMain())) {
                        holder.signature.setText(contact.getNumberMain());
                    } else {
                        holder.signature.setText("");
                    }
                }
            }

            // The friend logo shows only for contacts that have a show SNS type and no linked
            // friends. "googletalk" is matched against the show SNS type while every other service
            // name is matched against the group id; a group id matching none of them hides the
            // logo.
            if (!StringUtil.isNullOrEmpty(contact.getShowSnsType())) {
                if (typeList != null && typeList.size() != 0) {
                    holder.friendLogo.setVisibility(View.INVISIBLE);
                } else {
                    holder.friendLogo.setVisibility(View.VISIBLE);
                    if ("googletalk".equals(contact.getShowSnsType())) {
                        holder.friendLogo.setBackgroundResource(R.drawable.ico_talk48);
                    } else if ("vkontakte".equals(contact.getGroupId())) {
                        holder.friendLogo.setBackgroundResource(R.drawable.ico_b48);
                    } else if ("twitter".equals(contact.getGroupId())) {
                        holder.friendLogo.setBackgroundResource(R.drawable.ico_twitter48);
                    } else if ("facebook".equals(contact.getGroupId())) {
                        holder.friendLogo.setBackgroundResource(R.drawable.ico_facebook48);
                    } else if ("odnoklassniki".equals(contact.getGroupId())) {
                        holder.friendLogo.setBackgroundResource(R.drawable.ico_od48);
                    } else if ("vkontakte.im".equals(contact.getGroupId())) {
                        holder.friendLogo.setBackgroundResource(R.drawable.bim48);
                    } else if ("odnoklassniki.im".equals(contact.getGroupId())) {
                        holder.friendLogo.setBackgroundResource(R.drawable.odim48);
                    } else if ("mail.ru.im".equals(contact.getGroupId())) {
                        holder.friendLogo.setBackgroundResource(R.drawable.ico_ru48);
                    } else if ("multifon.im".equals(contact.getGroupId())) {
                        holder.friendLogo.setBackgroundResource(R.drawable.ico_multifon48);
                    } else if ("icq.im".equals(contact.getGroupId())) {
                        holder.friendLogo.setBackgroundResource(R.drawable.ico_icq48);
                    } else {
                        holder.friendLogo.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                holder.friendLogo.setVisibility(View.INVISIBLE);
            }

            // Show at most four linked-service icons; the fourth slot becomes "more" when there are more links
            int disPlayCount = 0;
            // Services are tried in a fixed order (multifon.im, mail.ru.im, facebook, googletalk,
            // odnoklassniki.im, vkontakte.im, icq.im, odnoklassniki, twitter, vkontakte), and each
            // one present raises disPlayCount. Once the count reaches the limit, later services
            // take their else branch and are hidden, and that branch clears moreLogo only when
            // typeList has four or fewer entries. Example: five links to multifon.im, mail.ru.im,
            // facebook, googletalk and twitter show the first three icons, put moreLogo in
            // googletalk's slot and hide twitter.
            if (typeList != null) {
                if (typeList.containsValue("multifon.im")
                        && disPlayCount < ENUM_ICON_DIS_COUNT_MORE) {
                    // The more icon replaces this service only when there are more than four links
                    // and three icons are already shown.
                    if (typeList.size() > ENUM_ICON_DIS_COUNT_MORE
                            && disPlayCount == ENUM_ICON_DIS_COUNT) {
                        holder.moreLogo.setVisibility(View.VISIBLE);
                        holder.mutiLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    } else {
                        holder.moreLogo.setVisibility(View.GONE);
                        holder.mutiLogo.setVisibility(View.VISIBLE);
                        disPlayCount++;
                    }
                } else {
                    // Absent service: its icon is hidden, and with four or fewer links the more
                    // icon is cleared too, since nothing can overflow.
                    holder.mutiLogo.setVisibility(View.GONE);
                    if (typeList.size() <= ENUM_ICON_DIS_COUNT_MORE) {
                        holder.moreLogo.setVisibility(View.GONE);
                    }
                }
                if (typeList.containsValue("mail.ru.im") && disPlayCount < ENUM_ICON_DIS_COUNT_MORE) {
                    if (typeList.size() > ENUM_ICON_DIS_COUNT_MORE
                            && disPlayCount == ENUM_ICON_DIS_COUNT) {
                        holder.moreLogo.setVisibility(View.VISIBLE);
                        holder.ruLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    } else {
                        holder.ruLogo.setVisibility(View.VISIBLE);
                        holder.moreLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    }
                } else {
                    holder.ruLogo.setVisibility(View.GONE);
                    if (typeList.size() <= ENUM_ICON_DIS_COUNT_MORE) {
                        holder.moreLogo.setVisibility(View.GONE);
                    }
                }

                if (typeList.containsValue("facebook") && disPlayCount < ENUM_ICON_DIS_COUNT_MORE) {
                    if (typeList.size() > ENUM_ICON_DIS_COUNT_MORE
                            && disPlayCount == ENUM_ICON_DIS_COUNT) {
                        holder.moreLogo.setVisibility(View.VISIBLE);
                        holder.fbLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    } else {
                        // This service icon is the only one whose drawable is set in code here.
                        holder.fbLogo.setBackgroundResource(R.drawable.ico_facebook48);
                        holder.fbLogo.setVisibility(View.VISIBLE);
                        holder.moreLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    }
                } else {
                    holder.fbLogo.setVisibility(View.GONE);
                    if (typeList.size() <= ENUM_ICON_DIS_COUNT_MORE) {
                        holder.moreLogo.setVisibility(View.GONE);
                    }
                }

                if (typeList.containsValue("googletalk")
                        && disPlayCount < ENUM_ICON_DIS_COUNT_MORE) {
                    if (typeList.size() > ENUM_ICON_DIS_COUNT_MORE
                            && disPlayCount == ENUM_ICON_DIS_COUNT) {
                        holder.moreLogo.setVisibility(View.VISIBLE);
                        holder.gTalkLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    } else {
                        holder.gTalkLogo.setVisibility(View.VISIBLE);
                        holder.moreLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    }
                } else {
                    holder.gTalkLogo.setVisibility(View.GONE);
                    if (typeList.size() <= ENUM_ICON_DIS_COUNT_MORE) {
                        holder.moreLogo.setVisibility(View.GONE);
                    }
                }

                if (typeList.containsValue("odnoklassniki.im") && disPlayCount < ENUM_ICON_DIS_COUNT_MORE) {
                    if (typeList.size() > ENUM_ICON_DIS_COUNT_MORE
                            && disPlayCount == ENUM_ICON_DIS_COUNT) {
                        holder.moreLogo.setVisibility(View.VISIBLE);
                        holder.odChatLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    } else {
                        holder.odChatLogo.setVisibility(View.VISIBLE);
                        holder.moreLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    }
                } else {
                    holder.odChatLogo.setVisibility(View.GONE);
                    if (typeList.size() <= ENUM_ICON_DIS_COUNT_MORE) {
                        holder.moreLogo.setVisibility(View.GONE);
                    }
                }

                if (typeList.containsValue("vkontakte.im")
                        && disPlayCount < ENUM_ICON_DIS_COUNT_MORE) {
                    if (typeList.size() > ENUM_ICON_DIS_COUNT_MORE
                            && disPlayCount == ENUM_ICON_DIS_COUNT) {
                        holder.moreLogo.setVisibility(View.VISIBLE);
                        holder.vkChatLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    } else {
                        holder.vkChatLogo.setVisibility(View.VISIBLE);
                        holder.moreLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    }
                } else {
                    holder.vkChatLogo.setVisibility(View.GONE);
                    if (typeList.size() <= ENUM_ICON_DIS_COUNT_MORE) {
                        holder.moreLogo.setVisibility(View.GONE);
                    }
                }

                if (typeList.containsValue("icq.im") && disPlayCount < ENUM_ICON_DIS_COUNT_MORE) {
                    if (typeList.size() > ENUM_ICON_DIS_COUNT_MORE
                            && disPlayCount == ENUM_ICON_DIS_COUNT) {
                        holder.moreLogo.setVisibility(View.VISIBLE);
                        holder.icqChatLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    } else {
                        holder.moreLogo.setVisibility(View.GONE);
                        holder.icqChatLogo.setVisibility(View.VISIBLE);
                        disPlayCount++;
                    }
                } else {
                    holder.icqChatLogo.setVisibility(View.GONE);
                    if (typeList.size() <= ENUM_ICON_DIS_COUNT_MORE) {
                        holder.moreLogo.setVisibility(View.GONE);
                    }
                }

                if (typeList.containsValue("odnoklassniki")
                        && disPlayCount < ENUM_ICON_DIS_COUNT_MORE) {
                    if (typeList.size() > ENUM_ICON_DIS_COUNT_MORE
                            && disPlayCount == ENUM_ICON_DIS_COUNT) {
                        holder.moreLogo.setVisibility(View.VISIBLE);
                        holder.odLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    } else {
                        holder.odLogo.setVisibility(View.VISIBLE);
                        holder.moreLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    }
                } else {
                    holder.odLogo.setVisibility(View.GONE);
                    if (typeList.size() <= ENUM_ICON_DIS_COUNT_MORE) {
                        holder.moreLogo.setVisibility(View.GONE);
                    }
                }

                if (typeList.containsValue("twitter") && disPlayCount < ENUM_ICON_DIS_COUNT_MORE) {
                    if (typeList.size() > ENUM_ICON_DIS_COUNT_MORE
                            && disPlayCount == ENUM_ICON_DIS_COUNT) {
                        holder.moreLogo.setVisibility(View.VISIBLE);
                        holder.twLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    } else {
                        holder.twLogo.setVisibility(View.VISIBLE);
                        holder.moreLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    }
                } else {
                    holder.twLogo.setVisibility(View.GONE);
                    if (typeList.size() <= ENUM_ICON_DIS_COUNT_MORE) {
                        holder.moreLogo.setVisibility(View.GONE);
                    }
                }

                if (typeList.containsValue("vkontakte") && disPlayCount < ENUM_ICON_DIS_COUNT_MORE) {
                    if (typeList.size() > ENUM_ICON_DIS_COUNT_MORE
                            && disPlayCount == ENUM_ICON_DIS_COUNT) {
                        holder.moreLogo.setVisibility(View.VISIBLE);
                        holder.vkSnsLogo.setVisibility(View.GONE);
                        disPlayCount++;
                    } else {
                        holder.moreLogo.setVisibility(View.GONE);
                        holder.vkSnsLogo.setVisibility(View.VISIBLE);
                        disPlayCount++;
                    }
                } else {
                    holder.vkSnsLogo.setVisibility(View.GONE);
                    if (typeList.size() <= ENUM_ICON_DIS_COUNT_MORE) {
                        holder.moreLogo.setVisibility(View.GONE);
                    }
                }
            }

            // Loads the head image through the shared loader, passing whether the list is
            // currently slipping as reported by mListViewAddOn.
            ImageLoader.getInstance().displayImage(holder.headImage, info,
                    mListViewAddOn.isSlipping());

            // The action button gets a listener only outside select mode.
            if (!isSelecetMode) {

                holder.logoBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The contact may have been deleted since the list was built, so the
                        // database is checked first. A missing contact is removed from the contact
                        // table, its id is cleared from the third-service friend table, and change
                        // action 5 is passed to NotifyActionManager.
                        boolean isSendExist = ContactDbHelper.getInstance(RalroVikDroid.getContext())
                                .isExistContactById(contact.getPeopleId());
                        if (!isSendExist) {
                            Toast.makeText(context, R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                            ContactDbHelper.getInstance(RalroVikDroid.getContext())
                                    .deleteContactById(contact.getPeopleId());
                            ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext())
                                    .clearContactId(String.valueOf(contact.getPeopleId()));
                            NotifyActionManager.getInstence().changeContactAction(5);
                        } else {
                            // Contacts with a userId: numbers are fetched with type argument 0 and
                            // de-duplicated. Several numbers open createSendDialog, a single
                            // number starts the conversation directly with the invite flag false,
                            // and no numbers does nothing.
                            if (!TextUtils.isEmpty(contact.getUserId())) {
                                List<String> phoneList = ContactDbHelper.getInstance(null).getNumbersByContactId(
                                        contact.getPeopleId(), 0);
                                List<String> lstNum = new ArrayList<String>();
                                if (phoneList != null && phoneList.size() != 0) {
                                    boolean equalFlag;
                                    // Keeps the first occurrence of each number, in order.
                                    // Example: 111, 222, 111 becomes 111, 222.
                                    for (int j = 0; j < phoneList.size(); j++) {
                                        equalFlag = false;
                                        for (String tmp : lstNum) {
                                            if (tmp.equals(phoneList.get(j))) {
                                                equalFlag = true;
                                                break;
                                            }
                                        }
                                        if (!equalFlag) {
                                            lstNum.add(phoneList.get(j));
                                        }
                                    }
                                }

                                if (lstNum.size() > 1) {
                                    // Copied into an array because AlertDialog.Builder.setItems
                                    // takes an array of items.
                                    String[] arrNum = new String[lstNum.size()];
                                    for (int i = 0; i < lstNum.size(); i++) {
                                        arrNum[i] = lstNum.get(i);
                                    }
                                    createSendDialog(arrNum, contact);

                                } else {
                                    if (lstNum.size() > 0) {
                                        sendMessage(lstNum.get(0), false, contact);
                                    }
                                }

                            } else {
                                // Contacts without a userId but with a positive peopleId: numbers
                                // are fetched with argument 1 and de-duplicated the same way, then
                                // sent with the invite flag true, through an inline chooser when
                                // there are several.
                                if (contact.getPeopleId() > 0) {
                                    List<String> contacts = ContactDbHelper.getInstance(null).getNumbersByContactId(
                                            contact.getPeopleId(), 1);
                                    if (contacts != null && contacts.size() > 0) {
                                        List<String> lstNum = new ArrayList<String>();
                                        boolean equalFlag;
                                        for (int i = 0; i < contacts.size(); i++) {
                                            equalFlag = false;
                                            for (String tmp : lstNum) {
                                                if (tmp.equals(contacts.get(i))) {
                                                    equalFlag = true;
                                                    break;
                                                }
                                            }
                                            if (!equalFlag) {
                                                lstNum.add(contacts.get(i));
                                            }
                                        }
                                        if (lstNum.size() > 1) {
                                            final String[] arrNum = new String[lstNum.size()];
                                            for (int i = 0; i < lstNum.size(); i++) {
                                                arrNum[i] = lstNum.get(i);
                                            }
                                            // Built on the host's parent activity, as in
                                            // createSendDialog, but without a cancel button.
                                            // Picking an item dismisses the dialog and sends to
                                            // that number.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getParent());
                                            builder.setTitle(R.string.options);
                                            builder.setItems(arrNum,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            sendMessage(arrNum[which], true, contact);
                                                        }
                                                    });
                                            builder.show();
                                        } else {
                                            if (lstNum.size() > 0) {
                                                sendMessage(lstNum.get(0), true, contact);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                });

            }

            // Row clicks branch on the contact's group id. Email mode plus an IM group shows a
            // prompt, SNS groups and IM groups each have their own path, and everything else is
            // treated as a local contact.
            holder.contactLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String groupType = contact.getGroupId();

                    if (isFromEmail && mThirdSet.contains(groupType)) {
                        Toast.makeText(context, R.string.email_third_prompt, Toast.LENGTH_SHORT).show();
                    } else if (mSnsServiceSet.contains(groupType)) {
                        // sns
                        Intent intent = new Intent();
                        // In conversation mode, "facebook" and "odnoklassniki" friends with a
                        // friend id start an IM chat, the former after JID conversion. Other SNS
                        // friends get a prompt instead. Outside conversation mode, the SNS profile
                        // opens, guarded by startToJump.
                        if ("facebook".equals(groupType) && isConversationTag &&
                        !StringUtil.isNullOrEmpty(contact.getThirdFriendId())) {
                            String faceBookJid = SnsStatusUtils.convertFBuserIdToStandJid(contact
                                    .getThirdFriendId());
                            chooseImJidToChat(faceBookJid, contact);
                        } else if ("odnoklassniki".equals(groupType) && isConversationTag
                                && !StringUtil.isNullOrEmpty(contact.getThirdFriendId())) {
                            chooseImJidToChat(contact.getThirdFriendId(), contact);
                        } else if (isConversationTag) {
                            LogUtil.e(TAG, "----SNS不能发送聊天消息----");
                            Toast.makeText(context, R.string.email_third_prompt, Toast.LENGTH_SHORT).show();
                        } else {
                            if (startToJump) {
                                startToJump = false;
                                intent.putExtra("sns_type", groupType);
                                if (!StringUtil.isNullOrEmpty(contact.getThirdFriendId())) {
                                    intent.putExtra("user_id", contact.getThirdFriendId());
                                }
                                if (!StringUtil.isNullOrEmpty(contact.getOdUserid())) {
                                    intent.putExtra("od_user_id", contact.getOdUserid());
                                }
                                intent.setClass(mContext, SNSFriendProfileActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    } else if (mThirdSet.contains(groupType)) {
                        // im
                        Intent intent = new Intent();
                        // In conversation mode, IM friends with a known JID are returned as an IM
                        // chat target, and those without one get the prompt. Otherwise
                        // IMFriendProfileActivity opens with im_type and, when present, jid.
                        if (isConversationTag && !StringUtil.isNullOrEmpty(contact.getThirdFriendId())) {
                            chooseImJidToChat(contact.getThirdFriendId(), contact);
                        } else if (isConversationTag) {
                            LogUtil.e(TAG, "----SNS不能发送聊天消息----");
                            Toast.makeText(context, R.string.email_third_prompt, Toast.LENGTH_SHORT).show();
                        } else {
                            if (startToJump) {
                                startToJump = false;
                                intent.putExtra("im_type", groupType);
                                if (!StringUtil.isNullOrEmpty(contact.getThirdFriendId())) {
                                    intent.putExtra("jid", contact.getThirdFriendId());
                                }
                                intent.setClass(mContext, IMFriendProfileActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    } else {
                        // Local contacts are checked against the database first, and a deleted one
                        // is removed exactly as in the action-button handler. For an existing
                        // contact the mode flags are tested in order and only the first one set
                        // acts: conversation, vCard send, vCard add-to, email, serviceType,
                        // addedEmailAddress, then the plain profile.
                        boolean isExist = ContactDbHelper.getInstance(RalroVikDroid.getContext())
                                .isExistContactById(contact.getPeopleId());
                        if (isExist) {
                            Intent i = new Intent();
                            i.putExtra("peopleId", contact.getPeopleId());
                            if (isConversationTag) {
                                // A contact with a bound third-party service or more than one
                                // number goes to the chooser with chat_type 0 under request code
                                // 4. Any other contact is returned at once through
                                // sendMessage(SimpleContactBean).
                                int count = OneboxController.getInstance().getContectNumberCount(
                                        String.valueOf(contact.getPeopleId()));
                                boolean hasBind = ThirdFriendLinkDbHelper.getInstance(null)
                                        .hasBindThirdServiceByContactId(contact.getPeopleId());
                                if (hasBind || count > 1) {
                                    if (startToJump) {
                                        startToJump = false;
                                        i.putExtra("chat_type", 0);
                                        i.setClass(context, ChooseContactInfoChatActivity.class);
                                        mContext.startActivityForResult(i, 4);
                                    }
                                } else {
                                    sendMessage(contact);
                                }
                            } else if (isSendVcardTag) {
                                // From the main mix screen, the first raw contact for this
                                // peopleId opens in EditContactActivity with a new ContactBean
                                // holding only mainMixNum as a phone of type "1", and both add-to
                                // flags set. When no raw contact is found, nothing happens.
                                if (isFromMainMix) {
                                    List<ContactBean> contactList = PimInfo.getRawContactsById(
                                            RalroVikDroid.getContext(), contact.getPeopleId());

                                    if (null != contactList && contactList.size() > 0) {
                                        ContactBean contactInfo = contactList.get(0);
                                        if (null != contactInfo) {
                                            ContactBean newContact = new ContactBean();
                                            newContact.addPhone(mainMixNum, "1", null, null);
                                            Intent it = new Intent(mContext, EditContactActivity.class);
                                            it.putExtra(VCARD_CONTACT_PEOPLEID, contactInfo.getPeopleId());
                                            it.putExtra(VCARD_CONTACT_ADDTO_FLAG, true);
                                            it.putExtra(VCARD_CONTACT_INFO, newContact);
                                            it.putExtra(VCARD_CONTACT_ADDTO_FLAG_MIX, true);
                                            mContext.startActivity(it);
                                            mContext.finish();
                                        }
                                    }

                                } else {
                                    // Otherwise the clicked contact is returned to the host as a
                                    // ChatterBean under result code 21, without the chat type that
                                    // the number-chat path sets.
                                    Intent sendIntent = new Intent();
                                    ChatterBean chatterBean = new ChatterBean();
                                    chatterBean.setDisplayName(contact.getDisplayName());
                                    chatterBean.setContactId(contact.getPeopleId());
                                    chatterBean.setNumber(contact.getNumberMain());
                                    sendIntent.putExtra("chatterBeanFlag", chatterBean);
                                    mContext.setParentResult(21, sendIntent);
                                    mContext.finish();
                                }
                            } else if (isVcardAddToTag) {
                                // vcardContact is attached only when it is set; without it,
                                // EditContactActivity gets just the peopleId. The screen finishes
                                // right after launching, and startToJump is not consulted on this
                                // path.
                                Intent vIntent = new Intent();
                                vIntent.setClass(context, EditContactActivity.class);
                                vIntent.putExtra("peopleId", contact.getPeopleId());
                                if (vcardContact != null) {
                                    vIntent.putExtra(VCARD_CONTACT_ADDTO_FLAG, true);
                                    vIntent.putExtra(VCARD_CONTACT_INFO, vcardContact);
                                }
                                context.startActivity(vIntent);
                                mContext.finish();
                            } else if (isFromEmail) {
                                // Email mode opens the chooser with chat_type 1 under request code
                                // 4.
                                if (startToJump) {
                                    startToJump = false;
                                    i.putExtra("chat_type", 1);
                                    i.setClass(context, ChooseContactInfoChatActivity.class);
                                    mContext.startActivityForResult(i, 4);
                                }
                            } else if (!StringUtil.isNullOrEmpty(serviceType)) {
                                // The returned intent carries only peopleId.
                                mContext.setParentResult(-1, i);
                                mContext.finish();
                            } else if (!StringUtil.isNullOrEmpty(addedEmailAddress)) {
                                // Opens EditContactActivity to add addedEmailAddress to the
                                // contact, with request code 10.
                                if (startToJump) {
                                    startToJump = false;
                                    i.setClass(context, EditContactActivity.class);
                                    i.putExtra("email", addedEmailAddress);
                                    mContext.startActivityForResult(i, 10);
                                }
                            } else {
                                if (startToJump) {
                                    startToJump = false;
                                    i.setClass(context, ContactInfoProfileActivity.class);
                                    mContext.startActivity(i);
                                }
                            }
                        } else {
                            Toast.makeText(context, R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                            ContactDbHelper.getInstance(RalroVikDroid.getContext())
                                    .deleteContactById(contact.getPeopleId());
                            ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext())
                                    .clearContactId(String.valueOf(contact.getPeopleId()));
                            NotifyActionManager.getInstence().changeContactAction(5);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the presence and sign of the first linked id whose status is not Leave, or an empty
     * list when every id reports Leave. Because the keys come from a HashMap, which online id is
     * chosen among several is not fixed by insertion order.
     */
    private List<Object> getStatusPresence(HashMap<String, String> typeList) {
        List<Object> list = new ArrayList<Object>();
        String[] key = typeList.keySet().toArray(new String[0]);
        for (int i = 0; i < key.length; i++) {
            Presence pre = XmppManager.getInstance().getFriendStatus(key[i]);
            String status = SnsStatusUtils.getStatus(pre);
            if (!"Leave".equals(status)) {
                list.add(pre);
                list.add(SnsStatusUtils.getSign(pre));
                return list;
            }
        }

        return list;
    }

    /**
     * Returns an IM chat target to the host: chat type 1, the given JID with its service type
     * looked up by OneboxController, and parent result 4, then finishes the screen.
     */
    private void chooseImJidToChat(String jid, SimpleContactBean contactInfo) {
        Intent intent = new Intent();
        ChatterBean chatterBean = new ChatterBean();
        chatterBean.setDisplayName(contactInfo.getDisplayName());
        chatterBean.setChatType(1);
        chatterBean.setJid(jid);
        chatterBean.setServiceType(OneboxController.getInstance().getImServiceTypeByJid(jid));
        chatterBean.setImChat(true);
        intent.putExtra("chatterBeanFlag", chatterBean);
        mContext.setParentResult(4, intent);
        mContext.finish();
    }

    /**
     * Returns the live array rather than a copy.
     */
    public Object[] getSections() {
        return mSection;
    }

    /**
     * Looks up a section's first row through its key. It returns -1 for an index outside mSection,
     * a key absent from mAzMap, or a null array or map. Example: sections A, B, C with starts 0,
     * 2, 3 give 2 for index 1.
     */
    public int getPositionForSection(int sectionIndex) {
        int pos = -1;
        if (null != mSection && null != mAzMap) {
            int tmpNum = mSection.length;
            if (sectionIndex >= 0 && sectionIndex < tmpNum) {
                String letter = mSection[sectionIndex];
                Position P = mAzMap.get(letter);
                if (null == P) {
                    LogUtil.e(TAG, "getPositionForSection:mSection:p is null.");
                } else {
                    Integer posInt = P.start;
                    if (null != posInt) {
                        pos = posInt.intValue();
                    }
                }
            }
        } else {
            String tipStr = "";
            tipStr = "getPositionForSection:mAzMap:" + mAzMap;
            LogUtil.e(TAG, tipStr);
        }

        return pos;
    }

    /**
     * Scans the sections in order and returns the last one whose start is not beyond position.
     * Example: with starts 0, 2, 3, position 2 gives section 1 and position 4 gives section 2; an
     * empty mSection returns 0.
     */
    public int getSectionForPosition(int position) {
        int prevIndex = 0;
        for (int i = 0; i < mSection.length; i++) {
            if ((getPositionForSection(i) > position) && (prevIndex <= position)) {
                break;
            } else {
                prevIndex = i;
            }
        }
        return prevIndex;
    }

    public int getCount() {
        // A null list counts as empty.
        return null != mContactList ? mContactList.size() : 0;
    }

    /**
     * Row ids are plain positions, so they change whenever the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given; it must come from newView so that its tag is a
     * ViewHolder.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (null == convertView) {
            v = newView(mContext, parent);
        } else {
            v = convertView;
        }
        // bindView runs on every call, for new and recycled rows alike.
        bindView(v, mContext, position);
        return v;
    }

    public void onDestroy() {
    }

    public ArrayList<SimpleContactBean> getContactList() {
        return mContactList;
    }

    /**
     * Swaps the row list without rebuilding sections or notifying the list view. initGroup or
     * initGroupForSearch is needed afterwards so the starts match the new rows.
     */
    public void setContactList(ArrayList<SimpleContactBean> contactlist) {
        mContactList = contactlist;
    }

    public String getStrFav() {
        return mStrFav;
    }

    public LinkedHashMap<String, Position> getGroupMap() {
        return mAzMap;
    }

    /**
     * Replaces the map and rebuilds positionList, but leaves mSection and the alpha bar as they
     * were; pair it with setSection so key lookups resolve.
     */
    public void setGroupMap(LinkedHashMap<String, Position> map) {
        mAzMap = map;
        if (mAzMap != null) {
            Set<Entry<String, Position>> entrySet = mAzMap.entrySet();
            positionList.clear();
            for (Entry<String, Position> entry : entrySet) {
                positionList.add(entry.getValue().start);
            }
        }

    }

    /**
     * Keys should match entries of mAzMap; getPositionForSection returns -1 for any that do not.
     */
    public void setSection(String[] section) {
        mSection = section;
    }

    /**
     * Empties mFavList only; the favList read by getGroupMap is not touched.
     */
    public void initFavoriteList() {
        if (mFavList != null) {
            mFavList.clear();
        }
    }

    /**
     * The previously set list is emptied in place before being replaced, so any other holder of
     * that list object sees it empty.
     */
    public void setFavList(List<SimpleContactBean> list) {
        if (favList != null) {
            favList.clear();
        }
        favList = list;
    }

    public List<SimpleContactBean> getFavList() {
        return favList;
    }

    public boolean isConversationTag() {
        return isConversationTag;
    }

    public void setConversationTag(boolean tagFlag) {
        isConversationTag = tagFlag;
    }

    public boolean isSendVcardTag() {
        return isSendVcardTag;
    }

    public void setSendVcardTag(boolean isSend) {
        this.isSendVcardTag = isSend;
    }
    
    /**
     * Has an effect only together with setSendVcardTag(true) and a number from setMainMixNum.
     */
    public void setIsFromMix(boolean isSend) {
        this.isFromMainMix = isSend;
    }
    
    public void setMainMixNum(String num) {
        mainMixNum = num;
    }

    public boolean isVcardAddToTag() {
        return isVcardAddToTag;
    }

    public void setVcardAddToTag(boolean isAdd) {
        this.isVcardAddToTag = isAdd;
    }

    public ContactBean getVcardContactData() {
        return vcardContact;
    }

    public void setVcardContactData(ContactBean con) {
        this.vcardContact = con;
    }

    /**
     * Also changes the name and signature fallbacks in bindView.
     */
    public void setEmailTag(boolean fromFlag) {
        isFromEmail = fromFlag;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setAddedEmailAddress(String addedEmailAddress) {
        this.addedEmailAddress = addedEmailAddress;
    }

    /**
     * Number chooser for contacts with a userId. Each item sends to its number with the invite
     * flag false, and the cancel button only closes the dialog.
     */
    private void createSendDialog(final String[] arrayNum, final SimpleContactBean contact) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext.getParent());
        alert.setTitle(R.string.options);
        alert.setItems(arrayNum,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            sendMessage(arrayNum[which], false, contact);
                    }
                });
        alert.setNegativeButton(R.string.cancel, null);
        alert.create().show();
    }

    /**
     * Opens ConversationActivity for one number. An existing conversation found by this number
     * supplies the contact id and chat number; otherwise the given contact's peopleId and the
     * number are used. chatType is 4 when that contact id has a bound third-party service, else 3,
     * and flag travels as the inviteUmsTag extra.
     */
    private void sendMessage(String phoneNumber, boolean flag, SimpleContactBean contactInfo) {
        Intent intent = new Intent(mContext, ConversationActivity.class);
        intent.putExtra("groupMessage", false);
        intent.setAction("from_contactprofile_action");
        Conversation conv = ConversationDbHelper.getInstance().queryConversationByContactNumber(
                phoneNumber, true);
        if (conv != null) {
            intent.putExtra("contactId", conv.getContactId());
            intent.putExtra("ChatNumber", conv.getChatNumber());
            if (ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).hasBindThirdServiceByContactId(
                    conv.getContactId())) {
                intent.putExtra("chatType", 4);
            } else {
                intent.putExtra("chatType", 3);
            }
            intent.putExtra("inviteUmsTag", flag);
            mContext.startActivity(intent);
        } else {
            intent.putExtra("contactId", contactInfo.getPeopleId());
            intent.putExtra("ChatNumber", phoneNumber);
            if (ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).hasBindThirdServiceByContactId(
                    contactInfo.getPeopleId())) {
                intent.putExtra("chatType", 4);
            } else {
                intent.putExtra("chatType", 3);
            }
            intent.putExtra("inviteUmsTag", flag);
            mContext.startActivity(intent);
        }
    }
}
