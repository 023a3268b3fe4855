/*
 * URL root that can carry the TokenLogin whose parameters UrlAdtag adds to requests.
 */
package com.zenratec.herow.url;

import com.zenratec.util.connection.UrlRoot;

public class UrlRootHerow extends UrlRoot {


    private TokenLogin mTokenLogin;

    /**
     * Public constructors always mark the root as encoded; only package code can pass false. The
     * token stays null in the forms that take no TokenLogin.
     */
    public UrlRootHerow(String urlRoot) {
        super(urlRoot, true);
    }

    public UrlRootHerow(String urlRoot, TokenLogin tokenLogin) {
        super(urlRoot, true);
        this.mTokenLogin = tokenLogin;
    }

    UrlRootHerow(String base64UrlRoot, boolean isUrlRootEncrypted) {
        super(base64UrlRoot, isUrlRootEncrypted);
    }

    UrlRootHerow(String urlRoot, TokenLogin tokenLogin, boolean isUrlRootEncrypted) {
        super(urlRoot, isUrlRootEncrypted);
        this.mTokenLogin = tokenLogin;
    }

    public TokenLogin getTokenLogin() {
        return mTokenLogin;
    }
}
