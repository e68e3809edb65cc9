package atg.beans;

import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.core.util.ClassAlias;
import atg.repository.dp.DerivedPropertyDescriptor;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class represents a snapshot of a dynamic bean instance. It can be used to preserve bean
 * state, for example across Java-level serialization, and to track which properties have been
 * changed since the snapshot was taken.
 *
 * <p>
 * Note that whenever an object of this class is serialized, only properties whose values are
 * serializable are preserved. A value is considered serializable if its class implements
 * <code>java.io.Serializable</code> and does not implement the tagging
 * <code>atg.beans.NotSerializable</code> interface. For arrays the component type is checked,
 * for collections and maps each element is checked. <code>Class</code> values are written
 * through a class alias. A property whose descriptor has the value "false" for the
 * "portable" attribute is not serialized.
 * </p>
 */
public class DynamicBeanState implements Serializable
{
  /** Serial version UID */
  static final long serialVersionUID = -3238416846733753624L;

  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/DynamicBeanState.java#2 $$Change: 651448 $";

  /**
   * This is the bean info for this object.
   */
  private DynamicBeanInfo mInfo;

  /**
   * This is the bean info key that we need to deserialize correctly
   */
  private Object mBeanInfoKey;

  /**
   * This is where all of the properties are.
   */
  private Hashtable mProperties = new Hashtable();

  /**
   * This is that list of property names that have been explicitly set to
   * something
   */
  private Vector mModifiedPropertyNames = new Vector();

  /**
   * This is were listeners subscribe themselves
   */
  private transient PropertyChangeSupport mSupport =
    null;

  //---------------------------------------------------------------------------

  public DynamicBeanState (Object pBean)
    throws IntrospectionException
  {
    initializeFrom(pBean);
  }

  //---------------------------------------------------------------------------

