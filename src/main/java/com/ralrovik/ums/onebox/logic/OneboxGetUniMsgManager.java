/*
 * Single shared manager that sends pull-message requests to the server one at a time. Callers
 * queue a GetUniMsgInfo; sendRequest sends only when no request is outstanding, takes the newest
 * queued entry and drops the rest. Both the success and failure callbacks clear the busy flag and
 * send whatever was queued meanwhile. Each request carries a time stamp read from OneboxConfigXML
 * for the current user, with a fixed default when none is stored.
 */
package com.ralrovik.ums.onebox.logic;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.model.GetUniMsgInfo;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.LinkedList;

/**
 * 拉服务器消息管理类
 */
public class OneboxGetUniMsgManager implements ActionHandlerListener {
	//Log标签
	private static final String TAG="OneboxGetUniMsgManager";
	//拉去服务器消息序列
	private LinkedList<GetUniMsgInfo> getUniMsgQueue = new LinkedList<GetUniMsgInfo>();
	private static OneboxGetUniMsgManager instance;
	private OneboxController controller;
	
	/**
	 * True from the moment a request is sent until actionSuccess or actionFailure arrives.
	 */
	private boolean isSendRequesting=false;
	
	private OneboxGetUniMsgManager(){
		
		controller=OneboxController.getInstance();
	}
	
	/**
	 * Created on first call; OneboxController must be obtainable at that point.
	 */
	public static synchronized OneboxGetUniMsgManager getInstence() {
		if (instance == null) {
			synchronized (OneboxGetUniMsgManager.class) {
				if (instance == null) {
					instance = new OneboxGetUniMsgManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 拉取服务器消息
	 * @param getUniMsgInfo 拉取请求信息
	 */
	public void sendGetUniMsgRequest(GetUniMsgInfo getUniMsgInfo)
	{
		getUniMsgQueue.offer(getUniMsgInfo);
		LogUtil.i(TAG, "拉取服务器消息!!");
		sendRequest();
	}
	

	
	/**
	 * 发送下个请求
	 */
	private void sendNextRequest()
	{
		// The flag is cleared first, otherwise sendRequest would return at once and queued
		// requests would never go out.
		isSendRequesting=false;
		sendRequest();
	}
	
	/**
	 * 发送请求
	 */
	private synchronized void sendRequest()
	{
		if(isSendRequesting || getUniMsgQueue.isEmpty())
		{
			return;
		}
		
		isSendRequesting=true;
		
		// Only the latest request is sent, e.g. three requests queued while busy produce one call
		// with the third one's parameters.
		GetUniMsgInfo getUniMsgInfo=getUniMsgQueue.getLast();
		
		getUniMsgQueue.clear();
		
		OneboxConfigXML oneboxConfigXML = new OneboxConfigXML();
		// The stored time is looked up under "E_MAIL:" plus the current user id.
		String t=oneboxConfigXML.read("E_MAIL:"+AASManager.getInstence().getUserInfo().getUserid(),"20000101000000");
		String usId = AASManager.getInstence().getUserInfo().getUserid();
		controller.getOneboxRequestAction().getUniMsgByTimer(this, getUniMsgInfo.getCtlg(), 1, getUniMsgInfo.getmType(), getUniMsgInfo.getNumFlg(), t, "" ,usId);
	}

	@Override
	public void actionSuccess(ActionTypes actionType, String data) {
		LogUtil.i(TAG,"----Action----");
		sendNextRequest();
	}

	@Override
	public void actionFailure(ActionTypes actionType, ErrorTypes errorType,
			String data) {
		LogUtil.i(TAG,"----Action----");
		sendNextRequest();
	}

}
