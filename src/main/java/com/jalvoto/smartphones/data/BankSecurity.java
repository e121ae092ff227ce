/*
 * Validates bank account names and numeric security codes, and turns a code into a random 16-byte
 * salt plus a 32-byte iterated SHA-256 hash, both Base64 encoded. createCredentials and verify
 * both go through derive. A stored pair therefore verifies only with the same code, the same salt
 * bytes, and the same DOMAIN prefix and round count.
 */
package com.jalvoto.smartphones.data;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/** Handles security codes without storing either the code or a recoverable form. */
public final class BankSecurity {
    public static final int MIN_ACCOUNT_NAME_LENGTH = 3;
    public static final int MAX_ACCOUNT_NAME_LENGTH = 24;
    public static final int MIN_SECURITY_CODE_LENGTH = 4;
    public static final int MAX_SECURITY_CODE_LENGTH = 8;

    private static final int SALT_BYTES = 16;
    private static final int HASH_BITS = 256;
    private static final int HASH_ROUNDS = 8192;
    private static final byte[] DOMAIN = "jalvoto-bank-security-v1".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom RANDOM = new SecureRandom();

    private BankSecurity() {}

    public static String normalizeAccountName(String value) {
        if (value == null) return "";
        // Whitespace runs collapse to one space before the length check, so the 3 to 24 limit
        // counts the collapsed text. Names with control characters come back empty.
        String normalized = value.strip().replaceAll("\\s+", " ");
        if (normalized.length() < MIN_ACCOUNT_NAME_LENGTH || normalized.length() > MAX_ACCOUNT_NAME_LENGTH
            || normalized.chars().anyMatch(Character::isISOControl)) return "";
        return normalized;
    }

    public static boolean validSecurityCode(String value) {
        return value != null && value.matches("\\d{" + MIN_SECURITY_CODE_LENGTH + ","
            + MAX_SECURITY_CODE_LENGTH + "}");
    }

    public static Credentials createCredentials(String securityCode) {
        if (!validSecurityCode(securityCode)) throw new IllegalArgumentException("invalid security code");
        byte[] salt = new byte[SALT_BYTES];
        RANDOM.nextBytes(salt);
        byte[] hash = derive(securityCode, salt);
        return new Credentials(
            Base64.getEncoder().encodeToString(salt),
            Base64.getEncoder().encodeToString(hash));
    }

    public static boolean verify(String securityCode, String encodedSalt, String encodedHash) {
        if (!validSecurityCode(securityCode)) return false;
        try {
            byte[] salt = Base64.getDecoder().decode(encodedSalt);
            byte[] expected = Base64.getDecoder().decode(encodedHash);
            // A salt or hash of the wrong length is rejected before hashing. Malformed Base64
            // raises IllegalArgumentException, which the catch turns into false.
            if (salt.length != SALT_BYTES || expected.length != HASH_BITS / Byte.SIZE) return false;
            byte[] actual = derive(securityCode, salt);
            // MessageDigest.isEqual compares every byte regardless of where the first difference
            // is, and the derived hash is zeroed afterwards.
            boolean matches = MessageDigest.isEqual(expected, actual);
            Arrays.fill(actual, (byte) 0);
            return matches;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    public static boolean validStoredCredentials(String encodedSalt, String encodedHash) {
        try {
            return Base64.getDecoder().decode(encodedSalt).length == SALT_BYTES
                && Base64.getDecoder().decode(encodedHash).length == HASH_BITS / Byte.SIZE;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    private static byte[] derive(String securityCode, byte[] salt) {
        byte[] code = securityCode.getBytes(StandardCharsets.UTF_8);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(DOMAIN);
            digest.update(salt);
            byte[] hash = digest.digest(code);
            // The first digest covers DOMAIN, salt and code, and each later round covers DOMAIN,
            // salt and the previous hash, giving 8192 digests in all. digest() resets the object,
            // so every round starts fresh.
            for (int round = 1; round < HASH_ROUNDS; round++) {
                digest.update(DOMAIN);
                digest.update(salt);
                hash = digest.digest(hash);
            }
            return hash;
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("SHA-256 is unavailable", exception);
        } finally {
            // The code bytes are cleared whether hashing succeeds or throws.
            Arrays.fill(code, (byte) 0);
        }
    }

    /**
     * Holds the Base64 salt and hash as produced by createCredentials.
     */
    public record Credentials(String salt, String hash) {}
}
