/*
 * Builds the JavaBeans descriptors for BrowserType on first request and keeps them in static
 * fields, so every instance of this class hands out the same bean, event, method and property
 * descriptors. Each public getter checks its static field and, while it is null, runs the matching
 * generate method. Each generate method first makes sure the resource bundle and a shared instance
 * exist, builds its descriptors with short descriptions read from that bundle, then passes them
 * with the shared instance to an inherited merge helper and stores the returned result. Each
 * public setter overwrites the static field, so later getter calls return the replacement instead
 * of generating.
 */
package atg.servlet;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BrowserType GeneratedBeanInfo
 * @see atg.beaninfo.GeneratedBeanInfo
 */
public class BrowserTypeBeanInfo extends GeneratedBeanInfo {
  public static String beanInfoGeneratorVersion = "$Id$";

  /**
   * Shared instance that generated descriptors are registered on; it is created by
   * getBrowserTypeBeanInfo and may differ from the instance whose getter was called.
   */
  static BrowserTypeBeanInfo mBeanInfo;

  /**
   * The four descriptor caches below are null until generated or set; a null value makes the next
   * getter call regenerate.
   */
  static BeanDescriptor beanDescriptor;

  static EventSetDescriptor[] eventSetDescriptors;

  static MethodDescriptor[] methodDescriptors;

  static PropertyDescriptor[] propertyDescriptors;

  /**
   * Written only by _initResourceBundle; the generate methods read it directly, so they must call
   * getBrowserTypeBeanInfo before any getString lookup.
   */
  static ResourceBundle mResourceBundle;

  /**
   * Loads the resource bundle holding the descriptions, once.
   */
  private static synchronized ResourceBundle _initResourceBundle()
  {
    // The method is synchronized, so concurrent first callers load the bundle only once and later
    // calls return the cached bundle.
    if (mResourceBundle == null) {
        mResourceBundle = ResourceBundle.getBundle(
          "atg.servlet.ServletBeanInfoResources");
    }
    return mResourceBundle;
  }
  /**
   * Loads the bundle before anything else because every generate method reads mResourceBundle
   * right after calling this.
   */
  private BrowserTypeBeanInfo getBrowserTypeBeanInfo() {
    _initResourceBundle();
    if (mBeanInfo == null)
    {
      mBeanInfo = new BrowserTypeBeanInfo();
    }
    return mBeanInfo;
  }

  private void generateBeanDescriptorData() {
    BrowserTypeBeanInfo browserTypeBeanInfo = getBrowserTypeBeanInfo();

    // Unlike the method and property lookups, the getString calls in this method sit in no try
    // block, so a missing key propagates out of getBeanDescriptor as a MissingResourceException.
    beanDescriptor = new BeanDescriptor(atg.servlet.BrowserType.class);
    beanDescriptor.setExpert(false);
    beanDescriptor.setHidden(false);
    beanDescriptor.setShortDescription(
      mResourceBundle.getString("BrowserType.shortDescription"));
    beanDescriptor.setValue("functionalComponentCategory",
      "Browser Type");
    beanDescriptor.setValue("featureComponentCategory",
      "");
    beanDescriptor.setValue("icon",
      mResourceBundle.getString("BrowserType.icon"));
    // Registered on the shared instance before the merge below, so the merge helper receives this
    // descriptor along with the class.
    browserTypeBeanInfo.setBeanDescriptor(beanDescriptor);

    mergeSuperclassAttributeBeanInfos(atg.servlet.BrowserType.class, browserTypeBeanInfo);
    return;
  }

  private void generateEventSetDescriptorData() {
    BrowserTypeBeanInfo browserTypeBeanInfo = getBrowserTypeBeanInfo();

    // BrowserType declares no events of its own, so the map stays empty and the stored array is
    // whatever the merge helper returns for it.
    Map events = new ConcurrentHashMap();

    eventSetDescriptors = mergeSuperclassEventSetBeanInfos(atg.servlet.BrowserType.class, browserTypeBeanInfo, events);
    return;
  }

