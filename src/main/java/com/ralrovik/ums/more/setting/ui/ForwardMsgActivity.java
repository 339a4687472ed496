package com.ralrovik.ums.more.setting.ui;

import com.ralrovik.ums.utils.impl.ActionHandlerListener;

/**
 * The forward rules screen (service 100011): CopyMsgActivity's screen for forwarding, started from
 * MessageManagementActivity. The forward results arrive under their own action types and are
 * handled as the copy screen handles its own.
 */
public class ForwardMsgActivity extends CopyMsgActivity {

	@Override
	protected boolean isForward() {
		return true;
	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		super.actionSuccess(asCopyAction(action), msg);
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg) {
		super.actionFailure(asCopyAction(action), errorType, errorMsg);
	}

	private static ActionTypes asCopyAction(ActionTypes action) {
		if (action == ActionHandlerListener.ActionTypes.MODIFY_SIFT_SERVICE_STATUS) {
			return ActionHandlerListener.ActionTypes.MODIFY_COPY_SERVICE_STATUS;
		} else if (action == ActionHandlerListener.ActionTypes.QUERY_SHIFT_INFO) {
			return ActionHandlerListener.ActionTypes.QUERY_COPY_INFO;
		}
		return action;
	}
}
