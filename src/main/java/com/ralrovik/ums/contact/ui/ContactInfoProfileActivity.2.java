package com.ralrovik.ums.contact.ui;

import android.view.View;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.OnMessageListener;

/**
 * Contact info profile activity
 *
 */
public class ContactInfoProfileActivity extends BaseActivity
		implements View.OnClickListener, ActionHandlerListener, OnMessageListener {

}
