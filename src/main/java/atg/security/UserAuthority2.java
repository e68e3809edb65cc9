package atg.security;

/**
 *
 * A UserAuthority that also provides special personae.
 *
 **/

public interface UserAuthority2
	extends
		UserAuthority
{
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/UserAuthority2.java#2 $$Change: 651448 $";


	/**
	 * Implementations are still plain UserAuthority instances to User and are keyed like any other
	 * authority.
	 */
	public Persona[] getSpecialPersonae ();

} // UserAuthority2
