package com.ralrovik.ums.utils.transport.im.xmpp;

import android.content.Intent;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Binding;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Connector;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import java.util.List;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.StreamErrorListener;

/**
 * Keeps stored third-party IM accounts, friends and links in step with the server's connector
 * bindings; each connector is recognised by its JID and handled by its own branch of
 * xmppBindParam.
 */
public class XmppManager implements StreamErrorListener{
	/**
	 * Each flag is copied from the stored account record's auto sign-in setting, but only when a
	 * record already exists; otherwise it keeps its previous value.
	 */
	private boolean mIsGtalkAutoLogin = false;
	private boolean mIsMailruAutoLogin = false;
	private boolean mIsODAutoLogin = false;
	private boolean mIsMultifonAutoLogin = false;
	private boolean mIsIcqAutoLogin = false;
	private boolean mIsFacebookAutoLogin = false;
	/**
	 * When this is null or empty, xmppBindParam processes no connectors and goes straight to the
	 * final contact action call.
	 */
	private List<Connector> mtmpConnectorList = null;

    /**
     * Queries the bind parameters of every connector in the temporary connector list and
     * brings the stored third-party IM accounts, friends and links in line with them.
     */
    public void xmppBindParam(ActionHandlerListener listener){
        // Shared by all branches; it is reassigned each time a connector needs a query.
        SubXMPPConnection conn = null;
        if(mtmpConnectorList != null && mtmpConnectorList.size() > 0){
            for (Connector connector : mtmpConnectorList) {
                // Checked before each connector, so a sign-out stops the work between connectors.
                // Returning here also skips the final changeContactAction call.
                if(!signOutFlag){
                    // Set once the connection has been handed back, so the finally block frees it
                    // only when an exception came first. Each connection taken is then released
                    // once.
                    boolean flag = false;
                    // Connectors with a null or empty JID or bind value are skipped. JIDs that
                    // match no branch below are ignored.
                    if((connector != null) && (!StringUtil.isNullOrEmpty(connector.getJid()) && !StringUtil.isNullOrEmpty(connector.getBind()))){
                        LogUtil.i("XmppManager","xmppBindParam connector.getJid() = " + connector.getJid()
                                + "connector.getBind()= " +connector.getBind() );
                        if(connector.getJid().equals("google.im-connector.com")){
                            LogUtil.i("XmppManager","xmppBindParam get gtalk connector is ok  !! ");
                            // Only the exact string "1" counts as bound. Any other value takes the
                            // else branch, which clears the stored data for this service.
                            if(connector.getBind().equals("1"))
                            {
                                LogUtil.i("XmppManager","xmppBindParam ADD GOOGLE TALK");
                                try {
									conn = getXMPPConnection();
	                                // Registration query of type GET, sent from the user's own
	                                // standard account to the connector JID. The reply is matched
	                                // by its packet ID below.
	                                IQ bingIq = XmppPackaged.getInstance().infoQuery(conn,"<query xmlns=\"rcs:register\"/>", ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), "google.im-connector.com", IQ.Type.GET);
	                                freeXMPPConnection(conn);
	                                flag = true;
	                                // The filter accepts only the reply that carries the request's
	                                // packet ID.
	                                PacketCollector bindCollector = conn.createPacketCollector(new PacketIDFilter(bingIq.getPacketID()));
	                                // Blocks for up to 30000 ms (30 s) for this connector. A null
	                                // result means no reply arrived in time, and it is treated
	                                // like an error reply.
	                                IQ bindResponse = (IQ)bindCollector.nextResult(30000);
	                                // Unregisters the collector so it stops gathering packets,
	                                // whether or not a reply came.
	                                bindCollector.cancel();
	                                // Only non-error replies are parsed. A null reply or an IQ of
	                                // type error leaves the stored account untouched.
	                                if (bindResponse != null && !"error".equals(bindResponse.getType().toString())) {
	                                    String bindResponseXml = bindResponse.getChildElementXML();
	                                    if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
	                                        LogUtil.i("XmppManager","query bind param XML--->" + bindResponseXml);
	                                        // The field is overwritten only here, from a non-error
	                                        // reply that has a child element. It may become null
	                                        // if parsing finds no binding.
	                                        gtalkBind = XmppPacketListener.getInstance().parserBinding(bindResponse);
	                                        if ((gtalkBind != null) && (!StringUtil.isNullOrEmpty(gtalkBind.getUsername()))) {
	                                            ThirdServiceUserAccountDbHelper mUserAccountDbHelper = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext());
	                                            // Stored accounts are looked up by IM type. The type
	                                            // string must match the one passed to the delete and
	                                            // unlink calls.
	                                            UserImAccountInfo userGtalkAccountInfo = mUserAccountDbHelper.getThirdAccountInfoByType("googletalk");
	                                            // First binding for this service: store the bound
	                                            // user name with auto sign-in on.
	                                            if(userGtalkAccountInfo == null) {
	                                            	userGtalkAccountInfo = new UserImAccountInfo();
	                                            	userGtalkAccountInfo.setImAccount(gtalkBind.getUsername());
													userGtalkAccountInfo.setImType("googletalk");
	                                            	userGtalkAccountInfo.setAutoSignIn(true);
	                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userGtalkAccountInfo);
	                                            }else{
	                                                // Read before the record may be replaced below, so
	                                                // the flag keeps the stored choice even though a
	                                                // replacement record is written with auto sign-in
	                                                // on.
	                                                mIsGtalkAutoLogin = userGtalkAccountInfo.isAutoSignIn();
	                                            	// A different bound user name means a different
	                                            	// account. Friends, links and the old record are
	                                            	// removed before the new record is written, so no
	                                            	// friend data remains from the old account.
	                                            	if(!gtalkBind.getUsername().equals(userGtalkAccountInfo.getImAccount())){
			                                            ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("googletalk");
			                                            ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("googletalk");
			                                            mUserAccountDbHelper.delThirdAccountInfoByType("googletalk");
			                                            
			                                            userGtalkAccountInfo = new UserImAccountInfo();
		                                            	userGtalkAccountInfo.setImAccount(gtalkBind.getUsername());
														userGtalkAccountInfo.setImType("googletalk");
		                                            	userGtalkAccountInfo.setAutoSignIn(true);
		                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userGtalkAccountInfo);
	                                            	}
	                                            }
	                                            // Reached for both new and existing records, as long
	                                            // as the bound user name is non-empty.
	                                            SNSManager.getInstence().addLinkedService("googletalk");
	                                        }
	                                    }
	                                } else {
	                                    LogUtil.i("XmppManager"," loginxmppserver query bind param failed, bindResponseXml is null");
	                                }
								} catch (Exception e) {
									LogUtil.e("XmppManager", "xmppBindParam Exception: ", e);
									LogUtil.i("XmppManager","query bind param failed");
								}finally{
									if(!flag)
										freeXMPPConnection(conn);
								}
                            } else {
                                // The linked service is removed only if present. The account,
                                // friends and links are deleted in any case.
                                if(SNSManager.getInstence().getLinkedSNS().contains("googletalk")) {
                                    SNSManager.getInstence().removeLinkedService("googletalk");
                                }
                                ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("googletalk");
                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("googletalk");
                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("googletalk");
                            }
                        }else if(connector.getJid().equals("odnoklassniki.im-connector.com")){
                            LogUtil.i("XmppManager"," xmppBindParam get od connector is ok  !! ");
                            if(connector.getBind().equals("1"))
                            {
                                LogUtil.i("XmppManager"," xmppBindParam ADD TYPE_ODNOKLASSNIKI");
                                flag = false;
								try {
									conn = getXMPPConnection();
	                                IQ bingIq = XmppPackaged.getInstance().infoQuery(conn, "<query xmlns=\"rcs:register\"/>", ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), "odnoklassniki.im-connector.com", IQ.Type.GET);
	                                PacketCollector bindCollector = conn.createPacketCollector(new PacketIDFilter(bingIq.getPacketID()));
	                                IQ bindResponse = (IQ)bindCollector.nextResult(30000);
	                                bindCollector.cancel();
	                                // Released only after the reply has been collected and the
	                                // collector cancelled. Setting flag then keeps the finally
	                                // block from releasing it again.
	                                freeXMPPConnection(conn);
	                                flag = true;
	                                if (bindResponse != null && !"error".equals(bindResponse.getType().toString())) {
	                                    String bindResponseXml = bindResponse.getChildElementXML();
	                                    if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
	                                        LogUtil.i("XmppManager","query bind param XML--->" + bindResponseXml);
	                                        odBind = XmppPacketListener.getInstance().parserBinding(bindResponse);
	                                        if ((odBind != null) && (!StringUtil.isNullOrEmpty(odBind.getUsername()))){
	                                            ThirdServiceUserAccountDbHelper mUserAccountDbHelper = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext());
	                                            UserImAccountInfo userOdAccountInfo = mUserAccountDbHelper.getThirdAccountInfoByType("odnoklassniki.im");
	                                            if(userOdAccountInfo == null) {
	                                            	userOdAccountInfo = new UserImAccountInfo();
	                                            	userOdAccountInfo.setImAccount(odBind.getUsername());
													userOdAccountInfo.setImType("odnoklassniki.im");
	                                            	userOdAccountInfo.setAutoSignIn(true);
	                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userOdAccountInfo);
	                                            }else {
	                                            	mIsODAutoLogin = userOdAccountInfo.isAutoSignIn();
	                                            	// In this branch the replacement record keeps the
	                                            	// previous auto sign-in setting rather than forcing
	                                            	// it on.
	                                            	if(!odBind.getUsername().equals(userOdAccountInfo.getImAccount())){
	                                            		
	                                            		mUserAccountDbHelper.delThirdAccountInfoByType("odnoklassniki.im");
	                                            		
	                                            		userOdAccountInfo = new UserImAccountInfo();
		                                            	userOdAccountInfo.setImAccount(odBind.getUsername());
														userOdAccountInfo.setImType("odnoklassniki.im");
		                                            	userOdAccountInfo.setAutoSignIn(mIsODAutoLogin);
		                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userOdAccountInfo);
	                                            	}

	                                                // Friends and links are cleared whenever a stored
	                                                // record exists, even when the user name is
	                                                // unchanged. The contact link info for the type is
	                                                // updated after that.
	                                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("odnoklassniki.im");
	                                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("odnoklassniki.im");
													ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateContactLinkInfos("odnoklassniki.im");
												}
	                                            SNSManager.getInstence().addLinkedService("odnoklassniki.im");
	                                        }
	                                    }
	                                }else {
	                                    LogUtil.i("XmppManager"," loginxmppserver query bind param failed, bindResponseXml is null");
	                                }
								} catch (Exception e) {
									LogUtil.e("XmppManager", "xmppBindParam Exception: ", e);
									LogUtil.i("XmppManager","query bind param failed");
								}finally{
									if(!flag)
										freeXMPPConnection(conn);
								}
                            }else
                            {
                                // Unless getLinkedSNS() contains "odnoklassniki", the linked
                                // service and account record for "odnoklassniki.im" are removed.
                                // Friends and links for the IM type are cleared in either case.
                                if(!SNSManager.getInstence().getLinkedSNS().contains("odnoklassniki")){
                                    if(SNSManager.getInstence().getLinkedSNS().contains("odnoklassniki.im")) {
                                        SNSManager.getInstence().removeLinkedService("odnoklassniki.im");
                                    }
                                    ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("odnoklassniki.im");
                                }
                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("odnoklassniki.im");
                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("odnoklassniki.im");
                            }
                        }else if(connector.getJid().equals("vkontakte.im-connector.com")){
                            LogUtil.i("XmppManager"," xmppBindParam get vk connector is ok  !! ");
                            if(connector.getBind().equals("1"))
                            {
                                LogUtil.i("XmppManager"," xmppBindParam ADD TYPE_VKONTAKTE");
                                flag = false;
								try {
									conn = getXMPPConnection();
	                                IQ bingIq = XmppPackaged.getInstance().infoQuery(conn, "<query xmlns=\"rcs:register\"/>", ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), "vkontakte.im-connector.com", IQ.Type.GET);
	                                PacketCollector bindCollector = conn.createPacketCollector(new PacketIDFilter(bingIq.getPacketID()));
	                                IQ bindResponse = (IQ)bindCollector.nextResult(30000);
	                                bindCollector.cancel();
	                                freeXMPPConnection(conn);
	                                flag = true;
	                                if (bindResponse != null && !"error".equals(bindResponse.getType().toString())) {
	                                    String bindResponseXml = bindResponse.getChildElementXML();
	                                    if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
	                                        LogUtil.i("XmppManager","query bind param XML--->" + bindResponseXml);
	                                        vkBind = XmppPacketListener.getInstance().parserBinding(bindResponse);
	                                        if ((vkBind != null) && (!StringUtil.isNullOrEmpty(vkBind.getUsername()))){
	                                        	// A successful VK binding does not link the service.
	                                        	// Instead, any existing vkontakte.im link, account,
	                                        	// friends and links are removed.
	                                        	if(SNSManager.getInstence().getLinkedSNS().contains("vkontakte.im")) {
	                                                SNSManager.getInstence().removeLinkedService("vkontakte.im");
													ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("vkontakte.im");
													ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("vkontakte.im");
													ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("vkontakte.im");
	                                            }
	                                        	// The vk_unavailable broadcast is sent only when
	                                        	// getVkHadShowNotification() returns false. The
	                                        	// unavailable-notification flag is set before the
	                                        	// broadcast.
	                                        	boolean hadShowNotification = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getVkHadShowNotification();
		                                		if(!hadShowNotification){
		                               		        SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setVkUnavailableNotification(true);
		                               		        Intent intent = new Intent("com.megfon.ums.vk_unavailable");
		                               		        RalroVikDroid.getContext().sendBroadcast(intent);
												}
	                                            
	                                        }
	                                    }
	                                }else {
	                                    LogUtil.i("XmppManager"," loginxmppserver query bind param failed, bindResponseXml is null");
	                                }
								} catch (Exception e) {
									LogUtil.e("XmppManager", "xmppBindParam Exception: ", e);
									LogUtil.i("XmppManager","query bind param failed");
								}finally{
									if(!flag)
										freeXMPPConnection(conn);
								}
                            }else
                            {
                                if(SNSManager.getInstence().getLinkedSNS().contains("vkontakte.im")) {
                                    SNSManager.getInstence().removeLinkedService("vkontakte.im");
                                }
                                ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("vkontakte.im");
                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("vkontakte.im");
                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("vkontakte.im");
                            }
                        }else if(connector.getJid().equals("mrim.im-connector.com")){
                            LogUtil.i("XmppManager"," xmppBindParam get mail.ru connector is ok  !! ");
                            if(connector.getBind().equals("1"))
                            {
                                LogUtil.i("XmppManager"," xmppBindParam ADD TYPE_MAIL_RU");
                                flag = false;
								try {
									conn = getXMPPConnection();
	                                IQ bingIq = XmppPackaged.getInstance().infoQuery(conn, "<query xmlns=\"rcs:register\"/>", ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), "mrim.im-connector.com", IQ.Type.GET);
	                                PacketCollector bindCollector = conn.createPacketCollector(new PacketIDFilter(bingIq.getPacketID()));
	                                IQ bindResponse = (IQ)bindCollector.nextResult(30000);
	                                bindCollector.cancel();
	                                freeXMPPConnection(conn);
	                                flag = true;
	                                // In this branch a null or error reply passes without a log
	                                // line. Only an empty child element is logged.
	                                if (bindResponse != null && !"error".equals(bindResponse.getType().toString())) {
	                                    String bindResponseXml = bindResponse.getChildElementXML();
	                                    if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
	                                        LogUtil.i("XmppManager","query bind param XML--->" + bindResponseXml);
	                                        mailruBind = XmppPacketListener.getInstance().parserBinding(bindResponse);
	                                        if ((mailruBind != null) && (!StringUtil.isNullOrEmpty(mailruBind.getUsername()))){
	                                            ThirdServiceUserAccountDbHelper mUserAccountDbHelper = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext());
	                                            UserImAccountInfo userMailruAccountInfo = mUserAccountDbHelper.getThirdAccountInfoByType("mail.ru.im");
	                                            if(userMailruAccountInfo == null) {
													userMailruAccountInfo = new UserImAccountInfo();
	                                            	userMailruAccountInfo.setImAccount(mailruBind.getUsername());
													userMailruAccountInfo.setImType("mail.ru.im");
	                                            	userMailruAccountInfo.setAutoSignIn(true);
	                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userMailruAccountInfo);
	                                            }else {
                                                    mIsMailruAutoLogin = userMailruAccountInfo.isAutoSignIn();
	                                            	if(!mailruBind.getUsername().equals(userMailruAccountInfo.getImAccount())){
			                                            ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("mail.ru.im");
			                                            ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("mail.ru.im");
			                                            mUserAccountDbHelper.delThirdAccountInfoByType("mail.ru.im");
														userMailruAccountInfo = new UserImAccountInfo();
														userMailruAccountInfo.setImAccount(mailruBind.getUsername());
														userMailruAccountInfo.setImType("mail.ru.im");
														userMailruAccountInfo.setAutoSignIn(true);
														mUserAccountDbHelper.insertOrUpdateThirdAccount(userMailruAccountInfo);
	                                            	}
	                                            }
	                                            SNSManager.getInstence().addLinkedService("mail.ru.im");
	                                        }
	                                    }else {
	                                        LogUtil.i("XmppManager"," loginxmppserver query bind param failed, bindResponseXml is null");
	                                    }
	                                }
								} catch (Exception e) {
									LogUtil.e("XmppManager", "xmppBindParam Exception: ", e);
									LogUtil.i("XmppManager","query bind param failed");
								}finally{
									if(!flag)
										freeXMPPConnection(conn);
								}
                            }else
                            {
                                if(SNSManager.getInstence().getLinkedSNS().contains("mail.ru.im")) {
                                    SNSManager.getInstence().removeLinkedService("mail.ru.im");
                                }
								ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("mail.ru.im");
                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("mail.ru.im");
                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("mail.ru.im");
                            }
                        }else if(connector.getJid().equals("multifon.im-connector.com")){
                            // For multifon, a bind value other than "1" leaves all stored multifon
                            // data unchanged.
                            if(connector.getBind().equals("1"))
                            {
                                LogUtil.i("XmppManager"," xmppBindParam get multifon connector is ok  !! ");
                                if(connector.getBind().equals("1"))
                                {
                                    LogUtil.i("XmppManager"," xmppBindParam ADD TYPE_MULTIFON");
                                    flag = false;
									try {
										conn = getXMPPConnection();
	                                    IQ bingIq = XmppPackaged.getInstance().infoQuery(conn, "<query xmlns=\"rcs:register\"/>", ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), "multifon.im-connector.com", IQ.Type.GET);
	                                    PacketCollector bindCollector = conn.createPacketCollector(new PacketIDFilter(bingIq.getPacketID()));
	                                    IQ bindResponse = (IQ)bindCollector.nextResult(30000);
	                                    bindCollector.cancel();
	                                    freeXMPPConnection(conn);
	                                    flag = true;
	                                    if (bindResponse != null && !"error".equals(bindResponse.getType().toString())) {
	                                        String bindResponseXml = bindResponse.getChildElementXML();
	                                        if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
	                                            LogUtil.i("XmppManager","query bind param XML--->" + bindResponseXml);
	                                            multifonBind = XmppPacketListener.getInstance().parserBinding(bindResponse);
	                                            if ((multifonBind != null) && (!StringUtil.isNullOrEmpty(multifonBind.getUsername()))){
	                                                ThirdServiceUserAccountDbHelper mUserAccountDbHelper = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext());
	                                                UserImAccountInfo userMultifonAccountInfo = mUserAccountDbHelper.getThirdAccountInfoByType("multifon.im");
	                                                if(userMultifonAccountInfo == null) {
														userMultifonAccountInfo = new UserImAccountInfo();
	                                                	userMultifonAccountInfo.setImAccount(multifonBind.getUsername());
														userMultifonAccountInfo.setImType("multifon.im");
	                                                	userMultifonAccountInfo.setAutoSignIn(true);
	                                                	mUserAccountDbHelper.insertOrUpdateThirdAccount(userMultifonAccountInfo);
	                                                }else {
                                                        mIsMultifonAutoLogin = userMultifonAccountInfo.isAutoSignIn();
	                                                	if(!multifonBind.getUsername().equals(userMultifonAccountInfo.getImAccount())){
			                                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("multifon.im");
			                                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("multifon.im");
			                                                mUserAccountDbHelper.delThirdAccountInfoByType("multifon.im");
															userMultifonAccountInfo = new UserImAccountInfo();
															userMultifonAccountInfo.setImAccount(multifonBind.getUsername());
															userMultifonAccountInfo.setImType("multifon.im");
															userMultifonAccountInfo.setAutoSignIn(true);
															mUserAccountDbHelper.insertOrUpdateThirdAccount(userMultifonAccountInfo);
	                                                	}
	                                                }
	                                                SNSManager.getInstence().addLinkedService("multifon.im");
	                                            }
	                                        }
	                                    }else {
	                                        LogUtil.i("XmppManager"," loginxmppserver query bind param failed, bindResponseXml is null");
	                                    }
									} catch (Exception e) {
										LogUtil.e("XmppManager", "xmppBindParam Exception: ", e);
										LogUtil.i("XmppManager","query bind param failed");
									}finally{
										if(!flag)
											freeXMPPConnection(conn);
									}
                                }else
                                {
                                    if(SNSManager.getInstence().getLinkedSNS().contains("multifon.im")) {
                                        SNSManager.getInstence().removeLinkedService("multifon.im");
                                    }
					                ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("multifon.im");
                                    ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("multifon.im");
                                    ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("multifon.im");
                                }
                            }
                        }else if(connector.getJid().equals("icq.im-connector.com")){
                            LogUtil.i("XmppManager"," xmppBindParam get icq connector is ok  !! ");
                            if(connector.getBind().equals("1"))
                            {
                                LogUtil.i("XmppManager"," xmppBindParam ADD TYPE_ICQ_IM");
                                flag = false;
								try {
									conn = getXMPPConnection();
	                                IQ bingIq = XmppPackaged.getInstance().infoQuery(conn, "<query xmlns=\"rcs:register\"/>", ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), "icq.im-connector.com", IQ.Type.GET);
	                                PacketCollector bindCollector = conn.createPacketCollector(new PacketIDFilter(bingIq.getPacketID()));
	                                IQ bindResponse = (IQ)bindCollector.nextResult(30000);
	                                bindCollector.cancel();
	                                freeXMPPConnection(conn);
	                                flag = true;
	                                if (bindResponse != null && !"error".equals(bindResponse.getType().toString())) {
	                                    String bindResponseXml = bindResponse.getChildElementXML();
	                                    if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
	                                        LogUtil.i("XmppManager","query bind param XML--->" + bindResponseXml);
	                                        icqBind = XmppPacketListener.getInstance().parserBinding(bindResponse);
	                                        if ((icqBind != null) && (!StringUtil.isNullOrEmpty(icqBind.getUsername()))){
	                                            ThirdServiceUserAccountDbHelper mUserAccountDbHelper = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext());
	                                            UserImAccountInfo userIcqAccountInfo = mUserAccountDbHelper.getThirdAccountInfoByType("icq.im");
	                                            if(userIcqAccountInfo == null) {
													userIcqAccountInfo = new UserImAccountInfo();
	                                            	userIcqAccountInfo.setImAccount(icqBind.getUsername());
													userIcqAccountInfo.setImType("icq.im");
	                                            	userIcqAccountInfo.setAutoSignIn(true);
	                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userIcqAccountInfo);
	                                            }else {
                                                    mIsIcqAutoLogin = userIcqAccountInfo.isAutoSignIn();
	                                            	if(!icqBind.getUsername().equals(userIcqAccountInfo.getImAccount())){
			                                            ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("icq.im");
			                                            ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("icq.im");
			                                            mUserAccountDbHelper.delThirdAccountInfoByType("icq.im");
			                                            
			                                            userIcqAccountInfo = new UserImAccountInfo();
		                                            	userIcqAccountInfo.setImAccount(icqBind.getUsername());
														userIcqAccountInfo.setImType("icq.im");
		                                            	userIcqAccountInfo.setAutoSignIn(true);
		                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userIcqAccountInfo);
	                                            	}
	                                            }
	                                            SNSManager.getInstence().addLinkedService("icq.im");
	                                        }
	                                    }else {
	                                        LogUtil.i("XmppManager"," loginxmppserver query bind param failed, bindResponseXml is null");
	                                    }
	                                }
								} catch (Exception e) {
									LogUtil.e("XmppManager", "xmppBindParam Exception: ", e);
									LogUtil.i("XmppManager","query bind param failed");
								}finally{
									if(!flag)
										freeXMPPConnection(conn);
								}
                            }else
                            {
                                if(SNSManager.getInstence().getLinkedSNS().contains("icq.im")) {
                                    SNSManager.getInstence().removeLinkedService("icq.im");
                                }
								ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("icq.im");
                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("icq.im");
                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("icq.im");
                            }
                        }else if(connector.getJid().equals("facebook.im-connector.com")){
                            LogUtil.i("XmppManager"," xmppBindParam get facebook connector is ok  !! ");
                            // Facebook does not use the connector's bind value. Linking follows
                            // checkIsBingSNS("facebook"), and it also needs a non-empty Facebook
                            // user ID from AASManager, or nothing is stored.
                            if(SNSManager.getInstence().checkIsBingSNS("facebook")) {
                                if(!StringUtil.isNullOrEmpty(AASManager.getInstence().getFacebookUserId())){
                                    ThirdServiceUserAccountDbHelper mUserAccountDbHelper = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext());
                                    UserImAccountInfo userFacebookImAccountInfo = mUserAccountDbHelper.getThirdAccountInfoByType("facebook.im");
                                    if(userFacebookImAccountInfo == null) {
										userFacebookImAccountInfo = new UserImAccountInfo();
                                        userFacebookImAccountInfo.setImAccount(AASManager.getInstence().getFacebookUserId());
										userFacebookImAccountInfo.setImType("facebook.im");
                                        userFacebookImAccountInfo.setAutoSignIn(true);
                                        mUserAccountDbHelper.insertOrUpdateThirdAccount(userFacebookImAccountInfo);
                                    }else{
                                        mIsFacebookAutoLogin = userFacebookImAccountInfo.isAutoSignIn();
                                        // An empty stored account is left as it is. A different
                                        // non-empty one is overwritten in place with the current
                                        // user ID. The stored password is cleared and auto sign-in
                                        // is kept.
                                        if(!StringUtil.isNullOrEmpty(userFacebookImAccountInfo.getImAccount()) && !AASManager.getInstence().getFacebookUserId().equals(userFacebookImAccountInfo.getImAccount())){
                                            userFacebookImAccountInfo.setImAccount(AASManager.getInstence().getFacebookUserId());
                                            userFacebookImAccountInfo.setImPassword("");
                                            mUserAccountDbHelper.insertOrUpdateThirdAccount(userFacebookImAccountInfo);
                                        }
                                    }
                                    SNSManager.getInstence().addLinkedService("facebook.im");
                                }
                            }else{
                                if(SNSManager.getInstence().getLinkedSNS().contains("facebook.im")) {
                                    SNSManager.getInstence().removeLinkedService("facebook.im");
                                }
                                // Unbinding Facebook removes only the account record; friends and
                                // links are not touched here.
                                ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("facebook.im");
                            }
                            LogUtil.i("XmppManager"," xmppBindParam ADD TYPE_FACEBOOK");
                        }
                    }
                }else{
                    return;
                }
            }
        }
        // Runs once after the loop, even when the connector list is null or empty. It does not run
        // when a sign-out ends the loop early.
        NotifyActionManager.getInstence().changeContactAction(5);
    }
    
    /**
     * Latest parsed binding for each service. A failed or timed-out query leaves the previous
     * value in place.
     */
    private Binding gtalkBind = null;
    private Binding odBind = null;
    private Binding vkBind = null;
    private Binding mailruBind = null;
    private Binding multifonBind = null;
    private Binding icqBind = null;
	/**
	 * When true, xmppBindParam stops before the next connector and returns.
	 */
	private boolean signOutFlag = false;
    
}
