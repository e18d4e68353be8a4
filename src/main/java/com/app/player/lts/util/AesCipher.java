package com.app.player.lts.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This holds a result. On success data is set and error is null; on failure data is null and error
 * holds the message. Neither method throws.
 */
public class AesCipher {
    protected String error;
    protected String data;
    protected String iv;

    private AesCipher() {
    }

    private AesCipher(String iv, String data, String error) {
        this.iv = iv;
        this.data = data;
        this.error = error;
    }

    /**
     * Encrypt a plain text with the given secret key
     *
     * @param secret    Secret key used to encrypt the data
     * @param plainData Data to encrypt
     * @return <b>AesCipher</b> object
     */
    public static AesCipher encrypt(String secret, String plainData) {
        String iv = null;
        try {
            if (!isValidKeyLength(secret))
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");
            //Create string using random bytes
            SecureRandom secureRandom = new SecureRandom();
            // 8 random bytes become 16 hex characters, and their 16 UTF-8 bytes form the IV, which
            // is AES's block size.
            byte[] randomBytes = new byte[8];
            secureRandom.nextBytes(randomBytes);
            iv = toHex(randomBytes);
            byte[] ivBytes = iv.getBytes("UTF-8");

            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            // The key is the UTF-8 bytes of secret. isValidKeyLength counts characters, so the two
            // agree only for single-byte characters, for example 16 ASCII characters give 128
            // bits.
            SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes("UTF-8"), "AES");

            //Create cipher using ALGORITHM/MODE/PADDING
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

            //Add `plainData` to cipher
            byte[] encData = cipher.doFinal(plainData.getBytes("UTF-8"));

            //Concatenating `ivBytes` + `encData`
            ByteBuffer destination = ByteBuffer.allocate(ivBytes.length + encData.length);
            // The output layout is the 16-byte IV followed by the ciphertext, then Base64. decrypt
            // splits it the same way.
            destination.put(ivBytes);
            destination.put(encData);

            //Convert to base64 and return a new AES object
            String encodedBytes = Base64.encodeToString(destination.array(), Base64.DEFAULT);
            return new AesCipher(iv, encodedBytes, null);
        } catch (Throwable e) {
            e.printStackTrace();
            // iv is still null if the failure came before it was created, for example on a bad key
            // length.
            return new AesCipher(iv, null, e.getMessage());
        }
    }

    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask gives 0..255, so negative bytes index correctly: 0xAB becomes 'A','B'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    /**
     * Key's length must be 128, 192 or 256 bits
     *
     * @param secret Secret key to check
     * @return Valid or invalid
     */
    public static boolean isValidKeyLength(String secret) {
        return !(secret.length() != 16 && secret.length() != 24 && secret.length() != 32);
    }

    /**
     * Decrypt text with the given password
     *
     * @param password Password used to decrypt text
     * @param cipher   Encrypted cipher
     * @return AesCipher object
     */
    public static AesCipher decrypt(String password, String cipher) {
        try {
            if (!isValidKeyLength(password))
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");
            byte[] encryptedData = Base64.decode(cipher, Base64.DEFAULT);


//Initialization Vector
            IvParameterSpec ivParameterSpec = new IvParameterSpec(encryptedData, 0, 16);
            SecretKeySpec secretKeySpec = new SecretKeySpec(password.getBytes("UTF-8"), "AES");

            Cipher cypher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cypher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

            //Create object from cipher using algorithm
            String result = new String(cypher.doFinal(encryptedData, 16, encryptedData.length - 16));
            // iv here is 32 hex characters of the IV bytes, not the 16-character string that
            // encrypt returns.
            return new AesCipher(toHex(ivParameterSpec.getIV()) , result, null);
        } catch (Throwable e) {
            System.out.println("La excepcion es: " + e.getMessage());
            e.printStackTrace();
            return new AesCipher(null, null, e.getMessage());
        }
    }

    public String getData() {
        return data;
    }



    @Override
    public String toString() {
        // This returns null when the operation failed.
        return getData();
    }
}
