package com.zenratec.connectplace.common.utils.provider;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.taskmanager.conditions.ConditionBuilder;
import com.zenratec.taskmanager.io.URLRequestState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide singleton that passes failed URL requests on to the registered listeners.
 */
public class ErrorProviderManager {

    public static final ErrorProviderManager INSTANCE = new ErrorProviderManager();

    private final List<ErrorProviderListener> errorProviderListeners = new ArrayList<>();


    private ErrorProviderManager(){
        // Creating INSTANCE makes ErrorProviderTask run for every URLRequestState event. The built
        // condition is not kept.
        new ConditionBuilder().onEvent(URLRequestState.class).execute(new ErrorProviderTask()).build();
    }

    /**
     * Register a {@link ErrorProviderListener}
     *
     * @param errorProviderListener listener for error on provider
     */
    public void registerErrorProviderListener(ErrorProviderListener errorProviderListener) {
        synchronized (errorProviderListeners) {
            // A listener registered twice is kept once, so it gets at most one call per error.
            if (!errorProviderListeners.contains(errorProviderListener)) {
                errorProviderListeners.add(errorProviderListener);
            }
        }
    }

    public void unregisterErrorProviderListener(ErrorProviderListener errorProviderListener) {
        synchronized (errorProviderListeners) {
            errorProviderListeners.remove(errorProviderListener);
        }
    }

    void fireOnProviderError(String where, int errorCode, String errorMessage) {
        // Listeners here always receive an empty place list.
        final List<Place> places = Collections.emptyList();
        // Callbacks run while holding the list lock. They iterate over a copy of the list, so a
        // listener may register or unregister from inside onProviderError; the change applies
        // from the next error.
        synchronized (errorProviderListeners) {
            for (ErrorProviderListener errorProviderListener : new ArrayList<>(errorProviderListeners)) {
                errorProviderListener.onProviderError(where, errorCode, errorMessage, places);
            }
        }
    }

}
