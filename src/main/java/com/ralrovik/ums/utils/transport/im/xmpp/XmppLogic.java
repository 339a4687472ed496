/*
 * Drives a batch of third-party IM accounts online or offline over XMPP and reports back once the
 * batch settles. XmppPushlishOnlineOrOffline picks a direction. A first pass records each account
 * that still needs work in onLineMap or offLineMap, and a second pass asks XmppManager to bind or
 * log out each one. XmppManager answers through actionSuccess and actionFailure on this singleton.
 * Each bind or logout answer updates the stored connect flag and removes its type from the pending
 * map; when that map is empty, the buffered failures are shown as a toast and the caller's
 * listener is told.
 */
package com.ralrovik.ums.utils.transport.im.xmpp;

import android.text.TextUtils;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Publishes online / offline state for third-party IM accounts over XMPP.
 */
public class XmppLogic implements OnMessageListener, ActionHandlerListener {

	private static final String TAG = "XmppLogic";
	/**
	 * Flag values accepted by XmppPushlishOnlineOrOffline; any other value skips all work and
	 * reports a bind success at once.
	 */
	private static final int IM_ONLINE 					= 0;
	private static final int IM_OFFLINE 				= 1;
	
	private final static int STATUS_LOGIN_START			= 0;
	private final static int STATUS_LOGIN_END			= 1;
	private final static int STATUS_LOGOUT_START		= 2;
	private final static int STATUS_LOGOUT_END			= 3;
	
	/**
	 * Set by every XmppPushlishOnlineOrOffline call, so completion goes to the listener of the
	 * latest batch.
	 */
	public ActionHandlerListener publishlistener;
	
	/**
	 * Created eagerly; XmppManager calls back into this same object, so the pending maps are
	 * shared across all batches.
	 */
	private static XmppLogic instance = new XmppLogic();
	/**
	 * Collects failure names until the pending map of the running direction empties, then shows
	 * and resets them.
	 */
	private ThridLogFailure tLogFailure;
	 
	/**
	 * Types awaiting a bind answer; facebook.im is stored with a null value because it binds
	 * through OAuth, not through a stored account.
	 */
	private Map<String, UserImAccountInfo> onLineMap; 
	/**
	 * Types awaiting a logout answer; the Boolean value is only a marker.
	 */
	private Map<String, Boolean> offLineMap;
	/**
	 * Scratch slot overwritten by each database lookup in the login and logout helpers.
	 */
	private UserImAccountInfo imUserAccount;
	
	private XmppLogic() {
		offLineMap = new HashMap<String, Boolean>();
		onLineMap = new HashMap<String, UserImAccountInfo>();
		tLogFailure = new ThridLogFailure();
	}

	public static XmppLogic getInstance() {
		return instance;
	}
	
	public void XmppPushlishOnlineOrOffline(ActionHandlerListener listener,int flag,List<String> thridImList){
		publishlistener = listener;
		if(flag == IM_ONLINE){
			XmppPublishOnline(thridImList);
		} else if(flag == IM_OFFLINE){
			XmppPublishOffline(thridImList);
		} else {
			if(publishlistener != null){
				LogUtil.i(TAG, " XmppPushlishOnlineOrOffline Failure !");
				// An unknown flag is still reported as a bind success with an empty message, so
				// the caller is not left waiting.
				publishlistener.actionSuccess(ActionTypes.IM_BIND_THIRD_ACCOUNT,"");
			}
		}
	}
	
	private void LoginThirdIm(String type){
		// Re-reads the account, so only a disconnected account with both account and password set
		// reaches bind3rdAccount; this is the same filter that put it into onLineMap.
		imUserAccount = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).getThirdAccountInfoByType(type);
		if (imUserAccount != null) {
			if(imUserAccount.isConnectService()){
				return ;
			}

			String imPsw = null;
			String imAccount = null;
			if (imUserAccount != null) {
				if (!StringUtil.isNullOrEmpty(imUserAccount.getImAccount())
						&& !StringUtil.isNullOrEmpty(imUserAccount.getImPassword())) {
					imAccount = imUserAccount.getImAccount();
					try {
						// If decoding throws, the trace is printed and bind3rdAccount still runs
						// with a null password.
						imPsw = LoginDBHelper.parsePassword(imUserAccount.getImPassword());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The transport name from switchXMPPType selects the gateway; the answer
					// arrives later through actionSuccess or actionFailure.
					XmppManager.getInstance().bind3rdAccount(this, imAccount,
							imPsw, SnsStatusUtils.switchXMPPType(type));
				}
			}
		}
	}
	
