/*
 * Host side, not app code: a device's system copies a broadcast's intent when it is sent, so the sender may change
 * and send the same Intent object again; Robolectric hands the receivers the sender's object itself, later.
 */
package com.ralrovik.host;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class SentBroadcastShadow extends ShadowContextImpl {
    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        super.sendBroadcast(new Intent(intent));
    }
}
