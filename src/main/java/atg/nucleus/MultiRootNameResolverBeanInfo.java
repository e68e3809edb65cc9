/*
 * Supplies JavaBeans introspection data for MultiRootNameResolver: a bean descriptor, event sets,
 * and descriptors for nine methods and three properties. Each public getter builds its array on
 * the first call through a private generate method, then caches it in a static field, so every
 * instance shares one set of descriptors. Each generate method first calls
 * getMultiRootNameResolverBeanInfo, which also loads the resource bundle that supplies the short
 * descriptions. It then fills a map and passes that map, with the shared instance, to an inherited
 * merge helper whose result it stores. The public setters overwrite those same static fields.
 */
package atg.nucleus;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The helpers methodReferenceFor, methodSignature and the mergeSuperclass methods used below are
 * inherited from GeneratedBeanInfo.
 */
public class MultiRootNameResolverBeanInfo extends GeneratedBeanInfo {
  //-------------------------------------
  /**
    * Class version string
    */

  public static String  beanInfoGeneratorVersion = "$Id$";

  //-------------------------------------
  //
  // Static attributes
  //
  //-------------------------------------

  static MultiRootNameResolverBeanInfo mBeanInfo;
  /**
   * These caches are static, so they are shared by every instance, including the one that
   * getMultiRootNameResolverBeanInfo creates; a null value means the array has not been generated
   * yet.
   */
  static BeanDescriptor beanDescriptor;
  static EventSetDescriptor[] eventSetDescriptors;
  static MethodDescriptor[] methodDescriptors;
  static PropertyDescriptor[] propertyDescriptors;
  /**
   * Loaded once by _initResourceBundle and then read directly by the generate methods, so it must
   * be set before they build any description.
   */
  static ResourceBundle mResourceBundle;

  //-------------------------------------
  //
  // Private static methods
  //
  //-------------------------------------

  private static synchronized ResourceBundle _initResourceBundle() {
    // The null check runs under the class lock, so the bundle is loaded once even when several
    // threads call in at the same time; ResourceBundle.getBundle throws MissingResourceException
    // if the named bundle cannot be found.
    if (mResourceBundle == null) {
      mResourceBundle = ResourceBundle.getBundle("atg.nucleus.NucleusBeanInfoResources");
    }
    return mResourceBundle;
  }

  /**
   * Returns the static shared instance and creates it on the first call; it loads the resource
   * bundle before anything else, which is the side effect the generate methods depend on.
   */
  private MultiRootNameResolverBeanInfo getMultiRootNameResolverBeanInfo() {
    _initResourceBundle();
    if (mBeanInfo == null)
      mBeanInfo = new MultiRootNameResolverBeanInfo();
    return mBeanInfo;
  }

  //-------------------------------------
  //
  // Private methods
  //
  //-------------------------------------

  private void generateBeanDescriptorData() {
    // The new descriptor is assigned to the static field here and again through
    // mbi.setBeanDescriptor, which writes that same static field.
    MultiRootNameResolverBeanInfo mbi = getMultiRootNameResolverBeanInfo();
    beanDescriptor = new BeanDescriptor(atg.nucleus.MultiRootNameResolver.class);

    mbi.setBeanDescriptor(beanDescriptor);

    // The merge result is not kept here; any change it makes reaches callers only through mbi.
    mergeSuperclassAttributeBeanInfos(atg.nucleus.MultiRootNameResolver.class, mbi);
  }

  private void generateEventSetDescriptorData() {
    MultiRootNameResolverBeanInfo mbi = getMultiRootNameResolverBeanInfo();

    // The map is left empty because this class declares no event sets of its own, so the stored
    // array comes entirely from the merge call.
    ConcurrentHashMap m_esd = new ConcurrentHashMap();

    eventSetDescriptors = mergeSuperclassEventSetBeanInfos(atg.nucleus.MultiRootNameResolver.class, mbi, m_esd);
  }

