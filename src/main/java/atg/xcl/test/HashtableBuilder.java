/*
 * Supplies ordered hashtables as XCL container objects: buildObject makes a new empty
 * OrderedHashtable, configureContainer does nothing, and addToContainer files each child in the
 * parent table under its element's key attribute.
 */
package atg.xcl.test;

import atg.core.util.OrderedHashtable;
import atg.xcl.ContainerBuilder;
import atg.xcl.ContextBuilder;
import atg.xcl.ObjectBuilder;

import java.util.Hashtable;

import org.w3c.dom.Element;

public class HashtableBuilder
  implements ObjectBuilder, ContainerBuilder
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/test/HashtableBuilder.java#2 $$Change: 651448 $";

  public Object buildObject(ContextBuilder pBuilder, Element pElement)
  {
    return new OrderedHashtable();
  }

  public void configureContainer(ContextBuilder   pBuilder,
                                 Object           pParent,
                                 Element          pContainerElement)
  {
  }

  public void addToContainer(ContextBuilder   pBuilder,
                             Object           pParent,
                             Object           pChild,
                             Element          pChildElement)
  {
    Hashtable h = (Hashtable)pParent;
    String key = pChildElement.getAttribute("key");
    // An empty or absent key attribute falls back to the current entry count as a string, so with
    // two entries stored the child goes under "2"; put replaces any entry already held under the
    // same key.
    if (key.length() == 0)
      h.put(Integer.toString(h.size()), pChild);
    else
      h.put(key, pChild);
  }
}
