/*
 * Base URL type for these endpoints, holding name constants for the date format, headers,
 * parameters and path segments, plus a flag marking a URL as counted by quotas. When a request
 * description is built, it first lets Url fill the description and then adds the client parameters
 * of the TokenLogin attached to the URL root. Subclasses build each endpoint by appending segments
 * from Path and values from Parameter.
 */
package com.zenratec.herow.url;

import com.zenratec.taskmanager.io.URLDescription;
import com.zenratec.util.connection.Url;

public class UrlAdtag extends Url {

    private static final String TAG = UrlAdtag.class.getSimpleName();
    /**
     * Starts false; set only through activateQuotasHeader and read through
     * isQuotasHeaderActivated.
     */
    private boolean isQuotasHeaderActivated;

    public UrlAdtag() {
        //nothing
    }

    /**
     * Uses the given root; that root's TokenLogin is what appendInURLDescription adds to requests.
     */
    public UrlAdtag(UrlRootHerow urlRootHerow) {
        super(urlRootHerow);
    }

    @Override
    public void appendInURLDescription(URLDescription urlDescription) {
        super.appendInURLDescription(urlDescription);
        // The root must be a UrlRootHerow built with a TokenLogin: another root type makes this
        // cast throw ClassCastException, and a root without a token makes the next call throw
        // NullPointerException.
        TokenLogin token = ((UrlRootHerow) getUrlRoot()).getTokenLogin();
        token.appendInURLDescription(urlDescription);
    }

    public static final class DateFormat {

        /**
         * The quoted 'Z' is a literal letter, so this pattern neither writes nor reads a zone
         * offset; the formatter's own time zone decides the digits.
         */
        public static final String UNIVERSAL = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    }

    public static final class Header {

        public static final String CONTENT_TYPE = "Content-Type";
        public static final String FORCOMPANY = "ADTAG_FORCOMPANY";
        public static final String X_DEVICE_ID = "X-DEVICE-ID";
        public static final String X_VERSION = "X-VERSION";
        public static final String X_HEROW_ID = "X-HEROW-ID";
        public static final String X_TZ = "X-TZ";
        public static final String X_SDK = "X-SDK";
        public static final String X_REF_DATE = "X-Ref-Date";
        public static final String AUTHORIZATION = "Authorization";

        public static final class Value {

            /**
             * The trailing space lets a token be appended directly after the scheme name.
             */
            public static final String OAUTH = "OAuth ";
            public static final String JSON = "application/json";
        }
    }

    /**
     * Names of query, form and path parameters used by the builders.
     */
    public static class Parameter {

        public static final String GRANT_TYPE = "grant_type";
        public static final String REFRESH_TOKEN = "refresh_token";
        public static final String REDIRECT_URI = "redirect_uri";
        public static final String CLIENT_SECRET = "client_secret";
        public static final String CLIENT_ID = "client_id";
        public static final String USERNAME = "username";
        public static final String PASSWORD = "password";
        public static final String CODE = "code";
        public static final String COMPANY_ID = "company_id";
        public static final String PAGE = "page";
        public static final String SIZE = "size";
        public static final String SORT = "sort";
        public static final String FROM_DATE = "fromDate";
        public static final String PATTERN = "pattern";
        public static final String FROM = "from";

        /**
         * Values for the grant_type parameter.
         */
        public static class Value {

            public static final String GRANT_TYPE_PASSWORD = "password";
            public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
            public static final String GRANT_TYPE_AUTHORIZATION = "authorization_code";
        }
    }

    /**
     * Path segment names. Several share a value: CONFIG and SDK_CONFIG are both "config", and
     * MOBILE_APPLICATION and MOBILE_APP are both "mobileApplication".
     */
    public static class Path {

        public static final String STREAMING = "streaming";
        public static final String SDK = "sdk";
        public static final String CONFIG = "config";
        public static final String CONTENT = "content";
        public static final String POI = "poi";
        public static final String MOBILE = "mobile";
        public static final String MOBILE_APPLICATION = "mobileApplication";
        public static final String FIND = "find";
        public static final String FIND_BY_BEACON = "findByBeacons";
        public static final String FIND_BY_ACCESS_IDENTIFIERS = "findByAccessIdentifiers";
        public static final String ADLINKER = "adlinker";
        public static final String AUTH = "auth";
        public static final String AUTHORIZE = "authorize";
        public static final String ID = "id";
        public static final String ME = "me";
        public static final String LOG_OUT = "logout";
        public static final String COMPANY = "company";
        public static final String GEOFENCE = "geofence";
        public static final String SEARCH = "search";
        public static final String APPDEMO = "appdemo";
        public static final String SDK_CONFIG = "config";
        public static final String STAT = "stat";
        public static final String AUDIOS = "audios";
        public static final String VIDEOS = "videos";
        public static final String VERSION_2 = "v2";
        public static final String TAG = "tag";
        public static final String MULTI = "multi";
        public static final String ACCESS = "access";
        public static final String MOBILE_SDK = "mobileSdk";
        public static final String DEPLOYMENT = "deployment";
        public static final String PARAMETER = "parameter";
        public static final String TOKEN = "token";
        public static final String FIELDS_BY_COMPANY = "fieldsByCompany";
        public static final String TREE = "tree";
        public static final String LIVE_EVENT = "event";
        public static final String QUEUE = "queue";
        public static final String CACHE = "cache";
        public static final String DELETE_USER_DATA = "delete";
        public static final String EXPORT_USER_DATA = "export";
        public static final String IMAGES = "images";
        public static final String CURRENT = "current";
        public static final String MOBILE_APP = "mobileApplication";
        public static final String USER_INFO = "userinfo";
    }

    /**
     * Builders of quota-counted endpoints call this; nothing on the instance clears the flag
     * again.
     */
    public void activateQuotasHeader() {
        this.isQuotasHeaderActivated = true;
    }

    public boolean isQuotasHeaderActivated() {
        return isQuotasHeaderActivated;
    }
}
