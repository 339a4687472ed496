package com.ralrovik.ums.utils.transport.sns.service;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

public class TwitterController extends BaseAction {

    /**
     * Non-static inner class, so each instance needs an enclosing TwitterController.
     */
    class MoreDirectMsgController implements ActionHandlerListener {
    }
}
