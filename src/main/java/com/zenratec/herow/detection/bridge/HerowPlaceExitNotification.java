/*
 * Notification for leaving a place. It wraps a HerowContent like its parent but replaces the title
 * and description with fixed exit strings.
 */
package com.zenratec.herow.detection.bridge;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.herow.model.herow.HerowPlaceNotification;
import com.zenratec.herow.model.sdk.HerowContent;

public class HerowPlaceExitNotification extends HerowPlaceNotification implements PlaceNotification {

    public HerowPlaceExitNotification(HerowContent herowContent) {
        super(herowContent);
        this.title = "ExitNotification title";
        this.description = "ExitNotification description";
    }
}
