/*
 * Fetches and updates the SMS signature settings in background threads and copies the server's
 * answer into SettingSharedPrefrences. querySignService builds a "query" request with
 * createServiceInfoSend and runs QueryServiceInfoThread; modifySignService runs
 * ModifyServiceInfoThread with a model the caller builds. Each thread calls MessageConfigConnect,
 * treats a return code of "0" as success, and reports through the listener and action fields
 * inherited from BaseAction. The static isRequest flag is shared by every instance and lets only
 * one query run at a time; modify calls are not gated by it.
 */
package com.ralrovik.ums.more.setting.logic;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.more.setting.model.ServiceInfoXML;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;
import com.ralrovik.ums.onebox.model.Property;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

public class MessageSignManager extends BaseAction{
	/**
	 * 服务ID
	 */
	private String svcId=Constant.SMS_SIGN_SERVICE;
	/**
	 * 查询接口是否在请求
	 */
	private static boolean isRequest = false; 
	/**
	 * 查询签名服务信息
	 */
	public void querySignService(ActionHandlerListener listener){
		// A call made while a query is running is dropped without any callback to its listener.
		// The thread clears the flag on both the normal and the exception path.
		if(!isRequest){
			isRequest = true;
			this.listener = listener;
			action = ActionHandlerListener.ActionTypes.QUERY_SIGN_INFO;
			new QueryServiceInfoThread(createServiceInfoSend()).start();
		}
	}
	
	/**
	 * 处理查询签名成功
	 * @param model
	 */
	private void processSuccess(ServiceInfoXML model){
		SettingSharedPrefrences preferences = new SettingSharedPrefrences(
				RalroVikDroid.getContext());
		// When the reply carries no property, the stored content and id stay as they were.
		if(model.getProperty()!=null){
			preferences.setSignContent(model.getProperty().getContent());
			preferences.setMsgSignId(model.getProperty().getId());
		}
		
	}
	
	/**
	 * 修改签名内容
	 * @param model
	 * @param listener
	 */
	public void modifySignService(ServiceInfoXML model,ActionHandlerListener listener){
		this.listener = listener;
		action = ActionHandlerListener.ActionTypes.MODIFY_SIGN_INFO; 
		new ModifyServiceInfoThread(model).start();
	}
	
	class QueryServiceInfoThread extends Thread{
		private ServiceInfoXML model;
		public QueryServiceInfoThread(ServiceInfoXML model){
			this.model = model;
		}
		@Override
		public void run() {
			try {
				ServiceInfoXML receive = MessageConfigConnect.getInstance().
						queryServiceInfo(model);
				// The flag is cleared before the answer is checked, so a new query may start while
				// this one is still writing preferences.
				isRequest = false;
				if(receive != null && receive.getRetCode().equals("0")){
					processSuccess(receive);
					handleActionSuccess(ActionHandlerListener.ActionTypes.QUERY_SIGN_INFO, null);
				}else{
					// A null reply, or any return code other than "0", is reported as a server
					// exception.
					handleActionFailure(ActionHandlerListener.ActionTypes.QUERY_SIGN_INFO, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				}
			} catch (Exception e) {
				isRequest = false;
				// On an exception the failure callback fires first, and then catchException
				// receives the same action and exception.
				handleActionFailure(ActionHandlerListener.ActionTypes.QUERY_SIGN_INFO, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				LogUtil.d("TAG", "TAG"+e.toString());
				catchException(ActionHandlerListener.ActionTypes.QUERY_SIGN_INFO, e);
			}
		}
	}

	public  synchronized ServiceInfoXML createServiceInfoSend() {
		// The request asks for the "info" property of the sign service, with action "query".
		ServiceInfoXML model = new ServiceInfoXML();
		Property property = new Property();
		property.setName("info");
		model.setProperty(property);
		model.setSvcId(svcId);
		model.setAction("query");
		return model;
	}
	/**
	 * 线程修改短信签名内容
	 *
	 */
	class ModifyServiceInfoThread extends Thread{
		private ServiceInfoXML model;
		public ModifyServiceInfoThread(ServiceInfoXML model) {
			this.model = model;
		}
		@Override
		public void run() {
			try{
				ServiceInfoXML receive = MessageConfigConnect.getInstance().modifyServiceInfo(model);
				LogUtil.d("log", "Code:"+receive);
				if(receive != null && receive.getRetCode().equals("0")){
					SettingSharedPrefrences prefrences = new SettingSharedPrefrences(RalroVikDroid.getContext());
					// The stored content comes from the sent model, not from the reply. The id is
					// taken from the reply only for "add", so other actions keep the id already
					// stored.
					prefrences.setSignContent(model.getProperty().getContent());
					if("add".equals(model.getAction())){
						prefrences.setMsgSignId(receive.getProperty().getId());
					}
					handleActionSuccess(ActionHandlerListener.ActionTypes.MODIFY_SIGN_INFO, null);
				}else{
					// A failed answer is reported as ERROR_HTTP_TIMEOUT only when the sent model's
					// service id is the sign service; for any other id no callback fires.
					if(model.getSvcId().equals(Constant.SMS_SIGN_SERVICE))
						handleActionFailure(ActionHandlerListener.ActionTypes.MODIFY_SIGN_INFO, ActionHandlerListener.ErrorTypes.ERROR_HTTP_TIMEOUT, null);
				}
			}catch(Exception e){
				handleActionFailure(ActionHandlerListener.ActionTypes.MODIFY_SIGN_INFO, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				LogUtil.e("ModifyServiceInfoThread", "ModifyServiceInfoThread : ", e);
				catchException(ActionHandlerListener.ActionTypes.MODIFY_SIGN_INFO, e);
			}
		}
		
	}
}
