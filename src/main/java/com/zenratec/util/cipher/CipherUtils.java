package com.zenratec.util.cipher;

import android.util.Base64;

import com.zenratec.util.ByteUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {

    public static final String AES = "AES";
    public static final String AES_CFB_NO_PADDING = "AES/CFB/NoPadding";
    public static final String AES_CTR_NO_PADDING = "AES/CTR/NoPadding";

    public static String toMd5(String name) {
    	MessageDigest md = new MD5();
    	md.update(getName(name).getBytes());
    	return ByteUtils.asHex(md.digest());
    }
    
	public static String getName(String name) {
    	return name+"jdfjkdshfaaa";
    }

    /**
     * get a cipher
     * @param encryptionMode encrypt or decrypt
     * @param keyBit Example AES/CFB/NoPadding
     * @param key
     * @param iv
     * @return the initialized cypher
     * @throws Exception
     */
    public static Cipher getCipher(EncryptionMode encryptionMode, String keyBit,
                                   byte[] key, byte[] iv) throws Exception {
        String encoding = keyBit.split("/")[0]; // get 'AES' from
                                                // 'AES/CFB/NoPadding'
        SecretKeySpec k = new SecretKeySpec(key, encoding);
        Cipher c = Cipher.getInstance(keyBit);
        c.init(encryptionMode.cipherMode, k, iv == null ? null
                : new IvParameterSpec(iv));
        return c;
    }

    /**
     * get a ciphered inputStream
     * @param encryptionMode encrypt or decrypt
     * @param keyBit Example AES/CFB/NoPadding
     * @param key is the key
     * @param iv the initialization vector
     * @param is the inputstream to cipher
     * @param length the length of the stream to cipher
     * @return the ciphered inputstream
     * @throws Exception
     */
    public static InputStream getInputStream(EncryptionMode encryptionMode,
                                             String keyBit, byte[] key, byte[] iv, InputStream is, long length)
            throws Exception {
        return new CipherInputStream(is, getCipher(encryptionMode, keyBit, key,
                iv));
    }

    /**
     *  get a ciphered outputStream
     * @param encryptionMode encrypt or decrypt
     * @param keyBit Example AES/CFB/NoPadding
     * @param key is the key
     * @param iv the initialization vector
     * @param os is the {@link OutputStream} to cipher
     * @return the ciphered outputstream
     * @throws Exception
     */
    public static OutputStream getOutputStream(EncryptionMode encryptionMode,
                                               String keyBit, byte[] key, byte[] iv, OutputStream os)
            throws Exception {
        return new CipherOutputStream(os, getCipher(encryptionMode, keyBit,
                key, iv));
    }

    public static String encrypt(String key, String iv, String message)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        IvParameterSpec ivSpec = new IvParameterSpec(Base64.decode(iv,
                Base64.DEFAULT));
        byte[] encodedKey = Base64.decode(key, Base64.DEFAULT);
        SecretKeySpec secretKey = new SecretKeySpec(encodedKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        byte[] encrypted = cipher.doFinal(message.getBytes());
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public static String decrypt(String key, String iv, byte[] encrypt)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        IvParameterSpec ivSpec = new IvParameterSpec(Base64.decode(iv,
                Base64.DEFAULT));
        SecretKeySpec secretKey = new SecretKeySpec(Base64.decode(key,
                Base64.DEFAULT), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        byte[] decrypted = cipher.doFinal(encrypt);
        return new String(decrypted);
    }

    public static byte[] getRawKey(byte[] seed, int keyLength) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance(AES);
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        if (seed != null)
            sr.setSeed(seed);
        kgen.init(keyLength, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    public static byte[] getIv() throws NoSuchAlgorithmException {
        return getRandomByte(16);
    }

    /**
     *
     * @param length in bytes
     * @return the random bytes encoded in Base64
     * @throws NoSuchAlgorithmException
     */
    public static String getRandomKey(int length) throws NoSuchAlgorithmException {
        return Base64.encodeToString(getRandomByte(length), Base64.DEFAULT);
    }
    public static byte[] getRandomByte(int length) throws NoSuchAlgorithmException {
        byte[] bytes = new byte[length];
        SecureRandom.getInstance("SHA1PRNG").nextBytes(bytes);
        return bytes;
    }
}
