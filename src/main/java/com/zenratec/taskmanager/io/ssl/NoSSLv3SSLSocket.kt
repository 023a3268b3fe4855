package com.zenratec.taskmanager.io.ssl

import com.zenratec.taskmanager.tools.remove
import javax.net.ssl.SSLSocket

/**
 * This class ensures the workaround,
 * allowing connection to the default Android ssl api is only works if user try to set [javax.net.ssl.SSLSocket.setEnabledProtocols]
 * with that exact array : ["SSLv3"].
 *
 * @param delegate The targeted delegate. (Method calls are delegated to that object)
 *
 */
class NoSSLv3SSLSocket(delegate: SSLSocket) : DelegateSSLSocket(delegate) {

	override fun setEnabledProtocols(protocols: Array<String>?) {
		var newProtocols = protocols
		// Only the exact one-element request ["SSLv3"] is rewritten. Null or any other array
		// passes through unchanged.
		if (protocols != null && protocols.size == 1 && "SSLv3" == protocols[0]) {
			newProtocols = enabledProtocols
			// The delegate's current protocols replace the request. If more than one is enabled,
			// SSLv3 is removed from them.
			if (newProtocols.size > 1) {
				println("Removed SSLv3 from enabled protocols")
				newProtocols = newProtocols.remove("SSLv3")
			} else {
				println("SSL stuck with protocol available for "+ newProtocols)
			}
		}
		super.setEnabledProtocols(newProtocols)
	}
}
