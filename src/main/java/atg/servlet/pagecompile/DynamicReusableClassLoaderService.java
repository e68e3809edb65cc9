package atg.servlet.pagecompile;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;

import java.util.List;

/**
  *  A service that holds a dynamic reusable class loader and
  *  creates a new one when requested.
  */

public class DynamicReusableClassLoaderService extends GenericService {
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/DynamicReusableClassLoaderService.java#2 $$Change: 651448 $";

  
  /** Nested reusable class loader */
  DynamicReusableClassLoader mClassLoader = null;
    
  /** return the class loader */
  
  public ClassLoader getClassLoader (List pClasses) {
    // A new loader is built only while the flag is set; otherwise the cached loader is returned
    // and pClasses is ignored.
    if (mNeedsNewClassLoader) {
      // A null prefix means only the reloadable list selects classes for this loader.
      mClassLoader = new DynamicReusableClassLoader (Nucleus.getClassLoader(), null);
      mClassLoader.setParentFirst(false);
      mClassLoader.setReloadableClasses(pClasses);
      mNeedsNewClassLoader = false;
    }
    return mClassLoader;
  }

  /** set to true at startup so its true the first time the get
      called */
  
  boolean mNeedsNewClassLoader = true;

  public boolean isNeedsNewClassLoader() {
    return mNeedsNewClassLoader;
  }
  
  /**
   * Setting this to true makes the next getClassLoader call drop the current loader and build a
   * new one.
   */
  public void setNeedsNewClassLoader(boolean needsNewClassLoader) {
    mNeedsNewClassLoader = needsNewClassLoader;
  }
  
}
