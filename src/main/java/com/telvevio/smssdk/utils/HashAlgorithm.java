/*
 * Turns strings or byte arrays into lowercase hexadecimal MD5 or SHA-1 digests. Each public method
 * picks an algorithm and passes the input through one shared path that creates a fresh
 * MessageDigest per call, so calls share no digest state.
 */
package com.telvevio.smssdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashAlgorithm {
    private static final String HASH_ALGORITHM_SHA1 = "SHA-1";
    private static final String HASH_ALGORITHM_MD5 = "MD5";

    public static String md5hash(String str) {
        return hashWithAlgorithm(HASH_ALGORITHM_MD5, str);
    }

    public static String sha1hash(String str) {
        return hashWithAlgorithm(HASH_ALGORITHM_SHA1, str);
    }

    public static String sha1hash(byte[] data) {
        return hashWithAlgorithm(HASH_ALGORITHM_SHA1, data);
    }

    /**
     * A null string is hashed as the empty string, and getBytes() uses the platform default
     * charset.
     */
    private static String hashWithAlgorithm(String algorithm, String str) {
        if (str == null) {
            str = "";
        }
        return hashWithAlgorithm(algorithm, str.getBytes());
    }

    private static String hashWithAlgorithm(String algorithm, byte[] data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Returns null only when the runtime offers no such algorithm.
            return null;
        }
        return hashBytes(digest, data);
    }

    private static String hashBytes(MessageDigest digest, byte[] data) {
        digest.update(data);
        byte[] digestBytes = digest.digest();
        StringBuilder hexDigest = new StringBuilder();
        // Each byte becomes exactly two hex digits, so MD5 gives 32 characters and SHA-1 gives 40.
        // Masking with 0xf stops negative bytes from sign-extending: byte 0xAB yields "a" then
        // "b".
        for (byte b : digestBytes) {
            hexDigest.append(Integer.toHexString(0xf & (b >> 4)));
            hexDigest.append(Integer.toHexString(0xf & (b >> 0)));
        }
        return hexDigest.toString();
    }

}
