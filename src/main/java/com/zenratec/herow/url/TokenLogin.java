/*
 * Holds the client id, client secret and redirect URI added to token requests, and decodes them
 * once in the constructor. Login and uri are Base64-decoded; the password is Base64-decoded and
 * then decrypted by CipherUtils with the fixed KEY and SALT.
 */
package com.zenratec.herow.url;

import android.util.Base64;

import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.URLDescription;
import com.zenratec.util.cipher.CipherUtils;
import com.zenratec.util.connection.Url;

public class TokenLogin {

    private final String login, password, uri;
    private static final String KEY = "jEkGqhjYieYcC/XbYoShIA==";
    private static final String SALT = "oLKwsobkRxI2ZrK50M8/UQ==";

    public TokenLogin(String login, String password, String uri, boolean isEncrypted) {
        this.login = clearLoginUri(login, isEncrypted, "login");
        this.password = clearPassword(password, isEncrypted);
        this.uri = clearLoginUri(uri, isEncrypted, "uri");
    }

    /**
     * With isEncrypted false the input is kept as given; any decode failure becomes an
     * IllegalArgumentException that names the field through msg.
     */
    private String clearLoginUri(String stringToClear, boolean isEncrypted, String msg) {
        String clear = stringToClear;
        if (isEncrypted) {
            try {
                // new String(byte[]) decodes the bytes with the platform default charset.
                clear = new String(Base64.decode(stringToClear, Base64.DEFAULT));
            } catch (Exception e) {
                throw new IllegalArgumentException("Wrong " + msg + " format", e);
            }
        }
        return clear;
    }

    private String clearPassword(String stringToClear, boolean isEncrypted) {
        String clear = stringToClear;

        if (isEncrypted) {
            try {
                // decrypt password
                byte[] passwordBase64 = Base64.decode(stringToClear, Base64.DEFAULT);
                clear = CipherUtils.decrypt(KEY, SALT, passwordBase64);
            } catch (Exception e) {
                throw new IllegalArgumentException("Wrong password format", e);
            }
        }

        return clear;
    }

    public void appendInURLDescription(URLDescription urlDescription) {
        // Only POST descriptions get the three parameters; descriptions with other methods are
        // left untouched.
        if (urlDescription.getMethod() == HTTPMethod.POST) {
            urlDescription.putRequestParameter(UrlAdtag.Parameter.CLIENT_ID, login);
            urlDescription.putRequestParameter(UrlAdtag.Parameter.CLIENT_SECRET, password);
            urlDescription.putRequestParameter(UrlAdtag.Parameter.REDIRECT_URI, uri);
        }
    }

    /**
     * Unlike appendInURLDescription, adds the three parameters whatever the request method.
     */
    public void appendInURL(Url url) {
        url.addPostParameter(UrlAdtag.Parameter.CLIENT_ID, login);
        url.addPostParameter(UrlAdtag.Parameter.CLIENT_SECRET, password);
        url.addPostParameter(UrlAdtag.Parameter.REDIRECT_URI, uri);
    }
}
