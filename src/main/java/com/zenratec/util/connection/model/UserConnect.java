/*
 * Holds a user's login, password and keep-information flag, which are marked for Gson exposure and
 * as shared-preference items with defaults. It also holds a session token with an expiry time.
 * updateToken stores a token together with its lifetime, and getToken returns null once that
 * lifetime has passed, clearing the stored value. Token reads and writes share tokenLock, so each
 * token is paired with its own expiry.
 */
package com.zenratec.util.connection.model;

import android.text.TextUtils;

import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.util.sharedpreferences.SharedPreferenceItem;
import com.google.gson.annotations.Expose;

/**
 * Model contains login, password and token of the user.
 */
public class UserConnect {

    public static final String TAG = "UserConnect";
    private static final int SECURITY_TIME = 5000;

    private String token;
    private final Object tokenLock = new Object();
    /**
     * Zero until a token is stored, so a new instance reports no valid token.
     */
    private long expiracyTime;

    @Expose
    @SharedPreferenceItem(defaultValue = "")
    private String login;

    @Expose
    @SharedPreferenceItem(defaultValue = "")
    private String password;

    @Expose
    @SharedPreferenceItem(defaultValue = "false")
    private boolean keepUserInformation;

    protected UserConnect() {
        expiracyTime = 0;
    }

    protected UserConnect(final String login, final String password) {
        this.login = login;
        this.password = password;
    }

    public boolean isTokenValid() {
        return expiracyTime > Clock.getCurrentTime();
    }

    public String getToken() {
        synchronized (tokenLock) {
            // An expired token is dropped here, so later calls return null until updateToken runs
            // again.
            if (!isTokenValid()) {
                token = null;
            }
            return token;
        }
    }

    public void setUser(final String login, final String password) {
        this.login = login;
        this.password = password;
    }

    /**
     * Null is returned as an empty string, so callers never see null from this getter.
     */
    public String getLogin() {
        return login == null ? "" : login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password == null ? "" : password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    protected void updateToken(final String token, final int liveTime) {
        synchronized (tokenLock) {
            this.token = token;
            keepAliveFor(liveTime);
        }
    }

    void keepAliveFor(final int aliveTime) {
        /** Remove security time to avoid expired token */
        expiracyTime = Clock.getCurrentTime() + aliveTime - SECURITY_TIME;
    }

    public boolean isKeepUserInformation() {
        return this.keepUserInformation;
    }

    /**
     * TextUtils.isEmpty is true for null or empty strings, so both fields need at least one
     * character.
     */
    public boolean isFilled() {
        return !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password);
    }

    public void setKeepUserInformation(boolean keepUserInformation) {
        this.keepUserInformation = keepUserInformation;
    }

    @Override
    public String toString() {
        return "login : " + login + " password : " + password + " keepUserInformation : " + keepUserInformation;
    }
}
