package com.ralrovik.ums.utils.transport.sns.service;

import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.BoxMessage;

public class TwitterController extends BaseAction{
	
	/*
		Chains the inbox and outbox requests: once the inbox arrives the outbox
		is fetched, and the outcome is reported as GET_DIRECT_MSG.
	*/
	class DirectMsgController implements ActionHandlerListener
	{
		private ActionHandlerListener listener =null;
		/**
		 * Constructor of DirectMsgController 
		 * @param pListener
		 */
		DirectMsgController( ActionHandlerListener pListener )
		{
			listener =pListener;
		}
		public void actionFailure( ActionTypes action, ErrorTypes errorType, String errorMsg )
		{
			switch( action )
			{
			case GET_INBOXMSG :
			case GET_OUTBOXMSG :
				// A failure at either step ends the chain and reaches the listener as
				// GET_DIRECT_MSG. Other actions are ignored.
				handleActionFailure( ActionTypes.GET_DIRECT_MSG, errorType, errorMsg, listener );
				break;
			default : break;
			}
		}
		public void actionSuccess( ActionTypes action, String msg )
		{
			switch( action )
			{
			case GET_INBOXMSG :
				BoxMessage boxMessageObj = new BoxMessage();
				// The outbox reply comes back to a new controller wrapping the same listener,
				// arriving as GET_OUTBOXMSG to finish the chain.
				getOutBoxMessage( new DirectMsgController(listener),boxMessageObj);
				break;
			case GET_OUTBOXMSG :
				handleActionSuccess( ActionTypes.GET_DIRECT_MSG, msg, listener );
				break;
			default : break;
			}
		}
	}
	class MoreDirectMsgController implements ActionHandlerListener
	{
		private ActionHandlerListener listener =null;
	}
}
