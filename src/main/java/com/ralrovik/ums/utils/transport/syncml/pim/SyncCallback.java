package com.ralrovik.ums.utils.transport.syncml.pim;

/**
 * Listener for the outcome of a sync run, either success or error.
 */
public interface SyncCallback {
    /**
     * Each time when sync process becomes success
     */
    public boolean onSyncSucceed();

    /**
     * Each time when sync process becomes error
     */
    public boolean onSyncError();
}
