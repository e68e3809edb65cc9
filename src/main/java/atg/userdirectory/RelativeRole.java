package atg.userdirectory;

/**
 * A RelativeRole assigns a Role to all children of the 
 * parent DirectoryPrincipal that this RelativeRole is assigned to.
 * 
 * A RelativeRole is a Role and may be assigned to something itself.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/RelativeRole.java#2 $$Change: 651448 $
 */
public interface RelativeRole extends Role
{
/**
 * Being a Role, a RelativeRole can itself be assigned. getTargetPrincipal gives the principal it
 * applies to.
 */
public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/RelativeRole.java#2 $$Change: 651448 $";
  
	/**
	 * @return An Organization or User that has the parent DirectoryPrincipal which this RelativeRole
	 * is assigned to.
	 */	
	public DirectoryPrincipal getTargetPrincipal();

	/**
	 * @return a String that identifies the functional role 
	 * that this RelativeRole creates an assignment for.	 
	 */
	public String getFunctionName();
}
