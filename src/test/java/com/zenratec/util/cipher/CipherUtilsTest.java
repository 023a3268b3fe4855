/*
 * Pins CipherUtils.toMd5 to one known digest.
 */
package com.zenratec.util.cipher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherUtilsTest {

    /**
     * Lowercase hex, 32 characters: any change to the salt, the hashing or the hex formatting
     * breaks this check.
     */
    @Test
    public void toMd5IsTheLowerCaseHexMd5OfTheSaltedName() {
        // md5("herow-cache" + "jdfjkdshfaaa"), as computed by any MD5 tool.
        assertEquals("550e7a4ce2c798010d39d6956b78219f", CipherUtils.toMd5("herow-cache"));
    }
}
