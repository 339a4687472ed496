package com.ralrovik.ums.utils.transport.im.xmpp;
import android.app.Service;
import android.content.Intent;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.logic.LoginFlowManager;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.AddFriendResp;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.AvatarVersion;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.IconInfo;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ImFriend;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * This service starts the login flow after a waiting login and applies XMPP friend and avatar
 * packets to the local friend and contact data.
 */
public class IMService extends Service implements ActionHandlerListener {

	private boolean isFromLoginWaitting = true;

	/**
	 * The keys are connector domains. CONNECTOR_MAP gives the friend type, and CONNECTOR_MAIL_MAP
	 * gives the suffix that is cut from the sender to get the name.
	 */
	private static final Map<String, String> CONNECTOR_MAP = new HashMap<String, String>();
	private static final Map<String, String> CONNECTOR_MAIL_MAP = new HashMap<String, String>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		 LogUtil.i("IMService", " onStartCommand >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
		 XmppManager.getInstance().FileLog("IMService onStartCommand>>>>");
		 AASManager.getInstence().setIMServiceStarted(true);
		 // The waiting-login flag is read and then cleared at once, so the login flow starts for
		 // only one start command. A sticky restart sees false and skips it.
		 isFromLoginWaitting = SettingIpUtils.getInstance(RalroVikDroid.getContext()).isLoginFromWaitting();
         if (isFromLoginWaitting) {
             LogUtil.i("IMService","onStartCommand aas login from loginwaitting >>>>>>>>>>>>>>>>>>>>>");
             XmppManager.getInstance().FileLog("IMService onStartCommand aas login from loginwaitting"+" :> account: ");
             SettingIpUtils.getInstance(RalroVikDroid.getContext()).setLoginFromWaitting(false);
             PisaController.getInstance().setBStopCompare(false);
             XmppManager.getInstance().FileLog("IMService login actionsuccess,after login xmpp,begin login flow >");
             // The flag is already cleared here. If AAS login has not succeeded, this start never
             // runs the login flow, and a later start will not retry it either.
             if (AASManager.getInstence().isLoginSucceed()) {
                 LoginFlowManager.getInstance(RalroVikDroid.getContext()).initLoginFlow(this);
             }
         }
		super.onStartCommand(intent, flags, startId);
		// Returning 1 (Service.START_STICKY) asks the system to recreate the service after it is
		// killed. The result of the super call is discarded.
		return 1;
	}
	private void pushAvatarVersion(AvatarVersion mAvatarver,String jid,String type,String jidConnector,XmppManager xmppManager) 
	{
		String versionDb = ThirdServiceFriendDbHelper.getInstance(null).queryImPhotoVersionByFriendIdAndType(jid, type);
		// A missing stored version is treated as empty, so the equals checks below never see null.
		if(versionDb == null){
			versionDb = "";
		}
		LogUtil.i("photoversion",versionDb);
			// For connectors other than facebook and odnoklassniki, a fetch happens when the
			// pushed and stored versions differ, or when both are absent. Equal versions only
			// refresh contacts. A null pushed version with a stored version does nothing.
			if(!"facebook".equals(type) && !"odnoklassniki".equals(type)) {
                if (mAvatarver.getVersion() == null && StringUtil.isNullOrEmpty(versionDb)) {
                    LogUtil.i("PUSH_AVATAR_VERSION", "the push avatar is old ,need to get the new one !!");
                    xmppManager.getAvatar(null, mAvatarver.getJid(), jidConnector, versionDb);
                } else if (mAvatarver.getVersion() != null && !mAvatarver.getVersion().equals(versionDb)) {
                    LogUtil.i("PUSH_AVATAR_VERSION", "the push avatar is old ,need to get the new one !!");
                    xmppManager.getAvatar(null, mAvatarver.getJid(), jidConnector, versionDb);
                } else if (mAvatarver.getVersion() != null && mAvatarver.getVersion().equals(versionDb)) {
                    LogUtil.i("PUSH_AVATAR_VERSION", "use the old avatar !!");
                    NotifyActionManager.getInstence().changeContactAction(3, false, true);
                }
			}
            else {
				// For facebook and odnoklassniki the pushed version is stored before the
				// comparison, but the comparison uses the earlier stored value. A first-seen
				// version (stored empty) is only recorded and not fetched.
				ThirdServiceFriendDbHelper.getInstance(null).updateThirdFriendHeadVersion(jid, type, mAvatarver.getVersion());
				if ((!StringUtil.isNullOrEmpty(versionDb)) && (!StringUtil.isNullOrEmpty(mAvatarver.getVersion())) && (!versionDb.equals(mAvatarver.getVersion())) )
				{
					xmppManager.getAvatar(null, mAvatarver.getJid(), jidConnector, versionDb);
				}
        }
	}

