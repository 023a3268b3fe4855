/*
 * Callbacks for the application moving between foreground and background.
 */
package com.zenratec.connectplace.common.utils.appstate;

/**
 * {@hide}
 **/
public interface AppStateListener {

    void onAppInForeground();

    void onAppInBackground();
}
