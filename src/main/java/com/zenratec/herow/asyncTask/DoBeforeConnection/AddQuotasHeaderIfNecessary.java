/*
 * Before a connection is made, adds identifying headers to adtag requests whose quotas header is
 * turned on. configure checks the URL type and that flag, then chains three headers: the connected
 * user's login, a fixed SDK version and the device id derived from the application context. The
 * method returns true in every case.
 */
package com.zenratec.herow.asyncTask.DoBeforeConnection;

import android.content.Context;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.herow.HerowInitializer;
import com.zenratec.herow.model.HerowUserConnect;
import com.zenratec.herow.url.UrlAdtag;
import com.zenratec.util.Utils;
import com.zenratec.util.connection.ConnectorParameter;
import com.zenratec.util.connection.ConnectorParameterConfigurer;
import com.zenratec.util.connection.Url;

public class AddQuotasHeaderIfNecessary implements ConnectorParameterConfigurer {
    private static final String TAG = AddQuotasHeaderIfNecessary.class.getSimpleName();
    private Context applicationContext;

    public AddQuotasHeaderIfNecessary() {
        // The context is read once, from the HerowInitializer singleton, so that singleton must be
        // set up before this object is built.
        this.applicationContext = HerowInitializer.getInstance().getApplicationContext();
    }


    @Override
    public boolean configure(final ConnectorParameter connectorParameter) {
        final Url url = connectorParameter.getUrl();
        Logger.d(TAG, "connectorParameter=" + connectorParameter + "|url=" + url);

        // Any other URL type passes through unchanged, and so does an adtag URL without the quotas
        // flag.
        if (url instanceof UrlAdtag) {
            final UrlAdtag urlAdtag = (UrlAdtag) connectorParameter.getUrl();
            if (urlAdtag.isQuotasHeaderActivated()) {
                urlAdtag.addHeader("X-SDK", HerowUserConnect.getInstance().getLogin())
                        .addHeader("X-VERSION", "6.0.3")
                        .addHeader("X-DEVICE-ID", getBestId());
            }
        }

        return true;
    }

    private String getBestId() {
        return Utils.getDeviceId(applicationContext);
    }

    public String toString() {
        // The hash code prefix tells instances apart in the log lines that print this object.
        return hashCode() + "] " + TAG;
    }
}
