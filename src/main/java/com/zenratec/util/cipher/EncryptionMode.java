package com.zenratec.util.cipher;

import javax.crypto.Cipher;

/**
 * EncryptionMode values are {@link Cipher} mode value
 *
 */
public enum EncryptionMode {

	/**  encrypt mode */
	ENCRYPT_MODE(Cipher.ENCRYPT_MODE),
	/** decrypt mode */
	DECRYPT_MODE(Cipher.DECRYPT_MODE),
	/**  wrap mode */
	WRAP_MODE(Cipher.WRAP_MODE),
	/**  unwrap mode */
	UNWRAP_MODE(Cipher.UNWRAP_MODE);

	/** {@link Cipher} mode value */
	public final int cipherMode;

	private EncryptionMode(int cipherMode) {
		this.cipherMode = cipherMode;
	}
}
