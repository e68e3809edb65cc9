/*
 * Supplies JavaBeans introspection data for PerformanceHashtable: its bean descriptor, event set
 * descriptors, method descriptors and property descriptors. Each public getter builds its set on
 * first call through a matching generate method. That method fills a ConcurrentHashMap, keyed by
 * method signature or by property name, and passes it with PerformanceHashtable.class to a merge
 * helper inherited from GeneratedBeanInfo. The descriptors, the resource bundle and the shared
 * instance are all static, so every instance of this class sees the same cached results.
 * Descriptions and the icon text are read from the bundle.
 */
package atg.service.perfmonitor;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

//--------------------------------------------------------------------
// PerformanceHashtableBeanInfo
//--------------------------------------------------------------------
public class PerformanceHashtableBeanInfo extends GeneratedBeanInfo {

  public static String beanInfoGeneratorVersion =
    "$Id$";

  //--------------------------------------------------
  /**
   * Keep track of all BeanInfo classes we create.
   */
  //--------------------------------------------------
  static PerformanceHashtableBeanInfo mBeanInfo;

  //--------------------------------------------------
  // members for the BeanDescriptor
  // stored here for the single-instantiation case
  //--------------------------------------------------
  static BeanDescriptor beanDescriptor;

  //--------------------------------------------------
  // members for the EventSetDescriptors
  // stored here for the single-instantiation case
  //--------------------------------------------------
  static EventSetDescriptor[] eventSetDescriptors;

  //--------------------------------------------------
  // members for the MethodDescriptors
  // stored here for the single-instantiation case
  //--------------------------------------------------
  static MethodDescriptor[] methodDescriptors;

  //--------------------------------------------------
  // members for the PropertyDescriptors
  // stored here for the single-instantiation case
  //--------------------------------------------------
  static PropertyDescriptor[] propertyDescriptors;

  //--------------------------------------------------
  /**
   * Initialize the Resource Bundle associated with this class.
   */
  //--------------------------------------------------
  static ResourceBundle mResourceBundle;

  /**
   * Synchronized on the class, so concurrent first callers load the bundle only once. Later calls
   * return the cached bundle.
   */
  private static synchronized ResourceBundle _initResourceBundle () {
    if (mResourceBundle == null) {
      mResourceBundle =
        ResourceBundle.getBundle("atg.service.perfmonitor.PerfmonitorBeanInfoResources");
    }
    return mResourceBundle;
  }

  //--------------------------------------------------
  /**
   * Return this BeanInfo, allowing for multiple instantiation of
   * this class.
   */
  //--------------------------------------------------
  private PerformanceHashtableBeanInfo getPerformanceHashtableBeanInfo () {
    // Every generate method reads mResourceBundle directly, so the bundle must be loaded here
    // first. If this call were skipped, the first getString call would hit a null bundle.
    _initResourceBundle();
    // A single shared instance is created on first use. It receives the merged superclass data
    // whichever instance the introspector called.
    if (mBeanInfo == null) {
      mBeanInfo = new PerformanceHashtableBeanInfo();
    }
    return mBeanInfo;
  }

  //--------------------------------------------------
  // Generate methods for each type of descriptor
  //--------------------------------------------------

  //----------------------------------------------------------------------
  private void generateBeanDescriptorData () {

    PerformanceHashtableBeanInfo BInfoGet =
      getPerformanceHashtableBeanInfo();
    // This runs only while the static beanDescriptor is null, so the descriptor is built at most
    // once until something clears it through setBeanDescriptor.
    beanDescriptor = new BeanDescriptor(PerformanceHashtable.class);
    beanDescriptor.setExpert(false);
    beanDescriptor.setHidden(false);

    beanDescriptor.setShortDescription(mResourceBundle.getString(
    "PerformanceHashtable.shortDescription"));

    // These named attributes are extra values stored on the descriptor. They are separate from the
    // standard expert, hidden and description flags.
    beanDescriptor.setValue("functionalComponentCategory", "Services");

    beanDescriptor.setValue("featureComponentCategory", "Monitoring");

    // The icon value is the bundle text, passed through unchanged.
    beanDescriptor.setValue("icon", mResourceBundle.getString(
      "PerformanceHashtable.icon"));

    // setBeanDescriptor writes the same static field that was assigned above, so getBeanDescriptor
    // returns this descriptor.
    BInfoGet.setBeanDescriptor(beanDescriptor);
    // Attribute data from the superclass chain is merged into the shared instance after its own
    // descriptor is in place.
    mergeSuperclassAttributeBeanInfos(PerformanceHashtable.class, BInfoGet);
  }

