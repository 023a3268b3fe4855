/*
 * Describes one HTTP request: its address, method, optional body file path, query or form
 * parameters and headers held as DynamicValue, plus retry, timeout and lifetime settings. Callers
 * fill it through the constructors and the put and setter methods. doPrerequests runs any
 * pre-requests the dynamic values need, then createConnection resolves every value and returns a
 * configured connection with an optional form body. Retry state changes in place: retryHappen
 * counts attempts down and computeRetryDelayForNextTime grows the delay. The object can be written
 * to a Parcel and rebuilt, and copy duplicates it while keeping the same id.
 */
package com.zenratec.taskmanager.io

import android.os.Parcel
import android.os.Parcelable
import com.zenratec.taskmanager.io.ssl.NoSSLv3SocketFactory
import com.zenratec.taskmanager.tools.compatReadBoolean
import com.zenratec.taskmanager.tools.compatWriteBoolean
import com.zenratec.taskmanager.tools.debugTaskVerbose
import com.zenratec.taskmanager.tools.readEnum
import com.zenratec.taskmanager.tools.writeEnum
import com.google.android.gms.common.util.PlatformVersion
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection

/**
 * Equality, hashing and ordering look only at address and method, so two descriptions that differ
 * in parameters, headers or id still count as the same request in sets and maps.
 */
class URLDescription : Parcelable, Comparable<URLDescription> {

    val address: String
    val method: HTTPMethod
    private val requestParameters = HashMap<String, DynamicValue>()
    private val requestProperties = HashMap<String, DynamicValue>()
    var requestAnswerListener: Class<out RequestAnswerListener>? = null
    val bodyFilePath: String
    private var additionalInfo = ""
    /**
     * Public constructors take the next value from a shared counter, so new instances get
     * increasing ids starting at 1; copies and parcel reads keep the id they were given.
     */
    val id: Int

    private var useForegroundNotification = false
    /**
     * Attempts left. With the default 5, retryHappen returns true four times and then false.
     */
    private var numberRetryLeft = 5
    private var retryDelay = 5000 // milliseconds

    /**
     * Two minutes, which is also the upper bound the setter allows.
     */
    private var connectionTimeOut = 2 * 60000 // milliseconds
    private var readTimeOut = 2 * 60000 // milliseconds

    /**
     * This is a val, so copy and createFromParcel move settings into it with copyIn rather than
     * replacing the object.
     */
    val errorCodesAllowRetry = HTTPErrorCodesAllowRetry()

    /**
     * Defaults to Long.MAX_VALUE; this class only stores, copies and parcels the value.
     */
    private var requestLifeTime = Long.MAX_VALUE

    constructor(address: String, method: HTTPMethod, bodyFilePath: String) {
        this.address = address
        this.method = method
        this.bodyFilePath = bodyFilePath
        id = NEXT_URL_DESCRIPTION_ID.incrementAndGet()
    }

    constructor(address: String, method: HTTPMethod) {
        this.address = address
        this.method = method
        this.bodyFilePath = ""
        this.id = NEXT_URL_DESCRIPTION_ID.incrementAndGet()
    }

    /**
     * Reuses an existing id instead of drawing a new one, so a copy or a restored instance keeps
     * its identity.
     */
    private constructor(address: String, method: HTTPMethod, bodyFilePath: String, id: Int) {
        this.address = address
        this.method = method
        this.bodyFilePath = bodyFilePath
        this.id = id
    }

    fun additionalInfo(): String {
        return additionalInfo
    }

    fun additionalInfo(additionalInfo: String) {
        this.additionalInfo = additionalInfo
    }

    fun retryDelay(): Int {
        return retryDelay
    }

    fun retryDelay(retryDelay: Int) {
        // Has a floor of one second but no upper bound: 200 becomes 1000, while 60000 stays 60000.
        this.retryDelay = maxOf(1000, retryDelay)
    }