    private void getAvatar(String friendId,String type,String avatarVersion,String avatarImd) 
	{
		// The version is saved before the file is written. The cached image is evicted so the
		// loader reads the new file instead of the old bitmap.
		ThirdServiceFriendDbHelper.getInstance(null).updateThirdFriendHeadVersion(friendId, type, avatarVersion);
		HttpUtil.savePhotoDataToFile(avatarImd, ImageUtil.convertThirdFriendIdToFileName(type, friendId), type);
		HeadImageInfo info = new HeadImageInfo(friendId, type);
	    ImageLoader.getInstance().removeImage(info.getKey());
		String contactId = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).queryContactIDByThirdFriendId(friendId);
		if (!StringUtil.isNullOrEmpty(contactId)) {
   		 	String mAvatarHandler = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getAvatarHandler(contactId);
			// The contact link is updated only when the contact's avatar handler is "0" or empty.
			// Any other handler is left as it is.
			if ("0".equals(mAvatarHandler) || StringUtil.isNullOrEmpty(mAvatarHandler)) {
				ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateContactLinkInfo(contactId);
			}
	    }     
		NotifyActionManager.getInstence().changeContactAction(3, false, true);
	}

	/**
	 * A null packet or an unlisted type code is ignored.
	 */
	private void processMessage(int type,Packet message,XmppManager xmppManager) 
	{
		if (message != null) {
			if (type == 12) {
				processMessageForPushAvatar(message,xmppManager);
			} else if (type == 9) {
				processMessageForGetAvatar(message,xmppManager);
			} else if (type == 8) {
				processMessageForAddFriend(message);
			} else if (type == 16) {
				processMessageForDelFriend(message);
			} else if (type == 2) {
				processMessageForFriendList(message);
			} else if (type == 1) {
				processMessageForPresence(message,xmppManager);
			} else if (type == 7) {
				processMessageForMultiend(message);
			} else if (type == 15) {
				processMessageForRelation(message);
			} else if (type == 18) {
				processMessageForServerKickOff(message,xmppManager);
			} else if (type == 19) {
				processMessageEvent(message);
			}
		}
	}
	private void processMessageForServerKickOff(Packet message,XmppManager xmppManager) {
		LogUtil.i("IMService" , "Receiver a server kick off message" );

		// The kick-off is handled only for IQ packets that have a sender.
		if( message instanceof IQ ) {
			String mJid = message.getFrom();
			if( mJid != null ) {
				xmppManager.processServerKickThird(mJid);
			}
		}
	}
	
	private void processMessageForPushAvatar(Packet message,XmppManager xmppManager) {
		LogUtil.i("PUSH_AVATAR_VERSION","Receiver PUSH_AVATAR_VERSION ok");
		if( message instanceof IQ ) {
			IQ iq = (IQ)message;
			List<AvatarVersion> mAvatarverList = XmppPacketListener.getInstance().parserAvatarVersion(iq);
			if(mAvatarverList != null){
				for (AvatarVersion mAvatarver: mAvatarverList) {
					if(mAvatarver != null && (!StringUtil.isNullOrEmpty(mAvatarver.getJid())) && 
							(!StringUtil.isNullOrEmpty(mAvatarver.getVersion()))){
						LogUtil.i("PUSH_AVATAR_VERSION"," jid = "+mAvatarver.getJid() + " version = " + mAvatarver.getVersion());
						String JidDomain = mAvatarver.getJid().substring(mAvatarver.getJid().indexOf("@")+1);
						LogUtil.i("PUSH_AVATAR_VERSION","  JidDomain = "+JidDomain);
						
						if (JidDomain.equals("facebook.im-connector.com")) {	
							String fbJid = SnsStatusUtils.convertFBJidToUserId(mAvatarver.getJid());
							pushAvatarVersion(mAvatarver,fbJid,"facebook" ,JidDomain,xmppManager);
						
						}else if (JidDomain.equals("odnoklassniki.im-connector.com")) {
							pushAvatarVersion(mAvatarver,mAvatarver.getJid(),"odnoklassniki",JidDomain,xmppManager);	
							
						}
						else {
							// Domains missing from CONNECTOR_MAP are skipped without any action.
							String UserName = CONNECTOR_MAP.get(JidDomain);
							if (UserName != null) {
								pushAvatarVersion(mAvatarver,mAvatarver.getJid(),UserName,JidDomain,xmppManager);
							}
						}
					}else if(StringUtil.isNullOrEmpty(mAvatarver.getVersion())){
						LogUtil.i("PUSH_AVATAR_VERSION"," jid = "+mAvatarver.getJid() + " version = " + mAvatarver.getVersion());
						String JidDomain2 = mAvatarver.getJid().substring(mAvatarver.getJid().indexOf("@")+1);
						LogUtil.i("PUSH_AVATAR_VERSION","  JidDomain = "+JidDomain2);
						
						String fbJid = mAvatarver.getJid();
						if (JidDomain2.equals("facebook.im-connector.com")) {
							fbJid = SnsStatusUtils.convertFBJidToUserId(mAvatarver.getJid());
						}
						String UserName = null;
						
						// This runs only when '@' comes after the first character. A jid that
						// starts with '@' or has no '@' is left untouched.
						if(mAvatarver.getJid().indexOf("@")>0){
							String ServiceName = mAvatarver.getJid().substring(mAvatarver.getJid().indexOf("@") + 1);
							LogUtil.i("PUSH_AVATAR_VERSION"," jid = "+mAvatarver.getJid() + " version = " + mAvatarver.getVersion() + " domain = " + ServiceName);
                            // The friend type comes from switchIMType here, not from CONNECTOR_MAP
                            // as in the non-empty branch.
                            UserName = SnsStatusUtils.switchIMType(ServiceName);
							// clear the photo to null
							ThirdServiceFriendDbHelper.getInstance(null).updateThirdFriendHeadVersion(fbJid, UserName, "");
							// del the old file 
							String fileName = ImageUtil.convertThirdFriendIdToFileName(UserName, fbJid);
							LogUtil.i("PUSH_AVATAR_VERSION"," fileName = "+fileName );
							SnsHeadPhotoManager.getInstance().delFile(UserName,fileName);
							// to reload
							HeadImageInfo info = new HeadImageInfo(fbJid, UserName);
						    ImageLoader.getInstance().removeImage(info.getKey());
						    NotifyActionManager.getInstence().changeContactAction(3, false, true);
						}
					}	
				}
			}
		}	
	}
	
	private void processMessageForGetAvatar(Packet message,XmppManager xmppManager) {
		LogUtil.i("IMService", "GETAVATAR_ACTION data");
		if( message instanceof IQ ) {
			IQ iq = (IQ)message;
			IconInfo IconInformation = XmppPacketListener.getInstance().parserIconInfo(iq);
			// Icon data of 4 characters or fewer is treated as no image and ignored.
			if (IconInformation != null
					&& IconInformation.getJid() != null
					 && IconInformation.getIcondata() != null
					  && IconInformation.getIcondata().length() > 4)
			{
				// The data arrives as Base64 and is stored as Base64. It is decoded and passed
				// through compressBytes with 10*1024 = 10240, then re-encoded.
				byte[] mPhoto = Base64Util.decode(IconInformation.getIcondata());
				mPhoto = Base64Util.compressBytes(mPhoto, 10*1024);
				String mPhotodata = Base64Util.encode(mPhoto);
				
				String JidDomain = IconInformation.getJid().substring(IconInformation.getJid().indexOf("@")+1);
				LogUtil.i("PUSH_AVATAR_VERSION","  JidDomain = "+JidDomain);
				
				if (JidDomain.equals("facebook.im-connector.com")) {
					String fbJid = SnsStatusUtils.convertFBJidToUserId(IconInformation.getJid());
                    getAvatar(fbJid,"facebook",IconInformation.getVersion(),mPhotodata);								
				}else if (JidDomain.equals("odnoklassniki.im-connector.com")) {
                    getAvatar(IconInformation.getJid(),"odnoklassniki",IconInformation.getVersion(),mPhotodata);								
				}
				else {
					String UserName = CONNECTOR_MAP.get(JidDomain);
					if (UserName != null) {
                        getAvatar(IconInformation.getJid(),UserName,IconInformation.getVersion(),mPhotodata);
					}
				}	
			}
		}	
	}
	

	private void processMessageForAddFriend(Packet message) {
		LogUtil.i("IMService" , "  receiver a addfriend response !!");
		IQ iq = (IQ)message;
		AddFriendResp addfriend = XmppPacketListener.getInstance().parserAddFriendResp(iq);
		if ( addfriend != null && addfriend.getFrom() != null && addfriend.getType().equals("result"))
		{
			if (addfriend.getOperationKind() != null && addfriend.getOperationKind().equals("subscribed"))
			{
				ImFriend friend = new ImFriend();
				friend.setJid(addfriend.getFrom());
				if (friend.getJid() != null)
				{
					String JidDomain = friend.getJid().substring(friend.getJid().indexOf("@")+1);
					LogUtil.i("PUSH_AVATAR_VERSION","  JidDomain = "+JidDomain);
					
					// Facebook and odnoklassniki subscriptions are only logged and not stored.
					if (JidDomain.equals("facebook.im-connector.com"))
					{
						LogUtil.i("IMService" , "  FACEBOOK_IM_CONNECTOR");
					}
					else if(JidDomain.equals("odnoklassniki.im-connector.com"))
					{
						LogUtil.i("IMService" , "  OD_IM_CONNECTOR");
					}
					else if(JidDomain.equals("vkontakte.im-connector.com"))
					{
						// Vkontakte is stored under "vkontakte.im" directly, without a
						// CONNECTOR_MAP lookup.
						ThirdServiceFriendDbHelper.getInstance(this).insertOrUpdateIMFriend(friend, "vkontakte.im");
					}
					else
					{
						String UserName = CONNECTOR_MAP.get(JidDomain);
						if (UserName != null)
						{
							// The display name is the part of the sender before the first
							// occurrence of the mail suffix mapped to this domain.
							int len = addfriend.getFrom().indexOf(CONNECTOR_MAIL_MAP.get(JidDomain));
							String fbName = addfriend.getFrom().substring(0,len);
							// "\40" is the escaped '@' inside the JID node
							fbName = fbName.replace("\\40", "@");
							friend.setName(fbName);
							LogUtil.i("IMService" , " addfriend jid = "+friend.getJid() + " addfriend name = " + friend.getName());
							ThirdServiceFriendDbHelper.getInstance(this).insertOrUpdateIMFriend(friend, UserName);
						}
					}
				}
			}
			else if (addfriend.getOperationKind() != null && addfriend.getOperationKind().equals("unsubscribed"))
			{
				ImFriend friend = new ImFriend();
				friend.setJid(addfriend.getFrom());
				LogUtil.i("IMService" , " addfriend jid = "+friend.getJid() + " addfriend name = " + friend.getName());
				if (friend.getJid() != null)
				{
					String JidDomain = friend.getJid().substring(friend.getJid().indexOf("@")+1);
					LogUtil.i("PUSH_AVATAR_VERSION","  JidDomain = "+JidDomain);
					
					// Only facebook is excluded from deletion. Odnoklassniki and other domains are
					// deleted when they are present in CONNECTOR_MAP.
					if (!JidDomain.equals("facebook.im-connector.com"))
					{
						String UserName = CONNECTOR_MAP.get(JidDomain);
						if (UserName != null)
						{
							ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByIdAndType(
									friend.getJid(), UserName);
						}
					}
				}
			}
 		}
	}
	
	private void processMessageForDelFriend(Packet message) {
		LogUtil.i("IMService" , "  receiver a delfriend response !!");
		IQ iq = (IQ)message;
		AddFriendResp addfriend = XmppPacketListener.getInstance().parserAddFriendResp(iq);
		if ( addfriend != null && addfriend.getFrom() != null && addfriend.getType().equals("result"))
		{
			if (addfriend.getOperationKind() != null && addfriend.getOperationKind().equals("unsubscribed"))
			{
				ImFriend friend = new ImFriend();
				friend.setJid(addfriend.getFrom());
				if (friend.getJid() != null)
				{
					String JidDomain = friend.getJid().substring(friend.getJid().indexOf("@")+1);
					LogUtil.i("PUSH_AVATAR_VERSION","  JidDomain = "+JidDomain);
					
					// This matches the "unsubscribed" handling in the add-friend response:
					// facebook is skipped, and mapped domains are deleted.
					if (!JidDomain.equals("facebook.im-connector.com"))
					{
						String UserName = CONNECTOR_MAP.get(JidDomain);
						if (UserName != null)
						{
							ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByIdAndType(
									friend.getJid(), UserName);
						}
					}
				}
			}
 		}
	}
	
	private void processMessageForFriendList(Packet message) {
		IQ iq = (IQ) message;
		List<ImFriend> friendList = XmppPacketListener.getInstance().parserImFriend(iq);
		if (friendList != null) {
			for (ImFriend friend : friendList) {
				if (friend != null && friend.getJid() != null) {
					// A "both" subscription inserts or updates the friend, and "none" deletes it.
					// Other values change nothing in these two branches.
					if (!StringUtil.isNullOrEmpty(friend.getSubscription()) && friend.getSubscription().equals("both")) {
                        String JidDomain = friend.getJid().substring(friend.getJid().indexOf("@")+1);
                        LogUtil.i("FRIENDLIST "," " +
								" JidDomain = "+JidDomain);
                        if (!JidDomain.equals("facebook.im-connector.com") && !JidDomain.equals("odnoklassniki.im-connector.com"))
						{
							String UserName = CONNECTOR_MAP.get(JidDomain);
							// Multifon is excluded here, so the block below is its only path.
							if (UserName != null && (!UserName.equals("multifon.im"))) {
								ThirdServiceFriendDbHelper.getInstance(null).insertOrUpdateIMFriend(friend, UserName);
							}
                        }
                    }
					// when a user delete another side
					else if (!StringUtil.isNullOrEmpty(friend.getSubscription())
                            && ("none").equals(friend.getSubscription())){
							LogUtil.i("TAG", "delete friend");
							 String JidDomain = friend.getJid().substring(friend.getJid().indexOf("@")+1);
							 LogUtil.i("FRIENDLIST",  "  JidDomain = "+JidDomain);
							 if (!JidDomain.equals("facebook.im-connector.com") && !JidDomain.equals("odnoklassniki.im-connector.com")) {
								 String UserName = CONNECTOR_MAP.get(JidDomain);
								 if (UserName != null && (!UserName.equals("multifon.im"))) {
									 ThirdServiceFriendDbHelper.getInstance(this).deleteFriendByIdAndType(friend.getJid(),UserName);
								 }
							 }
					}
					// Any non-empty subscription on the multifon domain inserts or updates,
					// including "none". Because of this, multifon friends are never deleted by
					// this method.
					if(!StringUtil.isNullOrEmpty(friend.getSubscription()))
					{
						 String JidDomain = friend.getJid().substring(friend.getJid().indexOf("@")+1);
						 LogUtil.i("FRIENDLIST ", "  multifon ----------JidDomain = "+JidDomain);
						 if(JidDomain.equals("multifon.im-connector.com"))
						 {
							ThirdServiceFriendDbHelper.getInstance(this).insertOrUpdateIMFriend(friend, "multifon.im");
						 }
					}
				}
			}
		}
	}
	
}