  //----------------------------------------------------------------------
  private void generateEventSetDescriptorData () {
    PerformanceHashtableBeanInfo BInfoGet =
      getPerformanceHashtableBeanInfo();
    // The map stays empty because no events are declared for PerformanceHashtable itself. The
    // result comes entirely from the superclass merge.
    ConcurrentHashMap eventSetDescriptorMap =
      new ConcurrentHashMap();

    eventSetDescriptors =
      mergeSuperclassEventSetBeanInfos(PerformanceHashtable.class,
        BInfoGet,
        eventSetDescriptorMap);

  }

  //----------------------------------------------------------------------
  private void generateMethodDescriptorData () {
    PerformanceHashtableBeanInfo BInfoGet =
      getPerformanceHashtableBeanInfo();
    MethodDescriptor methodDescriptor;
    ParameterDescriptor parameterDescriptor;
    // Entries are keyed by methodSignature, so the merge step can match them against inherited
    // methods with the same signature.
    ConcurrentHashMap methodDescriptorMap =
      new ConcurrentHashMap();
    {
      // Each method has its own try block. A missing method or bundle key drops only that
      // descriptor, prints a trace, and lets the remaining methods still be described.
      try {

        //--------------------------------------------------
        // Method increaseTotalExecutionTime
        //--------------------------------------------------

        //--------------------------------------------------
        // only create the Parameter Descriptor when we need it.
        //--------------------------------------------------

        parameterDescriptor = new ParameterDescriptor();
        parameterDescriptor.setName("pTime");

        parameterDescriptor.setShortDescription(mResourceBundle.
          getString(
            "PerformanceHashtable.increaseTotalExecutionTime.param0.shortDescription"));

        // The lookup passes the class, the method name and the parameter type names, here
        // {"long"}. These must match PerformanceHashtable.increaseTotalExecutionTime(long)
        // exactly. If the method were renamed or its parameter changed to int, this block would
        // fail and the descriptor would be omitted.
        methodDescriptor =
          new MethodDescriptor(methodReferenceFor(PerformanceHashtable.class,
                "increaseTotalExecutionTime",
                new String[] {"long"},
                null),
            new ParameterDescriptor[] {parameterDescriptor});

        methodDescriptor.setExpert(false);
        // The statistics-update and reset methods are marked hidden from bean tooling.
        // getPerformanceTotals is left visible.
        methodDescriptor.setHidden(true);

        methodDescriptorMap.put(methodSignature(methodDescriptor.getMethod()),
          methodDescriptor);
      } catch (Throwable t) {
        System.err.println
          ("Error adding method descriptor " +
          "atg.service.perfmonitor.PerformanceHashtable" +
          ".increaseTotalExecutionTime:");

        t.printStackTrace();
      }
    }

    {
      try {

        //--------------------------------------------------
        // Method increaseTotalMemoryRequired
        //--------------------------------------------------

        //--------------------------------------------------
        // only create the Parameter Descriptor when we need it.
        //--------------------------------------------------

        parameterDescriptor = new ParameterDescriptor();
        parameterDescriptor.setName("pMemory");

        parameterDescriptor.setShortDescription(mResourceBundle.
          getString(
            "PerformanceHashtable.increaseTotalMemoryRequired.param0.shortDescription"));

        // The type name "double" matches the parameter type of increaseTotalMemoryRequired.
        methodDescriptor =
          new MethodDescriptor(methodReferenceFor(PerformanceHashtable.class,
                "increaseTotalMemoryRequired",
                new String[] {"double"},
                null),
            new ParameterDescriptor[] {parameterDescriptor});

        methodDescriptor.setExpert(false);
        methodDescriptor.setHidden(true);

        methodDescriptorMap.put(methodSignature(methodDescriptor.getMethod()),
          methodDescriptor);
      } catch (Throwable t) {
        System.err.println
          ("Error adding method descriptor " +
          "atg.service.perfmonitor.PerformanceHashtable" +
          ".increaseTotalMemoryRequired:");

        t.printStackTrace();
      }
    }

    {
      // The reset method takes no parameters, so null is passed for both the type names and the
      // parameter descriptors.
      try {

        //--------------------------------------------------
        // Method reset
        //--------------------------------------------------

        //--------------------------------------------------
        // only create the Parameter Descriptor when we need it.
        //--------------------------------------------------

        methodDescriptor =
          new MethodDescriptor(methodReferenceFor(PerformanceHashtable.class,
                "reset",
                null,
                null));

        methodDescriptor.setExpert(false);
        methodDescriptor.setHidden(true);

        methodDescriptorMap.put(methodSignature(methodDescriptor.getMethod()),
          methodDescriptor);
      } catch (Throwable t) {
        System.err.println
          ("Error adding method descriptor " +
          "atg.service.perfmonitor.PerformanceHashtable.reset:");

        t.printStackTrace();
      }
    }

    {
      try {

        //--------------------------------------------------
        // Method resetMemoryData
        //--------------------------------------------------

        //--------------------------------------------------
        // only create the Parameter Descriptor when we need it.
        //--------------------------------------------------

        methodDescriptor =
          new MethodDescriptor(methodReferenceFor(PerformanceHashtable.class,
                "resetMemoryData",
                null,
                null));

        // The memory reset is hidden like reset. The two differ only in which PerformanceData
        // fields they clear.
        methodDescriptor.setExpert(false);
        methodDescriptor.setHidden(true);

        methodDescriptorMap.put(methodSignature(methodDescriptor.getMethod()),
          methodDescriptor);
      } catch (Throwable t) {
        System.err.println
          ("Error adding method descriptor " +
          "atg.service.perfmonitor.PerformanceHashtable" +
          ".resetMemoryData:");

        t.printStackTrace();
      }
    }

    {
      try {

        //--------------------------------------------------
        // Method getPerformanceTotals
        //--------------------------------------------------

        //--------------------------------------------------
        // only create the Parameter Descriptor when we need it.
        //--------------------------------------------------

        methodDescriptor =
          new MethodDescriptor(methodReferenceFor(PerformanceHashtable.class,
                "getPerformanceTotals",
                null,
                null));

        methodDescriptor.setExpert(false);
        // This is the only method descriptor here that stays visible, and it is the only one given
        // a bundle description.
        methodDescriptor.setHidden(false);

        methodDescriptor.setShortDescription(mResourceBundle.getString(
          "PerformanceHashtable.getPerformanceTotals.shortDescription"));

        methodDescriptorMap.put(methodSignature(methodDescriptor.getMethod()),
          methodDescriptor);
      } catch (Throwable t) {
        System.err.println
          ("Error adding method descriptor " +
          "atg.service.perfmonitor.PerformanceHashtable" +
          ".getPerformanceTotals:");

        t.printStackTrace();
      }
    }

    // The five local descriptors are merged with those of the superclass chain. The merged array
    // is cached in the static field that getMethodDescriptors checks.
    methodDescriptors =
      mergeSuperclassMethodBeanInfos(PerformanceHashtable.class,
        BInfoGet,
        methodDescriptorMap);

  }

