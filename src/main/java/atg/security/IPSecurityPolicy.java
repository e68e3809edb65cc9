package atg.security;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.List;

/**
 * This security policy checks if the request was received from one of
 * the configured trusted IP addresses.
 **/
public class IPSecurityPolicy extends StandardSecurityPolicy {

    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/security/IPSecurityPolicy.java#2 $$Change: 651448 $";

    /**
     * Off by default, so a new policy grants every request until the filter is enabled.
     */
    boolean mFilterEnabled = false;

    /**
     * Entries are compared as exact strings against the request's remote address, with no ranges
     * or masks.
     */
    List<String> mTrustedAddresses;

    public void setFilterEnabled(boolean pFilterEnabled) {
        mFilterEnabled = pFilterEnabled;
    }

    public boolean isFilterEnabled() {
        return mFilterEnabled;
    }

    public void setTrustedAddresses(List<String> pTrustedAddresses) {
        mTrustedAddresses = pTrustedAddresses;
    }

    public List<String> getTrustedAddresses() {
        return mTrustedAddresses;
    }

    /**
     * When the filter is enabled, grants access only if the current request
     * comes from one of the configured trusted IP addresses.  When the
     * filter is disabled, access is always granted.
     *
     * @param pObject
     *            The current JavaBean
     * @param pUser
     *            The user requesting access
     * @param pRole
     *            The requested access right
     * @return true if access is granted, false otherwise.
     * @throws SecurityException if the current request cannot be obtained
     */
    @Override
    public boolean hasAccess(Object pObject, User pUser, AccessRight pRole) throws SecurityException {
        if (!mFilterEnabled) {
            return true;
        }
        DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
        // With the filter on, a thread with no current request gets an exception rather than a
        // denial.
        if (request == null) {
            throw new SecurityException("Unable to get the current request.");
        }
        String address = request.getRemoteAddr();
        // When enabled, a null or empty list denies everyone. Otherwise the remote address must
        // appear in the list verbatim.
        return mTrustedAddresses != null && mTrustedAddresses.size() != 0 && mTrustedAddresses.contains(address);
    }
}
