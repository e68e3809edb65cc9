package atg.beans;

import atg.core.util.BeanUtils;
import atg.core.util.ClassAlias;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This DynamicBeanTyper uses classes or interfaces as bean types.  If an
 * interface is supplied, the interface and all of its superinterfaces are
 * used to compute BeanInfo.  When supplying a bean type, that type must be a
 * Class object.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/beans/BeanClassTyper.java#2 $
 */
public class BeanClassTyper implements DynamicBeanTyper
{
  /**  class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/beans/BeanClassTyper.java#2 $$Change: 651448 $";


  //============================================================
  private ConcurrentHashMap<Object, SoftReference<DynamicBeanInfo>> mInfoCache;

  public BeanClassTyper() {
    mInfoCache = new ConcurrentHashMap<Object, SoftReference<DynamicBeanInfo>>();
  }

  //------------------------------------
  /**
   * Gets a DynamicBeanInfo object for a specified bean type.  Results
   * are cached by bean type.
   *
   * @param pBeanType The type of DynamicBeans for which information
   * is requested.
   * @return The BeanInfo object for the specified DynamicBeans.
   * @exception IntrospectionException if an exception occurs during
   * introspection.
   */
  public DynamicBeanInfo getBeanInfoFromType (Object pBeanType)
       throws IntrospectionException
  {
    DynamicBeanInfo info = null;
    // Soft references let the collector clear cached infos under memory pressure. A cleared entry
    // reads as null and is rebuilt below.
    SoftReference<DynamicBeanInfo> infoRef = mInfoCache.get(pBeanType);
    if(infoRef != null){
      info = infoRef.get();
    }
    if(info == null){
      // Bean types must be Class objects, or the cast throws ClassCastException. A null key
      // already fails in ConcurrentHashMap.get with NullPointerException.
      info = getClassBeanInfo((Class)pBeanType);
      // Concurrent misses may each build an info. The later put replaces the earlier one.
      mInfoCache.put(pBeanType, new SoftReference<DynamicBeanInfo>(info));
    }
    return info;
  }

  //------------------------------------
  /**
   * Constructs a BeanClassInfo object for a specified class or
   * interface.  If the supplied class is an interface, then the
   * DynamicBeanInfo for its descriptor is merged with that of all of
   * its superinterfaces.
   *
   * @param pClass the class for which an BeanClassInfo object
   * should be constructed
   * @return a new BeanClassInfo object for the <code>pClass</code>, or a
   * MergedDynamicBeanInfo if <code>pClass</code> is an interface
   * @exception IntrospectionException if an error occurs accessing
   * property descriptors for the bean class
   **/
  static DynamicBeanInfo getClassBeanInfo (Class pClass)
       throws IntrospectionException
  {
    DynamicBeanInfo dbi;
    if (pClass.isInterface ()) {
      List beaninfos = new ArrayList ();
      // Collects the interface first, then its superinterfaces depth-first. An interface reachable
      // by two paths is added once per path.
      getTransitiveInterfaceInfo (pClass, beaninfos);
      DynamicBeanInfo[] dbis = new DynamicBeanInfo[beaninfos.size ()];
      beaninfos.toArray (dbis);
      dbi = new MergedDynamicBeanInfo (dbis);
      return dbi;
    }
    else {
      return new BeanClassInfo (pClass);
    }
  }

  /**
   * Adds a BeanClassInfo for the class and, recursively, for each of
   * its superinterfaces.
   */
  static void getTransitiveInterfaceInfo (Class pClass, List pInfos)
       throws IntrospectionException
  {
    pInfos.add (new BeanClassInfo (pClass));
    Class[] superinterfaces = pClass.getInterfaces ();
    for (int i = 0; i < superinterfaces.length; i++) {
      getTransitiveInterfaceInfo (superinterfaces[i], pInfos);
    }
  }

  //---------------------------------------------------------------------------
  static class BeanClassInfo implements DynamicBeanInfo, Serializable
  {
    static final long serialVersionUID = -148444117848640880L;

