package atg.xcl;

import org.w3c.dom.Element;

/**
 * Under normal circumstances, XCL will do the best it can when assigning properties to an object, and no complexity
 * needs to be exposed to the XCL user.  However, there are cases, such as the Event mapping, when a user must know the
 * context in which an object is being built.  In this case, a user can override the default property assignment;
 * instead of affecting the way object instantiation is done, a property builder affects the way property
 * assignment is done.
 *
 * @see ObjectBuilder
 *
 * **/
public interface PropertyBuilder {
/**
 * CLASS VERSION.
 */
  final static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/PropertyBuilder.java#2 $$Change: 651448 $";


  /**
   * Assigns the named property of the given object to the given value.
   * **/
  public void assignProperty(ContextBuilder pBuilder,
			     Object pObject, String pName, Object pValue,
			     Element pElement)
    throws XclException;

}
