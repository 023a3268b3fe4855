package com.zenratec.util.cipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The standard MD5 digest (RFC 1321), usable with {@code new MD5()} where a MessageDigest is
 * expected. It delegates to the platform's MD5 implementation.
 */
public class MD5 extends MessageDigest {

    private final MessageDigest delegate;

    public MD5() {
        super("MD5");
        try {
            delegate = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void engineUpdate(byte input) {
        delegate.update(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        delegate.update(input, offset, len);
    }

    @Override
    protected byte[] engineDigest() {
        return delegate.digest();
    }

    @Override
    protected void engineReset() {
        delegate.reset();
    }

    @Override
    protected int engineGetDigestLength() {
        return 16;
    }
}
