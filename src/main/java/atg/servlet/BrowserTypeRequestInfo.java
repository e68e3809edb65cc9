package atg.servlet;

import atg.beans.DynamicPropertyDescriptor;
import atg.beans.SimpleDynamicBeanInfo;

/**
 * This class generates a request-specific bean-info for a particular
 * collection of BrowserType objects on a particular requests.
 *
 */
class BrowserTypeRequestInfo extends SimpleDynamicBeanInfo {

  static final long serialVersionUID = -2847427997547147471L;

  //----------------------------------------------------------------------
  // member variables
  //----------------------------------------------------------------------

  BrowserType[] mBrowserTypes;

  //----------------------------------------------------------------------
  // constants
  //----------------------------------------------------------------------

  /**
   * Special request property string used to access host name.
   */
  static final String kHostProperty =             "remoteHost";

  /**
   * Special request property string used to access host address.
   */
  static final String kHostAddressProperty =      "remoteAddr";

  //----------------------------------------------------------------------
  // constructors
  //----------------------------------------------------------------------

  BrowserTypeRequestInfo (BrowserType[] pBrowserTypes)
  {
    mBrowserTypes = pBrowserTypes;
  }

  //----------------------------------------------------------------------
  // SimpleDynamicBeanInfo methods
  //----------------------------------------------------------------------
  
  /**
   * Returns an array of the property names supported by this bean.
   * Note that this method may not actually return all the browser
   * type property names supported by the bean.  The bean can also
   * support a set of property names that are not formally defined ahead
   * of time.
   * @return an array of the property keys supported by this bean
   *   (not including possibility of ad-hoc names!)
   */
  public String[] getPropertyNames ()
  {
    String[] names = new String[mBrowserTypes.length + 2];
    int i;
    for (i = 0; i < mBrowserTypes.length; i++) {
      names[i] = mBrowserTypes[i].getName();
    }
    names[i++] = kHostProperty;
    names[i] = kHostAddressProperty;

    return names;
  }
        
  /**
   * Returns the property descriptor for the specified property.  A call
   * to this method will return null if the property is not defined
   * formally before hand (ie: it can be used as a way of checking if
   * the property is legit).
   * @param pName the name of the property
   * @return the property descriptor for that property.
   */
  public DynamicPropertyDescriptor getPropertyDescriptor (String pName)
  {
    DynamicPropertyDescriptor d;

    if (kHostProperty.equalsIgnoreCase(pName)) {
      d = new DynamicPropertyDescriptor(pName);
      d.setPropertyType(String.class);
      d.setDisplayName(kHostProperty);
    }

    else if (kHostAddressProperty.equalsIgnoreCase(pName)) {
      d = new DynamicPropertyDescriptor(pName);
      d.setPropertyType(String.class);
      d.setDisplayName(kHostAddressProperty);
    }

    else {
      int i;
      for (i = 0; 
           i < mBrowserTypes.length; 
           i++) 
      { 
        if (mBrowserTypes[i].getName().equalsIgnoreCase(pName)) {
          break;
        }
      }

      if (i == mBrowserTypes.length) {
        // no such name
        return null;
      }

      d = new DynamicPropertyDescriptor(pName);
      d.setPropertyType(Boolean.class);
      d.setDisplayName(mBrowserTypes[i].getDisplayName());
    }

    return d;
  }
        
  /**
   * Returns an array of the property descriptors for the properties
   * supported by this bean.
   * Note that this method may not actually return all the property descriptors
   * for the entire set of properties that are relevent to the bean.  The
   * descriptors returned by this method should be treated as a hint as
   * to the likely property names that this bean will support.  In particular,
   * calling getPropertyDescriptor(XXX) may legitimately return an actual
   * descriptor even if XXX is not on the list returned by this
   * method
   * @return an array of the property descriptors supported by this bean.
   */
  public DynamicPropertyDescriptor[] getPropertyDescriptors ()
  {
    DynamicPropertyDescriptor[] darray = 
      new DynamicPropertyDescriptor[mBrowserTypes.length + 2];

    int i;
    for (i = 0; i < mBrowserTypes.length; i++) {
      darray[i] = getPropertyDescriptor(mBrowserTypes[i].getName());
    }
    darray[i++] = getPropertyDescriptor(kHostProperty);
    darray[i] = getPropertyDescriptor(kHostAddressProperty);

    return darray;
  }

  /**
   * As a last line of defense one can also check if the component
   * really is an instance of something in case of cached beaninfo
   * where the property mapper might be used for instances of different
   * types.
   * @param pObj the object to check
   * @return true if this really is a bean of this type
   */
  public boolean isInstance (Object pObj)
  {
    return pObj instanceof BrowserRequestTyper;
  }

}
