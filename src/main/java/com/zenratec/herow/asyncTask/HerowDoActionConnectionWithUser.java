/*
 * A connection action that registers two pre-request configurers: the quotas-header one first,
 * then the user-info update one, which shares the initializer's opt-in manager, user info and
 * server time provider.
 */
package com.zenratec.herow.asyncTask;

import com.zenratec.herow.HerowInitializer;
import com.zenratec.herow.asyncTask.DoBeforeConnection.AddQuotasHeaderIfNecessary;
import com.zenratec.herow.asyncTask.DoBeforeConnection.DoUserInfoUpdateBeforeConnection;
import com.zenratec.herow.herowId.UserInfo;
import com.zenratec.util.connection.DoActionConnection;

public class HerowDoActionConnectionWithUser extends DoActionConnection {
    public HerowDoActionConnectionWithUser() {
        final HerowInitializer initializer = HerowInitializer.getInstance();
        // Without an initializer nothing is registered, so connections made through this action
        // skip both steps.
        if (initializer != null) {
            final UserInfo userInfo = initializer.getUserInfo();

            registerConnectorParameterConfigurer(new AddQuotasHeaderIfNecessary());
            registerConnectorParameterConfigurer(new DoUserInfoUpdateBeforeConnection(initializer.getOptinManager(), userInfo, initializer.getServerTimeProvider()));
        }
    }
}
