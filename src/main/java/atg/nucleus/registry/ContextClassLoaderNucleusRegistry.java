package atg.nucleus.registry;

import atg.core.util.Debug;
import atg.nucleus.Nucleus;

import java.util.HashMap;
import java.util.Map;

/**
 * A Registry that uses the Thread's context class loader as a key. This allows
 * easy lookup of a Nucleus from within the application code in a J2EE
 * application server.
 **/

public class ContextClassLoaderNucleusRegistry
  implements NucleusRegistry
{

  //-------------------------------------
  // Class version string

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/registry/ContextClassLoaderNucleusRegistry.java#2 $$Change: 651448 $";

  //-------------------------------------
  //
  // Constants
  //
  //-------------------------------------
  
  private static final String DEBUG_TOPIC = "/nucleus/NucleusRegistry";


  //-------------------------------------
  //
  // Properties
  //
  //-------------------------------------
  
  private HashMap mNuclei = new HashMap(7);
  /**
   * Lookups go servlet context name -> key in this map, then key -> Nucleus in mNuclei. Both maps
   * are guarded by this object's lock.
   */
  private HashMap mContextToKey = new HashMap(7);


  //-------------------------------------
  //
  // Methods
  //
  //-------------------------------------


  /**
    * Returns the Nucleus stored under the specified key, or null if there is none.
    */
  public synchronized Nucleus get(Object pKey) {
    Nucleus result;

    result = (Nucleus) mNuclei.get(pKey);

    return result;
  }


  /**
    * This method returns a mapping of J2EE Servlet Context name to the object used to store the 
    * Nucleus in this Registry.  This normally will map a Servlet Webapp Name to the context class
    * loader that was current when that Servlet Context was registered.
    */

  public synchronized Map getKeysByServletContext ()
  {
    // A snapshot copy of the internal map is returned, so later changes to either map do not affect the other.
    return new HashMap(mContextToKey);
  }


  /**
    * This method looks up a registered Nucleus for the specified registered J2EE ServletContext name.
    * If no J2EE ServletContext of this name is registered, it returns null.
    */
  public synchronized Nucleus getByServletContext (String pServletContext)
  {
    Nucleus result;
    
    Object key;
    key = mContextToKey.get(pServletContext);
    // Returns null when the name was never registered, and also when nothing was put under its
    // key.
    if (key == null) 
      return null;

    result = (Nucleus) mNuclei.get(key);

    return result;
  }


  //-------------------------------------

  /**
   * May be called by an application to store a Nucleus for
   * the specified key.
   * 
   * @param pKey the key under which the Nucleus is stored
   * @param pNucleus the Nucleus thats to be registered        
   */
  
  public synchronized void put(Object pKey, Nucleus pNucleus) {
    mNuclei.put(pKey, pNucleus);
  }


  /**
   * Return the key to use when registering a Nucleus that uses the current
   * thread.
   *
   * @return The context class loader of the current thread.
   */
  public Object getKey() {
    // May be null when the thread has no context class loader. Different threads share a key only
    // if they share a loader.
    return Thread.currentThread().getContextClassLoader();
  }


  /**
    * Registers the specified J2EE Servlet Context name with the Registry.  Returns the key which is used
    * to register the Nucleus for that context name.  Since this normally will be invoked under the
    * J2EE Servlet Context Classloading context, this is also usually the key used to register a Nucleus.
    */
  public synchronized Object register(String pServletContext)
  {
    // Only the name-to-key mapping is recorded here. The Nucleus must be stored separately with
    // put under the same key. Registering a name again replaces its key.
    Object key = getKey();
    mContextToKey.put(pServletContext, key);

    Debug.say ("Registered a Nucleus for servlet context " + pServletContext +
	       "using key " + getKey(),
	       10, DEBUG_TOPIC);
    
    return key;
  }


  /**
    * Unregisters the specified J2EE Servlet Context name with the Registry.  Normally (because of the
    * way the classloader usually works), pKey will be the key returned by the corresponding call to
    * register.
    */

  public synchronized void unregister (String pServletContext, Object pKey)
  {
    // Both entries are removed independently, so a pKey that differs from the key mapped to the
    // name leaves that key's Nucleus in place.
    mNuclei.remove (pKey);
    mContextToKey.remove (pServletContext);

    Debug.say ("Unregistered Nucleus for servlet context " + pServletContext + 
               " and key " + pKey,
                10, DEBUG_TOPIC);
  }
}