    /**
     * Not written by default serialization. writeObject sends it as a ClassAlias instead, and
     * readObject restores it.
     */
    transient Class mClass;
    DynamicBeanDescriptor mBeanDescriptor;
    String[] mPropertyNames;
    DynamicPropertyDescriptor[] mProperties;
    /**
     * Keyed by property name. A later descriptor with the same name replaces an earlier one.
     */
    HashMap mPropertyDict = new HashMap (50);

    BeanClassInfo (Class pClass) throws IntrospectionException {

      mClass = pClass;

      try {

	BeanInfo bi;

	// Introspect this class
	bi = BeanUtils.getBeanInfo (mClass);

	// Copy over the bean descriptors
	BeanDescriptor bd = bi.getBeanDescriptor ();
	// With no bean descriptor, mBeanDescriptor stays null and getBeanDescriptor returns null.
	if (bd != null)
	  mBeanDescriptor = new DynamicBeanDescriptor (bd);

	// Copy over the property descriptors
	PropertyDescriptor[] pd = bi.getPropertyDescriptors ();
        // With no property descriptors, mPropertyNames and mProperties stay null. getPropertyNames
        // and getPropertyDescriptors then return null, while hasProperty returns false.
        if (pd != null) {
	  mPropertyNames = new String[pd.length];
          mProperties = new DynamicPropertyDescriptor[pd.length];

	  for (int i = 0; i < pd.length; ++i) {
	    DynamicPropertyDescriptor dpd;
	    dpd = new DynamicPropertyDescriptor (pd[i]);
	    mPropertyNames[i] = dpd.getName ();
	    mProperties[i] = dpd;
	    mPropertyDict.put (pd[i].getName (), mProperties[i]);
	  }
	}

      }
      catch (NullPointerException exc) {
	// Any NullPointerException during introspection becomes an IntrospectionException carrying
	// only the class name. The original exception is not attached.
	throw new IntrospectionException (pClass.getName ());
      }
    }


    /**
     * Constructs an empty BeanClassInfo.
     */
    BeanClassInfo(){
    }

    public DynamicBeanDescriptor getBeanDescriptor ()
    {
      return mBeanDescriptor;
    }

    public DynamicPropertyDescriptor[] getPropertyDescriptors ()
    {
      return mProperties;
    }

    public boolean hasProperty (String pPropertyName)
    {
      return mPropertyDict.containsKey (pPropertyName);
    }

    public String[] getPropertyNames ()
    {
      return mPropertyNames;
    }

    public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName)
    {
      return (DynamicPropertyDescriptor) mPropertyDict.get(pPropertyName);
    }

    /**
     * Returns true iff pObj is a non-null instance of this class.
     */
    public boolean isInstance (Object pObj) {
      // Throws NullPointerException for an info made with the no-argument constructor, whose
      // mClass stays null.
      return mClass.isInstance (pObj);
    }

    /**
     * Return true iff the specified DynamicBeanInfo is a BeanClassInfo
     * whose class is assignable to this info's class.
     */
    public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo){
      // Direction matters: true when the other info's class is this class or a subtype of it, not
      // the reverse.
      return ((pDynamicBeanInfo instanceof BeanClassInfo) &&
	      (mClass.isAssignableFrom
	       (((BeanClassInfo)pDynamicBeanInfo).mClass)));
    }


    /**
     * Serialize the bean class info.  The Class object is written as a
     * ClassAlias and restored from it on deserialization.
     */

    private void writeObject (ObjectOutputStream pOut)
	 throws IOException
    {
      // Default fields go first, then the alias. readObject must read them back in the same order.
      pOut.defaultWriteObject ();
      pOut.writeObject (new ClassAlias (mClass));
    }

    private void readObject (ObjectInputStream pIn)
	 throws IOException, ClassNotFoundException
    {
      pIn.defaultReadObject ();
      // Only after this is the transient mClass usable again.
      mClass = ((ClassAlias) pIn.readObject ()).getAliasedClass ();
    }

  }

}
