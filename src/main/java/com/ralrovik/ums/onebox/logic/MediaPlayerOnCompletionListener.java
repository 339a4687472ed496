/*
 * Callback that MediaPlayerManager uses to report that playback ended or could not start.
 */
package com.ralrovik.ums.onebox.logic;

public interface MediaPlayerOnCompletionListener {

	public void onCompletion();
}
