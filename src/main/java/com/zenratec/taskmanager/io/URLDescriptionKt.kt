/*
 * Holds shared HTTP header names and values used when building requests, plus the global counter
 * that gives each new URLDescription its id.
 */
package com.zenratec.taskmanager.io

import java.util.concurrent.atomic.AtomicInteger

internal const val MIN_FRESH = "min-fresh"
internal const val MAX_STALE = "max-stale"
internal const val ONLY_IF_CACHED = "only-if-cached"

const val CHARSET_UTF_8 = "UTF-8"
const val CONTENT_TYPE_POST_FORM = "application/x-www-form-urlencoded"
const val CONTENT_TYPE_JSON = "application/json"

internal const val CACHE_CONTROL = "Cache-Control"

const val CONTENT_TYPE_GZIP = "gzip"
internal const val MAX_AGE = "max-age"

const val CHARSET = "Charset"
const val USER_AGENT = "User-Agent"
const val CONTENT_LENGTH = "Content-Length"
const val CONTENT_TYPE = "Content-Type"
const val CONTENT_ENCODING = "Content-Encoding"
internal const val NO_CACHE = "noCache"
/**
 * Starts at 0 and incrementAndGet returns the new value, so the first id is 1.
 */
internal val NEXT_URL_DESCRIPTION_ID = AtomicInteger(0)

/**
 * Read once, on first access, from the http.agent system property.
 */
val USER_AGENT_VALUE: String by lazy {
    System.getProperty("http.agent")
}
