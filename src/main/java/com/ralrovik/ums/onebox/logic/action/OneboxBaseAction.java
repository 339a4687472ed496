/*
 * Gives the action classes the CRLF line ending used in their XML bodies and builds the
 * Authorization value they send with each request.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.utils.Base64Util;

public abstract class OneboxBaseAction {
    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
    protected static final String LINE_END = "\r\n";

    /**
     * This is Base64 of "mobile:<account>:<token>" for the user AASManager holds right now. It is
     * rebuilt on every call, so a token change takes effect on the next request.
     */
    protected String getAuthorization() {
        UserInfoModel user = AASManager.getInstence().getUserInfo();
        String authorization = Base64Util.encode(("mobile:" + user.getUserAccount() + ":" + user.getToken()).getBytes());
        return authorization;
    }
}