    fun requestLifeTime(): Long {
        return requestLifeTime
    }

    fun requestLifeTime(requestLifeTime: Long) {
        this.requestLifeTime = requestLifeTime
    }

    fun connectionTimeOut(): Int {
        return connectionTimeOut
    }

    fun connectionTimeOut(connectionTimeOut: Int) {
        // Clamped into 1000–120000 ms, so 500 becomes 1000 and 300000 becomes 120000.
        this.connectionTimeOut = maxOf(1000, minOf(120000, connectionTimeOut))
    }

    fun readTimeOut(): Int {
        return readTimeOut
    }

    fun readTimeOut(readTimeOut: Int) {
        this.readTimeOut = maxOf(1000, minOf(120000, readTimeOut))
    }

    fun numberOfRetry(numberOfRetry: Int) {
        // At least one attempt is kept, so 0 or a negative count becomes 1, and the next
        // retryHappen then returns false.
        numberRetryLeft = Math.max(1, numberOfRetry)
    }

    fun retryHappen(): Boolean {
        // Never goes below zero, so calls made after the count runs out keep returning false.
        numberRetryLeft = Math.max(0, numberRetryLeft - 1)
        return numberRetryLeft > 0
    }

    fun computeRetryDelayForNextTime() {
        // Grows by half each time using integer division: 5000 → 7500 → 11250 → 16875. This path
        // skips the one-second floor that the setter applies.
        retryDelay = retryDelay * 3 / 2
    }

    fun putRequestParameter(key: String, value: Int) {
        putRequestParameter(key, value.toString())
    }

    fun putRequestParameter(key: String, value: Long) {
        putRequestParameter(key, value.toString())
    }

    /**
     * Plain strings are wrapped in FixedValue. Putting a key again replaces the earlier value.
     */
    fun putRequestParameter(key: String, value: String) {
        requestParameters[key] = FixedValue(value)
    }

    fun putRequestParameter(key: String, value: DynamicValue) {
        requestParameters[key] = value
    }

    fun putRequestProperty(key: String, value: Int) {
        putRequestProperty(key, value.toString())
    }

    fun putRequestProperty(key: String, value: Long) {
        putRequestProperty(key, value.toString())
    }

    fun putRequestProperty(key: String, value: String) {
        requestProperties[key] = FixedValue(value)
    }

    fun putRequestProperty(key: String, value: DynamicValue) {
        requestProperties[key] = value
    }

    fun useForegroundNotification(): Boolean {
        return useForegroundNotification
    }

    fun useForegroundNotification(useForegroundNotification: Boolean) {
        this.useForegroundNotification = useForegroundNotification
    }

