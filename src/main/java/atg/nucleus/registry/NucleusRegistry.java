package atg.nucleus.registry;

import atg.nucleus.Nucleus;

import java.util.Map;

/**
 * A Registry provides a way for an application to store a Nucleus for later
 * global access.
 **/

public interface NucleusRegistry {

  //-------------------------------------
  //
  // Class version string
  //
  //-------------------------------------
  
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/registry/NucleusRegistry.java#2 $$Change: 651448 $";


  //-------------------------------------
  //
  // Methods
  //
  //-------------------------------------

  /**
   *
   * May be called by an application to retrieve a
   * previously stored Nucleus.
   * 
   * @param pKey index of the startup thread
   * @return An application's Nucleus. 
   *         
   */

  public Nucleus get(Object pKey);


  /**
    * This method looks up a registered Nucleus for the specified registered J2EE ServletContext name.
    * If no J2EE ServletContext of this name is registered, it returns null.
    */
  public Nucleus getByServletContext (String pServletContext);


  /**
    * Returns the mapping of registered J2EE Servlet Context names to the keys used to store
    * their Nucleus in this Registry.
    */
  public Map getKeysByServletContext ();


  /**
   * May be called by an application to store a Nucleus for
   * the specified key.
   * 
   * @param pKey Index of the startup thread. 
   * @param pNucleus The Nucleus thats to be registered.        
   */
  
  public void put(Object pKey, Nucleus pNucleus);


  //-------------------------------------

  /**
   * Returns the thread (or other object which uniquely identifies the startup thread.
   *
   * @return The current thread.
   */
  public Object getKey();

 
  /**
    * Registers the specified J2EE Servlet Context name with the Registry.  Returns the key which is used
    * to register the Nucleus for that context name.  Since this normally will be invoked under the
    * J2EE Servlet Context Classloading context, this is also usually the key used to register a Nucleus.
    */
  public Object register(String pServletContext);


  /**
    * Unregisters the specified J2EE Servlet Context name with the Registry.  Normally (because of the
    * way the classloader usually works), pKey will be the key returned by the corresponding call to
    * register.
    */
  public void unregister (String pServletContext, Object pKey);

}
