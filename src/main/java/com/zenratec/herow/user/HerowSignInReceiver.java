package com.zenratec.herow.user;

import com.zenratec.herow.model.HerowLoggedUser;

/**
 * Implemented by the application to learn the result of HerowInitializer.login.
 */
public interface HerowSignInReceiver {

    /**
     * @param success  true when the server answered
     * @param user     the signed-in user, null on failure
     * @param httpCode 200 on success, otherwise the failure code
     */
    void signInResponseReceived(boolean success, HerowLoggedUser user, int httpCode);
}
