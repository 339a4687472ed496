package com.ralrovik.ums.utils.transport.sns.service;

import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.FeedInfo;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.BoxMessage;
import java.util.List;

/**
 * Holds Twitter controllers whose inner classes share activityList and feedInfo, so only one reply
 * chain should run on an instance at a time.
 */
public class TwitterController extends BaseAction {

    private static int[] $SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes;
    /**
     * Must be non-null before a ReplayInfoController callback, which prepends to it.
     */
    private List<Activity> activityList;
    private FeedInfo feedInfo;

    /**
     * Controller for direct message
     */
    class MoreDirectMsgController implements ActionHandlerListener {

        private ActionHandlerListener listener;

        MoreDirectMsgController(ActionHandlerListener listener) {
            this.listener = listener;
        }

        @Override
        public void actionSuccess(ActionTypes actionType, String pmessage) {
            // Case labels are positions in the action type switch table
            switch ($SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes()[actionType.ordinal()]) {

                case 134: {
                    // Paging stops once the map has no "outboxNextPage" entry; until then each
                    // page starts a new request with a fresh controller.
                    if (SNSManager.getPageInfoMap().get("outboxNextPage") == null) {

                        handleActionSuccess(ActionTypes.GET_MORE_DIRECT_MSG, pmessage, listener);
                    } else {
                        BoxMessage boxMessageObj = new BoxMessage();

                        getOutboxMsgNextpage(
                                new MoreDirectMsgController(listener), boxMessageObj);
                    }
                    break;
                }
                case 138: {

                    handleActionSuccess(ActionTypes.GET_MORE_DIRECT_MSG, pmessage, listener);
                    break;
                }
                default:
                    break;
            }

        }

        @Override
        public void actionFailure(ActionTypes actionType, ErrorTypes error,
                                  String errorMsg) {
            switch ($SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes()[actionType.ordinal()]) {

                // Both action types report failure to the caller as GET_MORE_DIRECT_MSG.
                case 134: {

                    handleActionFailure(ActionTypes.GET_MORE_DIRECT_MSG, error, errorMsg,
                            listener);
                    break;
                }
                case 138: {

                    handleActionFailure(ActionTypes.GET_MORE_DIRECT_MSG, error, errorMsg,
                            listener);
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * Controller that follows the chain of replies of a feed
     */
    class ReplayInfoController implements ActionHandlerListener {

        private ActionHandlerListener listener;

        ReplayInfoController(ActionHandlerListener listener) {
            this.listener = listener;
        }

        @Override
        public void actionSuccess(ActionTypes actionType, String pmessage) {
            // Other action types or result codes are dropped, and the listener then gets no
            // callback.
            if (ActionTypes.GET_FEED_INFO.equals(actionType)
                    && feedInfo.getResultCode() == 200001L) {
                Activity activity = feedInfo.getActivity();

                // Prepending keeps the chain oldest first: if C replies to B, which replies to A,
                // the added entries read A, B, C.
                activityList.add(0, activity);
                if (StringUtil.isNullOrEmpty(activity.getReplyId()))
                    handleActionSuccess(ActionTypes.GET_REPLAY_INFO, pmessage, listener);
                else {
                    // Replaced before the request because the next callback reads this field, not
                    // a local.
                    feedInfo = new FeedInfo();

                    SNSManager.getInstence().getFeedInfo("me",
                            activity.getReplyId(), new ReplayInfoController(
                            listener), "twitter", feedInfo);
                }
            }

        }

        @Override
        public void actionFailure(ActionTypes actionType, ErrorTypes error,
                                  String errorMsg) {
            // Activities already prepended stay in activityList after a failure.
            handleActionFailure(ActionTypes.GET_REPLAY_INFO, error, errorMsg, listener);

        }
    }

}