  //----------------------------------------------------------------------
  private void generatePropertyDescriptorData () {
    PerformanceHashtableBeanInfo BInfoGet =
      getPerformanceHashtableBeanInfo();
    PropertyDescriptor propertyDescriptor;
    ConcurrentHashMap propertyDescriptorMap =
      new ConcurrentHashMap();

    {
      try {
        // The property is read-only: the getter is found by name with return type PerformanceData,
        // and the write method is null.
        propertyDescriptor = new PropertyDescriptor("performanceTotals",
            methodReferenceFor(PerformanceHashtable.class,
              "getPerformanceTotals",
              null,
              "atg.service.perfmonitor.PerformanceData"),
            null);

        propertyDescriptor.setBound(false);
        propertyDescriptor.setConstrained(false);
        // A null editor class leaves editor choice to the default property editor lookup.
        propertyDescriptor.setPropertyEditorClass(null);
        propertyDescriptor.setExpert(false);
        propertyDescriptor.setHidden(false);

        propertyDescriptor.setShortDescription(mResourceBundle.getString(
          "PerformanceHashtable.performanceTotals.shortDescription"));

        // The key is the property name "performanceTotals", so a superclass property with the same
        // name can be matched during the merge.
        propertyDescriptorMap.put(propertyDescriptor.getName(),
          propertyDescriptor);
      } catch (Throwable t) {
        System.err.println
          ("Error adding property descriptor " +
          "atg.service.perfmonitor.PerformanceHashtable" +
          ".performanceTotals:");

        t.printStackTrace();
      }
    }

    // The merged property array is cached statically. Later calls to getPropertyDescriptors skip
    // generation.
    propertyDescriptors =
      mergeSuperclassPropertyBeanInfos(PerformanceHashtable.class,
        BInfoGet,
        propertyDescriptorMap);

  }

