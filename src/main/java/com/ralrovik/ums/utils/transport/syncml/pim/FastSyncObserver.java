/*
 * Decides on a background thread whether the next sync runs as renew or fast. If no last-sync time
 * is saved for the CAB server type, readLastTime gives "0" and the controller function is set to
 * "renew"; otherwise it is set to "fast". quickSync returns true at once, before that choice is
 * made.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.Context;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;

public final class FastSyncObserver {

    private static FastSyncObserver instance = new FastSyncObserver();
    private PisaController controller = PisaController.getInstance();
    private static Context context;
    private boolean backOrreGroup = false;

    private FastSyncObserver() {
    }

    public static FastSyncObserver getInstance() {
        // Refreshes the static context on every call, before returning the eagerly created
        // instance.
        context = RalroVikDroid.getContext();
        return instance;
    }

    public boolean quickSync(SyncCallback syncResultCallBack) {
        Thread thread = new Thread() {

            @Override
            public void run() {
                String lastTime = DataStore.getInstance().readLastTime(
                        SyncContactManager.SYNC_SERVER_TYPE_CAB);
                if (lastTime.equals(ConstValue.DEFAULT_LASTTIME)) {
                    controller.setStrFunc("renew");
                } else {
                    controller.setStrFunc("fast");
                }
            }
        };
        thread.start();
        return true;
    }

}
