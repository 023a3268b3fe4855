/*
 * Builds SDK endpoints on one mutable instance. Each method appends its path segments, sets the
 * JSON content type, flags the URL for quotas and returns this for chaining. Calling two builders
 * on the same instance appends both sets of segments, so each request needs its own instance.
 * findContents also sends the device's time zone offset in X-TZ.
 */
package com.zenratec.herow.url;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UrlMobileSdk extends UrlAdtag {

    public UrlMobileSdk() {
    }

    public UrlMobileSdk getSdkConfig() {
        addPath(Path.MOBILE_SDK);
        addPath(Path.CONFIG);
        addHeader(Header.CONTENT_TYPE, Header.Value.JSON);
        activateQuotasHeader();
        return this;
    }

    /**
     * The Calendar's GMT zone does not reach the output. getTime yields a zone-free instant, and
     * the SimpleDateFormat, created without a zone, formats it in the device default zone. So "ZZ"
     * yields that zone's offset, e.g. "+0200" for a zone two hours ahead of GMT.
     */
    private String timeZoneOffset() {
        String timeZoneOffset = null;
        //get the GMT time zone and the default locale
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        Locale locale = Locale.getDefault();

        //instantiate a Calendar object with that TimeZone and Locale
        Calendar calendar = Calendar.getInstance(timeZone, locale);

        //get current time
        Date currentTime = calendar.getTime();

        //create a SimpleDateFormat object with desired time format
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ZZ");

        //call format
        timeZoneOffset = simpleDateFormat.format(currentTime);

        return timeZoneOffset;

    }

    public UrlMobileSdk findContents() {
        addPath(Path.VERSION_2);
        addPath(Path.SDK);
        addPath(Path.CONTENT);
        addHeader(Header.CONTENT_TYPE, Header.Value.JSON);

        String timeZoneOffset = timeZoneOffset();
        if (timeZoneOffset != null) {
            //add header X-TZ
            addHeader(Header.X_TZ, timeZoneOffset);
        }

        activateQuotasHeader();
        return this;
    }


    public UrlMobileSdk findGeofences() {
        addPath(Path.VERSION_2);
        addPath(Path.SDK);
        addPath(Path.GEOFENCE);
        addHeader(Header.CONTENT_TYPE, Header.Value.JSON);
        activateQuotasHeader();
        return this;
    }

    /**
     * Unlike findContents, this has no v2 segment and no X-TZ header.
     */
    public UrlMobileSdk findCacheContents() {
        addPath(Path.SDK);
        addPath(Path.CACHE);
        addPath(Path.CONTENT);
        addHeader(Header.CONTENT_TYPE, Header.Value.JSON);
        activateQuotasHeader();
        return this;
    }

    /**
     * Older lookup under the mobileSdk segment rather than the v2 sdk paths.
     */
    @Deprecated
    public UrlMobileSdk findBeaconContents() {
        addPath(Path.MOBILE_SDK);
        addPath(Path.FIND_BY_BEACON);
        addHeader(Header.CONTENT_TYPE, Header.Value.JSON);
        activateQuotasHeader();
        return this;
    }

    @Deprecated
    public UrlMobileSdk findFromAccessIdentifiers() {
        addPath(Path.MOBILE_SDK);
        addPath(Path.FIND_BY_ACCESS_IDENTIFIERS);
        addHeader(Header.CONTENT_TYPE, Header.Value.JSON);
        activateQuotasHeader();
        return this;
    }

    public UrlMobileSdk liveEvent() {
        addPath(Path.VERSION_2);
        addPath(Path.SDK);
        addPath(Path.LIVE_EVENT);
        addHeader(Header.CONTENT_TYPE, Header.Value.JSON);
        activateQuotasHeader();
        return this;
    }
}
