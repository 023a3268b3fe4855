package com.zenratec.herow.url;

/**
 * User info endpoints: v2/sdk/userinfo and its export and delete sub paths. Each builder adds its
 * segments to this instance and returns it, so use one builder per instance.
 */
public class UrlUserInfo extends UrlAdtag {

    public UrlUserInfo() {
    }

    /**
     * Builds v2/sdk/userinfo, sent with PUT and a JSON body holding the user info and its optins.
     */
    public UrlUserInfo postOptinsState() {
        addPath(Path.VERSION_2);
        addPath(Path.SDK);
        addPath(Path.USER_INFO);
        addHeader(Header.CONTENT_TYPE, Header.Value.JSON);
        return this;
    }

    /**
     * Builds v2/sdk/userinfo/delete.
     */
    public UrlUserInfo deleteUserData() {
        addPath(Path.VERSION_2);
        addPath(Path.SDK);
        addPath(Path.USER_INFO);
        addPath(Path.DELETE_USER_DATA);
        return this;
    }

    /**
     * Builds v2/sdk/userinfo/export.
     */
    public UrlUserInfo exportUserData() {
        addPath(Path.VERSION_2);
        addPath(Path.SDK);
        addPath(Path.USER_INFO);
        addPath(Path.EXPORT_USER_DATA);
        return this;
    }
}
