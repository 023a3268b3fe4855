/*
 * Holds the user and device identity sent to the backend, backed by a DataHolder. The constructor
 * loads every stored value and falls back to defaults for locale, device id and UTC offset. Each
 * setter updates the field, writes it with a put call followed by apply, and raises needToBeSend
 * only when the value really changed. Fields marked @Expose are the ones Gson includes when it
 * excludes unannotated fields, so deviceId, herowId, needToBeSend and pushOnDevMode stay out of
 * that JSON.
 */
package com.zenratec.herow.herowId;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.Reset;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.herow.HerowInitializer;
import com.zenratec.herow.optin.OptinStatus;
import com.zenratec.util.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;

public class UserInfo implements Reset {

    private static final String KEY_DEVICE_ID = "userinfo.device.id";
    private static final String KEY_CUSTOM_ID = "userinfo.custom.id";
    private static final String KEY_AD_STATUS = "userinfo.ad.status";
    private static final String KEY_AD_ID = "userinfo.ad.id";
    private static final String KEY_HEROW_ID = "userinfo.herow.id";
    private static final String KEY_LANGUAGE = "userinfo.lang";
    private static final String KEY_PUSH_ID = "userinfo.push.id";
    private static final String KEY_UTC_OFFSET = "userinfo.utc.offset";
    /**
     * Stores the pending-send flag so that a change made before a restart is still sent
     * afterwards.
     */
    private static final String KEY_NEED_TO_BE_SEND = "userinfo.need.change";


    /**
     * The persistent store; every write to it in this class ends with apply.
     */
    private final DataHolder dataHolder;

    private String deviceId;

    @Expose
    private String customId;
    @Expose
    private String pushId;
    @Expose
    @SerializedName("lang")
    private String language;
    @Expose
    @SerializedName("offset")
    private int utcOffsetMs;

    @Expose
    @SerializedName("adId")
    private String advertiserId;
    @Expose
    @SerializedName("adStatus")
    private boolean advertiserStatus;

    @Expose
    private List<OptinStatus> optins;

    /**
     * Raised by customId, pushId, deviceId, language and UTC offset setters when their value
     * changes; only setNeedToBeSend or reset sets it otherwise.
     */
    private boolean needToBeSend;

    private String herowId;

    /**
     * True when the app is built debuggable; it is computed on each construction and never stored.
     */
    private boolean pushOnDevMode;

