/*
 * Static factories for account endpoints (token, current identity, logout, company tree). Each
 * returns a new UrlAdmin with its path segments appended in order; the private constructor forces
 * callers to use these factories.
 */
package com.zenratec.herow.url;

import com.zenratec.util.connection.model.UserConnect;

public class UrlAdmin extends UrlAdtag {

    private static final String TAG = UrlAdmin.class.getSimpleName();

    public static UrlAdmin token(UserConnect user) {
        UrlAdmin url = new UrlAdmin();
        url.addPath(Path.AUTH)
                .addPath(Path.AUTHORIZE)
                .addPath(Path.TOKEN);
        url.addHeaderCacheControl("noCache");
        // Password grant: the user's password is sent both as the password parameter and as code.
        url.addPostParameter(Parameter.GRANT_TYPE, Parameter.Value.GRANT_TYPE_PASSWORD);
        url.addPostParameter(Parameter.USERNAME, user.getLogin());
        url.addPostParameter(Parameter.PASSWORD, user.getPassword());
        url.addPostParameter(Parameter.CODE, user.getPassword());

        return url;
    }

    public static UrlAdmin openID() {
        UrlAdmin url = new UrlAdmin();
        url.addPath(Path.ID)
                .addPath(Path.ME);

        return url;
    }

    public static UrlAdmin logout() {
        UrlAdmin url = new UrlAdmin();
        url.addPath(Path.ID)
                .addPath(Path.LOG_OUT);

        return url;
    }

    public static UrlAdmin tree() {
        UrlAdmin url = new UrlAdmin();
        url.addPath(Path.AUTH)
                .addPath(Path.VERSION_2)
                .addPath(Path.COMPANY)
                .addPath(Path.TREE);
        return url;
    }

    private UrlAdmin() {
    }
}
