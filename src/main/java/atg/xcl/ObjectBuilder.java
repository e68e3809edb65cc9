package atg.xcl;

import org.w3c.dom.Element;

/**
 * This interface is implemented by the XCL element builders and allows new types of XCL elements to be defined.  To
 * implement an object builder, you create an implementation class and assign it to the <TT>xcl-object-builder</TT> XML
 * attribute for an element.  For example, instances of <TT>MyClass</TT> would be built by <TT>MyClassBuilder</TT> by
 * the following XML:
 *
 * <PRE>
 *
 *
 * <invoke class="MyClass" xcl-object-builder="MyClassBuilder">
 *   ...
 * </invoke>
 *
 * </PRE>
 *
 * The object builder implementation class will be passed the context builder being used and the XML element for which
 * the object should be created.  The object builder should return a new object that will be assigned to its parent
 * according to the parent's rules for assignment.
 *
 * <P>XCL makes no attempt to control object instantiation, and the object builder may return a new object for each
 * request or cache previously built objects.
 *
 *
 * **/
public interface ObjectBuilder {
/**
 * CLASS VERSION.
 */
  final static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/ObjectBuilder.java#2 $$Change: 651448 $";


  /**
   * Builds an object instance from the given element.
   * **/
  public Object buildObject(ContextBuilder pBuilder, Element pElement)
    throws XclException;

}
