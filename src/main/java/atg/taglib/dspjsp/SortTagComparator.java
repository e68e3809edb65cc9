package atg.taglib.dspjsp;

import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

/**
 *
 * <P>SortTagComparator - this class implements the Comparator interface.  It
 * compares two Objects by the properties named in the Orderings of its
 * SortTagResult, handling multilevel keys in order: <BR>
 *
 * <UL>
 * <LI>Dynamic beans have their property values read through a
 *     DynamicPropertyMapper.
 * <LI>Other Objects have their property values read through the bean
 *     read methods (the <CODE>get</CODE> and <CODE>is</CODE> constructs).
 * </UL>
 *
 * <P>For protecting the API and tag implementations from change in the sorting
 * implememtation, no methods or members of this class should ever be part of
 * the tag framework's API.  The SortTag implementation should never expect
 * a particular implementation of this class to perform correctly but only
 * interact with a particular implementation as if it were public API.
 *
 */

public class SortTagComparator
  implements Comparator
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/SortTagComparator.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** array of methods associated with sorting order **/
  private Method[] mMethods;

  /** Dynamic Property Mapper **/
  private DynamicPropertyMapper mDynamicPropertyMapper;

  /** result object to use in comparison **/
  private SortTagResult mSortTagResult;

  //-------------------------------------
  // property: SortTagResult
  //-------------------------------------

  /**
   * Sets property SortTagResult.
   * @param pSortTagResult the Result object that this Comparator is to use to get
   * orderings.
   **/
  public void setSortTag(SortTagResult pSortTagResult)
  {
    mSortTagResult = pSortTagResult;
  }

  //-------------------------------------

  /**
   * Returns property SortTagResult.
   * @return the Result object that this Comparator is to use to get
   * Orderings.
   **/
  public SortTagResult getSortTag()
  {
    return mSortTagResult;
  }

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * public constructor that needs only the Result object that it will use to
   * get to its Orderings
   * @param pSortTagResult the Result object that this Comparator is to use to get
   * orderings.
   **/
  public SortTagComparator(SortTagResult pSortTagResult)
  {
    mSortTagResult = pSortTagResult;
  }

  //-------------------------------------
  // method: compare
  //-------------------------------------

  /**
   * @param pValue1 the first Value in the comparison
   * @param pValue2 the second Value in the comparison
   * @return the result of the two Values compared to each other
   * @exception ClassCastException in the case where the property values
   * could not be read or compared
   **/
  public int compare (Object pValue1, Object pValue2)
    throws ClassCastException
  {
    // comparison objects
    int compareValue = 0;
    Object getMethodValue1 = null;
    Object getMethodValue2 = null;

    // get the length of the ordering array
    int lenOrderings = mSortTagResult.getOrderings().size();

    // If there are no methods in the method array, then go
    // ahead and set them up for future use.
    if ((mMethods == null) && (mDynamicPropertyMapper == null)){
      // The value source is chosen once, from the first non-null argument of the first comparison.
      // Every later pair is read the same way, so all sorted items are assumed to share that kind
      // (dynamic bean or plain bean).
      Object objToCheck = (pValue1 != null) ? pValue1 : pValue2;
      if (objToCheck != null && DynamicBeans.isDynamicBean(objToCheck.getClass()))
        mDynamicPropertyMapper = DynamicBeans.getPropertyMapper(objToCheck.getClass());

      // From here on exactly one cache is in use. The array has one slot per ordering, sized by
      // the ordering count at the first comparison.
      if (mDynamicPropertyMapper == null)
        mMethods = new Method[lenOrderings];
    }

    // loop through the orderings of this sortTagResult comparing the values
    for (int i = 0; i < lenOrderings; i++){

      // get this ordering
      Ordering orderingCur = (Ordering)mSortTagResult.getOrderings().get(i);

      // if we have not seen this one yet, then do it now
      if (mDynamicPropertyMapper == null && mMethods[i] == null){

        // try and resolve this property to a method; if introspection
        // fails, throw a ClassCastException
        try
        {
          // The read method is resolved from pValue1's class and cached at index i. If no property
          // matches, the slot stays null and resolution is retried on every later comparison.
          orderingToMethod(pValue1, i);
        }
        catch (IntrospectionException e)
        {
          // Comparator.compare cannot throw checked exceptions, so introspection failure is
          // reported as ClassCastException, the contract's exception for arguments that cannot be
          // compared.
          throw new ClassCastException(e.getMessage());
        }
      }

      // compare these method values
      try
      {
        // Reset for each ordering so a value read for an earlier key never carries over when this
        // key's property was not resolved.
        getMethodValue1 = null;
        getMethodValue2 = null;

        // Check if we're using a DynamicPropertyMapper or beans methods
        // to get values
        if (mDynamicPropertyMapper != null){
          String strName = orderingCur.getProperty();
          getMethodValue1 = mDynamicPropertyMapper.getPropertyValue(pValue1, strName);
          getMethodValue2 = mDynamicPropertyMapper.getPropertyValue(pValue2, strName);
        }
        else if (mMethods[i] != null){
          getMethodValue1 = mMethods[i].invoke(pValue1, new Object[0]);
          getMethodValue2 = mMethods[i].invoke(pValue2, new Object[0]);
        }

        // This covers both values being null and both being the same instance. An unresolved
        // property leaves both null, so that key ties and the next ordering decides.
        if (getMethodValue1 == getMethodValue2) {
          compareValue = 0;

        } else if (((getMethodValue1 == null) || (getMethodValue1 instanceof Boolean)) &&
                   ((getMethodValue2 == null) || (getMethodValue2 instanceof Boolean))) {
          // Special handling for Boolean; a null value is read as false
          boolean bval1 = (getMethodValue1 != null) && ((Boolean) getMethodValue1).booleanValue();
          boolean bval2 = (getMethodValue2 != null) && ((Boolean) getMethodValue2).booleanValue();
          if (bval1 == bval2) {
            compareValue = 0;

          } else {
            // "false" values are ordered before "true" values
            if (!bval1 && bval2) {
              // False sorts before true: comparing false with true gives -1.
              compareValue = -1;
            } else {
              compareValue = 1;
            }
          }

        } else if ((getMethodValue1 == null) || (getMethodValue2 == null)) {
          // a null value is ordered before any other value
          compareValue = (getMethodValue1 == null) ? -1 : 1;

        } else {
          compareValue = ((Comparable)getMethodValue1).
            compareTo((Comparable)getMethodValue2);
        }

        // return the compareValue if there was a difference in the return
        // method values.  If there was not, keep trying other methods.
        // if we reached the last method, then return 0 because all method
        // invocations were equal
        if (compareValue != 0)
        {
          // check to see if this method in the method array was marked with
          // ascending or descending order.  if it is descending, invert
          // the compare value
          if (orderingCur.isReverse())
          {
            // Reversing maps any sign to a unit value. For example, a compareTo result of -5
            // becomes 1 and 3 becomes -1.
            if (compareValue < 0)
            {
              return 1;
            }
            else
            {
              return -1;
            }
          }
          // Ascending keys return compareTo's raw result, so callers should rely on its sign only.
          return compareValue;
        }
        else if (i == lenOrderings - 1)
        {
          // return 0 because we went through all of the methods with a 0 comparison
          return compareValue;
        }
      }
      catch (PropertyNotFoundException e)  // throw a class cast exception
      {
        // Every reflective or mapper failure becomes ClassCastException, for the same reason as
        // introspection failures.
        throw new ClassCastException(e.getMessage());
      }
      catch (IllegalAccessException e)  // throw a class cast exception
      {
        throw new ClassCastException(e.getMessage());
      }
      catch (IllegalArgumentException e)  // throw a class cast exception
      {
        throw new ClassCastException(e.getMessage());
      }
      catch (InvocationTargetException e)  // throw a class cast exception
      {
        throw new ClassCastException(e.getMessage());
      }
    }
    // no orderings to compare by
    return 0;
  }

  //-------------------------------------
  // method: equals
  //-------------------------------------

  /**
   * return a boolean indicating whether this Comparator is equal to the
   * given Object
   * @param pComparator the Object to test this Comparator against
   * @return always false
   **/
  public boolean equals(Object pComparator)
  {
    // This comparator is never reported equal to another object, not even itself. The Comparator
    // contract permits this; it only means no two comparators are treated as imposing the same
    // order.
    return false;
  }

  //-------------------------------------
  // helper methods
  //-------------------------------------

  /**
   * populate the given Method at the given Index for the given Object
   * based upon the Ordering objects property
   * @param pValue the Object that this Method corresponds to
   * @param pIndex the index in the Method array to fill
   * @return true if a property matching this Ordering was found
   * @exception IntrospectionException in the case where bean introspection
   * failed
   **/
  protected boolean orderingToMethod(Object pValue, int pIndex)
    throws IntrospectionException
  {
    // grab the resource's bean info 
    BeanInfo beanInfo = Introspector.getBeanInfo(pValue.getClass());
    
    // get all of the properties that can be sorted on of this resource
    PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
    
    // get the ordering for this index
    Ordering ordering = (Ordering)mSortTagResult.getOrderings().get(pIndex);
    
    // scan over the properties and find the one matching the
    // ordering's property name
    int i; 
    // Linear scan over the class's bean properties. The first exact, case-sensitive name match
    // wins.
    for (i = 0; i < properties.length; i++){
      if (properties[i].getName().equals(ordering.getProperty())){
        break;
      }
    }

    // if the index i is less than the properties that can be sorted 
    // on for this resource
    if (i < properties.length){
      // set the method at the appropriate index to be this read method
      mMethods[pIndex] = properties[i].getReadMethod();
      
      // a property was found for the name given
      return true;
    }
    
    // no property was found for the name given
    return false;
  }
}
