package com.ralrovik.ums.utils.transport.im.xmpp;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.logic.LoginFlowManager;
import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.service.AutoSyncService;
import com.ralrovik.ums.mix.MixHelper;
import com.ralrovik.ums.more.KickOffLineActivity;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.FeedListDbHelper;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.DelFriendResp;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ImFriend;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.RelationIQ;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ThirdAddFriend;
import com.ralrovik.ums.utils.transport.sns.model.BindResult;
import com.ralrovik.ums.utils.transport.sns.service.JSONParse;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

public class IMService extends Service implements ActionHandlerListener{

    /**
     * Static, so it is shared by every instance and starts counting when the class loads.
     */
    private static long xmppLastPacketTime = System.currentTimeMillis();
	private  static  long aasRetryTime = System.currentTimeMillis();
	public BlockingQueue<Packet> xmppReadQueue;
	private boolean keepReceiver = false;
    private boolean fristConnectivityAction = false;
    private boolean xmppBroken = false;
	private int ismConnectionNull = 1;
	private ConcurrentLinkedQueue<String> mNetStatusQueue = new ConcurrentLinkedQueue<String>();
	private String randomStr;
	private Toast toast ;
	private void checkAndUpdateSnsBindInfo(String body) {
		try {
			JSONObject ro = new JSONObject(body);
			JSONParse parse = new JSONParse();
			BindResult bindResult = parse.parseBindInfoIM(ro);

			List<String> lastBindList = new ArrayList<String>();
			// Copy the current bindings before setBindList runs at the next step, so getDelList
			// can compare the old state with the new one.
			lastBindList.addAll(SNSManager.getInstence().getSNSService());
			List<String> lastUseridList = new ArrayList<String>();
			for(int i = 0; i < lastBindList.size(); i++){
				lastUseridList.add(SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid(lastBindList.get(i)));
			}
			
			List<String> newbindList = LoginFlowManager.getInstance(RalroVikDroid.getContext()).setBindList(bindResult);
			List<String> newDelList  = LoginFlowManager.getInstance(RalroVikDroid .getContext()).getDelList(lastBindList,lastUseridList);
			if(newDelList.size() > 0 ){
				// Deleting the unbound types' data runs on its own thread, off the caller's
				// thread.
				new Thread(new DelDataBaseRunnable(newDelList)).start();
			}
			// Start the friend fetch only for newly bound types, and only when
			// SnsFriendManagerService is not already running.
			if(newbindList.size() > 0 && !serviceIsWorked()) {
				Intent intent = new Intent(RalroVikDroid.getContext(),AutoSyncService.class);
				intent.putExtra("OPERATION", "com.ralrovik.sns.service.GET_FRIENDS");
				Bundle bundle=new Bundle();
				ArrayList list = new ArrayList();	
				ArrayList<String> typeList = new ArrayList<String>();
				typeList.addAll(newbindList);
				list.add(typeList);
				bundle.putParcelableArrayList("type_list", list);
				intent.putExtras(bundle);
				startService(intent);
			}
			// Nothing was added or removed, so skip the profile broadcast and the menu refresh.
			if(newDelList.size() <= 0 && newbindList.size() <= 0){
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("synctype", "sync_sns");
			intent.setAction("com.ralrovik.syncprofle.notify");
			RalroVikDroid.getContext().sendBroadcast(intent);
			MixHelper.refreshMenu();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	} 
	
	private boolean serviceIsWorked() {
        ActivityManager myManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);  
        // Only the first 30 running services are checked. The match is done by exact class name.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);  
        for (int i = 0 ; i<runningService.size();i++) {  
            if (runningService.get(i).service.getClassName().toString().equals("com.ralrovik.utils.transport.sns.service.SnsFriendManagerService")) {  
                return true;  
            }  
        }  
        return false; 
    } 

	protected void getDyncPasswd() {
		String mode = "0";
		String reqType = "5";
		UserLoginHistoryInfo loginInfo = LoginUtils.getLoginUser();
		if(loginInfo == null){
			LogUtil.i("sns", "LoginUtils.getLoginUser() >>>>>>>>>>>>>>>>>>>>> null");
			// If there is no login user in memory, fall back to the current user stored in the
			// database.
			loginInfo = LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo();
		}
		AASManager.getInstence().getDyncPasswd(IMService.this, ActionHandlerListener.ActionTypes.GET_DYNC_PASSWD, randomStr,mode,reqType,loginInfo.getAccount(), loginInfo.getPassword());
		
	}

	private void showToast(int message) {

		if (toast == null) {
			// Created once with empty text and then reused, so a new message replaces the one on
			// screen instead of stacking. Passing -1 shows nothing.
			toast = Toast.makeText(RalroVikDroid.getContext(), "", Toast.LENGTH_LONG);
		}
		if (message != -1) {
            toast.setText(message);
            toast.show();
		}

	}

	class DelDataBaseRunnable implements Runnable {
		private List<String> delList;
		
		DelDataBaseRunnable(List<String> delList){
			this.delList = delList;
		}
		@Override
		public void run() {
			for(int i = 0; i < delList.size(); i++){
				String snstype = delList.get(i);

				// Facebook also has a linked "facebook.im" service and account, and both must be
				// removed.
				if("facebook".equals(snstype)){
					SNSManager.getInstence().removeLinkedService("facebook.im");
					ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("facebook.im");
				}
				// Clear both stored entries for this type; the previous binding list was read from
				// these entries.
				SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid("pre_" + snstype ,"");
				SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid("next_" + snstype ,"");
				ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType(snstype);
				ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType(snstype);
				FeedListDbHelper.getInstance().delFeedByType(snstype);
				ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateContactLinkInfos(snstype);
			}
			// Notify once, after every type has been cleared.
			NotifyActionManager.getInstence().changeContactAction(5);
			MixHelper.unBindService();
		}	
    }
	class SDBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action))
			{
				Intent intentt = new Intent("com.ralrovik.action.ums_profilechange");
				context.sendBroadcast(intentt);
			}
		}
	}
	class WiFiBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.i("IMService", "WiFiBroadCastReceiver:action:" + action);
			XmppManager.getInstance().FileLog("WiFiBroadCastReceiver:action:" + action);
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
				NetworkInfo mNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				handleStateChanged(mNetworkInfo);
			}
			else if("com.ralrovik.action.kickoff".equals(action)){
				// Kickoff stops this service, the other services, the login flow and the
				// heartbeat, then shows the kicked-off screen and tells the widget to sign out.
				IMService.this.stopSelf();
				stopAllServices();
				LoginFlowManager.getInstance(RalroVikDroid.getContext()).stopLoginFolw();
                AASManager.getInstence().stopTimerBeat();
				PisaController.getInstance().setBIsCancal(true);
				PisaController.getInstance().setBStopCompare(true);
				NotifyActionManager.getInstence().changnNetWorkStatus("Leave");
				
				Intent i = new Intent(IMService.this,KickOffLineActivity.class);
				// A Service has no task of its own, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				IMService.this.startActivity(i);
				AASManager.getInstence().setLoginSucceed(false);
				Intent signout=new Intent();
				signout.setAction("com.ralrovik.action.widget.signout");
				sendBroadcast(signout);
			}
			else if("networkRetryAction".equals(action)){
				// A retry broadcast queues a relogin only while the connected flag is set, and
				// records when that happened.
				if(XmppManager.getInstance().isConnectedFlag()){
					aasRetryTime = System.currentTimeMillis();
					LogUtil.i("IMService", "WiFiBroadCastReceiver:AASTIME:" + aasRetryTime);
					XmppManager.getInstance().FileLog("IMService:WiFiBroadCastReceiver:AASTIME:" + aasRetryTime);
					mNetStatusQueue.add("connected");
				}
			}
		}
	}
	public class MessageReceiverRunnable implements Runnable{
		ThirdAddFriend thirdAddFriend = new ThirdAddFriend();
		RelationIQ relationIq = new RelationIQ();
		List<ImFriend> friendList = new ArrayList<ImFriend>();
		DelFriendResp delFriendResp = new DelFriendResp();
		public MessageReceiverRunnable(XmppManager xmppManager){
			
		}
		public void run() {
			boolean isLog = true;
			if(XmppManager.getInstance().getCollector() == null) {
				LogUtil.i("IMService", "MessageReceiverRunnable:packet collector null." + "keepReceiver:" + keepReceiver);
				XmppManager.getInstance().FileLog("MessageReceiverRunnable:packet collector null. keepReceiver = " + keepReceiver);
			}
			while(keepReceiver){
				// While a reconnect or an AAS login is in progress, any queued requests are thrown
				// away, so a new relogin never overlaps one already running.
				if(mNetStatusQueue == null || mNetStatusQueue.size() <= 0 || XmppManager.getInstance().isReconning() || AASManager.getInstence().isLoging() ){
					mNetStatusQueue.clear();
				}else{
					String str = mNetStatusQueue.poll();
					if(str != null && str.equals("connected")){
						// Several queued "connected" entries collapse into a single relogin.
						mNetStatusQueue.clear();
						LogUtil.d("IMService", "MessageReceiverRunnable:relogin");
						XmppManager.getInstance().FileLog("IMService:MessageReceiverRunnable:relogin.");
						// Kept in a field so getDyncPasswd later sends the same random string that
						// this login used.
						randomStr = StringUtil.randomString(6);
						AASManager.getInstence().login(AASManager.getInstence().getUserInfo().getUserAccount(), AASManager.getInstence().getUserInfo().getPasswd(), randomStr, IMService.this, ActionTypes.RELOGIN);				
					}
				}
				try{
					if(XmppManager.getInstance().isConnectedFlag()){
						isLog = false;
						if (XmppManager.getInstance().mConnection != null) {
						// Reset the missing-connection counter, so the every-60th-pass relogin
						// counts again from the start after the connection drops.
						ismConnectionNull = 1;
						if (XmppManager.getInstance().mConnection.isConnected() && XmppManager.getInstance().mConnection.isAuthenticated()) {		
								// Broadcast success (xmppstatus 4) only on the change from broken
								// to healthy, not on every healthy pass.
								if(xmppBroken) {
									xmppBroken = false;
                                    XmppManager.getInstance().setXmppErrorFlag(false);
									Intent netIntent = new Intent();
									netIntent.setAction("com.ralrovik.ums.action.networkchange");
									netIntent.putExtra("xmppstatus", 4);
									RalroVikDroid.getContext().sendBroadcast(netIntent);
									LogUtil.i("IMService", "XmppBroken  sendBroadcat NETWORK_CHANGE_ACTION XMPP_STATE_SUCC");
								}
						} else {
                            LogUtil.i("IMService ", "xmppManager.mConnection is disconnect !");
							// Mark the connection broken and queue one relogin, only once per
							// outage and only while logged in.
							if (!xmppBroken && XmppManager.getInstance().isLoginState()) {
								xmppBroken = true;
                                mNetStatusQueue.add("connected");
								LogUtil.i("IMService", "XmppBroken sendBroadcat NETWORK_CHANGE_ACTION XMPP_STATE_LOGIN_FAIL");
								XmppManager.getInstance().FileLog("XmppBroken sendBroadcat NETWORK_CHANGE_ACTION XMPP_STATE_FAIL");
							}	
						}						
						} else {
                            LogUtil.i("IMService ", "xmppManager.mConnection is NULL !");
                            // ask for a relogin every 60th pass while the connection is missing
                            if (ismConnectionNull % 60 == 0) {
                                LogUtil.i("IMService", "ismConnectionNull = " + ismConnectionNull);
                                mNetStatusQueue.add("connected");
                            }
							ismConnectionNull++;
						}
						
						Packet packet = null;
						if(XmppManager.getInstance().getCollector() != null) {
							// Blocks for up to 500 ms waiting for a server packet.
							packet =  XmppManager.getInstance().getCollector().nextResult(500L);
						}else{
							LogUtil.i("XmppManager", "MessageReceiverRunnable:Collector null.....");
						}
						if(packet != null){
							LogUtil.i("IMService", "MessageReceiverRunnable:packet from server:" + packet.toXML());
							XmppManager.getInstance().FileLog("IMService:MessageReceiverRunnable:packet from server:" + packet.toXML());
							xmppReadQueue.add(packet);
						}else{
							long curTime = System.currentTimeMillis();
							// 420000 ms is 7 minutes. xmppLastPacketTime only moves forward when a
							// relogin is queued below, so while checkNet keeps returning 103 and
							// no packets arrive, a relogin is requested at most once every 7
							// minutes.
							if((curTime - xmppLastPacketTime) > 420000L){
								LogUtil.i("IMService", "MessageReceiverRunnable:curTime=" + curTime);
								XmppManager.getInstance().FileLog("MessageReceiverRunnable:time:" + (xmppLastPacketTime - curTime));
								int status = Utils.checkNet(RalroVikDroid.getContext());
								if(status == 103){
									xmppLastPacketTime = curTime;
									if(mNetStatusQueue == null){
										mNetStatusQueue = new ConcurrentLinkedQueue<String>();
									}
									mNetStatusQueue.add("connected");								
								}else{
                                    LogUtil.i("IMService", "NetWork not ok,xmpp can not send connect request");
                                }
							}
						
						// Sleep only when the collector returned nothing, so queued packets are
						// drained without delay.
						Utils.sleep(1000L);
						}
					}				
					else{	
						int status = Utils.checkNet(RalroVikDroid.getContext());
						if(status == 103){
                            Intent netIntent = new Intent();
                            netIntent.setAction("com.ralrovik.ums.action.networkchange");
                            netIntent.putExtra("xmppstatus", 0);
                            sendBroadcast(netIntent);
							if(mNetStatusQueue == null){
								mNetStatusQueue = new ConcurrentLinkedQueue<String>();
							}
							if(fristConnectivityAction) {
								mNetStatusQueue.add("connected");
							}
							LogUtil.i("IMService", "MessageReceiverRunnable:network connected");
							XmppManager.getInstance().FileLog("IMService:MessageReceiverRunnable:network isConnected.");
							// Setting the flag moves the next pass into the connected branch. A
							// relogin is queued here only when fristConnectivityAction is set.
							XmppManager.getInstance().setConnectedFlag(true);
							XmppManager.getInstance().UpdateGtalkOnlinePresence();
						}
						// Logged through LogUtil once per run; isLog is never set back to true.
						// The file log below is written on every pass.
						if(isLog) {
							LogUtil.i("IMService", "MessageReceiverRunnable:network is disconnect!");
							isLog = false;
						} 
						XmppManager.getInstance().FileLog("IMService:MessageReceiverRunnable:network is disconnect.");
						Utils.sleep(1000L);
					}	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
	}
}