  private void generateMethodDescriptorData() {
    BrowserTypeBeanInfo browserTypeBeanInfo = getBrowserTypeBeanInfo();

    // Keyed by method signature, so two descriptors for the same signature keep only the last one
    // put.
    Map methods = new ConcurrentHashMap();
    try {
      ParameterDescriptor p0 = new ParameterDescriptor();
      p0.setName("pName");
      // Each method descriptor is built in its own try block, so a lookup or resource failure
      // drops only that method and the rest are still added.
      MethodDescriptor md = new MethodDescriptor(methodReferenceFor(
        atg.servlet.BrowserType.class,
        "setName",
        new String[] {"java.lang.String"},
        null),
        new ParameterDescriptor[] {p0});
      md.setExpert(false);
      md.setHidden(false);
      md.setShortDescription(
        mResourceBundle.getString("BrowserType.setName.shortDescription"));
      methods.put(methodSignature(md.getMethod()), md);
    }
    catch (Throwable th) {
      // The Throwable is printed to standard error and not rethrown, which leaves the failed
      // method out of the merged result without any other signal.
      System.err.println("Error adding method descriptor atg.servlet.BrowserType.setName:");
      th.printStackTrace();
    }
    try {
      MethodDescriptor md = new MethodDescriptor(methodReferenceFor(
        atg.servlet.BrowserType.class,
        "getName",
        null,
        null));
      md.setExpert(false);
      // Getters are marked hidden and given no description, while the matching setters stay
      // visible with a description from the bundle.
      md.setHidden(true);
      methods.put(methodSignature(md.getMethod()), md);
    }
    catch (Throwable th) {
      System.err.println("Error adding method descriptor atg.servlet.BrowserType.getName:");
      th.printStackTrace();
    }
    try {
      ParameterDescriptor p0 = new ParameterDescriptor();
      p0.setName("pDisplayName");
      MethodDescriptor md = new MethodDescriptor(methodReferenceFor(
        atg.servlet.BrowserType.class,
        "setDisplayName",
        new String[] {"java.lang.String"},
        null),
        new ParameterDescriptor[] {p0});
      md.setExpert(false);
      md.setHidden(false);
      md.setShortDescription(
        mResourceBundle.getString("BrowserType.setDisplayName.shortDescription"));
      methods.put(methodSignature(md.getMethod()), md);
    }
    catch (Throwable th) {
      System.err.println("Error adding method descriptor atg.servlet.BrowserType.setDisplayName:");
      th.printStackTrace();
    }
    try {
      MethodDescriptor md = new MethodDescriptor(methodReferenceFor(
        atg.servlet.BrowserType.class,
        "getDisplayName",
        null,
        null));
      md.setExpert(false);
      md.setHidden(true);
      methods.put(methodSignature(md.getMethod()), md);
    }
    catch (Throwable th) {
      System.err.println("Error adding method descriptor atg.servlet.BrowserType.getDisplayName:");
      th.printStackTrace();
    }
    try {
      ParameterDescriptor p0 = new ParameterDescriptor();
      p0.setName("pPatterns");
      MethodDescriptor md = new MethodDescriptor(methodReferenceFor(
        atg.servlet.BrowserType.class,
        "setPatterns",
        new String[] {"java.lang.String[]"},
        null),
        new ParameterDescriptor[] {p0});
      md.setExpert(false);
      md.setHidden(false);
      md.setShortDescription(
        mResourceBundle.getString("BrowserType.setPatterns.shortDescription"));
      methods.put(methodSignature(md.getMethod()), md);
    }
    catch (Throwable th) {
      System.err.println("Error adding method descriptor atg.servlet.BrowserType.setPatterns:");
      th.printStackTrace();
    }
    try {
      MethodDescriptor md = new MethodDescriptor(methodReferenceFor(
        atg.servlet.BrowserType.class,
        "getPatterns",
        null,
        null));
      md.setExpert(false);
      md.setHidden(true);
      methods.put(methodSignature(md.getMethod()), md);
    }
    catch (Throwable th) {
      System.err.println("Error adding method descriptor atg.servlet.BrowserType.getPatterns:");
      th.printStackTrace();
    }
    try {
      // toString is listed as a hidden method with no description, the same treatment as the
      // getters.
      MethodDescriptor md = new MethodDescriptor(methodReferenceFor(
        atg.servlet.BrowserType.class,
        "toString",
        null,
        null));
      md.setExpert(false);
      md.setHidden(true);
      methods.put(methodSignature(md.getMethod()), md);
    }
    catch (Throwable th) {
      System.err.println("Error adding method descriptor atg.servlet.BrowserType.toString:");
      th.printStackTrace();
    }

    // The stored array is whatever the merge helper returns for this map, not the map itself.
    methodDescriptors = mergeSuperclassMethodBeanInfos(atg.servlet.BrowserType.class, browserTypeBeanInfo, methods);
    return;
  }

