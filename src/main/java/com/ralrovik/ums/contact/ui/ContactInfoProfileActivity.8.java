package com.ralrovik.ums.contact.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.sns.ui.SnsActivity;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.IImageCallBack;
import com.ralrovik.ums.utils.image.IImageInfo;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.OnMessageListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.model.FaceBookProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.OnesProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkProfile;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.ContactInfoAssist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactInfoProfileActivity extends BaseActivity implements View.OnClickListener, ActionHandlerListener,
        OnMessageListener
{
    /**
     * Lookup table indexed by ActionTypes ordinal. The switches below branch on the int it holds
     * for an action, so their case labels are values from this table, not ordinals. Reordering the
     * enum needs a matching table.
     */
    private static int[] $SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes;

    private ContactBean contactInfo;

    private long contactId;

    private LinearLayout phoneDisPlayView;

    private LinearLayout emailDisPlayView;

    private LinearLayout addressDisPlayView;

    private LinearLayout pageDisplayLout;

    private List<ThirdServiceFriend> linkedFriendList;

    private boolean isFeedEnable;

    private boolean isFromChatList;

    private OdProfile snsOdProfile;

    private VkProfile snsVkProfile;

    private OnesProfile twitterProfile;

    private FaceBookProfile faceBookProfile;

    private ProgressDialog progressDialog;

    private int favoriteTag;

    private boolean isFromChat;

    @Override
    public void actionSuccess(ActionHandlerListener.ActionTypes action, String msg)
    {
        // Only the delete result and the profile fetches are handled. Any other action reaching
        // this listener is ignored.
        switch ($SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes()[action.ordinal()])
        {
        case 27:
            // contact deleted: clean up conversations and third party links
            String conId = String.valueOf(contactId);
            // The conversation rows and third party links are cleared before finish(), so
            // returning screens never see a link to the removed contact.
            OneboxController.getInstance().deleteContactUpdateConTableData(conId);
            ThirdFriendLinkDbHelper.getInstance(null).unLinkThirdFriendByContactId(conId);
            NotifyActionManager.getInstence().changeContactAction(9);
            finish();
            break;
        case 136:
            processTwitterProfile();
            break;
        case 153:
            processFacebookProfile();
            break;
        case 163:
            processOdSnsProfile();
            break;
        case 172:
            processVkSnsProfile();
            break;
        // One IM profile result refreshes every IM service section at once, in this fixed order.
        case 193:
            LogUtil.i("Tag", "IM_GET_PROFILE");
            processGtalkProfile();
            processICQProfile();
            processVkImProfile();
            processOdImProfile();
            processMailruProfile();
            processMultifonProfile();
            break;
        default:
            break;
        }
    }

    @Override
    public void actionFailure(ActionHandlerListener.ActionTypes action, ActionHandlerListener.ErrorTypes errorType,
            String errorMsg)
    {
        // A failed fetch drops that service's cached profile, so an earlier profile is not shown
        // as current. Other failures, including delete, change nothing here.
        switch ($SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes()[action.ordinal()])
        {
        case 136:
            twitterProfile = null;
            break;
        case 153:
            faceBookProfile = null;
            break;
        case 163:
            snsOdProfile = null;
            break;
        case 172:
            snsVkProfile = null;
            break;
        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {

        super.onResume();
        stopTiming("ContactInfo"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        // Removes this activity from the shared XmppManager listeners, so message callbacks stop
        // reaching a destroyed screen.
        XmppManager.getInstance().delOnMessageListener(this);
        dismissProgressDialog();

        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {

        Intent intent = null;
        switch (view.getId())
        {
        case R.id.title_left_btn:
            finish();
            break;

        // sns account process start
        case R.id.vk_im_type_lay:
            startActivityByType("vkontakte.im");
            break;
        case R.id.gtalk_type_lay:
            startActivityByType("googletalk");
            break;
        case R.id.od_im_type_lay:
            startActivityByType("odnoklassniki.im");
            break;
        case R.id.icq_type_lay:
            startActivityByType("icq.im");
            break;
        case R.id.multifon_im_type_lay:
            startActivityByType("multifon.im");
            break;
        case R.id.mailru_im_type_lay:
            startActivityByType("mail.ru.im");
            break;
        case R.id.od_sns_type_lay:
            startActivityByType("odnoklassniki");
            break;
        case R.id.vk_sns_type_lay:
            startActivityByType("vkontakte");
            break;
        case R.id.twitter_type_lay:
            startActivityByType("twitter");
            break;
        case R.id.facebook_type_lay:
            startActivityByType("facebook");
            break;

        case R.id.send_msg_view_one:
        case R.id.send_msg_view_three:
        case R.id.send_msg_view_five:
        case R.id.send_msg_view_six:
        case R.id.send_msg_view_seven:
        case R.id.send_msg_view_eight:
            // With no phone rows the send goes to the main number, and only when isSendMessage()
            // allows it. The existence check below is not reached on that path.
            List<ContactBean.ContactMethod> phoneList = contactInfo.getmPhoneList();
            if (phoneList == null || phoneList.size() == 0)
            {
                if (isSendMessage())
                {
                    sendMessage(contactInfo.getNumberMain(), false);
                }
                break;
            }
            boolean isSetExist;
            // The contact may have been deleted elsewhere while this screen was open. Every action
            // re-checks the database first, and a missing contact shows a toast, notifies and
            // closes the screen.
            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isSetExist)
            {
                int phoneSize = phoneList.size();
                // Several numbers open a chooser. A single row sends to getNumberMain(), not to
                // that row's data.
                if (phoneSize > 1)
                {
                    String[] arrNum = new String[phoneSize];
                    for (int i = 0; i < phoneList.size(); i++)
                    {
                        arrNum[i] = phoneList.get(i).data;
                    }
                    createSendDialog(arrNum);
                }
                else
                {
                    sendMessage(contactInfo.getNumberMain(), false);
                }
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;
        case R.id.add_favorite_view_one:
        case R.id.add_favorite_view_two:
        case R.id.add_favorite_view_three:
        case R.id.add_favorite_view_four:
        case R.id.add_favorite_view_five:
        case R.id.add_favorite_view_six:
        case R.id.add_favorite_view_seven:
        case R.id.add_favorite_view_eight:

            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isSetExist)
            {
                // Only a stored value of 1 counts as favourite. Any other value, 0 or not, is
                // switched to 1.
                if (1 == favoriteTag)
                {
                    ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateFavoriteById(contactId, 0);
                }
                else
                {
                    ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateFavoriteById(contactId, 1);
                }
                NotifyActionManager.getInstence().changeContactAction(3, true, true);
                // favoriteTag is not changed here; its next value comes from the database through
                // setFavoriteTag().
                mHandler.sendEmptyMessage(12);
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;
        case R.id.see_feed_view_one:
        case R.id.see_feed_view_two:
        case R.id.see_feed_view_five:
            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isSetExist)
            {
                seeFeed();
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;
        case R.id.set_avatar_view_one:
        case R.id.set_avatar_view_two:
        case R.id.set_avatar_view_three:
        case R.id.set_avatar_view_five:
        case R.id.set_avatar_view_six:
            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isSetExist)
            {
                Intent setavatarintent = new Intent(this, SetAvatarActivity.class);
                setavatarintent.putExtra("contactId", contactId);
                startActivity(setavatarintent);
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;
        case R.id.invite_to_ums_view_five:
        case R.id.invite_to_ums_view_six:
        case R.id.invite_to_ums_view_seven:
            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isSetExist)
            {
                List<ContactBean.ContactMethod> contacts = contactInfo.getmPhoneList();
                // With more than one number the user picks one and the break skips the main-number
                // send. With none or one, the main number gets the invite.
                if (contacts != null && contacts.size() > 1)
                {
                    String[] numbers = new String[contacts.size()];
                    for (int i = 0; i < contacts.size(); i++)
                    {
                        numbers[i] = contacts.get(i).data;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.options);
                    builder.setItems(numbers, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            arg0.dismiss();
                            // numbers is effectively final, which lets the anonymous listener
                            // capture it.
                            sendMessage(numbers[arg1], true);
                        }
                    });
                    builder.show();
                    break;
                }
                sendMessage(contactInfo.getNumberMain(), true);
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;
        case R.id.share_contact_view_one:
        case R.id.share_contact_view_two:
        case R.id.share_contact_view_three:
        case R.id.share_contact_view_four:
        case R.id.share_contact_view_five:
        case R.id.share_contact_view_six:
        case R.id.share_contact_view_seven:
        case R.id.share_contact_view_eight:
            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isSetExist)
            {
                ContactInfoAssist conAssist = new ContactInfoAssist();
                String vcardString = conAssist.getContentForSendVcard(contactInfo);// 得到vcard的string
                String saveDir;
                // 是否存在 sd卡
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                { // 检测sdcard是否可用
                    saveDir = "sdcard/ralrovik/file";
                }
                else
                {
                    saveDir = "data/data/com.ralrovik.ums/file";
                }

                // The millisecond timestamp gives each share its own name, e.g.
                // "sdcard/ralrovik/file/vcard-1700000000000.vcf".
                String vcardFileName = FileUtil.getNewFilePath(saveDir + "/" + "vcard-" + System.currentTimeMillis()
                        + ".vcf");
                LogUtil.d("vcard", "vcardFileName: " + vcardFileName);
                File vcardFile = FileUtil.strToFile(vcardString, vcardFileName);
                LogUtil.d("vcard", "vcardFileName: " + vcardFileName + " isexist: " + vcardFile.exists());
                // send
                Intent intent1 = new Intent(this, ConversationActivity.class);
                // The vCard file is written before the conversation screen starts. That screen
                // gets both the bean and the file path.
                intent1.putExtra("contactBeanVcard", contactInfo);
                intent1.putExtra("chatType", 3);
                intent1.putExtra("sendVcard", true);
                intent1.putExtra("newMessage", true);
                intent1.putExtra("vcardfilename", vcardFileName);
                startActivity(intent1);
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;

        // sns account process end.
        case R.id.contact_thirdpart_friend_innerlay:
            // Called as we enter a new Third Part friend Mode.
            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (!isSetExist)
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
                // Returns rather than breaks after finish(). Both leave onClick at once here.
                return;
            }

            // The friend picker opens only when at least one SNS account is linked. Otherwise the
            // user is offered to bind one first.
            if (SNSManager.getInstence().getLinkedSNS().size() > 0)
            {
                intent = new Intent(this, ThirdPartFriendActivity.class);
                intent.putExtra("contactId", contactId + "");
                // Request code 20 is matched in onActivityResult to reload linked friends.
                startActivityForResult(intent, 20);
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.sns_bing_acccount);
                builder.setMessage(R.string.bind_guide_tip);
                builder.setPositiveButton(R.string.sns_to_bind_now, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(ContactInfoProfileActivity.this, AddNewServiceActivity.class);
                        intent.putExtra("is_add_new_account", true);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.not_now, null);
                builder.create().show();
            }
            break;
        case R.id.btn_del_contact:
            AlertDialog.Builder ib = new AlertDialog.Builder(this);
            ib.setTitle(R.string.information_delete);
            ib.setMessage(R.string.delete_contact_tip);
            ib.setPositiveButton(R.string.contact_delete, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    LogUtil.d("ContactInfoProfileActivity", "delete contactInfo:" + contactInfo);
                    // A null contactInfo closes the dialog with nothing deleted.
                    if (contactInfo != null)
                    {
                        LogUtil.d("ContactInfoProfileActivity", "delete contactInfo1:" + contactInfo.toString());
                        // Set before the delete request is issued. The result comes back through
                        // actionSuccess or actionFailure, since this activity is passed as the
                        // listener.
                        PisaController.getInstance().setmStopSyncNum(1);
                        SyncContactManager.getInstence().deleteContact(contactInfo, ContactInfoProfileActivity.this);
                        // Shown after the request starts and not cancelable, so the user cannot
                        // act on the contact while the delete is pending.
                        showProgressDialog();
                    }

                }
            });
            ib.setNegativeButton(R.string.cacel, null);
            ib.create().show();
            break;
        default:
            break;
        }
    }

    private void setFavoriteTag()
    {
        favoriteTag = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getFavoriteByContactId(contactId);
    }

    /**
     * flag is passed on as "inviteUmsTag". When opened from a chat, the number is ignored and only
     * that flag goes back to the caller.
     */
    private void sendMessage(String phoneNumber, boolean flag)
    {

        if (isFromChat)
        {
            Intent intent = new Intent();
            intent.putExtra("inviteUmsTag", flag);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else
        {
            Intent intent = new Intent(this, ConversationActivity.class);
            intent.putExtra("groupMessage", false);
            intent.setAction("from_contactprofile_action");
            // An existing conversation for the number supplies the contact id and chat number.
            // Otherwise the profile's peopleId and the chosen number are used.
            Conversation conv = ConversationDbHelper.getInstance().queryConversationByContactNumber(phoneNumber, true);
            if (null != conv)
            {
                // exist in db
                intent.putExtra("contactId", conv.getContactId());
                intent.putExtra("ChatNumber", conv.getChatNumber());
                // chatType is 4 when the contact has a bound third party service, else 3.
                if (ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).hasBindThirdServiceByContactId(conv.getContactId()))
                {
                    intent.putExtra("chatType", 4);
                }
                else
                {
                    intent.putExtra("chatType", 3);
                }
                intent.putExtra("inviteUmsTag", flag);
                startActivity(intent);
                // When opened from the chat list this screen closes, so back returns past it to
                // the list.
                if (isFromChatList)
                {
                    finish();
                }
            }
            else
            {
                intent.putExtra("contactId", contactInfo.getPeopleId());
                intent.putExtra("ChatNumber", phoneNumber);
                if (ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).hasBindThirdServiceByContactId(contactInfo.getPeopleId()))
                {
                    intent.putExtra("chatType", 4);
                }
                else
                {
                    intent.putExtra("chatType", 3);
                }
                intent.putExtra("inviteUmsTag", flag);
                startActivity(intent);
                if (isFromChatList)
                {
                    finish();
                }
            }
        }
    }

    /**
     * The first linked friend whose service type matches wins. SNS types open the friend's feed
     * and IM types open a chat keyed by the friend id. A null or empty list, or a type in neither
     * service set, does nothing.
     */
    private void startActivityByType(final String snsType)
    {
        if (linkedFriendList != null && linkedFriendList.size() > 0)
        {

            int size = linkedFriendList.size();
            for (int i = 0; i < size; i++)
            {
                if (snsType.equals((linkedFriendList.get(i)).getServiceType()))
                {
                    final ThirdServiceFriend friend = linkedFriendList.get(i);
                    if (SNSManager.getInstence().getSNSService().contains(snsType))
                    {
                        List<String> friendIdList = new ArrayList<String>();
                        friendIdList.add(friend.getThirdFriendId());
                        Intent intent = new Intent(this, SnsActivity.class);
                        intent.putExtra("current_tag", "other_feeds");
                        intent.putExtra("sns_friend_bu_type", friend);
                        startActivity(intent);
                        return;
                    }
                    if (SNSManager.getInstence().getIMService().contains(snsType))
                    {
                        Intent intent = new Intent(this, ConversationActivity.class);
                        intent.putExtra("chatType", 1);
                        intent.putExtra("jid", friend.getThirdFriendId());
                        intent.putExtra("IMServiceType", snsType);
                        startActivity(intent);
                    }
                    return;
                }
            }

        }
    }

    /**
     * Called when we click the "See Feeds" button
     */
    private void seeFeed()
    {
        // Does nothing when feeds are disabled for this contact.
        if (isFeedEnable)
        {
            Intent intent = new Intent(this, SnsActivity.class);
            intent.putExtra("sns_friend", contactInfo);
            intent.putExtra("current_tag", "other_feeds");
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = false;
        // The edit entry, item id 3, is added only when the screen was not opened from a chat or
        // the chat list. Item id 3 is handled in onOptionsItemSelected.
        if (isFromChat || isFromChatList)
        {
            result = super.onCreateOptionsMenu(menu);
        }
        else
        {
            super.onCreateOptionsMenu(menu);
            menu.add(0, 3, 0, getString(R.string.edit)).setIcon(R.drawable.menu_bg_edit);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
        case 3:
            boolean isExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isExist)
            {
                Intent toEdit = new Intent(this, EditContactActivity.class);
                toEdit.putExtra("peopleId", contactInfo.getPeopleId());
                // Request code 111. The editor's result code 100, not RESULT_OK, triggers the
                // reload in onActivityResult.
                startActivityForResult(toEdit, 111);
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode)
        {
        case 111:
            if (resultCode == 100)
            {
                // All four detail containers are emptied first, so refreshContactData() starts
                // from empty layouts.
                phoneDisPlayView.removeAllViews();
                emailDisPlayView.removeAllViews();
                addressDisPlayView.removeAllViews();
                pageDisplayLout.removeAllViews();
                refreshContactData();
            }
            break;
        case 20:
            if (Activity.RESULT_OK == resultCode)
            {

                // A null intent or a missing "link_ok" extra leaves the linked friend data as is.
                if (null != intent && intent.getBooleanExtra("link_ok", false))
                {
                    // Have been linked a third friend or unlinked the third
                    // friend.
                    readLinkFriendCacheData(); // Refresh data.

                }
            }
            break;
        default:
            break;
        }
    }

    private void showProgressDialog()
    {
        // A dialog is not shown on a finishing activity, whose window may already be going away.
        if (!isFinishing())
        {
            // A single dialog instance is reused across calls.
            if (progressDialog == null)
            {
                progressDialog = new ProgressDialog(this);
            }

            progressDialog.setTitle(R.string.operate_wait);
            progressDialog.setMessage(getResources().getString(R.string.operate_wait_msg));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    private void dismissProgressDialog()
    {
        // Safe to call when no dialog was ever created or it is already hidden.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * 联系人界面activity 实现 IImageCallBack 接口 显示 联系人头像
     */
    private class ContactImageCallback implements IImageCallBack
    {
        @Override
        public void showImage(Object widget, Bitmap bitmap)
        {
            // A null bitmap leaves the current image untouched.
            if (null != bitmap)
            {
                ImageView imageView = (ImageView) widget;
                imageView.setImageBitmap(bitmap);
                // Other screens are notified only when the image shown is the contact's own or the
                // UMS image.
                if (ContactImageInfoCache.getInstance().isContactOrUMSImage(contactId))
                {
                    NotifyActionManager.getInstence().changeContactAction(0, false, true);
                }
            }
        }

        @Override
        public void showDefaultImage(Object widget, IImageInfo imageInfo)
        {
            ImageView imageView = (ImageView) widget;
            imageView.setImageResource(imageInfo.getDefaultResourceID());
        }
    }

    /**
     * 更新联系人头像缓存，并发广播 刷新界面（自己刷新）
     * 
     * @param info
     *            :ContactBean类型 更新信息
     */
    public void updateContactCache(ContactBean info)
    {
        // A null bean is ignored. The cache is updated before the notification, so listeners read
        // the new avatar.
        if (null != info)
        {
            ContactImageInfoCache.getInstance().update(info.toHeadImageInfo());
            NotifyActionManager.getInstence().changeContactAction(0, false, true);
        }
    }

}
