package team.uplink.app.model.helper;

import java.security.SecureRandom;

public class CryptoHelper {

    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * A random salt of 16 hex digits, usable as a file name or temp file prefix.
     */
    public static String getSalt() {
        byte[] salt = new byte[8];
        sRandom.nextBytes(salt);

        StringBuilder builder = new StringBuilder();
        for (byte b : salt) {
            // OR-ing with 0x100 gives three hex digits, and dropping the first keeps a leading
            // zero. For example, 0x0a gives "10a" and then "0a". The & 0xff turns -1 into "ff"
            // rather than "ffffffff".
            builder.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
        }
        return builder.toString();
    }
}
