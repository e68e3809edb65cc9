package atg.userdirectory;

/**
 * This is an interface used by implementations of UserDirectory to read principal
 * information as configuration data.
 * 
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/PrincipalResolver.java#2 $$Change: 651448 $
 */
public interface PrincipalResolver
{
/**
 * resolvePrincipal returns null for an invalid key instead of throwing. getPrincipalType names the
 * one DirectoryPrincipal type an implementation produces.
 */
public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/PrincipalResolver.java#2 $$Change: 651448 $";

  /**
	 * Resolve the primary key into a Principal.
	 * @param pDirectory UserDirectory on whose behalf the call is made.
	 * @param pPrimaryKey the primary key to resolve.
	 * @return a fully initialized Principal object.  Null if primary key is invalid.
	 */	
	public DirectoryPrincipal resolvePrincipal(UserDirectory pDirectory, String pPrimaryKey);

	/**
	 * @return The type of DirectoryPrincipal that that is resolved by the implementation.
	 */
	public Class getPrincipalType();
}
