package com.bravivel.instabang.utils;

import java.security.SecureRandom;

/**
 * Random ids, such as the conference id a new call session is created under.
 */
public class RandomGenerator {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom random = new SecureRandom();

    public static String getSalt(int length) {
        StringBuilder salt = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            salt.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return salt.toString();
    }
}
