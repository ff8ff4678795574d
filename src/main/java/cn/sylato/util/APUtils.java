/*
 * Makes random codes from one shared SecureRandom.
 */
package cn.sylato.util;

import java.security.SecureRandom;

public class APUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random six-digit security code. */
    public static String SecurityCode() {
        // nextInt(1000000) gives 0 to 999999, and %06d pads with zeros, so 42 becomes 000042.
        return String.format("%06d", RANDOM.nextInt(1000000));
    }
}
