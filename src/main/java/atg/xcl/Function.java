package atg.xcl;

import org.w3c.dom.Element;

/**
 * Function building will proceed as follows.  XclContextBuilder builds components of the function invocation like all
 * the other elements.  The elements are then put in the XclValue array.  The apply method is invoked - it can return
 * the result immediately or it may return an XclAction.
 *
 * **/
public interface Function {
/**
 * CLASS VERSION.
 */
  final static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/Function.java#2 $$Change: 651448 $";

/**
 * pArgs holds the already-built components of the element. The result may be a plain value or an
 * XclAction to run later.
 */
public Object apply(ContextBuilder pBuilder,
		    XclValue pArgs[],
		    Element pElement)
  throws XclException;

}
