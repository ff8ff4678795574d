/*
 * Static checks for text typed into the account and password fields; each pattern must match the
 * whole string, and a null argument throws.
 */
package cn.common.util;

/**
 * Checks what the user types into the account and password fields.
 */
public class InputValidator {

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isValidPhoneNumber(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    /** Letters, digits and ASCII symbols only: no spaces and no other characters. */
    public static boolean isValidCharacters(String text) {
        return text.matches("[\\x21-\\x7e]+");
    }

    /**
     * Uses the same rule as isValidCharacters, so any non-empty run of printable ASCII passes,
     * whatever its length.
     */
    public static boolean isValidPassword(String password) {
        return isValidCharacters(password);
    }
}
