package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Turns binary data into text and back, for image data kept in project files, and turns a
 * password into the form the team server stores and compares.
 */
public class PasswordEncryptor {

    /**
     * Encodes the bytes as Base64 text.
     *
     * @param data the bytes to encode
     * @return the Base64 text
     */
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Decodes Base64 text written by encode.
     *
     * @param data the Base64 text
     * @return the decoded bytes
     */
    public static byte[] decode(String data) {
        // The MIME decoder skips line breaks and any other characters outside the Base64 alphabet,
        // so wrapped text still decodes. The basic encoder used by encode writes a single line.
        return Base64.getMimeDecoder().decode(data);
    }

    /**
     * Encrypts a password one way: the SHA-1 digest of its UTF-8 bytes, as Base64 text. The same
     * password always gives the same text, so the server compares the texts.
     *
     * @param password the plain password
     * @return the encrypted password
     */
    public static String encrypt(String password) {
        try {
            // SHA-1 and UTF-8 are both required on every Java platform, so neither catch below is
            // expected to run.
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return encode(digest.digest(password.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