	private void XmppPublishOnline(List<String> thridImList){
		int i = 0;
		// Pass one only fills onLineMap, so the number of pending answers is known before any bind
		// starts. An answer arriving while the map was still being filled could find it empty and
		// end the batch too early.
		for(; i<thridImList.size(); i++){
			String thirdName = thridImList.get(i);
			LogUtil.i(TAG, " thirdName = " + thirdName);
			
			if(!thirdName.equals("facebook.im")){
				imUserAccount= ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).getThirdAccountInfoByType(thirdName);
				if (imUserAccount != null) {
					if(imUserAccount.isConnectService()){
						continue;
					}
					if (imUserAccount != null 
							&& !StringUtil.isNullOrEmpty(imUserAccount.getImAccount()) 
							&& !StringUtil.isNullOrEmpty(imUserAccount.getImPassword())
							) {
						onLineMap.put(thirdName, imUserAccount);
					}
				}
			} else {
				// facebook.im needs no stored password; it counts as pending only while the
				// facebook SNS account is bound.
				if(SNSManager.getInstence().checkIsBingSNS("facebook")){
					onLineMap.put("facebook.im", null);
				}
			}
		}
		LogUtil.i(TAG, " onLineMap.size() = " + onLineMap.size());
		// Nothing to log in, for example because every listed account is already connected, so the
		// caller is told at once.
		if(onLineMap !=  null && onLineMap.size() == 0 && publishlistener != null){
			publishlistener.actionSuccess(ActionTypes.IM_BIND_THIRD_ACCOUNT,"");
		} else {
			// Pass two applies the same filters again, so each bind started here matches one entry
			// in onLineMap.
			for(i = 0; i<thridImList.size(); i++){
				String thirdName = thridImList.get(i);
				LogUtil.i(TAG, " thirdName = " + thirdName);
				
				if(!thirdName.equals("facebook.im")){
					LoginThirdIm(thirdName);
				} else {
					if(SNSManager.getInstence().checkIsBingSNS("facebook")){
						// Binds facebook.im through the OAuth path with the current user's account
						// and user id.
						XmppManager.getInstance().bind3rdAccountOauth(this, AASManager.getInstence().getUserInfo().getUserAccount(), AASManager.getInstence().getUserInfo().getUserid(), "", "facebook.im-connector.com");
					}
				}
			}
		}
	}
	
	private void LogoutThirdIm(String type){
		imUserAccount = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).getThirdAccountInfoByType(type);
		if (imUserAccount != null) {
			if(!imUserAccount.isConnectService()){ //已经断开了第三方的三方服务器
				return ;
			}
			// Only connected accounts are logged out, matching the entries XmppPublishOffline put
			// into offLineMap.
			XmppManager.getInstance().logout3rd(this, SnsStatusUtils.switchXMPPType(type));
		}
	}
	
	private void XmppPublishOffline(List<String> thridImList){
		int i = 0;
		// Same two-pass scheme as XmppPublishOnline: first count the connected accounts, then
		// request each logout.
		for(; i<thridImList.size(); i++){
			String thirdName = thridImList.get(i);
			imUserAccount = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).getThirdAccountInfoByType(thirdName);
			if (imUserAccount != null) {
				if(!imUserAccount.isConnectService()){ //已经断开了第三方的三方服务器
					continue;
				}
				offLineMap.put(thirdName,true);
			}
		}
		LogUtil.i(TAG, " offLineMap.size() = " + offLineMap.size());
		if(offLineMap !=  null && offLineMap.size() == 0 && publishlistener != null){
			publishlistener.actionSuccess(ActionTypes.IM_BIND_THIRD_ACCOUNT,"");
		} else {
			for(i = 0; i<thridImList.size(); i++){
				String thirdName = thridImList.get(i);
				LogoutThirdIm(thirdName);
			}
		}
	}
	
	private void setLoginConnectServiceInfoSuccess(String type){
		ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(true,type);
		
		UserImAccountInfo imaccount = onLineMap.get(type);
		// Only entries with a signature get a custom presence, which uses the signature as its
		// status; the null facebook.im entry skips this.
		if(imaccount != null && imaccount.getImSign() != null){
			LogUtil.i(TAG, " imaccount.getImAccount() = " + imaccount.getImAccount());
			SubXMPPConnection con = XmppManager.getInstance().mConnection;
			XmppManager.getInstance().updatePresence(null, con, Presence.Type.available, Presence.Mode.available,
					imaccount.getImSign(), imaccount.getImSign(),
					SnsStatusUtils.switchXMPPType(type), type);
		}
		Presence newP = SnsStatusUtils.getOnlinePresence();
		NotifyActionManager.getInstence().changStatus(type, newP);
		
		onLineMap.remove(type);
		// The last answer of a batch shows the summary. With no failures buffered,
		// returnFinalToastString gives an empty string and no toast appears.
		if(onLineMap.size() == 0){
			tLogFailure.showToast(true);
			tLogFailure.clearBuffer();
		}
	}
	
	private void setLoginConnectServiceInfoFailue(String type,ErrorTypes errorType,String imType){
		// A failed bind leaves the account marked disconnected. imType is the raw error message,
		// which addFailure turns into a display name.
		ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(false, type);
		onLineMap.remove(type);	
		tLogFailure.addFailure(imType,errorType,true);
		if(onLineMap.size() == 0){
			tLogFailure.showToast(true);
			tLogFailure.clearBuffer();
		}
	}
	
	private void setLogoutConnectServiceInfoSuccess(String type){
		ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(false,type);
		
		Presence newP = SnsStatusUtils.getOfflinePresence();
		NotifyActionManager.getInstence().changStatus(type, newP);
		
		offLineMap.remove(type);
		if(offLineMap.size() == 0){
			tLogFailure.showToast(false);
			tLogFailure.clearBuffer();
		}
	}
	
	private void setLogoutConnectServiceInfoFailue(String type,ErrorTypes errorType,String imType){
		// A failed logout sets the stored flag back to connected, so a later offline batch will
		// try that account again.
		ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(true, type);
		offLineMap.remove(type);
		tLogFailure.addFailure(imType,errorType,false);
		if(offLineMap.size() == 0){
			tLogFailure.showToast(false);
			tLogFailure.clearBuffer();
		}
	}
	
	@Override
	public void processMessage(int messageType, Packet message) {

	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		
		switch (action) {
		case IM_BIND_THIRD_ACCOUNT:
			// msg carries the transport name; switchIMType maps it back to the type key used in
			// onLineMap.
			setLoginConnectServiceInfoSuccess(SnsStatusUtils.switchIMType(msg));
			break;
		case IM_LOGOUT_IM:
			setLogoutConnectServiceInfoSuccess(SnsStatusUtils.switchIMType(msg));
			break;
		default:
			break;
		}
		LogUtil.i(TAG, " actionSuccess  msg = " + msg + " onLineMap.size()" + onLineMap.size());
		LogUtil.i(TAG, " actionSuccess  msg = " + msg + " offLineMap.size()" + offLineMap.size());
		// The listener hears only once the pending map for this action's direction is empty.
		if(onLineMap !=  null && onLineMap.size() == 0 && publishlistener != null && action == ActionTypes.IM_BIND_THIRD_ACCOUNT){ 
			publishlistener.actionSuccess(action, msg);
		} else if(offLineMap !=  null && offLineMap.size() == 0 && publishlistener != null && action == ActionTypes.IM_LOGOUT_IM){
			publishlistener.actionSuccess(action, msg);
		}	
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
		
		switch (action) {
		case IM_BIND_THIRD_ACCOUNT:
			setLoginConnectServiceInfoFailue(SnsStatusUtils.switchIMType(errorMsg), errorType,errorMsg);
			break;
		case IM_LOGOUT_IM:
			setLogoutConnectServiceInfoFailue(SnsStatusUtils.switchIMType(errorMsg), errorType, errorMsg);
			break;
		default:
			break;
		}
		LogUtil.i(TAG, " actionFailure  msg = " + errorMsg + " onLineMap.size()" + onLineMap.size());
		LogUtil.i(TAG, " actionFailure  msg = " + errorMsg + " offLineMap.size()" + offLineMap.size());
		if(onLineMap !=  null && onLineMap.size() == 0 && publishlistener != null && action == ActionTypes.IM_BIND_THIRD_ACCOUNT){	
			// A failure still finishes the batch through actionSuccess, with the error message in
			// place of the success message; the failure itself surfaces only in the toast.
			publishlistener.actionSuccess(action, errorMsg);
		} else if(offLineMap !=  null && offLineMap.size() == 0 && publishlistener != null && action == ActionTypes.IM_LOGOUT_IM){
			publishlistener.actionSuccess(action, errorMsg);
		}
	}
	
	/**
	 * Buffers failed IM names for one batch. Logout failures go into sb as a comma-ended list;
	 * login failures are split into firstError for account or password errors and secondError for
	 * all other errors.
	 */
	class ThridLogFailure {
		
		private StringBuilder sb;
		private List<String> firstError;
		private List<String> secondError;
		
		public ThridLogFailure(){
			sb = new StringBuilder();
			firstError = new ArrayList<String>();
			secondError = new ArrayList<String>();
		}
		
		public void addFailure(String type ,ErrorTypes errorType,boolean loginout){
			
			// Maps the failure text to its type key and looks up the string resource id of that
			// IM's title.
			int idType = SNSManager.IM_TITLE_MAP.get(SnsStatusUtils.switchIMType(new StringBuilder().append(type).toString()));
			String imString = "";		
			imString = RalroVikDroid.getContext().getString(idType);
			
			if(!loginout){
				sb.append(new StringBuilder().append(imString).append(",").toString());
			} else {
				if( errorType == ErrorTypes.ERROR_USER_UNREGISTER ||
						errorType == ErrorTypes.ERROR_PASSWORD){
					firstError.add(imString);
					LogUtil.v("wuyue", " firstError add " + imString);
				} else {
					secondError.add(imString);
					LogUtil.v("wuyue" ," secondError add " + imString);
				}
			}
		}
		
		public void clearBuffer(){
			sb = new StringBuilder();
			firstError = new ArrayList<String>();
			secondError = new ArrayList<String>();
		}
		
		/**
		 * flag true builds the login summary and false the logout one; the early return keeps a
		 * batch with no failures silent.
		 */
		public String returnFinalToastString( boolean flag){
			
			if(sb.length() == 0 && firstError.isEmpty() && secondError.isEmpty() ){
				return "";
			}
			
			//登录
			if(flag) {
				String firString = "";
				int i = 0;
				// Joins names with ", ", e.g. [A, B] gives "A, B".
				for(; i<firstError.size(); i++){
					if(i == 0){
						firString += firstError.get(i);
					} else {
						firString += ", "+firstError.get(i);
					}
				}
				
				String secString = "";
				for(i=0; i<secondError.size(); i++){
					if(i == 0){
						secString += secondError.get(i);
					} else {
						secString += ", "+secondError.get(i);
					}
				}
				
				// With both lists set, both messages are appended here and the two checks below
				// are skipped. With firstError [A] and secondError empty, only the secString check
				// below fires and appends "A" into the account-or-password message.
				if(!TextUtils.isEmpty(firString) && !TextUtils.isEmpty(secString)){
					sb.append(String.format(RalroVikDroid.getContext().getString(R.string.loginorpasswordincorrect),firString));
					sb.append(String.format(RalroVikDroid.getContext().getString(R.string.serviceisnotaccessible),secString));
				} 
				if(TextUtils.isEmpty(firString)){
					sb.append(String.format(RalroVikDroid.getContext().getString(R.string.serviceisnotaccessible),secString));
				}
				if(TextUtils.isEmpty(secString)){
					sb.append(String.format(RalroVikDroid.getContext().getString(R.string.loginorpasswordincorrect),firString));
				}
				// Every login summary ends with the try-later text.
				sb.append(RalroVikDroid.getContext().getString(R.string.tryitlater));
				
				return sb.toString();
			} else { //退出登号
				// This drops the trailing comma that addFailure left, e.g. "A,B," becomes "A,B".
				// It runs only when sb holds at least one logout failure.
				if(sb.length() == 0){
					return "";
				}
				sb.deleteCharAt(sb.length()-1);
				String imString = sb.toString();
				// The trimmed list is formatted into the logout-failed text.
				return String.format(RalroVikDroid.getContext().getText(R.string.im_loginout_failed).toString(), imString);
			}
		}
		
		public void showToast(boolean flag){
			String showStr = returnFinalToastString(flag);
			// An empty result, such as a batch with no failures, shows nothing.
			if(!TextUtils.isEmpty(showStr)){ 
				BaseAction.showToast(showStr);
			}
		}
	}
	
}
