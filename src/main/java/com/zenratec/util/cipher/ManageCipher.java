/*
 * Keeps one process-wide cipher setup. initInstance installs an instance with an algorithm, an IV
 * source and a key string, and getInstance otherwise lazily creates one with every flag false.
 * Each transform checks its flag first and returns its input unchanged when the flag is off, so
 * with no key string, names, streams and strings pass through as given. Stream and string
 * ciphering ask the ManageIvBlock for an IV on each call, keyed by chunk size and md5. Database
 * keys sit in a separate map, and the first insertion switches SQL ciphering on.
 */
package com.zenratec.util.cipher;

import android.text.TextUtils;

import com.zenratec.util.ByteUtils;
import com.zenratec.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;

public final class ManageCipher {

    private static final String EXTENSION_DB = ".db"; //$NON-NLS-1$
    /**
     * Volatile so that the double-checked read in getInstance sees a fully built object.
     */
    private static volatile ManageCipher INSTANCE;
    private String cipherAlgo;
    /**
     * Key bytes used by the content and string ciphers; stays null when no key string was given.
     */
    private byte[] seedFile;
    private boolean cipherFileContent;
    private boolean cipherFileName;
    private boolean cipherSqlDb;
    private HashMap<String, String> mDbKeys = new HashMap<String, String>(3);
    private static final String TAG = "ManageCipher"; //$NON-NLS-1$
    private static final String ADTAG = "adtag"; //$NON-NLS-1$

    ManageIvBlock mManageIvBlock;

    private ManageCipher() {
        cipherFileContent = false;
        cipherFileName = false;
        cipherSqlDb = false;

    }

    private ManageCipher(String cipherAlgo, ManageIvBlock manageIvBlock, String pathKeyFile) {
        super();
        mManageIvBlock = manageIvBlock;
        this.cipherAlgo = cipherAlgo;
        // An empty or null key string turns every flag off; otherwise file content and names are
        // ciphered, while SQL ciphering waits for putKeyDb.
        if (TextUtils.isEmpty(pathKeyFile)) {
            cipherFileContent = false;
            cipherFileName = false;
            cipherSqlDb = false;
        }
        else {
            this.seedFile = processKeyFile(pathKeyFile);
            cipherFileContent = true;
            cipherFileName = true;
            cipherSqlDb = false;
        }
    }

    public static ManageCipher initInstance(String cipherAlgo,
            ManageIvBlock manageIvBlock, String rawFileForSeed) {
        // Replaces any existing instance unconditionally, so a caller holding an earlier reference
        // keeps the old configuration.
        INSTANCE = new ManageCipher(cipherAlgo, manageIvBlock, rawFileForSeed);
        return INSTANCE;
    }

    public static ManageCipher getInstance() {
        if (INSTANCE == null) {
                synchronized (ManageCipher.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new ManageCipher();
                    }
                }
        }
        return INSTANCE;

    }

    /**
     * Derives the key bytes from the given string with ByteUtils.asBytes; protected so a subclass
     * can derive them differently.
     */
    protected byte[] processKeyFile(String pathKeyFile) {
        return ByteUtils.asBytes(pathKeyFile);
    }

    public void putKeyDb(String key, String value) {
        // Any stored key turns SQL ciphering on for good; nothing in this class turns it back off.
        cipherSqlDb = true;
        mDbKeys.put(key, value);
    }

    public String getKeyDb(String key) {
        return mDbKeys.get(key);
    }

    public String encryptFileName(String input) {
        if (cipherFileName) {
            // Each path segment is hashed on its own, so "a/b" becomes toMd5("a") + "/" +
            // toMd5("b") and the folder depth is kept; a leading "/" gives an empty first segment
            // that is hashed too.
            String[] fileName = input.split("/"); //$NON-NLS-1$
            StringBuilder builder = new StringBuilder();
            for (String name : fileName) {
                builder.append(CipherUtils.toMd5(name));
                builder.append('/');
            }
            // Drops the separator appended after the last segment.
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
        return input;
    }

    public InputStream getInputStream(EncryptionMode encryptionMode, InputStream inputStream, int chunkSize, String md5)
            throws Exception {
        InputStream streamOut = inputStream;
        if (cipherFileContent) {
            // The IV is computed on each call from chunkSize and md5, so reading a stream back
            // needs the same pair that was used when writing it.
            streamOut = CipherUtils.getInputStream(encryptionMode, cipherAlgo, seedFile, mManageIvBlock.getIvBlock(chunkSize, md5),
                    inputStream, -1L);
        }
        return streamOut;
    }

    public OutputStream getOutputStream(EncryptionMode encryptionMode, OutputStream outputStream, int chunkSize, String md5)
            throws Exception {
        OutputStream outputStreamOut = outputStream;
        if (cipherFileContent) {
            outputStreamOut = CipherUtils.getOutputStream(encryptionMode, cipherAlgo, seedFile, mManageIvBlock.getIvBlock(
                    chunkSize, md5), outputStream);
        }
        return outputStreamOut;
    }

    public boolean isCipherSqlDb() {
        return cipherSqlDb;
    }

    public byte[] getIvBlock(int chunkSize, String md5) {
        try {
            return mManageIvBlock.getIvBlock(chunkSize, md5);
        }
        catch (NoSuchAlgorithmException e) {
            // Logs and returns null on NoSuchAlgorithmException, so getIvBlockAsString then passes
            // null to ByteUtils.asHex.
            Log.e(TAG, e, "can't get iv block "); //$NON-NLS-1$
        }
        return null;
    }

    public String getIvBlockAsString(int chunkSize, String md5) {
        return ByteUtils.asHex(getIvBlock(chunkSize, md5));
    }

    public String cipherString(int encryptionMode, String input, int chunkSize, String md5) throws Exception {
        if (cipherFileContent) {
            // Any mode other than Cipher.ENCRYPT_MODE is treated as decryption.
            Cipher cipher = CipherUtils.getCipher(encryptionMode == Cipher.ENCRYPT_MODE ? EncryptionMode.ENCRYPT_MODE
                    : EncryptionMode.DECRYPT_MODE, cipherAlgo, seedFile,
                    mManageIvBlock.getIvBlock(chunkSize, md5));
            byte[] dataResult = null;
            // Encryption ciphers the input's default-charset bytes and returns them hex-encoded
            // with ByteUtils.asHex; decryption feeds the input through ByteUtils.asBytes and
            // builds the result with the default charset.
            dataResult = cipher.doFinal(encryptionMode == Cipher.ENCRYPT_MODE ? input.getBytes() : ByteUtils.asBytes(input));
            return encryptionMode == Cipher.ENCRYPT_MODE ? ByteUtils.asHex(dataResult) : new String(dataResult);
        }
        return input;
    }

    public String encryptAdtagDbName(String dbName) {
        // Ignores every flag: the name is always toMd5 of "adtag_" + dbName followed by ".db", so
        // "users" hashes "adtag_users".
        return CipherUtils.toMd5(ADTAG + "_" + dbName) + EXTENSION_DB; //$NON-NLS-1$
    }

}
