/*
 * Wraps one shared StringFogImpl instance so callers can decrypt byte data with a key through a
 * static call.
 */
package com.ellera.strings;

import com.github.megatronking.stringfog.xor.StringFogImpl;

public final class StringDecryptor {

    private static final StringFogImpl decryptor = new StringFogImpl();

    public static String decrypt(byte[] data, byte[] key) {
        return decryptor.decrypt(data, key);
    }
}
