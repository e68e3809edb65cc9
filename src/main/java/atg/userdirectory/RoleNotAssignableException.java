package atg.userdirectory;

/**
 * This is an exception thrown if a Role is not assignable.
 * 
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/RoleNotAssignableException.java#2 $$Change: 651448 $
 */
public class RoleNotAssignableException extends DirectoryModificationException
{
/**
 * Subclass of DirectoryModificationException, so callers catching that also catch this.
 */
public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/RoleNotAssignableException.java#2 $$Change: 651448 $";
}
