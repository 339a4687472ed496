/*
 * Synchronises friend lists from the services named in bindSns (facebook, twitter, odnoklassniki,
 * vkontakte) into the local friend tables, then may fetch feeds, and then downloads missing friend
 * photos. startGetFriend requests the first service, and the controllers call back actionSuccess
 * or actionFailure with this object as listener. The handlers then request the next page or
 * advance snsStep to the next service. After the last service the UI is refreshed and getFeedsList
 * runs; its callback leads to uploadImgtoPath, which downloads photos one by one and then clears
 * the SNSManager service-start flag. Each success runs on a new ActionSucessThread while failures
 * run on the caller's thread, and both use the same counters, lists and first-page flags.
 */
package com.ralrovik.ums.utils.transport.sns.service;

import android.content.Intent;
import android.os.Bundle;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.model.FriendList;
import com.ralrovik.ums.utils.transport.sns.model.UserBean;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdFriendList;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkFriendList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SnsFriendManager implements ActionHandlerListener {
	private static final String TAG = "SnsFriendManagerService";
	/**
	 * Index into users of the photo download in progress; it is advanced by both the success and
	 * the failure UPLOAD_IMG handlers.
	 */
	private int imgStep;
	/**
	 * Index into bindSns of the service whose friends are being fetched.
	 */
	private int snsStep;
	/**
	 * Holds only the current page: a new list is created before each request, so each insert sees
	 * only that page's friends.
	 */
	private FriendList facebookFriendList = null;
	private List<String> bindSns = null;
	private OdFriendList odFriendList = null;
	private VkFriendList friendList = null;
	/**
	 * Each flag stays true until the first successful page of its service marks existing rows with
	 * setNotFriendByType. It is not reset in this class, so that marking runs once per manager
	 * instance. The failure handlers use these flags to decide whether UpdateMyFriend must run.
	 */
	private boolean fbIsfirstPage = true;
	private boolean twIsfirstPage = true;
	private boolean odIsFirestPage = true;
	private boolean vkIsfirestPage = true;
	private String imgInfo = null;
	private List<String> imgUrls = null;
	/**
	 * Rows from getNoPhotosURlandId, set by uploadImgtoPath and read by both UPLOAD_IMG handlers
	 * through imgStep.
	 */
	private List<UserBean> users = null;
	/**
	 * Reused for both the followed pages and the plain twitter friend list.
	 */
	private com.ralrovik.ums.utils.transport.sns.model.response.twitter.FriendList twitterFollowedList = null;

	public SnsFriendManager() {
		super();
	}


	/**
	 * Entry point of a sync run. Only the first service is requested here; every later step is
	 * started from a callback.
	 */
	public void startGetFriend(Intent intent) {
		long start = System.currentTimeMillis();
		LogUtil.e("thread id test","SnsFriendManagerService's id = "+Thread.currentThread().getId());
		// Set before any check. The null-intent and empty-list paths below clear it at once,
		// because no request is started there.
		SNSManager.getInstence().setSnsServiceStart(true);
		LogUtil.i("service","start get friend service");
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			ArrayList mlist = null;
			ArrayList<String> typeList = null;
			if (null != bundle) {
				mlist = bundle.getParcelableArrayList("type_list");
				// The extra must be a one-element list whose element is itself the list of service
				// names. Any other size leaves typeList null, and then every service from
				// SNSManager is used. Example: one element ["vkontakte"] fetches only vkontakte.
				if (null != mlist && mlist.size() == 1) {
					typeList = (ArrayList<String>) mlist.get(0);
				}
			}
			// Rebuilt on each call, so the order from an earlier run is replaced.
			bindSns = new ArrayList<String>();
			if (typeList!=null&&typeList.size()>=1) {
				bindSns.addAll(typeList);
			} else {
				bindSns.addAll(SNSManager.getInstence().getSNSService());
			}
			int size = bindSns.size();
			if (size > 0) {
				snsStep = 0;
				String snsName = bindSns.get(0);
				LogUtil.e("thread id test","snsName = "+snsName);
				getFriendList(snsName);
			} else {
				SNSManager.getInstence().setSnsServiceStart(false);
			}
		} else {
			SNSManager.getInstence().setSnsServiceStart(false);
		}

		LogUtil.e("thread id test","SnsFriendManagerService' onStartCommand time = "+(System.currentTimeMillis()-start));

	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
		// While the sign-out flag is set, failures are ignored and the chain of requests stops
		// here.
		if (!XmppManager.getInstance().isSignOutFlag()) {
			switch (action) {
			case GET_ALL_SNS_FEEDS:
				// A failed feed fetch still goes on to the photo step.
				uploadImgtoPath();
				break;
			case UPLOAD_IMG:
				LogUtil.i("tag","get Img fail...");
				// A failed download is skipped without a database update, and the next user is
				// requested, so one bad URL does not stop the queue.
				imgStep++;
				if (imgStep < users.size()) {
					String type = users.get(imgStep).getType();
					String userid = users.get(imgStep).getUserid();
					if ("odnoklassniki".equals(type)) {
						userid = ImageUtil.convertThirdFriendIdToFileName(type, userid);
					}
					SNSManager.getInstence().uploadImgByURLtoPath(this, userid, users.get(imgStep).getThumbnailUrl(), imgInfo, type);
				} else{
					refreshUI();
					SNSManager.getInstence().setSnsServiceStart(false);
				}


				break;
			case GETFRIENDLIST:
				// The database work runs on its own thread, and the next service is requested
				// without waiting for it.
				UpdateMyFriend updateTwitter = new UpdateMyFriend("twitter");
				updateTwitter.start();
				getNextTypeFriend();
				break;
			case GETFOLLOWED:
				// On a first-page failure no rows were marked, so there is nothing for
				// UpdateMyFriend to handle. Either way the friend list is then requested with
				// false, as on the last followed page.
				if (!twIsfirstPage) {
					UpdateMyFriend updateFriendThired = new UpdateMyFriend("twitter");
					updateFriendThired.start();
				}
				twitterFollowedList = new com.ralrovik.ums.utils.transport.sns.model.response.twitter.FriendList();
				TwitterController.getInstance().getFriendList(this, twitterFollowedList,false);
				break;
			case F_FRIEND_LIST:
				// Same rule as twitter: UpdateMyFriend runs only when an earlier page has already
				// marked facebook rows.
				if (!fbIsfirstPage) {
					UpdateMyFriend updateFriendThired = new UpdateMyFriend("facebook");
					updateFriendThired.start();
				}
				getNextTypeFriend();
				break;
			case OD_FRIEND_LIST:
				if (!odIsFirestPage) {
					UpdateMyFriend updateFriendThired = new UpdateMyFriend("odnoklassniki");
					updateFriendThired.start();
				}
				getNextTypeFriend();
				break;
			case VK_FRIEND_LIST:
				if (!vkIsfirestPage) {
					UpdateMyFriend updateFriendThired = new UpdateMyFriend("vkontakte");
					updateFriendThired.start();
				}
				getNextTypeFriend();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Same advance as in getFriendList and the success handlers: go to the next service, or finish
	 * the friend step with a UI refresh and the feed check.
	 */
	private void getNextTypeFriend() {
		snsStep++;
		if (snsStep < bindSns.size()) {
			String snsName = bindSns.get(snsStep);
			getFriendList(snsName);
		} else {
			refreshUI();
			getFeedsList();
		}
	}

	/**
	 * Runs setMyFriendByType for one service type off the callback thread, and for twitter also
	 * resetTwitterFriend. Started by the failure handlers after that type's rows were marked.
	 */
	class UpdateMyFriend extends Thread{

		private String type;
		UpdateMyFriend(String type)
		{
			this.type = type;
		}
		public void run() {
			ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).setMyFriendByType(type);
			if ("twitter".equals(type)) {
				ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).resetTwitterFriend();
			}
		};
	};

	/**
	 * Called after the friend step and again after the photo step, so a full run refreshes twice.
	 */
	public void refreshUI(){
		// send broad to update ui
		NotifyActionManager.getInstence().changeFriendAction("all_sns",
				"facebook");
		Intent i = new Intent(
				"com.ralrovik.ums.contacti.ui.FriendBroadCastReceiver");
		RalroVikDroid.getContext().sendBroadcast(i);

	}

	/**
	 * Creates a fresh result list for the controller to fill before it calls back. Twitter starts
	 * with true, and later twitter requests use false.
	 */
	public void getFriendList(String snsName) {
		if ("facebook".equals(snsName)) {
			facebookFriendList = new FriendList();
			FacebookController.getInstance().getFriendList(this, facebookFriendList);

		} else if ("twitter".equals(snsName)) {
			twitterFollowedList = new com.ralrovik.ums.utils.transport.sns.model.response.twitter.FriendList();
			TwitterController.getInstance().getFriendList(this, twitterFollowedList,true);

		} else if ("odnoklassniki".equals(snsName)){
			odFriendList = new OdFriendList();
			OdnoklassnikiController.getInstance().getOdFriendList(this, odFriendList);

		} else if("vkontakte".equals(snsName)){
			friendList = new VkFriendList();
			VkontakteControl.getinstance().getVkFriendList(this, friendList);

		} else {
			// Unknown names are skipped by recursing. Example: for ["x","facebook"], "x" raises
			// snsStep to 1 and facebook is fetched.
			snsStep++;
			if (snsStep < bindSns.size()) {
				String nextSnsName = bindSns.get(snsStep);
				getFriendList(nextSnsName);
			}else{
				refreshUI();
				getFeedsList();
			}
		}
	}


	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		if (!XmppManager.getInstance().isSignOutFlag()) {
			// Database inserts and the next request run on a new thread per callback instead of
			// the thread that delivered the result.
			new ActionSucessThread(this, action).start();
		}
	}

	/**
	 * Keeps the manager so it can be passed as listener when the next page or service is
	 * requested.
	 */
	public class ActionSucessThread extends Thread {
		private ActionTypes action;
		private SnsFriendManager service;

		public ActionSucessThread(SnsFriendManager service, ActionTypes action) {
			this.service = service;
			this.action = action;
		}

		public void run() {
			switch (action) {
			case GET_ALL_SNS_FEEDS:
				uploadImgtoPath();
				break;
			case UPLOAD_IMG:
				// The update must use imgStep before it is advanced, because that index still
				// points to the download that just finished.
				ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdFriendHeadImage(users.get(imgStep).getUserid(), users.get(imgStep).getThumbnailUrl());
				imgStep++;
				if (imgStep < users.size()) {
					String type = users.get(imgStep).getType();
					String userid = users.get(imgStep).getUserid();
					if ("odnoklassniki".equals(type)) {
						// Only odnoklassniki ids are converted to a file name for the download,
						// while the database update above uses the stored id.
						userid = ImageUtil.convertThirdFriendIdToFileName(type, userid);
					}
					SNSManager.getInstence().uploadImgByURLtoPath(service, userid, users.get(imgStep).getThumbnailUrl(), null, type);
				} else{
					// After the last photo, the service-start flag is cleared. In this class, this
					// also happens in the matching failure branch and when no request starts.
					refreshUI();
					SNSManager.getInstence().setSnsServiceStart(false);
				} 


				break;
			case GETFRIENDLIST:
				LogUtil.i("tag","get twiter friend list one");
				if(SNSManager
						.getInstence().getSNSService()
						.contains("twitter"))
				{
					// Insert only if twitter is still among the SNSManager services. The cleanup
					// below runs either way.
					ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).insertTwitterFriendList(twitterFollowedList,false);
				}
				ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).delNotFriendByType("twitter");
				// The next service is only requested from here, after the friend list, and not
				// from the followed handler.
				snsStep++;
				if (snsStep < bindSns.size()) {
					String snsName = bindSns.get(snsStep);
					getFriendList(snsName);
				}else{
					refreshUI();
					getFeedsList();
				}

				break;
			case GETFOLLOWED:
				LogUtil.i("SnsFriendManagerService","get twitter followed friend sucess!");
				// The first page marks all stored twitter rows before any page is inserted.
				if (twIsfirstPage) {
					ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).setNotFriendByType("twitter");
					twIsfirstPage = false;
				}
				if(SNSManager
						.getInstence().getSNSService()
						.contains("twitter"))
				{
					ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).insertTwitterFriendList(twitterFollowedList,true);
				}

				// The next-page URL comes from the shared page-info map. A null or empty value
				// ends paging.
				String nextpagUrl  = SNSManager.getPageInfoMap().get("followedNextPage");
				LogUtil.i("tag","next  followed page url =="+nextpagUrl);
				if (!StringUtil.isNullOrEmpty(nextpagUrl))
				{
					twitterFollowedList = new com.ralrovik.ums.utils.transport.sns.model.response.twitter.FriendList();
					TwitterController.getInstance().getFollowedNextPage(service, twitterFollowedList);
				} else{
					// last page reached: drop friends that are no longer followed
					List<String> delList =  ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).selectNotFollow();
					int size = delList.size();
					if (size>0) {
						ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).delTwitterFriend();
						for(int i = 0;i<size;i++)
						{
							ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByThirdFriendIdAndType(delList.get(i),"twitter");
						}
					}	
					twitterFollowedList = new com.ralrovik.ums.utils.transport.sns.model.response.twitter.FriendList();
					// The friend list is requested with false. This handler does not advance
					// snsStep, so the next service waits for that request's callback.
					TwitterController.getInstance().getFriendList(service, twitterFollowedList,false);
				} 

				break;
			case F_FRIEND_LIST:
				// Facebook paging follows the same order: mark on the first page, insert each
				// page, fetch the next page while a URL exists, then delete the rows still marked
				// and move on.
				if (fbIsfirstPage) {
					ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).setNotFriendByType("facebook");
					fbIsfirstPage = false;
				}
				if (SNSManager
						.getInstence().getSNSService()
						.contains("facebook")) {
					ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).insertFacebookFriendList(facebookFriendList);
				}
				String nextpage = SNSManager.getPageInfoMap().get("facebookFriendNextPage");
				LogUtil.i("tag","get new page facebook friend url ="+nextpage);
				if (!StringUtil.isNullOrEmpty(nextpage)) {
					facebookFriendList  = new FriendList();
					FacebookController.getInstance().getFriendsNextPage(service, facebookFriendList);
				} else{
					// Rows still marked after the last page are the ones to drop. Their ids are
					// read before the delete so each can be unlinked.
					List<String> delList =  ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).selectNotFriendByType("facebook");
					int size = delList.size();
					if (size>0) {
						ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).delNotFriendByType("facebook");
						for(int i = 0;i<size;i++)
						{
							ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByThirdFriendIdAndType(delList.get(i),"facebook");
						}
					}
					snsStep++;
					if (snsStep < bindSns.size()) {
						String snsName = bindSns.get(snsStep);
						getFriendList(snsName);
					}else{
						refreshUI();
						getFeedsList();
					}
				}
				break;
			case OD_FRIEND_LIST:
				LogUtil.i("TAG", "get od friendlist sucess!!");
				if (odIsFirestPage) {
					ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).setNotFriendByType("odnoklassniki");
					odIsFirestPage = false;
				}
				if (SNSManager.getInstence().getSNSService()
						.contains("odnoklassniki")) {
					ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).insertOdFriendList(odFriendList);
				}
				String odFriendNextPage  = SNSManager.getPageInfoMap().get("odFriendNextPage");
				LogUtil.i("tag","get new page od friend url ="+odFriendNextPage);
				if (!StringUtil.isNullOrEmpty(odFriendNextPage) ) {
					odFriendList = new OdFriendList();
					OdnoklassnikiController.getInstance().getOdFriendsNextPage(service, odFriendList);
				} else{
					List<String> delList =  ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).selectNotFriendByType("odnoklassniki");
					int size = delList.size();
					if (size>0) {
						ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).delNotFriendByType("odnoklassniki");
						for(int i = 0;i<size;i++)
						{
							ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByThirdFriendIdAndType(delList.get(i),"odnoklassniki");
						}
					}
					// links still holding an old od userid get the new jid
					Map<String,String> odlinkmap =  ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).queryContactIDListByServiceType("odnoklassniki");
					// A null or empty map skips the id rewrite.
					if (odlinkmap!=null&&odlinkmap.size()>0) {
						Set<String> key = odlinkmap.keySet();
						for(Iterator<String> it = key.iterator();it.hasNext();)
						{
							String contactid = it.next();
							String userid = odlinkmap.get(contactid);
							LogUtil.i("SnsFriendManagerService","od  link contactid =="+contactid+"userid =="+userid);
							// Userids containing "im" are left alone. Any other id is replaced
							// only when queryjidByOdUserid returns a non-empty value.
							if (!StringUtil.isNullOrEmpty(userid)&&!userid.contains("im")) {
								String newUserid = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryjidByOdUserid(userid);
								if (!StringUtil.isNullOrEmpty(newUserid)) {
									LogUtil.i("SnsFriendManagerService","unpdate od  link olduserid  ==" +userid + "new userid =="+newUserid);
									ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).updateOdbindUserid(userid,newUserid);
								}
							}
						}
					}

					snsStep++;
					if (snsStep < bindSns.size()) {
						String snsName = bindSns.get(snsStep);
						getFriendList(snsName);
					}else{
						refreshUI();
						getFeedsList();
					}
				}
				break;
			case VK_FRIEND_LIST:
				LogUtil.i("TAG", "get vk friendlist sucess!!");
				// Vkontakte paging has the same mark, insert, page and delete order as facebook.
				if (vkIsfirestPage) {
					ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).setNotFriendByType("vkontakte");
					vkIsfirestPage = false;
				}
				if (SNSManager.getInstence().getSNSService()
						.contains("vkontakte")) {
					ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).insertVkFriendList(friendList);
				}
				String vkFriendNextPage  = SNSManager.getPageInfoMap().get("vkFriendNextPage");
				LogUtil.i("tag","get new page od friend url ="+vkFriendNextPage);
				if ( !StringUtil.isNullOrEmpty(vkFriendNextPage)) {
					friendList  = new VkFriendList();
					VkontakteControl.getinstance().getVkFriendNextpage(service, friendList);
				} else{
					List<String> delList =  ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).selectNotFriendByType("vkontakte");
					int size = delList.size();
					if (size>0) {
						ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).delNotFriendByType("vkontakte");
						for(int i = 0;i<size;i++)
						{
							ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByThirdFriendIdAndType(delList.get(i),"vkontakte");
						}
					}
					snsStep++;
					if (snsStep < bindSns.size()) {
						String snsName = bindSns.get(snsStep);
						getFriendList(snsName);
					}else{
						refreshUI();
						getFeedsList();
					}
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reloads users and starts the download at index 0. Each UPLOAD_IMG callback requests the next
	 * user, so only one download runs at a time.
	 */
	public void uploadImgtoPath() {
		LogUtil.i("tag","begain to upload photo img....");
		users = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).getNoPhotosURlandId();
		int size = users.size();
		if (size>0) {
			imgStep = 0;
			String type = users.get(0).getType();
			String userid = users.get(0).getUserid();
			if ("odnoklassniki".equals(type)) {
				userid = ImageUtil.convertThirdFriendIdToFileName(type, userid);
			}
			SNSManager.getInstence().uploadImgByURLtoPath(this, userid, users.get(0).getThumbnailUrl(),null, type);
		} else {
			// With no photos missing, the run ends here, with a refresh and the flag cleared.
			refreshUI();
			SNSManager.getInstence().setSnsServiceStart(false);
		}
	}

	/**
	 * Decides whether feeds are fetched before the photo step; a fetch leads to photos through its
	 * GET_ALL_SNS_FEEDS callback.
	 */
	public void getFeedsList() {
		String userid = SettingIpUtils.getInstance(RalroVikDroid
				.getContext()).getlastLoginUserid();
		String lastGethomeTime = SnsIcoUtils.getInstance(
				RalroVikDroid.getContext()).getUrlByUserid("last_feed_home_time");
		DateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Stays 0 when the stored time cannot be parsed, so then only a changed user can trigger a
		// fetch.
		long days = 0;
		try {
			Date lastDate = df.parse(lastGethomeTime);

			// whole days elapsed since the last feed fetch
			days = (new Date().getTime() - lastDate.getTime())
					/ (1000 * 3600 * 24);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A fetch happens when the current user differs from the last login or at least 3 whole
		// days have passed, and only if feeds were not yet fetched. Example: 3.5 days is
		// 302,400,000 ms, and dividing by 86,400,000 gives 3, so feeds are fetched.
		if ((!AASManager.getInstence().getUserInfo().getUserid().equals(userid))
				&& !SNSManager.getInstence().isHasGetFeeds()) {
			SNSManager.getInstence().getAllFeedList(this);
			// Set right after the request, so later runs skip feeds until the flag is cleared
			// elsewhere.
			SNSManager.getInstence().setHasGetFeeds(true);
		} else if (days >= 3 && !SNSManager.getInstence().isHasGetFeeds()) {
			SNSManager.getInstence().getAllFeedList(this);
			SNSManager.getInstence().setHasGetFeeds(true);
		} else {
			// Without a fetch the run goes straight to photos, the same step the feed callbacks
			// lead to.
			uploadImgtoPath();
		}
	}

}
