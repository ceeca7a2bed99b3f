package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes a token text into a short base 36 string, as used for the host part of ids.
 * Call hash() before getHash().
 */
public class TokenHasher {
    private final String token;
    private String hash;

    public TokenHasher(String token) {
        this.token = token;
    }

    /**
     * Folds the MD5 digest of the token's UTF-8 bytes into a positive long and writes it in
     * base 36.
     */
    public void hash() {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null token throws NullPointerException here.
            byte[] bytes = digest.digest(token.getBytes("UTF-8"));
            long value = 0;
            for (int i = 0; i < bytes.length; i++) {
                // Rotates the value left by 8 bits and XORs in the next byte; after the 16 digest
                // bytes, byte i and byte i+8 land in the same slot, so the result is the first 8
                // bytes XOR the last 8 bytes.
                value = (value << 8) ^ (value >>> 56) ^ (bytes[i] & 0xff);
            }
            // Clearing the sign bit keeps "-" out of the result; at most 13 base 36 digits.
            hash = Long.toString(value & Long.MAX_VALUE, 36);
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * @return the hash made by hash(), or null before it was called
     */
    public String getHash() {
        return hash;
    }
}
