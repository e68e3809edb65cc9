package atg.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * This class looks like a class loader but merely wraps a
 * ClassLoader and delegates calls.  Sub-classes of this
 * can override the implementation of any method to add their
 * own functionality to the ClassLoader.  This is useful
 * because there are many functions the base ClassLoader does not
 * seem to allow you to access.
 */
public class
WrappingClassLoader
  extends ClassLoader
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/WrappingClassLoader.java#2 $$Change: 651448 $";
  //-------------------------------------
  // member variables
  //-------------------------------------
  
  /**
   * This is the ClassLoader that calls are delegated to.
   */
  protected ClassLoader mLoader;

  //-------------------------------------
  // constructor
  //-------------------------------------
 
  /**
   * The default constructor simply delegates to the current
   * class loader associated with this class
   */
  public 
  WrappingClassLoader()
  {
    // Null makes the other constructor fall back to this object's own defining loader.
    this(null);
  }

  /**
   * This constructor accepts what delegate to use.
   */
  public
  WrappingClassLoader(ClassLoader pDelegate)
  {
    mLoader = pDelegate;
    // getClass() is the runtime class, so for a subclass the fallback is the loader of that
    // subclass, not of WrappingClassLoader.
    if (null == mLoader)
      mLoader = getClass().getClassLoader();
  }

  //-------------------------------------
  // member methods
  //-------------------------------------

  // java.lang.ClassLoader methods

  public InputStream getResourceAsStream(String pName)
  {
    // Resource lookups go only to mLoader; the parent set by the implicit super() constructor is
    // not consulted.
    return mLoader.getResourceAsStream(pName);
  }

  public void clearAssertionStatus()
  {
    mLoader.clearAssertionStatus();
  }        

  public URL getResource(String pName)
  {
    return mLoader.getResource(pName);
  }

  public Enumeration<URL> getResources(String pName)
    throws IOException
  {
    return mLoader.getResources(pName);
  }

  /**
   * Only this public form is delegated; the protected loadClass(String, boolean) and findClass()
   * keep the inherited behaviour, with the system class loader as parent.
   */
  public Class<?> loadClass(String pName)
    throws ClassNotFoundException
  {
    return mLoader.loadClass(pName);
  }        

  public void setClassAssertionStatus(String pClassName, boolean pEnabled)
  {
    mLoader.setClassAssertionStatus(pClassName, pEnabled);
  }        

  public void setDefaultAssertionStatus(boolean pEnabled)
  {
    mLoader.setDefaultAssertionStatus(pEnabled);
  }        

  public void setPackageAssertionStatus(String packageName, boolean pEnabled)
  {
    mLoader.setPackageAssertionStatus(packageName, pEnabled);
  }        

  // java.lang.Object methods

  public boolean equals(Object pObj)
  {
    // equals() and hashCode() both come from the delegate, so they agree with each other.
    return this == pObj || mLoader.equals(pObj);
  }

  public int hashCode()
  {
    return mLoader.hashCode();
  }

  public String toString()
  {
    return mLoader.toString();
  }

  //-------------------------------------

  /**
   * Return our actual class loader
   */
  public ClassLoader getLoader()
  {
    return mLoader;
  }
}