    /**
     * The write order here must match the read order in createFromParcel. Each map is written as
     * its size followed by its key/value pairs.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeEnum(method)
        parcel.writeString(bodyFilePath)
        parcel.writeInt(id)

        parcel.writeInt(requestParameters.size)
        for((key, value) in requestParameters) {
            parcel.writeString(key)
            parcel.writeParcelable(value, flags)
        }

        parcel.writeInt(requestProperties.size)
        for((key, value) in requestProperties) {
            parcel.writeString(key)
            parcel.writeParcelable(value, flags)
        }

        // Only the class name is written. On reading it is resolved with Class.forName, and a null
        // name leaves the listener null.
        parcel.writeString(requestAnswerListener?.name)
        parcel.writeString(additionalInfo)
        parcel.writeInt(numberRetryLeft)
        parcel.writeInt(retryDelay)
        parcel.writeInt(connectionTimeOut)
        parcel.writeInt(readTimeOut)
        parcel.compatWriteBoolean(useForegroundNotification)
        parcel.writeParcelable(errorCodesAllowRetry, flags)
        parcel.writeLong(requestLifeTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun compareTo(other: URLDescription): Int {
        val addressComparison = address.compareTo(other.address)
        if(addressComparison != 0) {
            return addressComparison
        }

        // Ties on address are broken by the methods' enum declaration order, which agrees with
        // equals.
        return method.ordinal - other.method.ordinal
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) {
            return true
        } else if (other == null || other !is URLDescription) {
            return false
        }

        return address == other.address && method == other.method
    }

    override fun hashCode(): Int {
        // Uses the same two fields as equals, so equal instances get equal hashes.
        return address.hashCode() * 31 + method.ordinal
    }

    override fun toString(): String {
        return "URL:$method => $address"
    }

    internal fun createConnection(): Pair<URLConnection, ByteArray?> {
        debugTaskVerbose("")
        val completeAddress = StringBuilder(address)

        var postParam: ByteArray? = null
        debugTaskVerbose("URLDescription : createConnection : this.method=$method")

        // Each value is resolved here and added as key=value&. Only the value is URL-encoded, as
        // UTF-8, so {a: "1 2"} becomes "a=1+2".
        if (requestParameters.isNotEmpty()) {
            val parameters = StringBuilder()
            for ((key, value) in requestParameters) {
                val v = value.value()
                parameters.append(key).append('=').append(URLEncoder.encode(v, CHARSET_UTF_8)).append('&')
            }
            // The map is non-empty here, so there is always exactly one trailing '&' to remove.
            parameters.deleteCharAt(parameters.length - 1)
            debugTaskVerbose("URLDescription : createConnection : parameters=$parameters")
            // POST and PUT return the parameters as a body for the caller to write, and GET
            // appends them after '?'. A method value not listed here gets neither.
            when (method) {
                HTTPMethod.POST ->  postParam = parameters.toString().toByteArray()
                HTTPMethod.PUT -> postParam = parameters.toString().toByteArray()
                HTTPMethod.GET -> completeAddress.append('?').append(parameters)
            }
        }

        debugTaskVerbose("URLDescription : createConnection : completeAddress=$completeAddress")

        val propertiesOfConnection = HashMap<String, String>()
        for ((key, value) in requestProperties) {
            // A null header value is sent as an empty string.
            propertiesOfConnection[key] = value.value() ?: ""
            debugTaskVerbose("URLDescription : createConnection : HEADER : $key = ${propertiesOfConnection[key]}")
        }

        val url = URL(completeAddress.toString())
        val urlConnection = url.openConnection()
        urlConnection.connectTimeout = connectionTimeOut
        urlConnection.readTimeout = readTimeOut
        debugTaskVerbose("URLDescription : createConnection : connectTimeout=${urlConnection.connectTimeout}")
        debugTaskVerbose("URLDescription : createConnection : readTimeout=${urlConnection.readTimeout}")

        // On Android M and later, HTTPS connections get NoSSLv3SocketFactory. Plain HTTP
        // connections fail the safe cast and skip this step.
        if(PlatformVersion.isAtLeastM()) {
            (urlConnection as? HttpsURLConnection)?.apply {
                sslSocketFactory = NoSSLv3SocketFactory()
            }
        }

        (urlConnection as? HttpURLConnection)?.requestMethod = method.method

        // A form body decides the content type first. The JSON type is set only when there is no
        // form body and a body file path is given; the file itself is not read here.
        if (postParam != null) {
            urlConnection.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_POST_FORM)
        } else if (bodyFilePath.isNotEmpty()) {
            urlConnection.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_JSON)
        }

        // These defaults are set before the caller's headers, so a caller header with the same key
        // replaces the default.
        urlConnection.setRequestProperty(CHARSET, CHARSET_UTF_8)
        urlConnection.setRequestProperty(USER_AGENT, USER_AGENT_VALUE)
        urlConnection.setRequestProperty("Connection","close")
        urlConnection.setRequestProperty("Accept-Encoding", CONTENT_TYPE_GZIP)
        urlConnection.setRequestProperty("Host", url.host)

        for(header in propertiesOfConnection) {
            urlConnection.setRequestProperty(header.key, header.value)
        }

        // The returned connection has not been connected yet. The caller must write the returned
        // body, if it is not null, before reading the response.
        urlConnection.doInput = true

        return Pair(urlConnection, postParam)
    }

    /**
     * Shallow copy: the DynamicValue objects are shared with the original, and the retry counters
     * carry over so the copy continues from the current state.
     */
    internal fun copy(): URLDescription {
        val copy = URLDescription(address, method, bodyFilePath, id)
        for((key, value) in requestParameters) {
            copy.requestParameters[key] = value
        }
        for((key, value) in requestProperties) {
            copy.requestProperties[key] = value
        }
        copy.additionalInfo = additionalInfo
        copy.requestAnswerListener = requestAnswerListener
        copy.numberRetryLeft = numberRetryLeft
        copy.retryDelay = retryDelay
        copy.connectionTimeOut = connectionTimeOut
        copy.readTimeOut = readTimeOut
        copy.useForegroundNotification = useForegroundNotification
        errorCodesAllowRetry.copyIn(copy.errorCodesAllowRetry)
        copy.requestLifeTime = requestLifeTime

        return copy
    }

