/*
 * Sends a redirect log when notification content is displayed, attaching the previous context most
 * recently delivered by the context provider. Push notifications are logged from the push object
 * itself. Other notifications are logged only when they are HerowPlaceNotification instances,
 * using their Herow content. Each log is queued and then pushed at once.
 */
package com.zenratec.herow.detection.analytics.loggenerator;

import com.zenratec.connectplace.actions.model.PlaceInformation;
import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.builder.interfaces.PlaceResult;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.provider.context.ContextProvider;
import com.zenratec.connectplace.provider.context.model.Context;
import com.zenratec.connectplace.provider.context.model.ContextListener;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.detection.analytics.model.HerowLogRedirect;
import com.zenratec.herow.detection.bridge.HerowPushNotification;
import com.zenratec.herow.model.herow.HerowPlaceNotification;

public class LogGeneratorRedirectNotification implements ContextListener<Context>, PlaceResult {
    private static final String TAG = "LogGenerRedirectNotif";

    private final AnalyticsManager analyticsManager;
    /**
     * Set only by onContextUpdate; it stays null before the first update, so earlier logs carry a
     * null context.
     */
    private  com.zenratec.connectplace.provider.context.model.Context previousContext;

    public LogGeneratorRedirectNotification(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    @Override
    public void onPlaceContentDisplayed(PlaceInformation placeInformation) {
        Logger.d(TAG, "onPlaceContentDisplayed");
        if (placeInformation != null) {
            // Information that is not a PlaceNotification produces no log.
            if (placeInformation instanceof PlaceNotification) {
                // Tested inside the PlaceNotification branch, so a push notification is logged
                // here only when it is also a PlaceNotification.
                if(placeInformation instanceof HerowPushNotification) {
                    sendPushRedirect((HerowPushNotification) placeInformation, HerowLogData.REDIRECT_TYPE.NOTIFICATION);
                } else {
                    PlaceNotification herowPlaceNotification = (PlaceNotification) placeInformation;
                    Logger.d(TAG, "REDIRECT_TYPE.NOTIFICATION: " + herowPlaceNotification.toString());
                    sendRedirect(herowPlaceNotification, HerowLogData.REDIRECT_TYPE.NOTIFICATION);
                }
            }
        }
    }

    private void sendPushRedirect(HerowPushNotification herowPushNotification, HerowLogData.REDIRECT_TYPE redirectType){
        // The third constructor argument is null in both the push and non-push paths.
        HerowLogRedirect herowLogRedirect = new HerowLogRedirect(herowPushNotification, redirectType,null, previousContext);
        analyticsManager.sendLog(herowLogRedirect);
        analyticsManager.pushLogsNow();
    }

    private void sendRedirect(PlaceNotification herowPlaceNotification, HerowLogData.REDIRECT_TYPE redirectType){
        // PlaceNotification types other than HerowPlaceNotification are dropped without a log.
        if(herowPlaceNotification instanceof HerowPlaceNotification) {
            HerowLogRedirect herowLogRedirect = new HerowLogRedirect(((HerowPlaceNotification) herowPlaceNotification).getHerowContent(), redirectType,null, previousContext);
            analyticsManager.sendLog(herowLogRedirect);
            analyticsManager.pushLogsNow();
        }
    }

    @Override
    public void onContextUpdate(ContextProvider<Context> contextProvider, Context previousContext) {
        // Only the previous context is kept; the provider's current context is not read.
        this.previousContext = previousContext;
    }
}
