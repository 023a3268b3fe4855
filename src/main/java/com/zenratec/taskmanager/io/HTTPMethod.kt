package com.zenratec.taskmanager.io

/**
 * The HTTP methods a URLDescription can use, with the request method name.
 */
enum class HTTPMethod(val method: String) {
    GET("GET"),
    POST("POST"),
    PUT("PUT")
}
