/*
 * Supplies JavaBeans introspection metadata for atg.adapter.gsa.ItemCache: a bean descriptor,
 * event-set descriptors, method descriptors and property descriptors. Each public getter returns a
 * static cached value and builds it on first use, through the matching private generate method,
 * whenever the field is null. Each generate method first calls getItemCacheBeanInfo, which loads
 * the resource bundle that supplies every short description. It then builds its descriptors one at
 * a time in separate try blocks, collects them in a map and hands that map to an inherited merge
 * helper, whose result becomes the cached value. All caches are static, so every instance of this
 * class shares one set of descriptors.
 */
package atg.adapter.gsa;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extends GeneratedBeanInfo, whose inherited helpers methodReferenceFor, methodSignature and the
 * mergeSuperclass methods are called throughout. The code here only assembles their inputs and
 * stores their outputs in the static caches below.
 */
public class ItemCacheBeanInfo
  extends GeneratedBeanInfo
{
  /**
   * Public, static and not final, so any code can reassign it; nothing in this class reads it.
   */
  public static String beanInfoGeneratorVersion = "$Id$";
  /**
   * The shared instance handed out by getItemCacheBeanInfo. It stays null until the first generate
   * method runs. The generate methods pass this instance to the merge helpers rather than the
   * instance the caller holds.
   */
  static ItemCacheBeanInfo mBeanInfo = null;
  /**
   * Lazily built cache read by getBeanDescriptor. Null means not built yet, so setting it back to
   * null through setBeanDescriptor makes the next get rebuild it.
   */
  static BeanDescriptor beanDescriptor = null;
  /**
   * Cache for getEventSetDescriptors. It is filled only from the merge helper's return value,
   * since no event sets are described locally.
   */
  static EventSetDescriptor[] eventSetDescriptors = null;
  /**
   * Cache for getMethodDescriptors. It is filled with the merged array built from the
   * signature-keyed map in generateMethodDescriptorData.
   */
  static MethodDescriptor[] methodDescriptors = null;
  /**
   * Cache for getPropertyDescriptors. It is filled with the merged array built from the name-keyed
   * map in generatePropertyDescriptorData.
   */
  static PropertyDescriptor[] propertyDescriptors = null;
  /**
   * Holds the bundle behind every getString call in the generate methods. It is set only by
   * _initResourceBundle and stays null until that succeeds.
   */
  static ResourceBundle mResourceBundle = null;
  
  /**
   * Loads the bundle at most once per successful load. The method is synchronized on the class, so
   * two threads entering together still call getBundle only once. If getBundle throws
   * MissingResourceException, nothing here or in the callers that reach this through
   * getItemCacheBeanInfo catches it, so it escapes from the public getters.
   */
  private static synchronized ResourceBundle _initResourceBundle()
  {
    if (mResourceBundle == null) {
      // No Locale argument is passed, so the default locale is used. If the call throws, the field
      // stays null and the next call tries again.
      mResourceBundle = ResourceBundle.getBundle("atg.adapter.gsa.GsaBeanInfoResources");
    }
    return mResourceBundle;
  }
  
  /**
   * Besides returning the shared instance, this method is what ensures mResourceBundle is loaded.
   * That is why every generate method calls it before any getString.
   */
  private ItemCacheBeanInfo getItemCacheBeanInfo()
  {
    // This must run before the generate methods call mResourceBundle.getString. If the bundle
    // field were still null, each getString would throw NullPointerException. The per-descriptor
    // catch blocks would catch it, and every descriptor that reads a description would be dropped.
    _initResourceBundle();
    // The first call creates the shared instance, and later calls return that same object
    // whichever instance they were called on.
    if (mBeanInfo == null) {
      mBeanInfo = new ItemCacheBeanInfo();
    }
    return mBeanInfo;
  }
      
  /**
   * Builds the bean-level descriptor for ItemCache. It runs only while beanDescriptor is null, as
   * checked by getBeanDescriptor.
   */
  private void generateBeanDescriptorData()
  {
    ItemCacheBeanInfo localBeanInfo = getItemCacheBeanInfo();
    // Assigns the static cache directly. The setBeanDescriptor call that follows writes the same
    // static field again, so both lines leave it holding this one descriptor.
    beanDescriptor = new BeanDescriptor(atg.adapter.gsa.ItemCache.class);

    localBeanInfo.setBeanDescriptor(beanDescriptor);
    // Passes the shared instance, now carrying the new descriptor, to the inherited helper. The
    // helper's return value is ignored, so getBeanDescriptor returns whatever the static field
    // holds once the helper has finished.
    mergeSuperclassAttributeBeanInfos(atg.adapter.gsa.ItemCache.class,
      localBeanInfo);
  }

  /**
   * Describes no event sets of ItemCache locally. The resulting array is exactly what the
   * inherited merge helper returns for ItemCache and the shared instance.
   */
  private void generateEventSetDescriptorData()
  {
    ItemCacheBeanInfo localBeanInfo = getItemCacheBeanInfo();
    ConcurrentHashMap localSuperclassEventSetMap = new ConcurrentHashMap();
    // The local map is created empty and nothing is added to it. So this assignment depends only
    // on the helper, and a null result would make the next getEventSetDescriptors run this method
    // again.
    eventSetDescriptors =
      mergeSuperclassEventSetBeanInfos(atg.adapter.gsa.ItemCache.class,
      localBeanInfo, localSuperclassEventSetMap);
  }

  /**
   * Builds one MethodDescriptor per listed ItemCache method and keys each by its method signature.
   * The blocks are independent. Any Throwable in one, whether from the method lookup, the
   * descriptor constructor or a missing bundle key, is printed to standard error, and that method
   * is left out while the rest continue.
   */
  private void generateMethodDescriptorData()
  {
    // Reused by every block below, and each block reassigns it before use. Because put is the last
    // statement of every block, a block that fails part way never puts its half-built descriptor
    // into the map.
    MethodDescriptor methodDescriptor = null;	
    // Also reused. Each block for a method with parameters creates a fresh ParameterDescriptor
    // before filling it in.
    ParameterDescriptor parameterDescriptor = null;
    ItemCacheBeanInfo localBeanInfo = getItemCacheBeanInfo();
    // Keyed by signature, so two descriptors for the same method would collapse into the later
    // one. ConcurrentHashMap rejects null keys and values, so a null signature would throw
    // NullPointerException and fall into that block's catch.
    ConcurrentHashMap localSuperclassMethodMap = new ConcurrentHashMap();    

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getItemDescriptor()
    try {
      // No-argument methods pass null as the parameter-type list. The last argument is also null
      // here, whereas the property section passes type names such as int and void in that
      // position.
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getItemDescriptor", null, null));
      // A visible, non-expert method, so it gets a short description from the bundle under the key
      // ItemCache.getItemDescriptor.shortDescription.
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      // getString throws MissingResourceException when the key is absent. The catch below then
      // logs it and drops the whole getItemDescriptor descriptor, not just its description.
      methodDescriptor.setShortDescription(mResourceBundle.getString(
        "ItemCache.getItemDescriptor.shortDescription"));
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      // Errors go to standard error only and nothing is rethrown. Callers of getMethodDescriptors
      // therefore get an array that silently lacks this method.
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getItemDescriptor:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getItemCacheSize()
    try {
      // The getItemCacheSize block follows the no-argument form: the method is looked up by name
      // with a null type list.
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getItemCacheSize", null, null));
      methodDescriptor.setExpert(false);
      // Hidden methods get no short description, so only visible ones need bundle keys.
      // getItemCacheSize is hidden here even though the itemCacheSize property built later is
      // visible.
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getItemCacheSize:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getEntryCount()
    try {
      // Same form as the blocks above. getEntryCount and getWeakEntryCount are both hidden, as are
      // their read-only properties later.
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getEntryCount", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getEntryCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getWeakEntryCount()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getWeakEntryCount", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getWeakEntryCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.setAccessCount(int)
    try {
      // One-parameter setters describe their argument with a ParameterDescriptor named after the
      // Java parameter. Its description comes from the
      // ItemCache.setAccessCount.param0.shortDescription key, where param0 is the first and only
      // argument.
      parameterDescriptor = new ParameterDescriptor();
      parameterDescriptor.setName("pAccessCount");
      parameterDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setAccessCount.param0.shortDescription"));
      // The type list names setAccessCount(int)'s single int parameter. The ParameterDescriptor
      // array runs parallel to it, with one entry per parameter in the same order.
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setAccessCount", new String[] { "int" }, null),
        new ParameterDescriptor[] { parameterDescriptor });
      methodDescriptor.setExpert(false);
      // For the plain counters the pattern is a visible setter with a description and a hidden
      // getter without one. setAccessCount is shown here, and getAccessCount in the next block is
      // hidden.
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setAccessCount.shortDescription"));
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.setAccessCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getAccessCount()
    try {
      // A hidden getter, so this block never touches the bundle and can fail only in the method
      // lookup or descriptor construction.
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getAccessCount", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getAccessCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.setHitCount(int)
    try {
      // Same one-parameter form as setAccessCount. It reads two bundle keys, param0 and the method
      // description, and a missing one drops setHitCount.
      parameterDescriptor = new ParameterDescriptor();
      parameterDescriptor.setName("pHitCount");
      parameterDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setHitCount.param0.shortDescription"));
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setHitCount", new String[] { "int" }, null),
        new ParameterDescriptor[] { parameterDescriptor });
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setHitCount.shortDescription"));
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.setHitCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getHitCount()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getHitCount", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getHitCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.setMissCount(int)
    try {
      // setMissCount repeats the visible-setter pattern. Its getter block after it is hidden.
      parameterDescriptor = new ParameterDescriptor();
      parameterDescriptor.setName("pMissCount");
      parameterDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setMissCount.param0.shortDescription"));
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setMissCount", new String[] { "int" }, null),
        new ParameterDescriptor[] { parameterDescriptor });
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setMissCount.shortDescription"));
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.setMissCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getMissCount()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getMissCount", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getMissCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.setCacheInvalidationCount(int)
    try {
      // setCacheInvalidationCount and setEntryInvalidationCount, below, keep the visible-setter,
      // hidden-getter pattern of the earlier counters.
      parameterDescriptor = new ParameterDescriptor();
      parameterDescriptor.setName("pCacheInvalidationCount");
      parameterDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setCacheInvalidationCount.param0.shortDescription"));
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setCacheInvalidationCount", new String[] { "int" }, null),
        new ParameterDescriptor[] { parameterDescriptor });
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setCacheInvalidationCount.shortDescription"));
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.setCacheInvalidationCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getCacheInvalidationCount()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getCacheInvalidationCount", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getCacheInvalidationCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.setEntryInvalidationCount(int)
    try {
      parameterDescriptor = new ParameterDescriptor();
      parameterDescriptor.setName("pEntryInvalidationCount");
      parameterDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setEntryInvalidationCount.param0.shortDescription"));
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setEntryInvalidationCount", new String[] { "int" }, null),
        new ParameterDescriptor[] { parameterDescriptor });
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setEntryInvalidationCount.shortDescription"));
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.setEntryInvalidationCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getEntryInvalidationCount()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getEntryInvalidationCount", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getEntryInvalidationCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.setWeakHitCount(int)
    try {
      parameterDescriptor = new ParameterDescriptor();
      parameterDescriptor.setName("pWeakHitCount");
      parameterDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setWeakHitCount.param0.shortDescription"));
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setWeakHitCount", new String[] { "int" }, null),
        new ParameterDescriptor[] { parameterDescriptor });
      methodDescriptor.setExpert(false);
      // From the weak-hit counter on, the pattern flips: setWeakHitCount is hidden and has no
      // description, while getWeakHitCount in the next block is the visible one.
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.setWeakHitCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getWeakHitCount()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getWeakHitCount", null, null));
      methodDescriptor.setExpert(false);
      // A visible getter, so it needs the ItemCache.getWeakHitCount.shortDescription key. If that
      // key is missing, the whole getWeakHitCount descriptor is dropped.
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.getWeakHitCount.shortDescription"));
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getWeakHitCount:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.setMainLRUCulls(int)
    try {
      parameterDescriptor = new ParameterDescriptor();
      parameterDescriptor.setName("pMainLRUCulls");
      parameterDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setMainLRUCulls.param0.shortDescription"));
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setMainLRUCulls", new String[] { "int" }, null),
        new ParameterDescriptor[] { parameterDescriptor });
      methodDescriptor.setExpert(false);
      // The LRU cull counters follow the same flipped pattern, with hidden setters and visible,
      // described getters. This holds for both the main and the weak variants, down to
      // getWeakLRUMaxItemsCulled.
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.setMainLRUCulls:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getMainLRUCulls()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getMainLRUCulls", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.getMainLRUCulls.shortDescription"));
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getMainLRUCulls:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.setMainLRUTotalItemsCulled(int)
    try {
      parameterDescriptor = new ParameterDescriptor();
      parameterDescriptor.setName("pMainLRUTotalItemsCulled");
      parameterDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setMainLRUTotalItemsCulled.param0.shortDescription"));
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setMainLRUTotalItemsCulled", new String[] { "int" }, null),
        new ParameterDescriptor[] { parameterDescriptor });
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.setMainLRUTotalItemsCulled:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getMainLRUTotalItemsCulled()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getMainLRUTotalItemsCulled", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.getMainLRUTotalItemsCulled.shortDescription"));
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getMainLRUTotalItemsCulled:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.setMainLRUMaxItemsCulled(int)
    try {
      parameterDescriptor = new ParameterDescriptor();
      parameterDescriptor.setName("pMainLRUMaxItemsCulled");
      parameterDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setMainLRUMaxItemsCulled.param0.shortDescription"));
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setMainLRUMaxItemsCulled", new String[] { "int" }, null),
        new ParameterDescriptor[] { parameterDescriptor });
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.setMainLRUMaxItemsCulled:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getMainLRUMaxItemsCulled()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getMainLRUMaxItemsCulled", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.getMainLRUMaxItemsCulled.shortDescription"));
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getMainLRUMaxItemsCulled:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.setWeakLRUCulls(int)
    try {
      parameterDescriptor = new ParameterDescriptor();
      parameterDescriptor.setName("pWeakLRUCulls");
      parameterDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setWeakLRUCulls.param0.shortDescription"));
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setWeakLRUCulls", new String[] { "int" }, null),
        new ParameterDescriptor[] { parameterDescriptor });
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.setWeakLRUCulls:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getWeakLRUCulls()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getWeakLRUCulls", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.getWeakLRUCulls.shortDescription"));
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getWeakLRUCulls:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.setWeakLRUTotalItemsCulled(int)
    try {
      parameterDescriptor = new ParameterDescriptor();
      parameterDescriptor.setName("pWeakLRUTotalItemsCulled");
      parameterDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setWeakLRUTotalItemsCulled.param0.shortDescription"));
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setWeakLRUTotalItemsCulled", new String[] { "int" }, null),
        new ParameterDescriptor[] { parameterDescriptor });
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.setWeakLRUTotalItemsCulled:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getWeakLRUTotalItemsCulled()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getWeakLRUTotalItemsCulled", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.getWeakLRUTotalItemsCulled.shortDescription"));
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getWeakLRUTotalItemsCulled:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.setWeakLRUMaxItemsCulled(int)
    try {
      parameterDescriptor = new ParameterDescriptor();
      parameterDescriptor.setName("pWeakLRUMaxItemsCulled");
      parameterDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.setWeakLRUMaxItemsCulled.param0.shortDescription"));
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setWeakLRUMaxItemsCulled", new String[] { "int" }, null),
        new ParameterDescriptor[] { parameterDescriptor });
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.setWeakLRUMaxItemsCulled:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getWeakLRUMaxItemsCulled()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getWeakLRUMaxItemsCulled", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(false);
      methodDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.getWeakLRUMaxItemsCulled.shortDescription"));
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getWeakLRUMaxItemsCulled:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.putOrGetItem(java.lang.String, atg.adapter.gsa.GSAItem)
    try {
      // putOrGetItem is the only method here with two parameters, so it builds two
      // ParameterDescriptors. The param0 and param1 bundle keys follow the argument order, String
      // then GSAItem.
      parameterDescriptor = new ParameterDescriptor();
      parameterDescriptor.setName("pId");
      parameterDescriptor.setShortDescription(mResourceBundle.getString(
        "ItemCache.putOrGetItem.param0.shortDescription"));
      // Declared locally in this block because the shared parameterDescriptor variable holds only
      // one descriptor at a time.
      ParameterDescriptor parameterDescriptor2 = new ParameterDescriptor();
      parameterDescriptor2.setName("pItem");
      parameterDescriptor2.setShortDescription(mResourceBundle.getString(
        "ItemCache.putOrGetItem.param1.shortDescription"));
      // The order of the descriptor array matches the type list: pId describes the String and
      // pItem describes the GSAItem.
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "putOrGetItem", new String[] { "java.lang.String", "atg.adapter.gsa.GSAItem" }, null),
        new ParameterDescriptor[] { parameterDescriptor, parameterDescriptor2 });
      methodDescriptor.setExpert(false);
      // Hidden, so the method gets no short description. Its parameter descriptions are still read
      // above, though, so a missing param key would still drop putOrGetItem.
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.putOrGetItem:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.resetStats()
    try {
      // resetStats, getLRU, dump and getItemIds are all registered hidden with no description, so
      // none of these four blocks reads the bundle.
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "resetStats", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.resetStats:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getLRU()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getLRU", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getLRU:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.dump()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "dump", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.dump:");
      t.printStackTrace();
    }

    // Generate MethodDescriptors for atg.adapter.gsa.ItemCache.getItemIds()
    try {
      methodDescriptor = new MethodDescriptor(
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getItemIds", null, null));
      methodDescriptor.setExpert(false);
      methodDescriptor.setHidden(true);
      localSuperclassMethodMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding method descriptor atg.adapter.gsa.ItemCache.getItemIds:");
      t.printStackTrace();
    }

    // The signature-keyed map, holding only the descriptors whose blocks succeeded, goes to the
    // inherited merge helper along with the shared instance. The returned array becomes the static
    // cache, so a null result would make the next getMethodDescriptors call run this whole method
    // again.
    methodDescriptors =
      mergeSuperclassMethodBeanInfos(atg.adapter.gsa.ItemCache.class,
      localBeanInfo, localSuperclassMethodMap);
  }

  /**
   * Builds PropertyDescriptors keyed by property name, with the same per-block isolation as the
   * method section: a failure in one block is printed and that property is left out. Read-write
   * properties pair a getter returning int with a setter taking an int and returning void.
   * Read-only ones pass null as the write method.
   */
  private void generatePropertyDescriptorData()
  {
    PropertyDescriptor propertyDescriptor = null;
    ItemCacheBeanInfo localBeanInfo = getItemCacheBeanInfo();
    // Keyed by name, so a later descriptor with the same name would replace an earlier one. The
    // blocks below all use distinct names.
    ConcurrentHashMap localSuperclassPropertyMap = new ConcurrentHashMap();    

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getAccessCount()/atg.adapter.gsa.ItemCache.setAccessCount (accessCount/accessCount)
    try {
      // Under java.beans rules, the read method must take no arguments and the write method must
      // take one argument of the read method's type. Otherwise the constructor throws
      // IntrospectionException, which the catch below logs.
      propertyDescriptor = new PropertyDescriptor(
        "accessCount",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getAccessCount", null, "int"),
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setAccessCount", new String[] { "int" }, "void"));
      // Unbound and unconstrained, so tools reading this descriptor will not expect
      // property-change or vetoable-change events for accessCount.
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      // A null editor class gives the descriptor no explicit property editor.
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.accessCount.shortDescription"));
      // getName returns the name given to the constructor, here accessCount, which becomes the map
      // key.
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      // Printed and swallowed like the method errors, so getPropertyDescriptors still returns,
      // just without accessCount.
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.accessCount:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getCacheInvalidationCount()/atg.adapter.gsa.ItemCache.setCacheInvalidationCount (cacheInvalidationCount/cacheInvalidationCount)
    try {
      propertyDescriptor = new PropertyDescriptor(
        "cacheInvalidationCount",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getCacheInvalidationCount", null, "int"),
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setCacheInvalidationCount", new String[] { "int" }, "void"));
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.cacheInvalidationCount.shortDescription"));
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.cacheInvalidationCount:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getMainLRUCulls()/atg.adapter.gsa.ItemCache.setMainLRUCulls (mainLRUCulls/mainLRUCulls)
    try {
      propertyDescriptor = new PropertyDescriptor(
        "mainLRUCulls",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getMainLRUCulls", null, "int"),
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setMainLRUCulls", new String[] { "int" }, "void"));
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.mainLRUCulls.shortDescription"));
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.mainLRUCulls:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getLRU() (LRU, read-only)
    try {
      // Read-only: passing null as the write method makes LRU a getter-only property, typed by the
      // java.util.List named for getLRU. It is hidden and carries no description.
      propertyDescriptor = new PropertyDescriptor(
        "LRU",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getLRU", null, "java.util.List"), null);
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(true);
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.LRU:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getEntryCount() (entryCount, read-only)
    try {
      // Another hidden read-only property, matching the hidden getEntryCount method descriptor.
      // itemIds and weakEntryCount below take the same form.
      propertyDescriptor = new PropertyDescriptor(
        "entryCount",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getEntryCount", null, "int"), null);
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(true);
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.entryCount:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getItemCacheSize()/atg.adapter.gsa.ItemCache.setItemCacheSize (itemCacheSize/itemCacheSize)
    try {
      // The only read-write property whose setter, setItemCacheSize, has no method descriptor of
      // its own in the method section. The property still refers to it, so if that lookup throws,
      // itemCacheSize is left out.
      propertyDescriptor = new PropertyDescriptor(
        "itemCacheSize",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getItemCacheSize", null, "int"),
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setItemCacheSize", new String[] { "int" }, "void"));
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      // Visible, unlike the hidden getItemCacheSize method descriptor, so the property reads
      // ItemCache.itemCacheSize.shortDescription.
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.itemCacheSize.shortDescription"));
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.itemCacheSize:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getWeakLRUTotalItemsCulled()/atg.adapter.gsa.ItemCache.setWeakLRUTotalItemsCulled (weakLRUTotalItemsCulled/weakLRUTotalItemsCulled)
    try {
      propertyDescriptor = new PropertyDescriptor(
        "weakLRUTotalItemsCulled",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getWeakLRUTotalItemsCulled", null, "int"),
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setWeakLRUTotalItemsCulled", new String[] { "int" }, "void"));
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.weakLRUTotalItemsCulled.shortDescription"));
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.weakLRUTotalItemsCulled:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getWeakHitCount()/atg.adapter.gsa.ItemCache.setWeakHitCount (weakHitCount/weakHitCount)
    try {
      // A visible property even though its setter's method descriptor is hidden, because property
      // and method visibility are set independently in this class.
      propertyDescriptor = new PropertyDescriptor(
        "weakHitCount",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getWeakHitCount", null, "int"),
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setWeakHitCount", new String[] { "int" }, "void"));
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.weakHitCount.shortDescription"));
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.weakHitCount:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getItemIds() (itemIds, read-only)
    try {
      propertyDescriptor = new PropertyDescriptor(
        "itemIds",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getItemIds", null, "java.util.List"), null);
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(true);
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.itemIds:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getItemDescriptor() (itemDescriptor, read-only)
    try {
      // The one visible read-only property. It needs the ItemCache.itemDescriptor.shortDescription
      // key, and its type name is atg.adapter.gsa.GSAItemDescriptor rather than int.
      propertyDescriptor = new PropertyDescriptor(
        "itemDescriptor",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getItemDescriptor", null, "atg.adapter.gsa.GSAItemDescriptor"), null);
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.itemDescriptor.shortDescription"));
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.itemDescriptor:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getMainLRUMaxItemsCulled()/atg.adapter.gsa.ItemCache.setMainLRUMaxItemsCulled (mainLRUMaxItemsCulled/mainLRUMaxItemsCulled)
    try {
      propertyDescriptor = new PropertyDescriptor(
        "mainLRUMaxItemsCulled",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getMainLRUMaxItemsCulled", null, "int"),
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setMainLRUMaxItemsCulled", new String[] { "int" }, "void"));
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.mainLRUMaxItemsCulled.shortDescription"));
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.mainLRUMaxItemsCulled:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getWeakEntryCount() (weakEntryCount, read-only)
    try {
      // Hidden and read-only like entryCount, so no bundle key is read and only the
      // getWeakEntryCount lookup can fail.
      propertyDescriptor = new PropertyDescriptor(
        "weakEntryCount",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getWeakEntryCount", null, "int"), null);
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(true);
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.weakEntryCount:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getMissCount()/atg.adapter.gsa.ItemCache.setMissCount (missCount/missCount)
    try {
      propertyDescriptor = new PropertyDescriptor(
        "missCount",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getMissCount", null, "int"),
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setMissCount", new String[] { "int" }, "void"));
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.missCount.shortDescription"));
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.missCount:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getEntryInvalidationCount()/atg.adapter.gsa.ItemCache.setEntryInvalidationCount (entryInvalidationCount/entryInvalidationCount)
    try {
      propertyDescriptor = new PropertyDescriptor(
        "entryInvalidationCount",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getEntryInvalidationCount", null, "int"),
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setEntryInvalidationCount", new String[] { "int" }, "void"));
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.entryInvalidationCount.shortDescription"));
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.entryInvalidationCount:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getWeakLRUCulls()/atg.adapter.gsa.ItemCache.setWeakLRUCulls (weakLRUCulls/weakLRUCulls)
    try {
      propertyDescriptor = new PropertyDescriptor(
        "weakLRUCulls",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getWeakLRUCulls", null, "int"),
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setWeakLRUCulls", new String[] { "int" }, "void"));
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.weakLRUCulls.shortDescription"));
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.weakLRUCulls:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getMainLRUTotalItemsCulled()/atg.adapter.gsa.ItemCache.setMainLRUTotalItemsCulled (mainLRUTotalItemsCulled/mainLRUTotalItemsCulled)
    try {
      propertyDescriptor = new PropertyDescriptor(
        "mainLRUTotalItemsCulled",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getMainLRUTotalItemsCulled", null, "int"),
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setMainLRUTotalItemsCulled", new String[] { "int" }, "void"));
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.mainLRUTotalItemsCulled.shortDescription"));
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.mainLRUTotalItemsCulled:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getWeakLRUMaxItemsCulled()/atg.adapter.gsa.ItemCache.setWeakLRUMaxItemsCulled (weakLRUMaxItemsCulled/weakLRUMaxItemsCulled)
    try {
      propertyDescriptor = new PropertyDescriptor(
        "weakLRUMaxItemsCulled",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getWeakLRUMaxItemsCulled", null, "int"),
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setWeakLRUMaxItemsCulled", new String[] { "int" }, "void"));
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.weakLRUMaxItemsCulled.shortDescription"));
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.weakLRUMaxItemsCulled:");
      t.printStackTrace();
    }

    // Generate PropertyDescriptors for atg.adapter.gsa.ItemCache.getHitCount()/atg.adapter.gsa.ItemCache.setHitCount (hitCount/hitCount)
    try {
      // The last property block. A ConcurrentHashMap keeps no insertion order, so the order of
      // these blocks does not by itself decide the order of the final array.
      propertyDescriptor = new PropertyDescriptor(
        "hitCount",
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "getHitCount", null, "int"),
        methodReferenceFor(atg.adapter.gsa.ItemCache.class,
        "setHitCount", new String[] { "int" }, "void"));
      propertyDescriptor.setBound(false);
      propertyDescriptor.setConstrained(false);
      propertyDescriptor.setPropertyEditorClass(null);
      propertyDescriptor.setExpert(false);
      propertyDescriptor.setHidden(false);
      propertyDescriptor.setShortDescription(mResourceBundle.getString( 
        "ItemCache.hitCount.shortDescription"));
      localSuperclassPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
    }
    catch (Throwable t) {
      System.err.println("Error adding property descriptor atg.adapter.gsa.ItemCache.hitCount:");
      t.printStackTrace();
    }

    // Replaces the static cache with the array merged from the name-keyed map, as the method
    // section does with its signature-keyed map.
    propertyDescriptors =
      mergeSuperclassPropertyBeanInfos(atg.adapter.gsa.ItemCache.class,
      localBeanInfo, localSuperclassPropertyMap);
  }

  /**
   * Lazy getter. Traced: the first call sees null and runs generateBeanDescriptorData, which sets
   * the field; a second call skips straight to the return and gets the same object, shared by
   * every instance.
   */
  public BeanDescriptor getBeanDescriptor()
  {
    if (beanDescriptor == null) {
      generateBeanDescriptorData();
    }
    return beanDescriptor;
  }

  /**
   * Overwrites the shared static cache for every instance, and passing null makes the next
   * getBeanDescriptor rebuild it. generateBeanDescriptorData itself calls this method.
   */
  public void setBeanDescriptor(BeanDescriptor pBeanDescriptor)
  {
    beanDescriptor = pBeanDescriptor;
  }

  /**
   * Returns whatever the merge produced from an empty local map, built on the first call and
   * reused afterwards.
   */
  public EventSetDescriptor[] getEventSetDescriptors()
  {
    if (eventSetDescriptors == null) {
      generateEventSetDescriptorData();
    }
    return eventSetDescriptors;
  }

  /**
   * Writes the shared static field, and null makes the next get run the generator again.
   */
  public void setEventSetDescriptors(EventSetDescriptor[] pEventSetDescriptors)
  {
    eventSetDescriptors = pEventSetDescriptors;
  }

  /**
   * The first call runs every method block and prints any failures to standard error. Later calls
   * return the cached array without logging again.
   */
  public MethodDescriptor[] getMethodDescriptors()
  {
    if (methodDescriptors == null) {
      generateMethodDescriptorData();
    }
    return methodDescriptors;
  }

  /**
   * Replaces the cached array for all instances. The array is stored by reference, so later
   * changes to it show through getMethodDescriptors.
   */
  public void setMethodDescriptors(MethodDescriptor[] pMethodDescriptors)
  {
    methodDescriptors = pMethodDescriptors;
  }

  /**
   * Same lazy pattern. A property that failed on the first build stays absent for as long as the
   * cache is non-null, because the build does not run again until then.
   */
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    if (propertyDescriptors == null) {
      generatePropertyDescriptorData();
    }
    return propertyDescriptors;
  }

  /**
   * Stored by reference like the other setters, and null enables the lazy build again on the next
   * getPropertyDescriptors.
   */
  public void setPropertyDescriptors(PropertyDescriptor[] pPropertyDescriptors)
  {
    propertyDescriptors = pPropertyDescriptors;
  }
}
