package atg.naming;

/**
 * Components implementing this interface provide a mechanism for converting
 * an object into a string which names the object.
 *
 */
public interface NameUnresolver
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/naming/NameUnresolver.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /** Returns the string used to refer to the given object */
  public String unresolveName(Object o);
}
