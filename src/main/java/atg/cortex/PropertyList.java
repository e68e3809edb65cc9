package atg.cortex;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A list of Property instances.
 * The PropertyList stores a list of properties for one or more beans.
 *
 * This list is not thread safe unless changes are synchronized.
 * Use the various get* routines to retrieve Property objects.
 **/
public class PropertyList 
{
  //-------------------------------------
  /** Class version string **/
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PropertyList.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * The properties in this list.
   **/
  Property [] mProperties;

  /**
   * The number of properties in this list.
   **/
  int mPropertyCount;

  //-------------------------------------
  /**
   * Maps from a class to an array of property instances in this
   * list that are found on beans of that class.
   **/
  Dictionary mClassToPropertyTable;

  /**
   * The array of different classes that correspond to different bean
   * types in this row.
   **/
  Class [] mBeanClasses;

  /**
   * Table for mapping from a property to a class type.  The property index
   * (in the list of properties) is the index into this array.
   **/
  int [] mPropertyToClassTable;

  //-------------------------------------
  /**
   * Default constructor
   **/
  public PropertyList()
  {
  }

  //-------------------------------------
  // Property List functions
  //-------------------------------------

  /**
   * Adds a property to this list.
   **/
  public synchronized void addProperty(Property pProperty) 
  {
    // Storage is allocated on the first add, with room for 4 entries.
    if (mProperties == null)
      mProperties = new Property [4];
    // When full, capacity doubles and only the live entries are copied, so capacity grows 4, 8, 16
    // and so on.
    if (mPropertyCount >= mProperties.length) {
      Property grown [] = new Property [mProperties.length*2];
      System.arraycopy(mProperties,0,grown,0,mPropertyCount);
      mProperties = grown;
    }

    // Null entries are accepted. The lookup tables below skip them.
    mProperties[mPropertyCount++] = pProperty;
  }

  /**
   * Adds a collection of properties to this list.
   **/
  public void addProperties(Property [] pProperties) 
  {
    // Each element goes through the synchronized addProperty, but the loop as a whole is not
    // atomic.
    for (int i = 0; i < pProperties.length; i++) {
      addProperty(pProperties[i]);
    }
  }

  /**
   * Returns the number of properties in this list.
   **/
  public int getPropertyCount() 
  {
    return mPropertyCount;
  }

  /**
   * Returns the property at the specified index.
   **/
  public Property getProperty(int pIndex) 
  {
    // Valid indexes are 0 to getPropertyCount()-1.
    return mProperties[pIndex];
  }

  /**
   * Returns the array of properties in this list.
   **/
  public Property [] getProperties() 
  {
    // The storage is trimmed to the exact count and the internal array itself is returned. The
    // next add grows from the trimmed length; for example, 5 properties trim capacity 8 to 5, and
    // the next add makes it 10.
    if (mProperties == null)
      return new Property [0];
    if (mProperties.length != mPropertyCount) {
      Property ret [] = new Property [mPropertyCount];
      System.arraycopy(mProperties,0,ret,0,mPropertyCount);
      mProperties = ret;
    }
    return mProperties;
  }

  //-------------------------------------
  // Group based PropertyList functions
  //-------------------------------------

  /**
   * Returns the property instances in this property list that
   * are associated with pClass.
   **/
  public Property [] getClassProperties(Class pClass) 
  {
    synchronized (this) {
      // The table is built once, on the first call, and is never rebuilt. Properties added
      // afterwards are not reflected, so add all properties first.
      if (mClassToPropertyTable == null) {
        // Create the class to property table
        Dictionary d = new Hashtable();
        for (int i = 0; i < getPropertyCount(); i++) {
          Property p = getProperty(i);
          if (p != null) {
            // Each class's array grows by one per property, which keeps list order within a class.
            // A class with no properties gets null back.
            Property [] ps = (Property [])d.get(p.getBeanClass());
            if (ps == null) {
              ps = new Property [1];
            } else {
              Property [] tmp = new Property [ps.length + 1];
              System.arraycopy(ps,0,tmp,0,ps.length);
              ps = tmp;
            }
            ps[ps.length-1] = p;
            d.put(p.getBeanClass(),ps);
          }
        }
        mClassToPropertyTable = d;
      }
    }

    return (Property [])mClassToPropertyTable.get(pClass);
  }

  /**
   * Returns the different bean class types represented in this property list.
   **/
  public Class [] getBeanClasses()
  {
    synchronized (this) {
      // Classes are kept in first-seen order. Their positions are the indexes stored by
      // getPropertyToClassTable, and getBeanClass returns the first one. The array is built once,
      // like the table above.
      if (mBeanClasses == null) {
        Vector v = new Vector();
        // Construct a list of different classes represented by properties
        for (int i = 0; i < getPropertyCount(); i++) {
          Property p = getProperty(i);
          if (p != null) {
            Class cl = p.getBeanClass();
            // Vector.contains compares with equals, so each class appears only once.
            if (!v.contains(cl))
              v.addElement(cl);
          }
        }
        int len = v.size();
        Class [] ret = new Class [len];
        for (int i = 0; i < len; i++)
          ret[i] = (Class)v.elementAt(i);
        mBeanClasses = ret;
      }
    }
    return mBeanClasses;
  }

  /**
   * Returns the first of the different bean class types in this property
   * list.
   **/
  public Class getBeanClass()
  {
    // The result is null when the list holds no non-null properties.
    Class[] cl = getBeanClasses();
    if (cl != null && cl.length >= 1)
      return cl[0];
    else
      return null;
  }

  /**
   * Returns the table where property index numbers (same index used by
   * getProperty(int)) are mapped to the index of the class type in the
   * array returned by getBeanClasses().
   **/
  public int [] getPropertyToClassTable()
  {
    synchronized (this) {
      // The table is built once. Slots for null properties keep the default value 0.
      if (mPropertyToClassTable == null) {
        // Create the property to class name mapping table
        Class [] beanClasses = getBeanClasses();
        int len = getPropertyCount();
        int [] ret = new int [len];
        for (int i = 0; i < len; i++) {
          Property p = getProperty(i);
          if (p != null) {
            Class cl = p.getBeanClass();
            // Both tables come from the same properties, so every non-null property's class is
            // found. For example, properties of classes A, B, A give classes [A, B] and the table
            // [0, 1, 0].
            for (int j = 0; j < beanClasses.length; j++) {
              if (beanClasses[j].equals(cl)) {
                ret[i] = j;
                break;
              }
            }
          }
        }
        mPropertyToClassTable = ret;
      }
    }

    return mPropertyToClassTable;
  }
}
