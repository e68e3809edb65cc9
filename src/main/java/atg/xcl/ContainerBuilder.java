package atg.xcl;

import org.w3c.dom.Element;

/**
 * This interface can be implemented by XCL Object adaptors to allow different objects to be put into a container like a
 * JavaBeans Property.
 * **/
public interface ContainerBuilder {
/**
 * CLASS VERSION.
 */
  final static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/ContainerBuilder.java#2 $$Change: 651448 $";

/**
 * Prepares pParent, the container described by pElement, to receive children. VectorBuilder's
 * version does nothing.
 */
public void configureContainer(ContextBuilder pBuilder,
			       Object pParent, Element pElement)
	throws XclException;


/**
 * Adds one built child, pObject, to pParent. pElement is the child's element.
 */
public void addToContainer(ContextBuilder pBuilder,
			   Object pParent, Object pObject, Element pElement)
	throws XclException;

}