    public UserInfo(final Context context, final DataHolder dataHolder) {
        this.dataHolder = dataHolder;
        // The opt-ins come from the HerowInitializer singleton, and are null if it has not been
        // created yet; refreshOptin reads them again.
        this.optins = getOptins();

        this.language = dataHolder.getString(KEY_LANGUAGE, getDefaultLanguage());
        this.customId = dataHolder.getString(KEY_CUSTOM_ID, null);
        this.pushId = dataHolder.getString(KEY_PUSH_ID, null);
        // Utils.getDeviceId is called for the default even when a stored id exists, and the stored
        // id wins.
        this.deviceId = dataHolder.getString(KEY_DEVICE_ID, Utils.getDeviceId(context));
        this.herowId = dataHolder.getString(KEY_HEROW_ID, null);
        this.advertiserId = dataHolder.getString(KEY_AD_ID, null);
        this.advertiserStatus = dataHolder.getBoolean(KEY_AD_STATUS, false);
        this.utcOffsetMs = dataHolder.getInt(KEY_UTC_OFFSET, Clock.getUtcOffset());
        // Defaults to true, so a first run with empty storage marks the user info as needing to be
        // sent.
        this.needToBeSend = dataHolder.getBoolean(KEY_NEED_TO_BE_SEND, true);

        final ApplicationInfo info = context.getApplicationInfo();
        // Tests the debuggable bit in the application flags mask.
        this.pushOnDevMode = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private String getDefaultLanguage() {
        // Gives the ISO 639-2 three-letter code, for example "eng" for English or "fra" for
        // French.
        return Locale.getDefault().getISO3Language();
    }

    private List<OptinStatus> getOptins() {
        final HerowInitializer instance = HerowInitializer.getInstance();
        return (instance != null) ? instance.getOptinManager().getState().getOptins() : null;
    }

    public void refreshOptin() {
        this.optins = getOptins();
    }

    public String getDeviceId() {
        return deviceId;
    }

    private boolean isDifferent(final String oldValue, final String newValue) {
        // A null-aware comparison: null to null is false, null to "x" is true, and "x" to null is
        // true because "x".equals(null) is false.
        return (oldValue == null) ? (newValue != null) : !oldValue.equals(newValue);
    }

    public void setCustomId(final String customId) {
        // A value equal to the current one writes nothing and leaves needToBeSend unchanged.
        if (isDifferent(this.customId, customId)) {
            this.customId = customId;
            this.needToBeSend = true;
            dataHolder.putString(KEY_CUSTOM_ID, customId);
            dataHolder.putBoolean(KEY_NEED_TO_BE_SEND, needToBeSend);
            dataHolder.apply();
        }
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(final String pushId) {
        if (isDifferent(this.pushId, pushId)) {
            this.pushId = pushId;
            this.needToBeSend = true;
            dataHolder.putString(KEY_PUSH_ID, pushId);
            dataHolder.putBoolean(KEY_NEED_TO_BE_SEND, needToBeSend);
            dataHolder.apply();
        }
    }

    public void setDeviceId(final String deviceId) {
        if (isDifferent(this.deviceId, deviceId)) {
            this.deviceId = deviceId;
            this.needToBeSend = true;
            dataHolder.putString(KEY_DEVICE_ID, deviceId);
            dataHolder.putBoolean(KEY_NEED_TO_BE_SEND, needToBeSend);
            dataHolder.apply();
        }
    }

    public void setLanguage(final String language) {
        if (isDifferent(this.language, language)) {
            this.language = language;
            this.needToBeSend = true;
            dataHolder.putString(KEY_LANGUAGE, language);
            dataHolder.putBoolean(KEY_NEED_TO_BE_SEND, needToBeSend);
            dataHolder.apply();
        }
    }

    public void setUtcOffset(final int utcOffset) {
        // Plain int comparison: setting 3600000 when the offset is already 3600000 writes nothing.
        if (this.utcOffsetMs != utcOffset) {
            this.utcOffsetMs = utcOffset;
            this.needToBeSend = true;
            dataHolder.putInt(KEY_UTC_OFFSET, utcOffset);
            dataHolder.putBoolean(KEY_NEED_TO_BE_SEND, needToBeSend);
            dataHolder.apply();
        }
    }

    /**
     * The herow id is stored even when it is unchanged, and it does not raise needToBeSend.
     */
    public void setHerowId(final String herowId) {
        this.herowId = herowId;
        dataHolder.putString(KEY_HEROW_ID, herowId);
        dataHolder.apply();
    }

    /**
     * Sets the flag directly and stores it at once, whatever it was before.
     */
    public void setNeedToBeSend(final boolean status) {
        needToBeSend = status;
        dataHolder.putBoolean(KEY_NEED_TO_BE_SEND, needToBeSend);
        dataHolder.apply();
    }

    public String getHerowId() {
        return herowId;
    }

    public boolean isNeedToBeSend() {
        return needToBeSend;
    }

    public void loadAdvertisingData(Context context) {
        try {
            // getAdvertisingIdInfo blocks and throws if it is called on the main thread, so this
            // method must run off it.
            final AdvertisingIdClient.Info adsInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adsInfo != null) {
                advertiserId = adsInfo.getId();
                // the status is true when limit ad tracking is disabled
                advertiserStatus = !adsInfo.isLimitAdTrackingEnabled();
                dataHolder.putString(KEY_AD_ID, advertiserId);
                dataHolder.putBoolean(KEY_AD_STATUS, advertiserStatus);
                dataHolder.apply();
            }
        } catch (Exception e) {
            // Any failure is only logged; the earlier advertising id and status stay in memory and
            // in storage.
            Logger.e(e, "UserInfo", "Issue while get AdvertisingId !");
        }
    }

    @Override
    public void reset() {
        // Clears in memory only: device id, advertising data, UTC offset and opt-ins are kept, and
        // nothing is written to dataHolder.
        customId = null;
        pushId = null;
        herowId = null;
        language = getDefaultLanguage();
        needToBeSend = true;
    }

    @Override
    public String toString() {
        return "UserInfo [ " +
                "optins=" + optins +
                ", deviceId=\'" + deviceId + '\'' +
                ", advertiserId=\'" + advertiserId + '\'' +
                ", advertiserStatus=" + advertiserStatus +
                ", customId=\'" + customId + '\'' +
                ", pushId=\'" + pushId + '\'' +
                ", language=\'" + language + '\'' +
                ", utcOffsetMs=" + utcOffsetMs +
                ", needToBeSend=" + needToBeSend +
                ", herowId=\'" + herowId + '\'' +
                ", pushOnDevMode=" + pushOnDevMode +
                " ]";
    }
}
