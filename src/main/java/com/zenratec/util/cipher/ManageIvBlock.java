package com.zenratec.util.cipher;

import java.security.NoSuchAlgorithmException;

/**
 * Supplies the initialization vector {@link ManageCipher} uses for a file cipher.
 */
public interface ManageIvBlock {

    /**
     * @param chunkSize the size of the ciphered chunk
     * @param md5       the name the vector is derived from
     * @return the 16-byte initialization vector
     */
    byte[] getIvBlock(int chunkSize, String md5) throws NoSuchAlgorithmException;
}