  private void generateMethodDescriptorData() {
    // This call must come before any mResourceBundle.getString below, because it is what loads the
    // bundle; with a null bundle, every entry that has a description would fail.
    MultiRootNameResolverBeanInfo mbi = getMultiRootNameResolverBeanInfo();

    // Entries are keyed by methodSignature rather than by bare method name, so the two resolveName
    // overloads do not share one key.
    ConcurrentHashMap m_md = new ConcurrentHashMap();

    // Each descriptor is built in its own try block, so a single failure, such as a missing
    // resource key or a failed method lookup, prints to System.err and skips only that entry.
    try {
      ParameterDescriptor p_0_0 = new ParameterDescriptor();
      p_0_0.setName("pServiceName");
      // Descriptions are looked up under keys of the form
      // MultiRootNameResolver.<method>.shortDescription and .param0.shortDescription; a missing
      // key makes getString throw MissingResourceException, and the whole descriptor is dropped.
      p_0_0.setShortDescription(mResourceBundle.getString("MultiRootNameResolver.setServiceName.param0.shortDescription"));

      MethodDescriptor md = new MethodDescriptor(
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class, 
                           "setServiceName", 
                           new String[] {"java.lang.String"}, null), 
        new ParameterDescriptor[] {
        p_0_0}
        );
      md.setExpert(false);
      md.setHidden(false);
      md.setShortDescription(mResourceBundle.getString("MultiRootNameResolver.setServiceName.shortDescription"));
      m_md.put(methodSignature(md.getMethod()), md);
    }
    catch(Throwable th) {
      System.err.println("Error adding method descriptor atg.nucleus.MultiRootNameResolver.setServiceName:");
      th.printStackTrace();
    }