  private void generatePropertyDescriptorData() {
    BrowserTypeBeanInfo browserTypeBeanInfo = getBrowserTypeBeanInfo();

    // Keyed by property name, so each of the three properties appears once; one that fails to
    // build is missing from the map.
    Map properties = new ConcurrentHashMap();
    try {
      // Pairs the getter and the setter into one read-write property; here the return type is
      // passed to methodReferenceFor, while the method descriptors above pass null.
      PropertyDescriptor pd = new PropertyDescriptor(
        "displayName",
        methodReferenceFor(
        atg.servlet.BrowserType.class,
          "getDisplayName",
          null,
          "java.lang.String"),
        methodReferenceFor(
        atg.servlet.BrowserType.class,
          "setDisplayName",
          new String[] {"java.lang.String"},
          "void"));
      pd.setBound(false);
      pd.setConstrained(false);
      // A null editor class leaves editor lookup to the standard JavaBeans rules for the property
      // type.
      pd.setPropertyEditorClass(null);
      pd.setExpert(false);
      pd.setHidden(false);
      pd.setShortDescription(
        mResourceBundle.getString("BrowserType.displayName.shortDescription"));
      properties.put(pd.getName(), pd);
    }
    catch (Throwable th) {
      System.err.println("Error adding property descriptor atg.servlet.BrowserType.displayName:");
      th.printStackTrace();
    }
    try {
      PropertyDescriptor pd = new PropertyDescriptor(
        "name",
        methodReferenceFor(
        atg.servlet.BrowserType.class,
          "getName",
          null,
          "java.lang.String"),
        methodReferenceFor(
        atg.servlet.BrowserType.class,
          "setName",
          new String[] {"java.lang.String"},
          "void"));
      pd.setBound(false);
      pd.setConstrained(false);
      pd.setPropertyEditorClass(null);
      pd.setExpert(false);
      pd.setHidden(false);
      pd.setShortDescription(
        mResourceBundle.getString("BrowserType.name.shortDescription"));
      properties.put(pd.getName(), pd);
    }
    catch (Throwable th) {
      System.err.println("Error adding property descriptor atg.servlet.BrowserType.name:");
      th.printStackTrace();
    }
    try {
      PropertyDescriptor pd = new PropertyDescriptor(
        "patterns",
        methodReferenceFor(
        atg.servlet.BrowserType.class,
          "getPatterns",
          null,
          "java.lang.String[]"),
        methodReferenceFor(
        atg.servlet.BrowserType.class,
          "setPatterns",
          new String[] {"java.lang.String[]"},
          "void"));
      pd.setBound(false);
      pd.setConstrained(false);
      pd.setPropertyEditorClass(null);
      pd.setExpert(false);
      pd.setHidden(false);
      pd.setShortDescription(
        mResourceBundle.getString("BrowserType.patterns.shortDescription"));
      properties.put(pd.getName(), pd);
    }
    catch (Throwable th) {
      System.err.println("Error adding property descriptor atg.servlet.BrowserType.patterns:");
      th.printStackTrace();
    }

    // Same as for methods: the merged array replaces any earlier value of the shared static field.
    propertyDescriptors = mergeSuperclassPropertyBeanInfos(atg.servlet.BrowserType.class, browserTypeBeanInfo, properties);
    return;
  }

  /**
   * @return a BeanDescriptor the describes the entire 
   * atg.servlet.BrowserType class, generated on first use.
   **/
  public BeanDescriptor getBeanDescriptor() {
    // Generation writes the static field, so after the first call every instance returns the same
    // descriptor without regenerating.
    if (beanDescriptor == null) {
      generateBeanDescriptorData();
    }
    return beanDescriptor;
  };

  /**
   * Sets the bean descriptor describing the
   * atg.servlet.BrowserType class as a whole.
   */
  public void setBeanDescriptor(BeanDescriptor bd) {
    // Replaces the shared static field, so every instance of this class returns the given
    // descriptor afterwards; passing null makes the next getter call regenerate it.
    beanDescriptor = bd;
    return;
  };

  /**
   * @return an array that contains EventSetDescriptors
   * describing the <em>public</em> events understood by this bean,
   * merged with those found in parent classes.
   */
  public EventSetDescriptor[] getEventSetDescriptors() {
    // Same lazy scheme as the bean descriptor: regenerated only while the shared field is null.
    if (eventSetDescriptors == null) {
      generateEventSetDescriptorData();
    }
    return eventSetDescriptors;
  };

  /**
   * Points the local EventSetDescriptor array to the parameter passed in.
   */
  public void setEventSetDescriptors(EventSetDescriptor[] esds) {
    eventSetDescriptors = esds;
    return;
  };

  /**
   * @return an array that contains MethodDescriptors
   * describing the <em>public</em> methods understood by this bean,
   * merged with those found in parent classes.
   */
  public MethodDescriptor[] getMethodDescriptors() {
    // Generated on first use; a failed method stays absent from the cached array until
    // setMethodDescriptors replaces it.
    if (methodDescriptors == null) {
      generateMethodDescriptorData();
    }
    return methodDescriptors;
  };

  /**
   * Points the local MethodDescriptor array to the parameter passed in.
   */
  public void setMethodDescriptors(MethodDescriptor[] mds) {
    methodDescriptors = mds;
    return;
  };

  /**
   * @return an array that contains PropertyDescriptors
   * describing the <em>public</em> properties understood by this bean,
   * merged with those found in parent classes.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    // Generated on first use and then shared by all instances; setPropertyDescriptors with null
    // forces a rebuild.
    if (propertyDescriptors == null) {
      generatePropertyDescriptorData();
    }
    return propertyDescriptors;
  };

  /**
   * Points the local PropertyDescriptor array to the parameter passed in.
   */
  public void setPropertyDescriptors(PropertyDescriptor[] pds) {
    propertyDescriptors = pds;
    return;
  };

  }
