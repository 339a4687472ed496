package com.ralrovik.ums.utils.transport.im.xmpp;

import android.app.Service;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

/**
 * Android service acting as an ActionHandlerListener; Android starts it only if declared in the
 * manifest.
 */
public class IMService extends Service implements ActionHandlerListener
{

}
