package com.zenratec.herow.optin;

/**
 * Told once the optins have been answered, so the work held back until then can go on.
 */
public interface OptinListener {

    void onAllOptinsGiven();
}
