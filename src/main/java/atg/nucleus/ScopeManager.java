package atg.nucleus;

import atg.naming.NameContext;

/**
 *
 * A scope manager sets up a scope to allow requests to be associated with a context.
 * Its implementation may differ in terms of generation of ids for retrieval in
 * multiple requests.<p>
 *
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ScopeManager.java#2 $
 */
public interface ScopeManager extends NameContext
{
  /**
   * Class version string
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ScopeManager.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------

  /**
   * Name of scope associated with manager.
   **/
  public String getManagedScopeName ();
}
