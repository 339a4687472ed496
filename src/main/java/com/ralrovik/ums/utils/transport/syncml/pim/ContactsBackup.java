/*
 * Starts a contact backup in the background: backupData builds a PimSubThread with mode 2 and this
 * object's context and PimCommonClass, then runs it on a new thread and returns at once.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.Context;

import com.ralrovik.ums.RalroVikDroid;

public class ContactsBackup {
    private static final int BACKUP = 2;
    private PisaController controller = PisaController.getInstance();
    private Thread th;
    private PimSubThread pst;
    private Context context = RalroVikDroid.getContext();
    private PimCommonClass pcc = new PimCommonClass(this.context);

    public void backupData() {
        pst = new PimSubThread(this.context, BACKUP, pcc);
        this.th = new Thread(pst);
        this.th.start();
    }

}
