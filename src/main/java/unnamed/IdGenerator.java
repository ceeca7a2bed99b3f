/*
 * Builds string identifiers from a per-process counter plus tokens for start time, a random value,
 * the user name and the host, joined by dashes. The time, user and host tokens are computed once
 * at class load; the random one on the first nextId call.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

public class IdGenerator {
    private static long counter = 0;
    private IdGenerator() {
    }
    private static String timeToken = "-" + Long.toString(System.currentTimeMillis(), 36);
    private static String randomToken;
    private static String userToken = "-" + Long.toString(System.getProperty("user.name").hashCode(), 36);
    private static String hostToken;

    static {
        try {
            String addrStr = InetAddress.getLocalHost().getHostAddress();
            TokenHasher th = new TokenHasher(addrStr);
            th.hash();
            hostToken = "-" + th.getHash();
        } catch (UnknownHostException e) {
            // When the local host cannot be resolved, a hash of thread count, OS version, user
            // name and Java version is used instead.
            hostToken = "-" + createFallbackHostToken();
        }
    }

    private static String createFallbackHostToken() {
        StringBuilder token = new StringBuilder();
        token.append(Thread.activeCount());
        token.append(System.getProperty("os.version"));
        token.append(System.getProperty("user.name"));
        token.append(System.getProperty("java.version"));

        TokenHasher th = new TokenHasher(token.toString());
        th.hash();
        return th.getHash();
    }

    public static synchronized String nextId() {
        if (randomToken == null) {
            Random random = new Random(System.currentTimeMillis());
            randomToken = "-" + Long.toString(random.nextInt(), 36);
        }
        StringBuilder builder = new StringBuilder();
        // The counter starts at 0 and is written in base 36, so the first call begins with "0" and
        // the 37th with "10".
        builder.append(Long.toString(counter++, 36));
        builder.append(timeToken);
        builder.append(randomToken);
        builder.append(userToken);
        builder.append(hostToken);
        return builder.toString();
    }
}
