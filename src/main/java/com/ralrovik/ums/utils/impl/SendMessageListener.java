/*
 * Reports a send state as an integer type together with the DiretMsg it concerns.
 */
package com.ralrovik.ums.utils.impl;

import com.ralrovik.ums.utils.transport.sns.model.response.twitter.DiretMsg;

public interface SendMessageListener {
    public void notifySendMessageState(int type, DiretMsg diret);
}
