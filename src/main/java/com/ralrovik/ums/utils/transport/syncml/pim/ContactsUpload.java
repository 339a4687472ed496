/*
 * Starts a contact upload in the background: uploadData runs a PimSubThread with mode 3 on a new
 * thread and returns at once.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.Context;

import com.ralrovik.ums.RalroVikDroid;

public class ContactsUpload {

    private static final int UPLOAD = 3;
    private Thread th;
    private PimSubThread pst;
    private Context context = RalroVikDroid.getContext();
    private PimCommonClass pcc = new PimCommonClass(this.context);

    public void uploadData() {
        pst = new PimSubThread(this.context, UPLOAD, pcc);
        this.th = new Thread(pst);
        this.th.start();
    }
}
