package atg.beans;

//------------------------------------------------------------------------
/**
 * This interface is used with Component Property Descriptors.  It is
 * implemented by components that cannot be serialized, but should still
 * be editable in the form page generator.  Usually it is necessary to
 * declare a component property to be hidden for that property to work.
 * If this hidden property implements this interface, it is exposed
 * by the component property descriptor.
 **/
public interface NotSerializable
{
  /**
   * This is a marker type with no methods; implementing it is the whole signal.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/NotSerializable.java#2 $$Change: 651448 $";
}
