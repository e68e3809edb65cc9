package atg.core.i18n;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class implements an object that delegates to a resource bundle and
 * stores profile information about the use of keys in the associated
 * bundle.
 */
public class ResourceBundleKeyInfo {
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/i18n/ResourceBundleKeyInfo.java#2 $$Change: 651448 $";

  /**
   * Access is guarded by synchronizing on the map itself. Values hold their bundle only through a
   * WeakReference, because a strong reference from a value would keep its key reachable, and the
   * entry would never be cleared.
   */
  static final Map<ResourceBundle,ResourceBundleKeyInfo> sResourceBundleToKeyInfo =
      new WeakHashMap<ResourceBundle,ResourceBundleKeyInfo>();
  
  private WeakReference<ResourceBundle> mResourceBundleRef;
  private Map<String,Boolean> mKeyToExists = new ConcurrentHashMap<String,Boolean>();

  /**
   * Returns the resource bundle associated with the key profile. 
   * <bold>Note</bold> that this may return null if the resource was GC'd.
   * 
   * @return the resource bundle associated with the key profile
   */
  public ResourceBundle getResourceBundle() {

    if (mResourceBundleRef == null) {

      return null;
    }

    return mResourceBundleRef.get();
  }

  /**
   * Constructor; holds the resource bundle only weakly.
   * 
   * @param pResourceBundle is the resource bundle to be profiled.
   */
  public ResourceBundleKeyInfo(ResourceBundle pResourceBundle) {

    mResourceBundleRef = new WeakReference(pResourceBundle);
  }

  /**
   * This method is reserved to serialize the construction of resource bundle key info
   * instances for the given resource bundle.
   * <p>
   * @param pBundle is the bundle to be profiled
   * @return returns the key info for the given resource bundle.
   */
  public static ResourceBundleKeyInfo getResourceBundleKeyInfo(ResourceBundle pBundle) {

    synchronized (sResourceBundleToKeyInfo) {
      
      ResourceBundleKeyInfo info = sResourceBundleToKeyInfo.get(pBundle);
      if (info == null) {
        
        info = new ResourceBundleKeyInfo(pBundle);
        sResourceBundleToKeyInfo.put(pBundle, info);
      }
      
      return info;
    }
  }
  
  /**
   * Returns whether the key profile exists in the resource bundle.
   * @param pKey is the key to be checked
   * @return returns whether the key exists
   */
  public boolean keyExists(String pKey) {

    // A null key throws NullPointerException here, since ConcurrentHashMap rejects null keys.
    Boolean boolExists = mKeyToExists.get(pKey);
    
    ResourceBundle bundle = getResourceBundle();
    // Once the bundle is collected, every key reports false, even a key cached as present.
    if (bundle == null) {
      
      return false;
    }
    
    if (boolExists == null) {
      
      /**
       * Use the Object based version to ensure that the property inherits
       * parent resource bundle keys.
       */
      try {
      
        if (null != bundle.getObject(pKey)) {
            
          boolExists = Boolean.TRUE;
        } else {
  
          boolExists = Boolean.FALSE;
        }
      } catch (MissingResourceException ex) {
        
        boolExists = Boolean.FALSE;
      }
      // Both outcomes are cached and never rechecked, so each key is looked up in the bundle at
      // most once per instance.
      mKeyToExists.put(pKey, boolExists);
    }
    
    return boolExists;
  }
  
  /**
   * This method effectively identically to the
   * {@link java.util.ResourceBundle#getObject(String)} method except that the
   * this method first checks whether the key exists.  The rationale behind
   * this operation is to avoid unneeded overhead during exception generation
   * within the VM hence improving overall performance.
   * <p>
   * @param pKey is the key to the desired resource bundle object.
   * @return returns the resulting object mapped to the input key
   */
  public Object getObjectOrNull(String pKey) {
    
    // This local keeps the bundle strongly reachable, so it cannot be collected between the
    // existence check and getObject.
    ResourceBundle bundle = getResourceBundle();
    if (bundle == null) {
      
      return null;
    }
    
    if (!keyExists(pKey)) {
      
      return null;
    }
    
    return bundle.getObject(pKey);
  }
}
