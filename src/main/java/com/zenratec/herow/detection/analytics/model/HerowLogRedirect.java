/*
 * Builds redirect logs from either a place content or a push notification. Both constructors set
 * the same type through super, then attach data built from the same redirect type, origin string
 * and context.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.provider.context.model.Context;
import com.zenratec.herow.analytics.model.HerowLog;
import com.zenratec.herow.analytics.model.HerowLogData.REDIRECT_TYPE;
import com.zenratec.herow.detection.bridge.HerowPushNotification;
import com.zenratec.herow.model.sdk.HerowContent;

/**
 * Redirect log, sent with the app_mobile_redirect type. A null context is left out.
 */
public class HerowLogRedirect extends HerowLog {

  /**
   * Used for in-app action redirects, where from is passed as null.
   */
  public HerowLogRedirect(HerowContent herowContent, REDIRECT_TYPE redirectType, String from, Context context) {
    super(TYPE.app_mobile_redirect);
    setLogData(new HerowLogDataRedirect(herowContent, redirectType, from, context));
  }

  /**
   * pushNotification must be non-null.
   */
  public HerowLogRedirect(HerowPushNotification pushNotification, REDIRECT_TYPE redirectType, String from, Context context) {
    super(TYPE.app_mobile_redirect);
    setLogData(new HerowLogDataRedirect(pushNotification, redirectType, from, context));
  }

}
