/*
 * Declares six shared state values: an on and an off instance each for the screen, application
 * foreground and network state types, each built by passing true or false to its constructor.
 */
package com.zenratec.taskmanager.tools;

import com.zenratec.taskmanager.network.NetworkState;
import com.zenratec.taskmanager.screen.ScreenOnState;
import com.zenratec.taskmanager.states.ApplicationForegroundState;

/**
 * Interface fields are implicitly public, static and final, so each value is one instance created
 * when the interface is initialised.
 */
public interface TaskManagerConstants {

    // SCREEN //
    public static final ScreenOnState SCREEN_ON = new ScreenOnState(true);
    public static final ScreenOnState SCREEN_OFF = new ScreenOnState(false);

    // APPLICATION FOREGROUND //
    public static final ApplicationForegroundState APPLICATION_FOREGROUND = new ApplicationForegroundState(true);
    public static final ApplicationForegroundState APPLICATION_BACKGROUND = new ApplicationForegroundState(false);

    // NETWORK //
    public static final NetworkState NETWORK_AVAILABLE = new NetworkState(true);
    public static final NetworkState NETWORK_NOT_AVAILABLE = new NetworkState(false);


}
