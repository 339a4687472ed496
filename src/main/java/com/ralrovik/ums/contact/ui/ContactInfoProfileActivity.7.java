package com.ralrovik.ums.contact.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.OnMessageListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;
import com.ralrovik.ums.utils.transport.sns.model.FaceBookProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdPerson;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.OnesProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Person;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkPerson;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkProfile;

/*
 * Contact profile screen: background routines that save each messenger or social
 * network profile into the local friend database and notify the handler, plus the
 * dialogs and call helpers used from the contact view.
 */
public class ContactInfoProfileActivity extends BaseActivity implements View.OnClickListener, ActionHandlerListener, OnMessageListener {

    /**
     * Each profile field holds one profile waiting to be saved. The matching process method reads
     * it under the obj lock and sets it back to null once it is saved.
     */
    private Profile multifonProfile;
    private Profile icqProfile;
    private Profile mailruProfile;

    private Profile odImProfile;
    private Profile vkImProfile;

    private com.ralrovik.ums.utils.transport.sns.model.FaceBookProfile faceBookProfile;
    private VkProfile snsVkProfile;
    private com.ralrovik.ums.utils.transport.sns.model.response.od.OdProfile snsOdProfile;
    private OnesProfile twitterProfile;

    /**
     * Zero-length array used only as a lock object. The save routines hold it while they read a
     * pending profile, write it and clear the field, so the routines that lock on it write the
     * friend table one at a time.
     */
    private Object[] obj = new Object[0];