  public void initializeFrom (Object pBean)
    throws IntrospectionException
  {
    // Bean info must be set first because getPropertyNames and getPropertyDescriptor read it.
    // mModifiedPropertyNames is left as it was.
    setBeanInfo(DynamicBeans.getBeanInfo(pBean));

    mProperties.clear();

    String[] propertyNames = getPropertyNames();

    for (int i = 0; (propertyNames != null) && (i < propertyNames.length); i++) {
      String name = propertyNames[i];

      try {
        // Only readable properties are copied. Null values are not stored, and properties the bean
        // cannot find are skipped.
        if (getPropertyDescriptor(name).isReadable()) {
          Object value = DynamicBeans.getPropertyValue(pBean, name);

          if (value != null)
            mProperties.put(name, value);
        }
      }
      catch (PropertyNotFoundException exc) {
      }
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Returns a valid DynamicBeanInfo instance.
   */

  public DynamicBeanInfo getBeanInfo ()
  {
    // After deserialization only mBeanInfoKey is set, and the info is resolved from it on first
    // use.
    if (mInfo == null)
      mInfo = resolveBeanInfo(mBeanInfoKey);
    return mInfo;
  }

  //---------------------------------------------------------------------------
  /**
   * Sets a valid DynamicBeanInfo instance.
   */

  public void setBeanInfo (DynamicBeanInfo info)
  {
    mInfo = info;
  }

  //---------------------------------------------------------------------------

  public DynamicPropertyDescriptor getPropertyDescriptor (String pName)
  {
    return getBeanInfo().getPropertyDescriptor(pName);
  }

  //---------------------------------------------------------------------------

  public String[] getPropertyNames ()
  {
    return getBeanInfo().getPropertyNames();
  }

  //---------------------------------------------------------------------------

  public void clearDeltas ()
  {
    mModifiedPropertyNames.removeAllElements();
  }

  //---------------------------------------------------------------------------

  public boolean isModified ()
  {
    return (mModifiedPropertyNames.size() != 0);
  }

  //---------------------------------------------------------------------------

  public Vector getModifiedProperties ()
  {
    return mModifiedPropertyNames;
  }

  //---------------------------------------------------------------------------

  public Object getPropertyValue (String pName)
  {
    return mProperties.get(pName);
  }

  //---------------------------------------------------------------------------

  public void setPropertyValue (String pName, Object pValue)
  {
    Object oldValue = getPropertyValue(pName);

    // Hashtable rejects null values, so null is stored as absence, and getPropertyValue returns
    // null for both.
    if (pValue != null) {
      mProperties.put(pName, pValue);
    }
    else {
      mProperties.remove(pName);
    }

    // A change is null becoming non-null, or a non-null value becoming something not equal to it.
    // Distinct arrays with the same contents, e.g. two int[]{1, 2}, fail equals but pass
    // equalArrays, so no change is recorded. A non-null value set to null always counts.
    if (((oldValue == null) && (pValue != null)) ||
      ((oldValue != null) && (!oldValue.equals(pValue)) &&
      ((!oldValue.getClass().isArray()) || (!equalArrays(oldValue, pValue))))) {
      // Each name is listed once, in order of first change, and applyChanges replays in this
      // order.
      if (!mModifiedPropertyNames.contains(pName))
        mModifiedPropertyNames.addElement(pName);

      firePropertyChange(pName, oldValue, pValue);
    }
  }

  //---------------------------------------------------------------------------

  boolean equalArrays (Object pOne, Object pTwo)
  {
    // Matches only arrays of the same type; mixed types, float[] and double[] fall through to
    // false and so count as changed.
    if (pOne instanceof Object[] && pTwo instanceof Object[])
      return java.util.Arrays.equals((Object[])pOne, (Object[])pTwo);

    if (pOne instanceof byte[] && pTwo instanceof byte[])
      return java.util.Arrays.equals((byte[])pOne, (byte[])pTwo);

    if (pOne instanceof long[] && pTwo instanceof long[])
      return java.util.Arrays.equals((long[])pOne, (long[])pTwo);

    if (pOne instanceof int[] && pTwo instanceof int[])
      return java.util.Arrays.equals((int[])pOne, (int[])pTwo);

    if (pOne instanceof short[] && pTwo instanceof short[])
      return java.util.Arrays.equals((short[])pOne, (short[])pTwo);

    if (pOne instanceof char[] && pTwo instanceof char[])
      return java.util.Arrays.equals((char[])pOne, (char[])pTwo);

    if (pOne instanceof boolean[] && pTwo instanceof boolean[])
      return java.util.Arrays.equals((boolean[])pOne, (boolean[])pTwo);

    return false;
  }

  //---------------------------------------------------------------------------

  public void applyChanges (Object pBean)
    throws PropertyNotFoundException
  {
    // Writes only changed properties, null for ones that were cleared; the delta list is not
    // reset.
    Enumeration e = mModifiedPropertyNames.elements();

    while (e.hasMoreElements()) {
      String name = (String)e.nextElement();
      Object value = getPropertyValue(name);
      DynamicBeans.setPropertyValue(pBean, name, value);
    }
  }

  //---------------------------------------------------------------------------

  public void applyState (Object pBean)
    throws PropertyNotFoundException
  {
    // Writes every declared property, setting null where the snapshot holds no value.
    String[] propertyNames = getPropertyNames();

    for (int i = 0; (propertyNames != null) && (i < propertyNames.length); i++) {
      String name = propertyNames[i];
      Object value = getPropertyValue(name);
      DynamicBeans.setPropertyValue(pBean, name, value);
    }
  }

  //---------------------------------------------------------------------------

  public synchronized void addPropertyChangeListener (PropertyChangeListener listener)
  {
    // mSupport is transient, so listeners are not serialized and it is recreated on demand.
    if (mSupport == null)
      mSupport = new PropertyChangeSupport(this);

    mSupport.addPropertyChangeListener(listener);
  }

  //---------------------------------------------------------------------------

  public synchronized void removePropertyChangeListener (PropertyChangeListener
    listener)
  {
    if (mSupport != null)
      mSupport.removePropertyChangeListener(listener);
  }

  //---------------------------------------------------------------------------

  protected synchronized void firePropertyChange (String propertyName,
    Object oldValue, Object newValue)
  {
    if (mSupport != null)
      mSupport.firePropertyChange(propertyName, oldValue, newValue);
  }

  //---------------------------------------------------------------------------
  /**
   * This methods decide if this property descriptor represents a
   * serializable property, so that its value is included in the
   * serialized object state.
   * This method decides that the property is serializable if its
   * property type is serializable, ie is Serializable, but not
   * marked as NotSerializable. If the property type is an array
   * the component type is checked instead.
   */

  protected boolean isSerializableClass (Class cl)
  {
    // Arrays of any depth are judged by their element type, e.g. int[][] by int, which is
    // accepted.
    while (cl.isArray()) {
      cl = cl.getComponentType();
    }

    if (cl.isPrimitive())
      return true;

    // Class values are refused here because writeValue turns them into AliasedClass before this
    // check.
    if (Class.class.isAssignableFrom(cl)) {
      return false;
    }

    boolean ret = (Serializable.class.isAssignableFrom(cl) &&
      (!NotSerializable.class.isAssignableFrom(cl)));

    return (ret);
  }

  //---------------------------------------------------------------------------

  private void writeObject (ObjectOutputStream stream)
    throws IOException
  {
    // Write order must match readObject: bean info, modified names, then properties.
    stream.writeObject(replaceBeanInfo(getBeanInfo()));

    stream.writeObject(mModifiedPropertyNames);

    Hashtable serializableProperties = new Hashtable();

    String[] propertyNames = getPropertyNames();

    for (int i = 0; (propertyNames != null) && (i < propertyNames.length); i++) {
      String name = propertyNames[i];

      // Properties marked "portable" = "false" are left out entirely.
      if (!"false".equals(getPropertyDescriptor(name).getValue("portable"))) {
        DynamicPropertyDescriptor descriptor = getPropertyDescriptor(name);

        // Unwrapped so the derived-property check sees the underlying repository descriptor.
        if (descriptor instanceof WrappedRepositoryPropertyDescriptor) {
          descriptor =
            ((WrappedRepositoryPropertyDescriptor)descriptor)
            .getRepositoryPropertyDescriptor();
        }

        Object value;
        // After deserialization such a property holds this string, not a computed value.
        if (descriptor instanceof DerivedPropertyDescriptor) {
          // derived properties are written as a placeholder
          value = "DerivedProperty";
        }
        else {
          value = getPropertyValue(name);
        }

        if (value != null) {
          boolean written = writeValue(serializableProperties, name, value);

          /*
           * Not handled by writeValue: keep the value only if it and
           * all of its elements are serializable.
           */

          if (!written) {
            boolean serializable = true;

            if (! isSerializableClass(value.getClass())) {
              serializable = false;
            }

            Iterator iter = null;

            // Collection elements and Map values are checked one level deep; Map keys are not
            // checked.
            if (value instanceof Collection) {
              iter = ((Collection)value).iterator();
            }
            else if (value instanceof Map) {
              iter = ((Map)value).values().iterator();
            }

            while ((iter != null) && iter.hasNext()) {
              Object val = iter.next();
              if ((val != null) && (! isSerializableClass(val.getClass()))) {
                serializable = false;
                break;
              }
            }

            // Values that fail the check are dropped, but their names may still be in the modified
            // list, so applyChanges after reading sets them to null.
            if (serializable) { serializableProperties.put(name, value); }
          }
        }
      }
    }

    stream.writeObject(serializableProperties);

  }

  //---------------------------------------------------------------------------

  private void readObject (ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    // Stores the key, not the info; getBeanInfo resolves it through resolveBeanInfo on first use.
    mBeanInfoKey = stream.readObject();

    mModifiedPropertyNames = (Vector)stream.readObject();

    mProperties = (Hashtable)stream.readObject();

    Enumeration propertyNames = mProperties.keys();

    while (propertyNames.hasMoreElements()) {
      String name = (String)propertyNames.nextElement();
      Object value = mProperties.get(name);
      // Replacing the value of an existing key leaves the enumerated key set unchanged.
      readValue(mProperties, name, value);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Can be overridden to reformat the bean info into a different serializable
   * value.
   */

  protected Object replaceBeanInfo (DynamicBeanInfo pInfo)
  {
    // Whatever is returned here must be accepted by resolveBeanInfo when read back.
    return (pInfo);
  }

  //---------------------------------------------------------------------------
  /**
   * resolveBeanInfo is the opposite of replaceBeanInfo
   */
  protected DynamicBeanInfo resolveBeanInfo (Object pValue)
  {
    return (DynamicBeanInfo)pValue;
  }

  //---------------------------------------------------------------------------

  protected boolean writeValue(Hashtable pProperties, String pName, Object pValue) {
    if (pValue instanceof Class) {
      pProperties.put(pName, new AliasedClass((Class)pValue));
      return(true);
    }
    return(false);
  }

  //---------------------------------------------------------------------------

  protected boolean readValue(Hashtable pProperties, String pName, Object pValue) {
    if (pValue instanceof AliasedClass) {
      pProperties.put(pName, ((AliasedClass)pValue).getAliasedValue());
      return(true);
    }
    return(false);
  }

  //---------------------------------------------------------------------------

  class AliasedClass implements Serializable {

    /** Class version string */
    public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/beans/DynamicBeanState.java#2 $$Change: 651448 $";

    ClassAlias mAlias;

    /**
     * ClassAlias is written in place of the Class itself, which isSerializableClass refuses. As an
     * inner class, an instance also refers to its enclosing DynamicBeanState.
     */
    public AliasedClass (Class cl) {
      mAlias = new ClassAlias(cl);
    }

    public Object getAliasedValue()
    {
      return mAlias.getAliasedClass();
    }
  }

}