  //----------------------------------------------------------------------

  // Individual descriptors are initialized lazily, when their get method
  // is called for the first time.
  //----------------------------------------------------------------------
  public BeanDescriptor getBeanDescriptor() {
    // The null check is the only trigger for generation. A value set through setBeanDescriptor is
    // returned as is.
    if (beanDescriptor == null) {
      generateBeanDescriptorData();
    }
    return beanDescriptor;
  }

  //----------------------------------------------------------------------
  public void setBeanDescriptor(BeanDescriptor pBeanDescriptor) {
    // Passing null clears the cache, so the next getBeanDescriptor call rebuilds the descriptor
    // from the bundle.
    beanDescriptor = pBeanDescriptor;
  }

  //----------------------------------------------------------------------
  public EventSetDescriptor[] getEventSetDescriptors() {
    if (eventSetDescriptors == null) {
      // The event set data is built once on first request and cached in the static field.
      generateEventSetDescriptorData();
    }
    return eventSetDescriptors;
  }

  //----------------------------------------------------------------------
  public void setEventSetDescriptors(EventSetDescriptor[] pEventSetDescriptors) {
    // Setting null here causes the event set data to be merged again on the next get.
    eventSetDescriptors = pEventSetDescriptors;
  }

  //----------------------------------------------------------------------
  public MethodDescriptor[] getMethodDescriptors() {
    if (methodDescriptors == null) {
      // Generation builds all five method descriptors together, then caches the merged array.
      generateMethodDescriptorData();
    }
    return methodDescriptors;
  }

  //----------------------------------------------------------------------
  public void setMethodDescriptors(MethodDescriptor[] pMethodDescriptors) {
    // A replacement array set here is returned as is; setting null causes regeneration on the next
    // get.
    methodDescriptors = pMethodDescriptors;
  }

  //----------------------------------------------------------------------
  public PropertyDescriptor[] getPropertyDescriptors() {
    if (propertyDescriptors == null) {
      // Property descriptors are generated separately from method descriptors, although both refer
      // to getPerformanceTotals.
      generatePropertyDescriptorData();
    }
    return propertyDescriptors;
  }

  //----------------------------------------------------------------------
  public void setPropertyDescriptors(PropertyDescriptor[] pPropertyDescriptors) {
    // Setting null here causes the property descriptors to be rebuilt on the next call to
    // getPropertyDescriptors.
    propertyDescriptors = pPropertyDescriptors;
  }

}
