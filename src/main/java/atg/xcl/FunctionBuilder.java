package atg.xcl;

import org.w3c.dom.Element;

/**
 * This interface is analogous to ContextBuilder.  However, this interface returns a function implementation rather
 * than just the function's result.  This function implementation
 * can be used directly by the context builder to invoke the function.
 * Note that a FunctionBuilder can also be a Function.
 * **/
public interface FunctionBuilder {
/**
 * CLASS VERSION.
 */
  final static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/FunctionBuilder.java#2 $$Change: 651448 $";

/**
 * Builds a Function from the given node.  The ContextBuilder passed into this function may be used to build elements
 * if necessary.  This method should NOT register any elements in the context builder's context.
 * **/
public Function buildFunction(ContextBuilder pBuilder,
			      Element pElement)
  throws XclException;
}
