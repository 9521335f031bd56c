package com.brivero.platform.encryption;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric (AES) encryption of the radio's stored data. Set it up with symmetric_init, then
 * decrypt; one object does one thing at a time, so callers lock it around the pair.
 */
public class PlatformEncryption {
    private Cipher mCipher;

    /**
     * Prepares the cipher with a 16-byte key, to encrypt (true) or decrypt (false).
     */
    public void symmetric_init(byte[] key, boolean encrypt) throws Exception {
        if (key == null) {
            throw new IllegalArgumentException("no key");
        }
        mCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        mCipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
    }

    /**
     * Decrypts data, which is Base64 text when base64 is true and raw bytes otherwise.
     */
    public byte[] symmetric_decrypt(byte[] data, boolean base64) throws Exception {
        if (mCipher == null) {
            throw new IllegalStateException("symmetric_init was not called");
        }
        if (base64) {
            data = Base64.decode(data, Base64.DEFAULT);
        }
        return mCipher.doFinal(data);
    }
}
