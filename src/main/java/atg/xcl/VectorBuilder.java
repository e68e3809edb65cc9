package atg.xcl;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * An ObjectBuilder and ContainerBuilder that builds a Vector and adds child objects to it.
 * 
 **/
public class VectorBuilder
  implements ObjectBuilder, ContainerBuilder
{
/**
 * CLASS VERSION.
 */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/VectorBuilder.java#2 $$Change: 651448 $";

  public VectorBuilder() {
  }

  public Object buildObject(ContextBuilder pBuilder, Element pElement) {
    return new Vector();
  }

  public void configureContainer(ContextBuilder pBuilder, Object pParent, Element pContainerElement) {
  }

  /**
   * pParent must be a Vector, as buildObject produces; any other container fails with
   * ClassCastException. Children are appended in the order of the calls.
   */
  public void addToContainer(ContextBuilder pBuilder, Object pParent, Object pChild, Element pChildElement) {
    ((Vector) pParent).addElement(pChild);
  }

}
