package atg.vfs;

import atg.vfs.file.FileExternalFormResolver;
import atg.vfs.zip.ZipExternalFormResolver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class allows you to register one or more ExternalFormResolvers and to
 * resolve external forms of VirtualFile names using the appropriate resolver
 * for the protocol in use.
 * 
 */
public class ExternalFormResolverManager {
  /**
   * The version tag for this class 
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/ExternalFormResolverManager.java#2 $$Change: 651448 $";
  
  
  /**
   * This map is static, so every manager instance reads and writes the same protocol table.
   * Registering through one instance affects all of them.
   */
  static volatile Map mProtocolToResolver = new HashMap();

  static volatile ExternalFormResolverManager sExternalFormResolverManager =
    new ExternalFormResolverManager();

  /**
   * getManager returns the current singleton manager.
   * 
   * @return the global manager instance
   */
  public static ExternalFormResolverManager getManager () {
    return sExternalFormResolverManager;
  }

  /**
   * setManager installs a new custom singleton manager
   * 
   * @param pManager instance of resolver manager
   */
  public static void setManager (ExternalFormResolverManager pManager) {
    sExternalFormResolverManager = pManager;
  }

  //--
  /**
   * Constructs a new resolver manager.
   * 
   */
  public ExternalFormResolverManager () {
    // Each new manager re-registers the zip, jar and file resolvers, replacing any custom ones
    // installed for those protocols in the shared table.
    registerBasicResolvers (this);
  }
  
  //----------------------------------------
  /**
   * Registers a resolver for the specified protocol.
   * 
   * @param pProtocol         protocol "file", "http', etc.
   * @param pResolver         resolver for this type of form
   */
  public void registerResolverForProtocol (
    String pProtocol,
    ExternalFormResolver pResolver) {
    // copy-on-write so readers never see a map being modified
    synchronized (ExternalFormResolverManager.class) {
      Map mapNew = new HashMap(mProtocolToResolver);
      // A later registration for the same protocol replaces the earlier one. Lookups are
      // case-sensitive.
      mapNew.put(pProtocol, pResolver);
      mProtocolToResolver = mapNew;
    }
  }

  /**
   * getResolverForProtocol retrieves the resolver for a given protocol, if such class exists
   * 
   * @param pProtocol       protocol "file", "http', etc.
   * @return the resolver for that protocol
   */
  public ExternalFormResolver getResolverForProtocol (String pProtocol) {
    return (ExternalFormResolver) mProtocolToResolver.get(pProtocol);
  }

  /**
   * getRegisteredProtocols responds with all the protocols currently registered
   * 
   * @return array of all supported protocols in the system
   */
  public String[] getRegisteredProtocols () {
    return (String[]) mProtocolToResolver.keySet ().toArray (new String[0]);
  }

  //----------------------------------------
  /**
   * resolveExternalForm uses the first part of the provided string to lookup
   * a resolver for the protocol in use and then calls resolveExternalForm on it
   * with the full external form.
   * 
   * @param pExternalForm full external form
   * @return the resolved file, or null if no resolver is registered for the protocol
   * @exception IOException if the resolver fails
   * @exception IllegalArgumentException if the external form has no protocol
   */
  public VirtualFile resolveExternalForm (String pExternalForm) throws IOException {
    // The protocol is everything before the first colon: "zip:/c:/archive.zip" gives "zip", never
    // "zip:/c".
    int idxColon = pExternalForm.indexOf (":");

    if (idxColon == -1) {
      throw new IllegalArgumentException ("External form must begin with protocol:");
    }

    String strProtocol = pExternalForm.substring (0, idxColon);
    ExternalFormResolver resolver = (ExternalFormResolver) mProtocolToResolver.get (strProtocol);

    // An unregistered protocol is reported on standard output and yields null rather than an
    // exception.
    if (resolver == null) {
      System.out.println("No resolver for " + strProtocol);
      return null;
    }

    return resolver.resolveExternalForm (pExternalForm);
  }
  //----------------------------------------
  /**
   * This method is called to register the ZIP, JAR and file resolvers.
   * 
   * @param pManager the manager for which to register
   */
  public void registerBasicResolvers (ExternalFormResolverManager pManager) {
    pManager.registerResolverForProtocol(
        "zip", 
        ZipExternalFormResolver.DEFAULT);
    // The zip and jar protocols share one resolver instance.
    pManager.registerResolverForProtocol(
        "jar",
        ZipExternalFormResolver.DEFAULT);
    pManager.registerResolverForProtocol(
        "file", 
        FileExternalFormResolver.DEFAULT);        
  }
}
