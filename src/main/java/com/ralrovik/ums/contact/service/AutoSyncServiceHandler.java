/*
 * Sends commands to AutoSyncService by building an Intent whose "OPERATION" extra names the action
 * and whose other extras carry its arguments, then starting the service with it. getInstence
 * creates one shared instance lazily and keeps the Context from its first call; later calls ignore
 * their Context argument. Each command method is synchronized on that instance, so commands sent
 * from different threads start the service one at a time.
 */
package com.ralrovik.ums.contact.service;

import android.content.Context;
import android.content.Intent;

import com.ralrovik.ums.RalroVikDroid;

public class AutoSyncServiceHandler {

    /**
     * The shared instance; it stays null until the first getInstence call.
     */
    private static AutoSyncServiceHandler autoSyncServiceHandler = null;
    /**
     * Set once in the constructor and never replaced; every command starts the service through it.
     */
    private Context context = null;
    
    private AutoSyncServiceHandler(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two threads making the first call at once cannot create two instances;
     * whatever Context is passed first is kept for the life of the process.
     */
    public static synchronized AutoSyncServiceHandler getInstence(Context context) {
        if (autoSyncServiceHandler == null) {
            autoSyncServiceHandler = new AutoSyncServiceHandler(context);
        }
        return autoSyncServiceHandler;
    }
    
    public synchronized void programScheduledSync() {
        Intent i = new Intent(RalroVikDroid.getContext(), AutoSyncService.class);
        i.putExtra("OPERATION", 
                "com.ralrovik.contact.service.PROGRAM_SCHEDULED_SYNC");
        context.startService(i);
    }
    
    public synchronized void cancelScheduledSync() {
        Intent i = new Intent(RalroVikDroid.getContext(), AutoSyncService.class);
        i.putExtra("OPERATION", 
                "com.ralrovik.contact.service.CANCEL_SCHEDULED_SYNC");
        context.startService(i);
    }
    
    /**
     * delay and count are sent unchecked as the int extras "DELAY" and "COUNT".
     */
    public synchronized void programSyncRetry(int delay, int count) {
        Intent i = new Intent(RalroVikDroid.getContext(), AutoSyncService.class);
        i.putExtra("OPERATION", "com.ralrovik.contact.service.PROGRAM_SYNC_RETRY");
        i.putExtra("DELAY", delay);
        i.putExtra("COUNT", count);
        context.startService(i);
    }
    
    public synchronized void cancelSyncRetry() {
        Intent i = new Intent(RalroVikDroid.getContext(), AutoSyncService.class);
        i.putExtra("OPERATION", "com.ralrovik.contact.service.CANCEL_SYNC_RETRY");
        context.startService(i);
    }
    
    public synchronized void startSync(int syncType, int serverType) {
    	Intent i = new Intent(RalroVikDroid.getContext(), AutoSyncService.class);
        i.putExtra("OPERATION", "com.ralrovik.contact.service.START_SYNC");
        i.putExtra("SYNC_TYPE", syncType);
        i.putExtra("SYNC_SERVER_TYPE", serverType);
        context.startService(i);
    }
    
    /**
     * The uri goes into the string extra "URI" unchanged; a null is sent as is.
     */
    public synchronized void startMonitoringUri(String uri) {
        Intent i = new Intent(RalroVikDroid.getContext(), AutoSyncService.class);
        i.putExtra("OPERATION", "com.ralrovik.contact.service.START_MONITORING_URI");
        i.putExtra("URI", uri);
        context.startService(i);
    }
    
    public synchronized void stopMonitoringUri(String uri) {
        Intent i = new Intent(RalroVikDroid.getContext(), AutoSyncService.class);
        i.putExtra("OPERATION", "com.ralrovik.contact.service.STOP_MONITORING_URI");
        i.putExtra("URI", uri);
        context.startService(i);
    }
}
