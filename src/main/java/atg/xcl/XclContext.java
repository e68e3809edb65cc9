package atg.xcl;

import atg.beans.DynamicBeans;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The objects built from a template, by their ids, in the order they were
 * defined. References to elements defined later in the template are kept
 * until resolve() assigns them.
 */
public class XclContext
  implements Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/XclContext.java#2 $$Change: 651448 $";

  static final long serialVersionUID = 4181521376245418027L;

  Hashtable mElements = new Hashtable();
  Vector mElementNames = new Vector();

  /** Deferred references: {object, property name, referenced id} */
  Vector mUnresolvedReferences = new Vector();

  public XclContext()
  {
  }

  /** The element with the given id, or null */
  public Object getElement(String pId)
  {
    return (pId == null) ? null : mElements.get(pId);
  }

  /** Defines (or redefines) an element */
  public void putElement(String pId, Object pElement)
  {
    if (!mElements.containsKey(pId))
      mElementNames.addElement(pId);
    mElements.put(pId, pElement);
  }

  /** The ids of the elements, in the order they were defined */
  public Enumeration listElementNames()
  {
    return mElementNames.elements();
  }

  /** Records that a property is to be set to an element not yet defined */
  public void addUnresolvedReference(Object pObject, String pPropertyName, String pId)
  {
    mUnresolvedReferences.addElement(new Object[] { pObject, pPropertyName, pId });
  }

  /**
   * Assigns the deferred references.
   * @exception XclException if a referenced element is not defined
   */
  public void resolve()
    throws XclException
  {
    while (!mUnresolvedReferences.isEmpty()) {
      Object[] ref = (Object[])mUnresolvedReferences.remove(0);
      Object value = getElement((String)ref[2]);
      if (value == null)
        throw new XclException("Unresolved reference to " + ref[2] + " in property " + ref[1] + " of " + ref[0]);
      try {
        DynamicBeans.setPropertyValue(ref[0], (String)ref[1], value);
      }
      catch (Exception exc) {
        throw new XclException("Unable to assign " + ref[1] + " of " + ref[0] + " = " + value, exc);
      }
    }
  }

  /** Copies the elements and deferred references of this context into another */
  public void mergeInto(XclContext pContext)
  {
    for (int i = 0; i < mElementNames.size(); i++) {
      String id = (String)mElementNames.elementAt(i);
      pContext.putElement(id, mElements.get(id));
    }
    pContext.mUnresolvedReferences.addAll(mUnresolvedReferences);
  }

  public String toString()
  {
    return "XclContext" + mElementNames;
  }
}
