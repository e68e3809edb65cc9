/*
 * Supplies Vectors as XCL container objects: buildObject makes a new empty Vector,
 * configureContainer does nothing, and addToContainer appends each child without reading the child
 * element.
 */
package atg.xcl.test;

import atg.xcl.ContainerBuilder;
import atg.xcl.ContextBuilder;
import atg.xcl.ObjectBuilder;

import java.util.Vector;

import org.w3c.dom.Element;

public class VectorBuilder
  implements ObjectBuilder, ContainerBuilder
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/test/VectorBuilder.java#2 $$Change: 651448 $";

  public Object buildObject(ContextBuilder pBuilder, Element pElement)
  {
    return new Vector();
  }

  public void configureContainer(ContextBuilder   pBuilder,
                                 Object           pParent,
                                 Element          pContainerElement)
  {
  }

  /**
   * The parent must be a Vector, such as one made by buildObject, or the cast throws
   * ClassCastException; children keep the order of the calls.
   */
  public void addToContainer(ContextBuilder   pBuilder,
                             Object           pParent,
                             Object           pChild,
                             Element          pChildElement)
  {
    ((Vector)pParent).addElement(pChild);
  }
}