    /**
     * Each call starts a new thread. Several calls may queue on the obj lock, but once the first
     * one saves, the rest find the field null and do nothing.
     */
    private void processVkImProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    if (vkImProfile != null && vkImProfile.getJid() != null) {
                        // Snapshot the pending profile. The field is cleared only at the end,
                        // after the row is saved and the handler is told. If the check fails, the
                        // field stays set for a later run.
                        Profile tempVkImProfile = vkImProfile;
                        ContentValues vkImContentValue = new ContentValues();
                        // Name and sort key are written together. An empty name leaves both out of
                        // the values, so the update carries only the fields that arrived.
                        if (!StringUtil.isNullOrEmpty(tempVkImProfile.getFN())) {
                            vkImContentValue.put("data1", tempVkImProfile.getFN());
                            vkImContentValue.put("friend_simple_sortkey", StringUtil.convertHanziToPinyin(tempVkImProfile.getFN()));
                        }
                        // Update first, then read the row back, so the handler gets the stored
                        // friend as it now stands and not just the fields written here.
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFriendInfo(vkImContentValue, tempVkImProfile.getJid(), "vkontakte.im");
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(tempVkImProfile.getJid(), "vkontakte.im");
                        // No message is sent when the read-back finds no row for this jid and
                        // service key.
                        if (thirdFriend != null) {
                            Message message = new Message();
                            // Each source has its own what code: 8 here, 9 Odnoklassniki IM, 10
                            // Mail.Ru, 11 Multifon, 13 ICQ, 3 Facebook, 4 Twitter, 5 VK, 6
                            // Odnoklassniki. The handler tells them apart by this code, so the
                            // codes must stay distinct.
                            message.what = 8;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        LogUtil.i("Tag", "tempVkImProfile");
                        // Called after every IM save, whether or not a message was sent.
                        OneboxController.getInstance().imInfoSuccessUpdateMainDate();
                        vkImProfile = null;
                    }
                }
            }
        }).start();
    }

    private void processOdImProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    if (odImProfile != null && odImProfile.getJid() != null) {
                        Profile tempOdImProfile = odImProfile;
                        ContentValues odImContentValue = new ContentValues();
                        if (!StringUtil.isNullOrEmpty(tempOdImProfile.getFN())) {
                            odImContentValue.put("data1", tempOdImProfile.getFN());
                            odImContentValue.put("friend_simple_sortkey", StringUtil.convertHanziToPinyin(tempOdImProfile.getFN()));
                        }
                        // Gender and birthday go in only when non-empty, like the name.
                        if (!StringUtil.isNullOrEmpty(tempOdImProfile.getGENDER())) {
                            odImContentValue.put("friend_gender", tempOdImProfile.getGENDER());
                        }
                        if (!StringUtil.isNullOrEmpty(tempOdImProfile.getBDAY())) {
                            odImContentValue.put("friend_birthday", tempOdImProfile.getBDAY());
                        }
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFriendInfo(odImContentValue, tempOdImProfile.getJid(), "odnoklassniki.im");
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(tempOdImProfile.getJid(), "odnoklassniki.im");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = 9;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        LogUtil.i("Tag", "tempOdImProfile");
                        OneboxController.getInstance().imInfoSuccessUpdateMainDate();
                        odImProfile = null;
                    }
                }
            }
        }).start();
    }

    private void processMailruProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    // Mail.Ru
                    if (mailruProfile != null && mailruProfile.getJid() != null) {
                        Profile tempMailruProfile = mailruProfile;
                        ContentValues mailruContentValue = new ContentValues();
                        if (!StringUtil.isNullOrEmpty(tempMailruProfile.getNICKNAME())) {
                            mailruContentValue.put("data1", tempMailruProfile.getNICKNAME());
                            mailruContentValue.put("friend_simple_sortkey", StringUtil.convertHanziToPinyin(tempMailruProfile.getNICKNAME()));
                        }
                        if (!StringUtil.isNullOrEmpty(tempMailruProfile.getGENDER())) {
                            String gender = "";
                            // Mail.Ru gender arrives as a code. "1" maps to the man string, and
                            // any other non-empty value maps to the woman string.
                            if ("1".equals(tempMailruProfile.getGENDER())) {
                                gender = getString(R.string.man); // 男
                            } else {
                                gender = getString(R.string.woman); // 女
                            }
                            // Here gender comes from a string resource, so this check only drops
                            // it if that resource is empty.
                            if (!StringUtil.isNullOrEmpty(gender)) {
                                mailruContentValue.put("friend_gender", gender);
                            }
                        }
                        if (!StringUtil.isNullOrEmpty(tempMailruProfile.getBIRTHDAY())) {
                            mailruContentValue.put("friend_birthday", tempMailruProfile.getBIRTHDAY());
                        }
                        // The email is derived from the jid on every save, even when no other
                        // field is set.
                        mailruContentValue.put("friend_email", convertIdToEmail(tempMailruProfile.getJid(), "mail.ru.im"));
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFriendInfo(mailruContentValue, tempMailruProfile.getJid(), "mail.ru.im");
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(tempMailruProfile.getJid(), "mail.ru.im");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = 10;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        OneboxController.getInstance().imInfoSuccessUpdateMainDate();
                        mailruProfile = null;
                    }
                }
            }
        }).start();
    }

    private void processMultifonProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    if (multifonProfile != null && multifonProfile.getJid() != null) {
                        Profile tempMultifonProfile = multifonProfile;
                        ContentValues multifonContentValue = new ContentValues();
                        if (!StringUtil.isNullOrEmpty(tempMultifonProfile.getNICKNAME())) {
                            multifonContentValue.put("data1", tempMultifonProfile.getNICKNAME());
                            multifonContentValue.put("friend_simple_sortkey", StringUtil.convertHanziToPinyin(tempMultifonProfile.getNICKNAME()));
                        }
                        if (!StringUtil.isNullOrEmpty(tempMultifonProfile.getGENDER())) {
                            multifonContentValue.put("friend_gender", tempMultifonProfile.getGENDER());
                        }
                        if (!StringUtil.isNullOrEmpty(tempMultifonProfile.getBIRTHDATE())) {
                            multifonContentValue.put("friend_birthday", tempMultifonProfile.getBIRTHDATE());
                        }
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFriendInfo(multifonContentValue, tempMultifonProfile.getJid(), "multifon.im");
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(tempMultifonProfile.getJid(), "multifon.im");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = 11;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        OneboxController.getInstance().imInfoSuccessUpdateMainDate();
                        multifonProfile = null;
                    }
                }
            }
        }).start();
    }

    private void processICQProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    // ICQ
                    Profile tempIcqProfile = icqProfile;
                    if (tempIcqProfile != null && tempIcqProfile.getJid() != null) {
                        ContentValues multifonContentValue = new ContentValues();
                        if (!StringUtil.isNullOrEmpty(tempIcqProfile.getFriendlyName())) {
                            multifonContentValue.put("data1", tempIcqProfile.getNICKNAME());
                            multifonContentValue.put("friend_simple_sortkey", StringUtil.convertHanziToPinyin(tempIcqProfile.getFriendlyName()));
                        }
                        if (!StringUtil.isNullOrEmpty(tempIcqProfile.getGENDER())) {
                            multifonContentValue.put("friend_gender", tempIcqProfile.getGENDER());
                        }
                        if (!StringUtil.isNullOrEmpty(tempIcqProfile.getBIRTHDATE())) {
                            multifonContentValue.put("friend_birthday", tempIcqProfile.getBIRTHDATE());
                        }
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFriendInfo(multifonContentValue, tempIcqProfile.getJid(), "icq.im");
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(tempIcqProfile.getJid(), "icq.im");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = 13;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        OneboxController.getInstance().imInfoSuccessUpdateMainDate();
                        icqProfile = null;
                    }
                }
            }
        }).start();
    }

    private void processTwitterProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    OnesProfile tempTwitterProfile = twitterProfile;
                    // Only a result code of exactly 200001 is processed. With any other code
                    // nothing is written, the field stays set, and the log line below still runs.
                    if (tempTwitterProfile != null && tempTwitterProfile.getResultCode() == 200001L
                            && tempTwitterProfile.getPerson() != null) {
                        Person twitterPerson = tempTwitterProfile.getPerson();
                        // The update takes the whole person. The row is then read back by that
                        // person's user id under the "twitter" service key.
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateTwitterfriend(tempTwitterProfile.getPerson(), true);
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(twitterPerson.getUserId(), "twitter");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = 4;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        twitterProfile = null;
                    }
                    // Logged whether or not the profile was saved.
                    LogUtil.i("Tag", "twitterProfile");
                }
            }
        }).start();
    }

    private void processFacebookProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    FaceBookProfile tempFaceBookProfile = faceBookProfile;
                    if (tempFaceBookProfile != null && tempFaceBookProfile.getResultCode() == 200001L
                            && tempFaceBookProfile.getPerson() != null) {
                        com.ralrovik.ums.utils.transport.sns.model.Person person = tempFaceBookProfile.getPerson();
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFBFriend(person, true);
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(person.getUserId(), "facebook");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = 3;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        OneboxController.getInstance().imInfoSuccessUpdateMainDate();
                        faceBookProfile = null;
                    }
                    LogUtil.i("Tag", "faceBookProfile");
                }
            }
        }).start();
    }

    private void processVkSnsProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    VkProfile tempVkProfile = snsVkProfile;
                    if (tempVkProfile != null && tempVkProfile.getResultCode() == 200001L
                            && tempVkProfile.getPerson() != null) {
                        VkPerson person = tempVkProfile.getPerson();
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateVkFriend(person, true);
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(person.getUserId(), "vkontakte");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = 5;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        snsVkProfile = null;
                    }
                    LogUtil.i("Tag", "snsVkProfile");
                }
            }
        }).start();
    }

    /**
     * Shows the given entries as a pick list. The list position indexes straight into arrayNum,
     * and the chosen entry goes to sendMessage with false.
     */
    private void createSendDialog(final String[] arrayNum) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.options);
        alert.setItems(arrayNum, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface inter, int position) {

                sendMessage(arrayNum[position], false);
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        alert.create().show();
    }

    /**
     * Single-item menu: position 0 copies strProfile to the clipboard, and cancel does nothing.
     */
    private void createDialog(final String strProfile) {
        String[] options = {getText(R.string.copyweburl).toString()};
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.options);
        alert.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface inter, int position) {
                if (position == 0) {// 复制
                    ClipboardManager cmb = (ClipboardManager) ContactInfoProfileActivity.this.getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(strProfile); // 将标签值设置为复制到剪切板的内容
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        alert.create().show();
    }

    private void createDialog(final int event, int arrayResId, final String emailOrNumber) {

        String[] options = getResources().getStringArray(arrayResId);
        // Only event 22 gets the value filled into the first item and the click actions below. For
        // any other event the list is shown as stored, and picking an item does nothing.
        if (event == 22) {
            if (!StringUtil.isNullOrEmpty(options[0])) {
                // The first item is used as a format string. For example, "Call %s" with
                // "+79001234567" becomes "Call +79001234567". An item without a specifier is left
                // as it was.
                String number = String.format(options[0], emailOrNumber);
                options[0] = number;
            }
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.options);
        alert.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface inter, int position) {
                if (event == 22) {

                    // Item order in the array resource must match this mapping: 0 calls at once, 1
                    // opens the dialer for editing, 2 sends a message and 3 copies. Any further
                    // item does nothing.
                    if (position == 0) {// 直接拨打
                        dialPhoneNumber(emailOrNumber);
                    } else if (1 == position) {// 编辑后拨打
                        editNumberbeforeCall(emailOrNumber);
                    } else if (3 == position) {// 复制
                        ClipboardManager cmb = (ClipboardManager) ContactInfoProfileActivity.this.getSystemService(CLIPBOARD_SERVICE);
                        cmb.setText(emailOrNumber); // 将标签值设置为复制到剪切板的内容
                    } else if (2 == position) {
                        sendMessage(emailOrNumber, false);
                    }
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        alert.create().show();

    }

    private void processOdSnsProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                OdProfile tempSnsOdProfile = snsOdProfile;
                // Same rule as the other SNS routines: only result code 200001 with a person is
                // saved, and otherwise snsOdProfile stays set.
                if (tempSnsOdProfile != null && tempSnsOdProfile.getResultCode() == 200001L
                        && tempSnsOdProfile.getPerson() != null) {
                    OdPerson person = tempSnsOdProfile.getPerson();
                    ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateOdFriend(person, true);
                    ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(person.getUserId(), "odnoklassniki");
                    if (thirdFriend != null) {
                        Message message = new Message();
                        message.what = 6;
                        message.obj = thirdFriend;
                        mHandler.sendMessage(message);
                    }
                    snsOdProfile = null;
                }
                LogUtil.i("Tag", "snsOdProfile");
            }
        }).start();
    }

    private void dialPhoneNumber(String phoneNumber) {
        // A null or empty number is ignored instead of building a bare "tel:" URI.
        if (!StringUtil.isNullOrEmpty(phoneNumber)) {
            try {
                // 用intent启动拨打电话
                Uri uri = Uri.parse("tel:" + phoneNumber);
                // ACTION_CALL places the call directly and needs the call permission. Without it,
                // startActivity throws SecurityException, which is logged, so the tap does
                // nothing.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, uri);
                startActivity(phoneIntent);
            } catch (SecurityException e) {
                LogUtil.e("ContactInfoProfileActivity", e.getMessage(), e);
            }
        }

    }

    private void editNumberbeforeCall(String phoneNumber) {
        if (!StringUtil.isNullOrEmpty(phoneNumber)) {
            try {
                // 用intent打开拨号界面，可先编辑号码
                Uri uri = Uri.parse("tel:" + phoneNumber);
                // ACTION_DIAL only opens the dialer with the number filled in, so the user can
                // edit it before calling.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(phoneIntent);
            } catch (SecurityException e) {
                LogUtil.e("ContactInfoProfileActivity", e.getMessage(), e);
            }
        }
    }


}
