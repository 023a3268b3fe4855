/*
 * Wraps an existing SSLSocket so that each overridden socket and TLS method forwards straight to
 * it, letting a subclass replace only the calls it wants and reach the rest through super. The
 * wrapper's own base socket comes from the no-argument SSLSocket constructor and is never
 * connected by this class; streams, session, handshake and option state all live in the delegate.
 * Getters and setters forward through Kotlin property syntax, which calls the delegate's matching
 * get and set methods. Identity methods also forward, so the wrapper hashes and prints like its
 * delegate.
 */
package com.zenratec.taskmanager.io.ssl

import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.SocketAddress
import java.nio.channels.SocketChannel
import javax.net.ssl.HandshakeCompletedListener
import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocket

/**
 * Delegate all "SSLSocket" method calls to delegate object.
 *
 */
open class DelegateSSLSocket(private val delegate: SSLSocket) : SSLSocket() {

	override fun getNeedClientAuth(): Boolean = delegate.needClientAuth

	override fun getWantClientAuth(): Boolean = delegate.wantClientAuth

	/**
	 * Passes the array unchanged, including null, so the delegate decides whether a null or
	 * unsupported protocol list is rejected; subclasses override this to filter the list before
	 * calling super.
	 */
	override fun setEnabledProtocols(protocols: Array<String>?) {
		delegate.enabledProtocols = protocols
	}

	override fun getEnabledCipherSuites(): Array<String> = delegate.enabledCipherSuites

	override fun setEnabledCipherSuites(suites: Array<String>?) {
		delegate.enabledCipherSuites = suites
	}

	override fun setWantClientAuth(want: Boolean) {
		delegate.wantClientAuth = want
	}

	override fun getEnabledProtocols(): Array<String> = delegate.enabledProtocols

	override fun setSendBufferSize(size: Int) {
		delegate.sendBufferSize = size
	}

	override fun getSoLinger(): Int = delegate.soLinger

	override fun setEnableSessionCreation(flag: Boolean) {
		delegate.enableSessionCreation = flag
	}

	/**
	 * Connecting, binding and closing act on the delegate only, so status queries such as
	 * isConnected, isBound and isClosed also read the delegate to stay consistent.
	 */
	override fun connect(remoteAddr: SocketAddress?) {
		delegate.connect(remoteAddr)
	}

	override fun getKeepAlive(): Boolean = delegate.keepAlive

	override fun isClosed(): Boolean = delegate.isClosed

	override fun shutdownInput() {
		delegate.shutdownInput()
	}

	override fun close() {
		delegate.close()
	}

	override fun getTrafficClass(): Int = delegate.trafficClass

	override fun setPerformancePreferences(connectionTime: Int, latency: Int, bandwidth: Int) {
		delegate.setPerformancePreferences(connectionTime, latency, bandwidth)
	}

	override fun isBound(): Boolean = delegate.isBound

	override fun sendUrgentData(value: Int) {
		delegate.sendUrgentData(value)
	}

	override fun setNeedClientAuth(need: Boolean) {
		delegate.needClientAuth = need
	}

	override fun setKeepAlive(keepAlive: Boolean) {
		delegate.keepAlive = keepAlive
	}

	override fun setReuseAddress(reuse: Boolean) {
		delegate.reuseAddress = reuse
	}

	override fun setOOBInline(oobinline: Boolean) {
		delegate.setOOBInline(oobinline)
	}

	override fun getReceiveBufferSize(): Int = delegate.receiveBufferSize

	override fun setReceiveBufferSize(size: Int) {
		delegate.receiveBufferSize = size
	}

	override fun setSoLinger(on: Boolean, timeout: Int) {
		delegate.setSoLinger(on, timeout)
	}

	override fun isOutputShutdown(): Boolean = delegate.isOutputShutdown

	override fun getPort(): Int = delegate.port

	override fun getTcpNoDelay(): Boolean = delegate.tcpNoDelay

	/**
	 * Returns the delegate's parameters object; setSSLParameters passes a replacement, possibly
	 * null, straight to the delegate.
	 */
	override fun getSSLParameters(): SSLParameters = delegate.sslParameters

	override fun getRemoteSocketAddress(): SocketAddress = delegate.remoteSocketAddress

	override fun setTrafficClass(value: Int) {
		delegate.trafficClass = value
	}

	override fun setUseClientMode(mode: Boolean) {
		delegate.useClientMode = mode
	}

	override fun addHandshakeCompletedListener(listener: HandshakeCompletedListener?) {
		delegate.addHandshakeCompletedListener(listener)
	}

	override fun bind(localAddr: SocketAddress?) {
		delegate.bind(localAddr)
	}

	override fun getLocalPort(): Int = delegate.localPort

	/**
	 * Data flows through the delegate's streams directly, and the wrapper adds no buffering or
	 * encryption of its own.
	 */
	override fun getInputStream(): InputStream = delegate.inputStream

	override fun getOutputStream(): OutputStream = delegate.outputStream

	override fun getSendBufferSize(): Int = delegate.sendBufferSize

	override fun shutdownOutput() {
		delegate.shutdownOutput()
	}

	override fun getLocalAddress(): InetAddress = delegate.localAddress

	override fun setSSLParameters(p: SSLParameters?) {
		delegate.sslParameters = p
	}

	override fun getSoTimeout(): Int = delegate.soTimeout

	override fun getReuseAddress(): Boolean = delegate.reuseAddress

	override fun isConnected(): Boolean = delegate.isConnected()

	override fun startHandshake() {
		delegate.startHandshake()
	}

	override fun setTcpNoDelay(on: Boolean) {
		delegate.tcpNoDelay = on
	}

	override fun getInetAddress(): InetAddress = delegate.inetAddress

	/**
	 * The timeout is in milliseconds, with zero meaning no limit, and is handled entirely by the
	 * delegate.
	 */
	override fun connect(remoteAddr: SocketAddress?, timeout: Int) {
		delegate.connect(remoteAddr, timeout)
	}

	override fun isInputShutdown(): Boolean = delegate.isInputShutdown

	/**
	 * Nullable because a socket not created from a channel has none.
	 */
	override fun getChannel(): SocketChannel? = delegate.channel

	override fun getHandshakeSession(): SSLSession? = delegate.handshakeSession

	override fun setSoTimeout(timeout: Int) {
		delegate.soTimeout = timeout
	}

	override fun removeHandshakeCompletedListener(listener: HandshakeCompletedListener?) {
		delegate.removeHandshakeCompletedListener(listener)
	}

	/**
	 * Session and handshake state come from the delegate, so listeners added through this wrapper
	 * are registered on the delegate and notified by it.
	 */
	override fun getSession(): SSLSession = delegate.session

	override fun getLocalSocketAddress(): SocketAddress = delegate.localSocketAddress

	override fun getUseClientMode(): Boolean = delegate.useClientMode

	override fun getEnableSessionCreation(): Boolean = delegate.enableSessionCreation

	override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

	override fun getSupportedProtocols(): Array<String> = delegate.supportedProtocols

	override fun getOOBInline(): Boolean = delegate.getOOBInline()

	/**
	 * Hash and text match the delegate, so the wrapper behaves like it in hashed collections and
	 * logs.
	 */
	override fun hashCode(): Int = delegate.hashCode()

	/**
	 * True for the same wrapper; otherwise the delegate's equals decides, so passing the delegate
	 * itself yields delegate.equals(delegate).
	 */
	override fun equals(other: Any?): Boolean = this === other || delegate.equals(other)

	override fun toString(): String = delegate.toString()

}
