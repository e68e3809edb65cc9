package atg.naming;

/**
 * Components implementing this interface provide a mechanism for converting
 * a string which names something into the object it names.
 *
 */
public interface NameResolver
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/naming/NameResolver.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /** Returns the object that some string references */
  public Object resolveName(String pName);
}
