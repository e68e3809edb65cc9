package atg.beans;

import atg.core.util.StringUtils;

import java.beans.IntrospectionException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class takes an array of dynamic bean info instances and merges
 * them together into a new bean info. Properties found in different
 * dynamic bean infos will get overwritten by the properties found in
 * the bean infos that come later in the list. Likewise, the bean
 * descriptor will be overwritten by the bean descriptor from the bean
 * info that comes later in the list.
 **/
public class MergedDynamicBeanInfo
implements DynamicBeanInfo
{
  static final long serialVersionUID = 6674587561782729270L;

  //-------------------------------------
  /** Class version string */
  public static String 
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/MergedDynamicBeanInfo.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  /**
   * This bean descriptor is the result of the merging of the bean
   * descriptors that were found in the collection of bean infos passed
   * into our constructor. Properties files specified later in the
   * constructor can overwrite the ones that came earlier, but we'll
   * only use one.
   *
   * @beaninfo
   *          attribute: visualUpdate true
   **/
  DynamicBeanDescriptor mBeanDescriptor = new DynamicBeanDescriptor();

  //-------------------------------------
  /**
   * This is all the property descriptors found in the collection of
   * property files. Keys in this map are lower-cased property names,
   * plus any exact-case names that have been looked up. Values in this
   * map are property descriptors.
   **/
  Hashtable mPropertyDescriptorTable = new Hashtable ();

  //-------------------------------------
  /**
   * Convenience array of property names.
   **/
  String[] mPropertyNames = null;

  //-------------------------------------
  /**
   * Convenience array of property descriptors.
   **/
  DynamicPropertyDescriptor[] mPropertyDescriptors = null;

  //-------------------------------------
  /**
   * This constructor doesn't do anything special. It expects the
   * dynamic bean infos to be ordered in such a way that overwriting
   * occurs from first to last.
   *
   * @param pBeanInfos an array of dynamic bean info instances. We will
   *                   create a new dynamic bean info based on all the ones
   *                   passed in.
   **/
  public MergedDynamicBeanInfo (DynamicBeanInfo[] pBeanInfos)
  {
    // A null array throws NullPointerException here. Null entries in the array are skipped, so
    // callers may pass sparse arrays.
    int len = pBeanInfos.length;

    // Order matters: each later bean info overwrites what earlier ones put under the same key, so
    // the last one listed wins.
    for (int c = 0; c < len; c++) {

      if (pBeanInfos[c] != null) {

        //-----------------------------
        // bean descriptor
        //-----------------------------
        if (pBeanInfos[c].getBeanDescriptor() != null) {
          // All bean descriptors are copied onto one descriptor. A later non-null descriptor
          // overwrites the flags and names, while attribute keys accumulate and are never removed.
          mBeanDescriptor.copyFeatureDescriptor(pBeanInfos[c].getBeanDescriptor());
        }

        //-----------------------------
        // property descriptors
        //-----------------------------
        DynamicPropertyDescriptor[] properties = pBeanInfos[c].getPropertyDescriptors ();

        if (properties != null) {

          int numProperties = properties.length;

          for (int i = 0; i < numProperties; i++) {
            // The key is the lower-cased name, so "Price" from one info and "price" from another
            // collapse to one entry, and the later descriptor wins. Hashtable rejects null keys
            // and values.
            mPropertyDescriptorTable.put(StringUtils.toLowerCase (properties[i].getName ()), properties[i]);
          }
        }
      }
    }

    // Without this call both convenience arrays would stay null.
    updateDataStructures ();
  } 

  //----------------------------------------
  synchronized void updateDataStructures ()
  {
    // This rebuilds the parallel name and descriptor arrays from the table values, so index i of
    // one matches index i of the other. The order follows Hashtable enumeration, not the input
    // order. elements() visits every value, so any exact-case alias already cached by
    // getPropertyDescriptor would be listed again.
    if (mPropertyDescriptorTable != null) {

      Enumeration properties = mPropertyDescriptorTable.elements ();

      if (properties.hasMoreElements ()) {

        Vector descriptorNames = new Vector ();
        Vector descriptors = new Vector ();

        while (properties.hasMoreElements ()) {

          DynamicPropertyDescriptor property = (DynamicPropertyDescriptor) properties.nextElement ();

          descriptors.addElement (property);
          descriptorNames.addElement (property.getName ());
        }

        // Both vectors grow together, so these two sizes are always equal.
        int nameSize = descriptorNames.size ();
        int size = descriptors.size ();

        String[] nameArray = new String[nameSize];
        DynamicPropertyDescriptor[] descriptorArray = new DynamicPropertyDescriptor[size];

        descriptorNames.copyInto (nameArray);
        descriptors.copyInto (descriptorArray);

        mPropertyNames = nameArray;
        mPropertyDescriptors = descriptorArray;

        return;
      } 
    }

    // An empty table gives zero-length arrays rather than null, so callers can iterate without a
    // null check.
    mPropertyNames = new String[0];
    mPropertyDescriptors = new DynamicPropertyDescriptor[0];
  } 

  //----------------------------------------
  // public bean descriptor
  //----------------------------------------

  //-------------------------------------
  /**
   * @param pBeanDescriptor sets our bean descriptor to this
   **/
  public void setBeanDescriptor (DynamicBeanDescriptor pBeanDescriptor)
  {
    // This replaces the merged descriptor by reference; nothing from the merge is kept.
    mBeanDescriptor = pBeanDescriptor;
  } 

  //-------------------------------------
  /**
   * @return the bean descriptor for this dynamic bean info instance.
   * This bean descriptor was created based on the ones found in the
   * dynamic bean infos that were passed in in the array to the
   * constructor of this instance.
   **/
  public DynamicBeanDescriptor getBeanDescriptor ()
  {
    return mBeanDescriptor;
  } 

  //-------------------------------------
  // public property descriptors
  //-------------------------------------

  //-------------------------------------
  /**
   * @return our array of property descriptors. This array was created
   * based on the ones found in the dynamic bean infos that were passed
   * in in the array to the constructor of this instance.
   **/
  public DynamicPropertyDescriptor[] getPropertyDescriptors ()
  {
    // Returns the field itself, so changes a caller makes to the array are seen by every later
    // caller.
    return mPropertyDescriptors;
  } 

  //-------------------------------------
  /**
   * @param pPropertyName is the name of the property we want to look 
   * for
   * @return true if the property name specified is one of the 
   * properties in our list of dynamic property descriptors.
   **/
  public boolean hasProperty (String pPropertyName)
  {
    // A null name never matches.
    if (pPropertyName == null) 
      return false;
    
    if (mPropertyDescriptorTable == null) 
      return false;

    // normal property names
    if (getPropertyDescriptor(pPropertyName) != null)
      return true;

    return false;
  } 

  //-------------------------------------
  /**
   * @return an array of the names of the properties we found in the
   * collection of dynamic bean infos that were passed into our
   * constructor.
   **/
  public String[] getPropertyNames ()
  {
    return mPropertyNames;
  } 

  //-------------------------------------
  /**
   * Get the property descriptor associated with the property name
   * specified.
   *
   * @param pPropertyName The name of the property of interest.
   * @return The property descriptor.
   **/
  public DynamicPropertyDescriptor getPropertyDescriptor (String pPropertyName)
  {
    // A null name never matches. A name that is found is cached under its exact spelling, so the
    // table gains one entry per distinct spelling looked up.
    if (pPropertyName == null) return null;

    //-----------------------------
    // get prop by case sensitive name
    //-----------------------------
    DynamicPropertyDescriptor pd = (DynamicPropertyDescriptor) mPropertyDescriptorTable.get (pPropertyName);

    // The exact-case lookup above hits lower-case names and spellings cached earlier. Otherwise
    // the name is lower-cased, as in the constructor, and the original spelling is stored so
    // "FooBar" later hits on the first get.
    if (pd == null) {
      // get case insensitive name
      pd = (DynamicPropertyDescriptor) mPropertyDescriptorTable.get (StringUtils.toLowerCase (pPropertyName));
      if (pd != null) {
        // put so we don't need to execute toLowerCase() again
        mPropertyDescriptorTable.put (pPropertyName, pd);
      } // if
    } // if

    return pd;
  } // getPropertyDescriptor

  //-------------------------------------
  /**
   * Check to see if the object specified has exactly the same methods
   * that we know about in our merged bean info. This implementation
   * just ends up building the dynamic bean info for the object passed
   * in and comparing the dynamic bean info instances themselves.
   *
   * @param pObj is the object to check to see if it's got the same
   * methods as us.
   * @return the results of this is instance metaphore.
   **/
  public boolean isInstance (Object pObj)
  {
    try
    {
      // This matches only when DynamicBeans hands back this very instance. An introspection
      // failure counts as no match.
      DynamicBeanInfo beanInfo = DynamicBeans.getBeanInfo (pObj);

      if (beanInfo != this)
        return false;
      else
        return true;
    }
    catch (IntrospectionException exc)
    {
      return false;
    }
  } 

  //-------------------------------------
  /**
   * This returns the same smiley face that we use for the comparison
   * metaphor. Equality means equality here - both must be the exact
   * same instance of DynamicBeanInfo.
   *
   * @param pDynamicBeanInfo the dynamic bean info to compare to us.
   * @return the results of this == that metaphor. Both instances must
   * be the same reference for this solution to work.
   **/
  public boolean areInstances (DynamicBeanInfo pDynamicBeanInfo)
  {
    // Identity, not equals: two merges of the same inputs are still different.
    if (pDynamicBeanInfo == this)
      return true;
    else
      return false;
  } 

} // class MergedDynamicBeanInfo
