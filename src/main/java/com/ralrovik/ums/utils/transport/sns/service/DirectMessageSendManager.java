/*
 * Sends queued direct messages one at a time through TwitterController and reports each outcome to
 * registered listeners. Callers enqueue with sendMessageControl; actionMessage starts a send only
 * when none is in flight, and the actionSuccess or actionFailure callback clears the isSending
 * flag and starts the next queued message. Each result also updates the stored message status on a
 * background thread. A single shared instance comes from getInstence.
 */
package com.ralrovik.ums.utils.transport.sns.service;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.DirectMsgDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.SendMessageListener;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.DiretMsg;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Message;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.SendMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DirectMessageSendManager implements ActionHandlerListener   {

	private static final String	TAG							= "DirectMessageSendManager";

	/**
	 * Created lazily on first getInstence call; the synchronized accessor keeps concurrent first
	 * calls from building two managers.
	 */
	private static DirectMessageSendManager onlyInstance = null;

	/**
	 * Stored as the sender of every result message this class builds.
	 */
	public static final int	SEND_FROM_ME				= 1;

	/**
	 * Holds messages waiting their turn; isSending is true from the start of a send until its
	 * callback arrives.
	 */
	private Queue<DiretMsg> notifyQueue = new LinkedList<DiretMsg>();
	private boolean isSending = false;

	/**
	 * The object handed to sendPrivateMsg for the in-flight send, read back in the callbacks for
	 * the sent message, local send time and result code; replaced on each new send.
	 */
	private SendMessage sendMessage = null;
	
	private List<SendMessageListener>  sendMessageLintenerList = new ArrayList<SendMessageListener> ();
	
	public synchronized static DirectMessageSendManager getInstence(){
		if(onlyInstance == null){
			onlyInstance = new DirectMessageSendManager();
		}
		return onlyInstance;
	}
	
	/**
	 * Enqueues first and then tries to start, so a message added during a send simply waits in the
	 * queue.
	 */
	public synchronized void sendMessageControl(DiretMsg sendMsg){
		notifyQueue.offer(sendMsg);
		LogUtil.i(TAG, "DirectMessageSendManager Add a message!!");
		actionMessage();
	}
	
	/**
	 * Does nothing while a send is in flight; with an empty queue it leaves isSending false, so
	 * the next enqueue starts immediately.
	 */
	private synchronized void actionMessage(){
		if(!isSending){
			DiretMsg dirMsg = notifyQueue.poll();
			if(dirMsg != null){
				LogUtil.i(TAG, "DirectMessageSendManager Start a message!!");
				isSending = true;
				sendMessage = new SendMessage();
				// The local send time rides along on sendMessage so the callbacks can attach it to
				// the result they report.
				sendMessage.setLocalSendTime(dirMsg.getTimeSend());
				TwitterController.getInstance().sendPrivateMsg(dirMsg.getUserId() , this,
						dirMsg.getMessage(), sendMessage);
			}else{
				isSending = false;
			}
		}
	}

	/**
	 * Called from both callbacks to release the in-flight slot and start the next queued message.
	 */
	private void actionNextMessage(){
		isSending = false;
		actionMessage();
	}

	/**
	 * 통합 메시지를 내부 Directmessage로 변형함
	 */
	private DiretMsg changeMessageToDirMsg(Message sendedMsg){
		DiretMsg sendedDirMsg = null;
		if(sendedMsg != null){
			sendedDirMsg = new DiretMsg();
			sendedDirMsg.setMessage(sendedMsg.getBody());
			sendedDirMsg.setTimeSend(sendedMsg.getTimeSent());

			// Only the first recipient is copied; with no recipient list the user id and display
			// name stay unset.
			if (sendedMsg.getToUser() != null && sendedMsg.getToUser().get(0) != null) {
				sendedDirMsg.setUserId(sendedMsg.getToUser().get(0).getUserId());
				sendedDirMsg.setDisplayName(sendedMsg.getToUser().get(0).getDisplayName());
			}

			sendedDirMsg.setMessageId(sendedMsg.getId());
			sendedDirMsg.setSendType(SnsStatusUtils.SEND_SUCCESS);
			sendedDirMsg.setSender(SEND_FROM_ME);
		}
		return sendedDirMsg;
	}
	
	/**
	 * Only SEND_MSG is handled; any other action leaves the queue untouched.
	 */
	@Override
	public void actionSuccess(ActionTypes action, String msg) {

		switch (action) {
		case SEND_MSG:
			DiretMsg updateDirMsg = null;
			if(sendMessage != null){
				updateDirMsg = changeMessageToDirMsg(sendMessage.getMessage());
				updateDirMsg.setLocalTimeSend(sendMessage.getLocalSendTime());
			}
			updateDirMsgSendState(updateDirMsg, SnsStatusUtils.SEND_SUCCESS);
			notifyMessageResult(SnsStatusUtils.SEND_SUCCESS, updateDirMsg);
			LogUtil.i(TAG, "DirectMessageSendManager------------------- ok");
			actionNextMessage();
			break;
		default:

			break;
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {

		switch (action) {
		case SEND_MSG:

			// Built without server data, so failure results carry only the local send time and
			// sender.
			DiretMsg updateDirMsg = new DiretMsg();
			if(sendMessage != null){
				updateDirMsg.setLocalTimeSend(sendMessage.getLocalSendTime());
				updateDirMsg.setSender(SEND_FROM_ME);
				updateDirMsgSendState(updateDirMsg, SnsStatusUtils.SEND_FAILED);

				// Result code 200007 maps to DIRECT_ER_SAME, 200006 or 200071 map to
				// DIRECT_ER_FOLLOW, and any other code maps to SEND_FAILED.
				if(sendMessage.getResultCode() == 200007L){
					notifyMessageResult(SnsStatusUtils.DIRECT_ER_SAME, updateDirMsg);
				}else if(200006L == sendMessage.getResultCode()
						|| 200071L == sendMessage.getResultCode()){

					notifyMessageResult(SnsStatusUtils.DIRECT_ER_FOLLOW, updateDirMsg);
				}else{
					notifyMessageResult(SnsStatusUtils.SEND_FAILED, updateDirMsg);
				}
			}
			LogUtil.i(TAG, "DirectMessageSendManager------------------- ERROR");
			// Runs even when sendMessage is null, so the queue still advances though no listener
			// is notified.
			actionNextMessage();
			break;
		default:

			break;
		}
	}
	
	private void updateDirMsgSendState(DiretMsg sendMsg , int sendType){
		// The database write runs on its own thread, so the callback returns at once and listeners
		// may be notified before the status is saved.
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				DirectMsgDbHelper.getInstance(RalroVikDroid.getContext()).updateMsgStatus(sendMsg ,sendType);
			}
		}).start();
	}
	
	public void notifyMessageResult(int sendType , DiretMsg msg){
		
		// Listeners are called in registration order while the list lock is held, so registration
		// and removal wait until every listener has returned.
		synchronized (sendMessageLintenerList) {
			for(SendMessageListener listener : sendMessageLintenerList){
				listener.notifySendMessageState(sendType, msg);
				LogUtil.i(TAG, "+++++++++++++++notifyMessageResult!<<" + listener.getClass().getName());
			}
		}

	}
	
	/**
	 * 아직 등록되지 않은 리스너만 추가함
	 */
	public void setSendMessageListener(SendMessageListener listener) {

		synchronized (sendMessageLintenerList) {
			if (!sendMessageLintenerList.contains(listener)) {
				sendMessageLintenerList.add(listener);
			}
		}
	}

	/**
	 * 리스너 삭제
	 */
	public void removeSendMessageistener(SendMessageListener listener) {
		synchronized (sendMessageLintenerList) {
			if (sendMessageLintenerList.contains(listener)) {
				sendMessageLintenerList.remove(listener);
			}
		}
	}
}
