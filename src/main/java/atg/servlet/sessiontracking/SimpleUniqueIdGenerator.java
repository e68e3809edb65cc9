/*
 * Supplies 8-byte session id parts from one SecureRandom shared by all instances, with a fresh
 * array on each generateId call; a separate synchronized counter hands out 0, 1, 2 and so on.
 */
package atg.servlet.sessiontracking;

import java.security.SecureRandom;

public class SimpleUniqueIdGenerator implements UniqueIdGenerator {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SimpleUniqueIdGenerator.java#2 $$Change: 651448 $";

    private static final SecureRandom sRandom = new SecureRandom();

    public byte[] generateId() {
        byte[] result = new byte[8];
        sRandom.nextBytes(result);
        return result;
    }

    synchronized int generateSessionIdCount () {
        return mSessionIdCounter++;
    }

    int mSessionIdCounter = 0;
}
