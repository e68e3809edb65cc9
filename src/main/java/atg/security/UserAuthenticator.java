package atg.security;

import atg.servlet.DynamoHttpServletRequest;

import java.security.Principal;

/**
 * A null principal means no user is logged in. isUserInRole answers for that same current user.
 */
public interface UserAuthenticator {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/UserAuthenticator.java#2 $$Change: 651448 $";


	/**
	 * Returns the current logged in user of pHttpServletRequest or null if there 
	 * is no user.
	 */
	public Principal getUserPrincipal (DynamoHttpServletRequest pHttpServletRequest);
	
	/** 
	 * Returns whether the current logged in user (in <code>pHttpServletRequest</code>) is considered 
	 * to be in the specified <code>pRole</code>.
	 */
	public boolean isUserInRole (String pRole, DynamoHttpServletRequest pHttpServletRequest);
	
} // UserAuthenticator
