package atg.service;

import java.util.Collection;

/**
 * The API for the BlockIPService.
 * <p>The BlockIPService allow users to block access based on the client IP address.
 *
 *************************************************************/
public interface BlockIPService {
    /**
     * Interface fields are implicitly public static final, so this is a constant of every
     * implementation. whyBlocked may return null even for a blocked address, so callers should
     * test isBlockedIP rather than rely on a non-null reason.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/BlockIPService.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
     * Block the specified ip address string.
     *
     * <p>The reason is checked via the whyBlocked() method.
     *
     * @param pIPAddress ip address in argument
     *************************************************************/
    public void blockIP(String pIPAddress);

    //-------------------------------------
    /**
     * Block the specified ip address string
     * with the given reason.
     *
     * @param pIPAddress ip address in argument
     *************************************************************/
    public void blockIP(String pIPAddress, String pReason);

    //-------------------------------------
    /**
     * Block the specified ip address string
     * for the given number of minutes.
     *
     * <p>The reason is checked via the whyBlocked() method.
     *
     * @param pIPAddress ip address in argument
     * @param pMinutes minutes to block ip
     *************************************************************/
    public void blockIP(String pIPAddress, int pMinutes);

    //-------------------------------------
    /**
     * Block the specified ip address string
     * with the given reason for the given number of minutes.
     *
     * @param pIPAddress ip address in argument
     * @param pMinutes minutes to block ip
     * @param pReason reason why it was blocked
     *************************************************************/
    public void blockIP(String pIPAddress, int pMinutes, String pReason);

    //-------------------------------------
    /**
     * Unblock the specified ip address
     * @param pIPAddress ip address to unblock
     *************************************************************/
    public void unblockIP(String pIPAddress);

    //-------------------------------------
    /**
     * Ask whether the specified ip address is currently blocked
     * @param pIPAddress ip address in question
     * @return whether the address is blocked
     *************************************************************/
    public boolean isBlockedIP(String pIPAddress);

    //-------------------------------------
    /**
     * Obtain a Collection of all blocked IP addresses (Strings).
     *
     * @return collection of all blocked IP addresses
     *************************************************************/
    public Collection getBlockedIPCollection();

    //-------------------------------------
    /**
     * Get the reason for some ip address being blocked.
     *
     * <p>There may be no reason returned.
     *
     * @param pIPAddress specific IP address
     * @return reason specific address is blocked, or null
     *************************************************************/
    public String whyBlocked(String pIPAddress);
}
