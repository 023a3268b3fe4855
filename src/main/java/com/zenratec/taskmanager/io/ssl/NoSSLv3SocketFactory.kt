/*
 * Decorates another SSLSocketFactory, by default the one HttpsURLConnection uses. Every socket
 * call goes to that delegate, and each SSLSocket it returns is wrapped before it is handed back.
 * Cipher suite queries are answered by the delegate unchanged.
 */
package com.zenratec.taskmanager.io.ssl

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Wraps the default SSL socket factory so each SSL socket it creates is a [NoSSLv3SSLSocket].
 */
class NoSSLv3SocketFactory(private val delegate: SSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()) : SSLSocketFactory() {

    /**
     * A plain socket that a delegate returns passes through unwrapped. The type check is what lets
     * the wrapper be given an SSLSocket.
     */
    private fun wrap(socket: Socket): Socket = if (socket is SSLSocket) NoSSLv3SSLSocket(socket) else socket

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * Layers SSL over a socket that is already connected. autoClose is passed on, so closing the
     * returned socket may also close the underlying one.
     */
    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket =
            wrap(delegate.createSocket(socket, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket = wrap(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
            wrap(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = wrap(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
            wrap(delegate.createSocket(address, port, localAddress, localPort))
}
