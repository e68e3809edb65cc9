package atg.naming;

/**
 * NameContextElement declares all the methods necessary to implement
 * a generic element which can be bound to a NameContext.
 */
public interface NameContextElement
  extends NameContextBindingListener
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/naming/NameContextElement.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * Returns the name context that this component has bound, or null if there is no such
   * context.
   */
  public NameContext getNameContext();

  //---------------------------------------------------------------------------
  /**
   * Returns the name of this component in the name context.
   */
  public String getName();


}
