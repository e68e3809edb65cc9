package atg.webservice;

import atg.core.util.StringUtils;
import atg.security.util.StringFragmentAclManager;

/**
 *
 * Nucleus-specific extension of ACL management.
 * Returns null for an empty or null acl string.
 *
 */
public class NucleusStringFragmentAclManager extends StringFragmentAclManager {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/webservice/NucleusStringFragmentAclManager.java#2 $$Change: 651448 $";

    // Constructor
    //
    public NucleusStringFragmentAclManager(String pAclPropertyName, int pMaxFragmentSize) {
        // The property name and maximum fragment size go unchanged to StringFragmentAclManager.
        super(pAclPropertyName, pMaxFragmentSize);
    }

    /**
     * Splits the Acl string, returning null if the string was empty or null
     *
     * @param pString the Acl string to split into Acl property fragments
     * @return Returns an array of Acl property fragments, or null for an empty string.
     */
    @Override
    protected String[] split(String pString) {
        // Null and empty strings both give null, so a missing ACL has a single representation. Any
        // other string is split by the superclass.
        if (StringUtils.isEmpty(pString)) {
            return null;
        }

        return super.split(pString);
    }

}
