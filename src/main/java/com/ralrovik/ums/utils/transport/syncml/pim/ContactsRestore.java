/*
 * Starts a contact restore in the background: restoreData builds a PimSubThread with mode 1 and
 * this object's context and PimCommonClass, then runs it on a new thread and returns at once.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.Context;

import com.ralrovik.ums.RalroVikDroid;

public class ContactsRestore {
    private static final int RESTORE = 1;
    private PisaController controller = PisaController.getInstance();
    private Thread th;
    private PimSubThread pst;
    private Context context = RalroVikDroid.getContext();
    private PimCommonClass pcc = new PimCommonClass(this.context);

    public void restoreData() {
        pst = new PimSubThread(this.context, RESTORE, pcc);
        this.th = new Thread(pst);
        this.th.start();
    }

}