    /**
     * Runs the pre-request of each parameter first, then of each header, through
     * taskURLConnection. It returns the first response code other than 200, or 200 when every
     * pre-request succeeded or none were needed.
     */
    internal fun doPrerequests(taskURLConnection: TaskURLConnection): Int {
        for (request in requestParameters.values) {
            request.preRequest()?.let {
                taskURLConnection.consume(it)
                if (taskURLConnection.lastRequestResponse != 200) {
                    return taskURLConnection.lastRequestResponse
                }
            }
        }

        for (request in requestProperties.values) {
            request.preRequest()?.let {
                taskURLConnection.consume(it)
                if (taskURLConnection.lastRequestResponse != 200) {
                    return taskURLConnection.lastRequestResponse
                }
            }
        }


        return 200
    }

    companion object CREATOR: Parcelable.Creator<URLDescription> {
        override fun createFromParcel(parcel: Parcel): URLDescription {
            val address = parcel.readString()!!
            // Falls back to GET.
            val method = parcel.readEnum<HTTPMethod>(HTTPMethod.GET)
            val bodyFilePath = parcel.readString()!!
            val id = parcel.readInt()

            val result = URLDescription(address, method, bodyFilePath, id)

            var size = parcel.readInt()
            for(i in 0 until size) {
                val key = parcel.readString()!!
                // The key has already been read, so skipping a null value keeps the later reads
                // aligned with the write order.
                val value = parcel.readParcelable<DynamicValue>(DynamicValue::class.java.classLoader) ?: continue
                result.putRequestParameter(key, value)
            }
            size = parcel.readInt()
            for(i in 0 until size) {
                val key = parcel.readString()!!
                val value = parcel.readParcelable<DynamicValue>(DynamicValue::class.java.classLoader) ?: continue
                result.putRequestProperty(key, value)
            }
            parcel.readString()?.let {
                @Suppress("UNCHECKED_CAST")
                result.requestAnswerListener = Class.forName(it) as Class<out RequestAnswerListener>
            }
            result.additionalInfo = parcel.readString() ?: ""
            // These are assigned directly, so the setters' clamps are not applied again.
            result.numberRetryLeft = parcel.readInt()
            result.retryDelay = parcel.readInt()
            result.connectionTimeOut = parcel.readInt()
            result.readTimeOut = parcel.readInt()
            result.useForegroundNotification = parcel.compatReadBoolean()
            parcel.readParcelable<HTTPErrorCodesAllowRetry>(HTTPErrorCodesAllowRetry::class.java.classLoader)?.let {
                it.copyIn(result.errorCodesAllowRetry)
            }
            result.requestLifeTime = parcel.readLong()

            return result
        }

        override fun newArray(size: Int): Array<URLDescription?> {
            return arrayOfNulls(size)
        }
    }
}
