package atg.core.util;

import java.beans.PropertyEditorSupport;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The base of type-safe enumerations: each subclass makes its instances
 * as static final fields, each with a name and an ordinal.  The instances
 * of a class are registered so that {@link #iterator(Class)} lists them,
 * deserialization gives back the registered instance (callers compare
 * with ==), and {@link EnumEditor} sets them from their names.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/Enum.java $
 */
public class Enum implements Serializable
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/Enum.java $";

  static final long serialVersionUID = 1L;

  /** the instances of each class, in creation order */
  static final Map sInstances = new HashMap();

  /** the name */
  String mName;

  /** the ordinal */
  int mOrdinal;

  //-------------------------------------
  /**
   * Makes and registers an instance.
   * @param pName the name of the instance
   * @param pOrdinal its ordinal, distinct within the class
   */
  protected Enum(String pName, int pOrdinal) {
    mName = pName;
    mOrdinal = pOrdinal;
    synchronized (sInstances) {
      List list = (List) sInstances.get(getClass());
      if (list == null) {
        list = new ArrayList();
        sInstances.put(getClass(), list);
      }
      list.add(this);
    }
  }

  //-------------------------------------
  /** Returns the name. */
  public String getName() {
    return mName;
  }

  //-------------------------------------
  /** Returns the ordinal. */
  public int getOrdinal() {
    return mOrdinal;
  }

  //-------------------------------------
  /** Returns the name. */
  public String toString() {
    return mName;
  }

  //-------------------------------------
  /**
   * Returns an iterator over the instances of the class, in creation
   * order.
   */
  protected static Iterator iterator(Class pClass) {
    synchronized (sInstances) {
      List list = (List) sInstances.get(pClass);
      return list == null ? new ArrayList().iterator() : new ArrayList(list).iterator();
    }
  }

  //-------------------------------------
  /**
   * Returns the instance of the class with the name, or null.
   */
  public static Enum lookup(Class pClass, String pName) {
    for (Iterator i = iterator(pClass); i.hasNext(); ) {
      Enum e = (Enum) i.next();
      if (e.mName.equals(pName)) return e;
    }
    return null;
  }

  //-------------------------------------
  /**
   * Gives back the registered instance with this one's class and ordinal
   * in place of a deserialized copy.
   */
  protected Object readResolve() throws ObjectStreamException {
    try {
      // make sure the class has made its instances
      Class.forName(getClass().getName(), true, getClass().getClassLoader());
    }
    catch (ClassNotFoundException exc) {
      return this;
    }
    synchronized (sInstances) {
      List list = (List) sInstances.get(getClass());
      for (int i = 0; list != null && i < list.size(); i++) {
        Enum e = (Enum) list.get(i);
        if (e != this && e.mOrdinal == mOrdinal) return e;
      }
    }
    return this;
  }

  //-------------------------------------
  /**
   * A property editor for an Enum subclass, which names the class with
   * {@link #getEnumClass}.  Text is the name of an instance.
   */
  public static abstract class EnumEditor extends PropertyEditorSupport {

    /** Returns the Enum subclass edited. */
    public abstract Class getEnumClass();

    //-------------------------------------
    public String getAsText() {
      Object value = getValue();
      return value == null ? null : value.toString();
    }

    //-------------------------------------
    public void setAsText(String pText) throws IllegalArgumentException {
      if (pText == null) {
        setValue(null);
        return;
      }
      try {
        Class.forName(getEnumClass().getName(), true, getEnumClass().getClassLoader());
      }
      catch (ClassNotFoundException exc) {
        // the class is loaded already, since getEnumClass returned it
      }
      Enum e = lookup(getEnumClass(), pText.trim());
      if (e == null)
        throw new IllegalArgumentException("No " + getEnumClass().getName() + " named " + pText);
      setValue(e);
    }

    //-------------------------------------
    public String[] getTags() {
      List names = new ArrayList();
      for (Iterator i = iterator(getEnumClass()); i.hasNext(); )
        names.add(i.next().toString());
      return (String[]) names.toArray(new String[names.size()]);
    }
  }
}
