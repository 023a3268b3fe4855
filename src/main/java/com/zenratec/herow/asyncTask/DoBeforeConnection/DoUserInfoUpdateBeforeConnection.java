/*
 * Before a connection is made, tags the request with the user's HEROW id and decides from the
 * profile and opt-in state what to return to the caller. The sender is built here from the same
 * opt-in manager and user info, plus the server time provider. configure returns the sender's
 * result when the profile needs an update, false when opt-ins were never asked, and true
 * otherwise.
 */
package com.zenratec.herow.asyncTask.DoBeforeConnection;

import android.text.TextUtils;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.herow.herowId.UserInfo;
import com.zenratec.herow.optin.HerowUserInfoSender;
import com.zenratec.herow.optin.OptinManager;
import com.zenratec.herow.timefix.ServerTimeProvider;
import com.zenratec.herow.url.UrlAdmin;
import com.zenratec.herow.url.UrlUser;
import com.zenratec.herow.url.UrlUserInfo;
import com.zenratec.taskmanager.tools.TaskDebugingKt;
import com.zenratec.util.connection.ConnectorParameter;
import com.zenratec.util.connection.ConnectorParameterConfigurer;
import com.zenratec.util.connection.Url;

public class DoUserInfoUpdateBeforeConnection implements ConnectorParameterConfigurer {
    private static final String TAG = DoUserInfoUpdateBeforeConnection.class.getSimpleName();

    private final UserInfo            userInfo;
    private final OptinManager        optinManager;
    private final HerowUserInfoSender herowUserInfoSender;

    public DoUserInfoUpdateBeforeConnection(final OptinManager optinManager, final UserInfo userInfo, final ServerTimeProvider serverTimeProvider) {
        this.optinManager = optinManager;
        this.userInfo = userInfo;
        this.herowUserInfoSender = new HerowUserInfoSender(optinManager, userInfo, serverTimeProvider);
    }

    @Override
    public boolean configure(final ConnectorParameter connectorParameter) {
        final Url url = connectorParameter.getUrl();
        TaskDebugingKt.debugTaskVerbose("connectorParameter=" + connectorParameter + "|url=" + url);
        Logger.d(TAG, "connectorParameter=" + connectorParameter + "|url=" + url);

        // Admin URLs never get the id header, and a null or empty id is skipped for every URL.
        if (!(url instanceof UrlAdmin)) {
            final String herowId = userInfo.getHerowId();
            if (!TextUtils.isEmpty(herowId)) {
                connectorParameter.getUrl().addHeader("X-HEROW-ID", herowId);
            }
        }

        // User requests are skipped to avoid an infinite loop while sending user info
        if (!(url instanceof UrlUser) && !(url instanceof UrlUserInfo)) {
            // The profile check runs first, so a pending profile update decides the result even
            // when the opt-ins were never asked.
            if (herowUserInfoSender.useProfileNeedUpdate()) {
                Logger.d(TAG, "Send user info");
                return herowUserInfoSender.sendUserInfo();
            } else if (optinManager.optinsNeverAsked()) {
                Logger.d(TAG, "Optin not asked");
                return false;
            }
        }
        // User and user-info URLs always reach this line once the header step is done.
        return true;
    }

    public String toString() {
        return hashCode() + "] " + TAG;
    }
}