    try {
      MethodDescriptor md = new MethodDescriptor(
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class, 
                           "getServiceName", 
                           null, null)
        );
      md.setExpert(false);
      // Getters are marked hidden, while their matching setters stay visible and carry
      // descriptions.
      md.setHidden(true);
      m_md.put(methodSignature(md.getMethod()), md);
    }
    catch(Throwable th) {
      System.err.println("Error adding method descriptor atg.nucleus.MultiRootNameResolver.getServiceName:");
      th.printStackTrace();
    }

    try {
      ParameterDescriptor p_1_0 = new ParameterDescriptor();
      p_1_0.setName("pScopeIndex");
      p_1_0.setShortDescription(mResourceBundle.getString("MultiRootNameResolver.setCurrentComponentsScopeIndex.param0.shortDescription"));

      MethodDescriptor md = new MethodDescriptor(
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class, 
                           "setCurrentComponentsScopeIndex", 
                           new String[] {"int"}, null), 
        new ParameterDescriptor[] {
        p_1_0}
        );
      md.setExpert(false);
      md.setHidden(false);
      md.setShortDescription(mResourceBundle.getString("MultiRootNameResolver.setCurrentComponentsScopeIndex.shortDescription"));
      m_md.put(methodSignature(md.getMethod()), md);
    }
    catch(Throwable th) {
      System.err.println("Error adding method descriptor atg.nucleus.MultiRootNameResolver.setCurrentComponentsScopeIndex:");
      th.printStackTrace();
    }

    try {
      MethodDescriptor md = new MethodDescriptor(
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class, 
                           "getCurrentComponentsScopeIndex", 
                           null, null)
        );
      md.setExpert(false);
      md.setHidden(true);
      m_md.put(methodSignature(md.getMethod()), md);
    }
    catch(Throwable th) {
      System.err.println("Error adding method descriptor atg.nucleus.MultiRootNameResolver.getCurrentComponentsScopeIndex:");
      th.printStackTrace();
    }

    // setNameContext, setRootNameContext, both resolveName overloads and setConfigurator get named
    // parameters but no short descriptions, and all of them are hidden, so they need no bundle
    // keys.
    try {
      ParameterDescriptor p_3_0 = new ParameterDescriptor();
      p_3_0.setName("pIndex");

      ParameterDescriptor p_3_1 = new ParameterDescriptor();
      p_3_1.setName("pNameContext");

      MethodDescriptor md = new MethodDescriptor(
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class, 
                           "setNameContext", 
                           new String[] {"int", "atg.naming.NameContext"}, null), 
        new ParameterDescriptor[] {
        p_3_0, 
          p_3_1}
        );
      md.setExpert(false);
      md.setHidden(true);
      m_md.put(methodSignature(md.getMethod()), md);
    }
    catch(Throwable th) {
      System.err.println("Error adding method descriptor atg.nucleus.MultiRootNameResolver.setNameContext:");
      th.printStackTrace();
    }

    try {
      ParameterDescriptor p_4_0 = new ParameterDescriptor();
      p_4_0.setName("pIndex");

      ParameterDescriptor p_4_1 = new ParameterDescriptor();
      p_4_1.setName("pNameContext");

      MethodDescriptor md = new MethodDescriptor(
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class, 
                           "setRootNameContext", 
                           new String[] {"int", "atg.naming.NameContext"}, null), 
        new ParameterDescriptor[] {
        p_4_0, 
          p_4_1}
        );
      md.setExpert(false);
      md.setHidden(true);
      m_md.put(methodSignature(md.getMethod()), md);
    }
    catch(Throwable th) {
      System.err.println("Error adding method descriptor atg.nucleus.MultiRootNameResolver.setRootNameContext:");
      th.printStackTrace();
    }

    try {
      ParameterDescriptor p_5_0 = new ParameterDescriptor();
      p_5_0.setName("pName");

      // This entry differs from the next one only in the parameter type list passed to
      // methodReferenceFor: ComponentName here, String there.
      MethodDescriptor md = new MethodDescriptor(
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class, 
                           "resolveName", 
                           new String[] {"atg.nucleus.naming.ComponentName"}, null), 
        new ParameterDescriptor[] {
        p_5_0}
        );
      md.setExpert(false);
      md.setHidden(true);
      m_md.put(methodSignature(md.getMethod()), md);
    }
    catch(Throwable th) {
      System.err.println("Error adding method descriptor atg.nucleus.MultiRootNameResolver.resolveName:");
      th.printStackTrace();
    }

    try {
      ParameterDescriptor p_6_0 = new ParameterDescriptor();
      p_6_0.setName("pName");

      MethodDescriptor md = new MethodDescriptor(
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class, 
                           "resolveName", 
                           new String[] {"java.lang.String"}, null), 
        new ParameterDescriptor[] {
        p_6_0}
        );
      md.setExpert(false);
      md.setHidden(true);
      m_md.put(methodSignature(md.getMethod()), md);
    }
    catch(Throwable th) {
      System.err.println("Error adding method descriptor atg.nucleus.MultiRootNameResolver.resolveName:");
      th.printStackTrace();
    }

    try {
      ParameterDescriptor p_7_0 = new ParameterDescriptor();
      p_7_0.setName("pConfigurator");
      p_7_0.setShortDescription(mResourceBundle.getString("MultiRootNameResolver.setConfigurator.param0.shortDescription"));

      MethodDescriptor md = new MethodDescriptor(
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class, 
                           "setConfigurator", 
                           new String[] {"atg.nucleus.MultiRootServiceConfigurator"}, null), 
        new ParameterDescriptor[] {
        p_7_0}
        );
      md.setExpert(false);
      md.setHidden(true);
      // add md to list
      m_md.put(methodSignature(md.getMethod()), md);
    }
    catch(Throwable th) {
      System.err.println("Error adding method descriptor atg.nucleus.MultiRootNameResolver.setConfigurator:");
      th.printStackTrace();
    }

    // The map, which lacks any entries that failed above, goes to the inherited merge helper, and
    // the returned array becomes the cached methodDescriptors.
    methodDescriptors = mergeSuperclassMethodBeanInfos(atg.nucleus.MultiRootNameResolver.class, mbi, m_md);
  }

  private void generatePropertyDescriptorData() {
    MultiRootNameResolverBeanInfo mbi = getMultiRootNameResolverBeanInfo();

    ConcurrentHashMap m_pd = new ConcurrentHashMap();

    try {
      // Passing null as the read method makes configurator a write-only property; the fourth
      // argument to methodReferenceFor gives the expected return type, which is void for a setter.
      PropertyDescriptor pd = new PropertyDescriptor(
        "configurator",
        null,
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class,
                           "setConfigurator",
                           new String[] {"atg.nucleus.MultiRootServiceConfigurator"},
                           "void")
        );
      pd.setBound(false);
      pd.setConstrained(false);
      pd.setPropertyEditorClass(null);
      pd.setExpert(false);
      pd.setHidden(true);
      // Entries are keyed by property name, so a later descriptor with the same name would replace
      // an earlier one.
      m_pd.put(pd.getName(), pd);
    }
    catch(Throwable th) {
      System.err.println("Error adding property descriptor atg.nucleus.MultiRootNameResolver.configurator:");
      th.printStackTrace();
    }

    try {
      // Pairs getServiceName, which returns String, with setServiceName(String);
      // PropertyDescriptor throws IntrospectionException if the getter and setter types disagree,
      // and the catch below reports that.
      PropertyDescriptor pd = new PropertyDescriptor(
        "serviceName",
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class,
                           "getServiceName",
                           null,
                           "java.lang.String"),
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class,
                           "setServiceName",
                           new String[] {"java.lang.String"},
                           "void")
        );
      pd.setBound(false);
      pd.setConstrained(false);
      pd.setPropertyEditorClass(null);
      pd.setExpert(false);
      pd.setHidden(false);
      pd.setShortDescription(mResourceBundle.getString("MultiRootNameResolver.serviceName.shortDescription"));
      m_pd.put(pd.getName(), pd);
    }
    catch(Throwable th) {
      System.err.println("Error adding property descriptor atg.nucleus.MultiRootNameResolver.serviceName:");
      th.printStackTrace();
    }

    // Uses the same getter and setter pairing as serviceName, with int as the property type.
    try {
      PropertyDescriptor pd = new PropertyDescriptor(
        "currentComponentsScopeIndex",
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class,
                           "getCurrentComponentsScopeIndex",
                           null,
                           "int"),
        methodReferenceFor(atg.nucleus.MultiRootNameResolver.class,
                           "setCurrentComponentsScopeIndex",
                           new String[] {"int"},
                           "void")
        );
      pd.setBound(false);
      pd.setConstrained(false);
      pd.setPropertyEditorClass(null);
      pd.setExpert(false);
      pd.setHidden(false);
      pd.setShortDescription(mResourceBundle.getString("MultiRootNameResolver.currentComponentsScopeIndex.shortDescription"));
      m_pd.put(pd.getName(), pd);
    }
    catch(Throwable th) {
      System.err.println("Error adding property descriptor atg.nucleus.MultiRootNameResolver.currentComponentsScopeIndex:");
      th.printStackTrace();
    }

    // The property map goes through the same merge step as the methods, and the result is cached
    // as propertyDescriptors.
    propertyDescriptors = mergeSuperclassPropertyBeanInfos(atg.nucleus.MultiRootNameResolver.class, mbi, m_pd);
  }

  //-------------------------------------
  //
  // Public methods
  //
  //-------------------------------------

  /**
    *  Returns a BeanDescriptor providing overall information about the bean,
    * such as its displayName, its customizer, etc.  
    * @return a BeanDescriptor describing the editable
    * properties of this bean.  May return null if the
    * information should be obtained by automatic analysis.
    */

  @Override
  public BeanDescriptor getBeanDescriptor() {
    // The descriptor is generated on the first call and cached; after setBeanDescriptor(null), the
    // next call generates it again.
    if (beanDescriptor == null)
      generateBeanDescriptorData();
    return beanDescriptor;
  }
  
  /**
    * Sets the bean's BeanDescriptor.
    * @param beanDescriptor the BeanDescriptor to use for this bean.
    */

  @Override
  public void setBeanDescriptor(BeanDescriptor beanDescriptor) {
    // Writes the class-wide static field, so every instance of this BeanInfo sees the new value.
    MultiRootNameResolverBeanInfo.beanDescriptor = beanDescriptor;
  }

    
  /**
    * Gets the bean's EventSetDescriptors.
    * @return An array of EventSetDescriptors describing the kinds of 
    * events fired by this bean.  May return null if the information
    * should be obtained by automatic analysis.
    */

  @Override
  public EventSetDescriptor[] getEventSetDescriptors() {
    // Follows the same generate-on-null pattern as getBeanDescriptor.
    if (eventSetDescriptors == null)
      generateEventSetDescriptorData();
    return eventSetDescriptors;
  }

    
  /**
    * Sets the bean's EventSetDescriptors.
    * @param eventSetDescriptors the EventSetDescriptors to use for this bean.
    */

  @Override
  public void setEventSetDescriptors(EventSetDescriptor[] eventSetDescriptors) {
    MultiRootNameResolverBeanInfo.eventSetDescriptors = eventSetDescriptors;
  }

  
  /**
    * Gets the bean's MethodDescriptors.
    * @return An array of MethodDescriptors describing the methods implemented by 
    * this bean.  May return null if the information should be obtained
    * by automatic analysis.
    */

  @Override
  public MethodDescriptor[] getMethodDescriptors() {
    // Follows the same generate-on-null pattern, which also means a method descriptor dropped by a
    // failure is not retried unless the array is reset to null.
    if (methodDescriptors == null)
      generateMethodDescriptorData();
    return methodDescriptors;
  }

    
  /**
    * Sets the bean's MethodDescriptors.
    * @param methodDescriptors the MethodDescriptors to use for this bean.
    */

  @Override
  public void setMethodDescriptors(MethodDescriptor[] methodDescriptors) {
    MultiRootNameResolverBeanInfo.methodDescriptors = methodDescriptors;
  }

  
  /**
    * Gets the bean's PropertyDescriptor's.
    *
    * @return An array of PropertyDescriptors describing the editable
    * properties supported by this bean.  May return null if the
    * information should be obtained by automatic analysis.
    * <p>
    * If a property is indexed, then its entry in the result array will
    * belong to the IndexedPropertyDescriptor subclass of PropertyDescriptor.
    * A client of getPropertyDescriptors can use "instanceof" to check
    * if a given PropertyDescriptor is an IndexedPropertyDescriptor.
    */
  
  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    if (propertyDescriptors == null)
      generatePropertyDescriptorData();
    return propertyDescriptors;
  }

    
  /**
    * Sets the bean's PropertyDescriptors.
    * @param propertyDescriptors the PropertyDescriptors to use for this bean.
    */

  @Override
  public void setPropertyDescriptors(PropertyDescriptor[] propertyDescriptors) {
    MultiRootNameResolverBeanInfo.propertyDescriptors = propertyDescriptors;
  }
}
