package atg.xcl;

import org.w3c.dom.Node;

/**
 * This interface allows XCL Object adaptors to access the context that is being built.
 * **/
public interface ContextBuilder {
/**
 * CLASS VERSION.
 */
  final static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/ContextBuilder.java#2 $$Change: 651448 $";

/**
 * Returns the context being built. InvocationBuilder captures it so that actions can look up their
 * targets by name later.
 */
public XclContext getContext();

/**
 * Builds an object from the given node.  This method will throw an
 * UnsatisfiedReferenceException if any references could not be
 * satisfied.
 * **/
public Object buildObject(Node pNode)
  throws XclException, UnsatisfiedReferenceException;

/**
 * Builds an XclValue from the given node.  This method will throw an
 * UnsatisfiedReferenceException if any references could not be
 * satisfied.
 * **/
public XclValue buildValue(Node pNode)
 throws XclException, UnsatisfiedReferenceException;

}
